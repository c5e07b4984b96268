/*
 * Checks agent behaviour that needs no server: reading setting.xml, taking the user id from a
 * stored ID token, and logout. jwt builds an unsigned token from a claims JSON, which feeds
 * getUserId controlled claims.
 */
package com.galratix.doa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.webkit.CookieManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DOAAgentTest {

	@Test
	public void getInstanceReadsSettingXml() throws Exception {
		// The agent freshAgent builds is also the singleton, which getInstance() with no context
		// then returns.
		DOAAgent agent = Doa.freshAgent();
		assertSame(agent, DOAAgent.getInstance());
		assertEquals("sample-client", agent.getClientId());
		assertEquals("sample-secret", agent.getClientSecret());
		assertEquals("galratix-sample://callback", agent.getRedirectUrl());
		assertEquals("0", agent.getParams().get("environment_switch"));
	}

	@Test
	public void getUserIdReadsTheStoredIdToken() throws Exception {
		DOAAgent agent = Doa.freshAgent();
		// getUserId returns null both with no stored ID token and for a token whose claims lack
		// user_id.
		assertNull(agent.getUserId());
		agent.saveIdToken(jwt("{\"iss\":\"x\",\"user_id\":\"42\"}"));
		assertEquals("42", agent.getUserId());
		agent.saveIdToken(jwt("{\"iss\":\"x\"}"));
		assertNull(agent.getUserId());
	}

	@Test
	public void logoutBlanksTheSessionAndPutsBackOtherCookies() throws Exception {
		DOAAgent agent = Doa.freshAgent();
		agent.saveAuthorizationCode("code");
		agent.saveAccessToken("access");
		agent.saveRefreshToken("refresh");
		agent.saveIdToken("id");
		agent.saveUniqueId("unique");
		agent.saveSecureId("secure");
		CookieManager cookies = CookieManager.getInstance();
		// CookieManager.setCookie takes one cookie per call, so the strings are split and set one
		// at a time.
		for (String cookie : "a=1; secid=x; b=2".split("; ")) {
			cookies.setCookie("https://www.galratix.com", cookie);
		}
		for (String cookie : "c=3; INT_SESID=y".split("; ")) {
			cookies.setCookie("https://www.dmm.co.jp", cookie);
		}

		agent.logout();

		// Each stored session value becomes an empty string, while settings such as the client id
		// survive.
		assertEquals(Arrays.asList("", "", "", "", "", ""), Arrays.asList(agent.getAuthorizationCodeFromSharedPreferences(),
				agent.getAccessToken(), agent.getRefreshToken(), agent.getIdToken(), agent.getUniqueId(), agent.getSecureId()));
		assertEquals("sample-client", agent.getClientId());
		// Only secid and INT_SESID are removed; the other cookies on both domains stay, in their
		// order.
		assertEquals("a=1; b=2", cookies.getCookie(".galratix.com"));
		assertEquals("c=3", cookies.getCookie(".dmm.co.jp"));
	}

	/**
	 * Base64url without padding: an alg none header, the claims, and a literal sig part, e.g.
	 * {"user_id":"42"} gives header.payload.sig.
	 */
	private static String jwt(String claims) {
		Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
		return url.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ url.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
	}
}
