/*
 * Checks how the SDK turns configuration into settings: initializing from a raw resource or from
 * explicit strings, choosing sandbox or release keys, normalizing the environment value,
 * validating required values in a fixed order, and writing getOlgId results as JSON text. Every
 * test starts and ends with SdkReset.all, so instances such as DmmOlgId and DOAAgent made by one
 * test are not seen by the next. The settings tests build DmmOlgIdSetting straight from a key map,
 * and release() supplies the five values a non-sandbox setting requires.
 */
package com.galratix.android.sdk.olgid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.common.DOADefine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings rules of the SDK and the text of its getOlgId results.
 */
@RunWith(RobolectricTestRunner.class)
public class DmmOlgIdSettingTest {

	@Before
	public void setUp() throws Exception {
		// Clears instances left by earlier tests, so each initializeSDK call here builds fresh
		// ones.
		SdkReset.all();
	}

	@After
	public void tearDown() throws Exception {
		// Resetting on both sides means the order in which tests run does not matter.
		SdkReset.all();
	}

	@Test
	public void initializeFromSettingsResource() {
		// The resource holds release mode, a production environment and the sample client
		// credentials, as the asserts below show.
		DmmOlgId.initializeSDK(RuntimeEnvironment.getApplication(), R.raw.dmm_olgid_setting);
		DmmOlgId olgId = DmmOlgId.getInstance();
		assertFalse(olgId.isSandbox());
		assertEquals("sample-app", olgId.getApplicationID());
		assertFalse(olgId.isLoggedIn());
		DOAAgent doa = DOAAgent.getInstance();
		assertEquals("sample-client", doa.getClientId());
		assertEquals("sample-secret", doa.getClientSecret());
		assertEquals("galratix-sample://callback", doa.getRedirectUrl());
		// The settings' environment is mapped onto DOA's environment_switch parameter, so a
		// production setting gives ENV_PRODUCTION.
		assertEquals(DOADefine.ENV_PRODUCTION, doa.getParams().get("environment_switch"));
	}

	@Test
	public void environmentGoesToTheSignInSwitch() {
		// The strings follow the order app id, consumer key, consumer secret, client id, client
		// secret, redirect URL, environment; upper-case DEV still yields ENV_DEVELOP.
		DmmOlgId.initializeSDK(RuntimeEnvironment.getApplication(), "app", "ck", "cs", "client", "secret",
				"galratix-sample://callback", "DEV", "");
		assertEquals(DOADefine.ENV_DEVELOP, DOAAgent.getInstance().getParams().get("environment_switch"));
	}

	/**
	 * This is the minimal release-mode map: exactly the five values validation insists on, with no
	 * environment or developmentMode, so it yields a non-sandbox setting whose environment is
	 * prod.
	 */
	private static Map<String, String> release() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appId", "app");
		map.put("consumerKey", "ck");
		map.put("consumerSecret", "cs");
		map.put("authenticationClientId", "client");
		map.put("authenticationClientSecret", "secret");
		return map;
	}

	@Test
	public void sandboxModeReadsSandboxKeys() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appIdSandbox", "app-s");
		map.put("consumerKeySandbox", "ck-s");
		map.put("consumerSecretSandbox", "cs-s");
		// "SANDBOX" switches the getters to the keys ending in Sandbox; no authentication client
		// values are needed, so getAuthenticationClientID answers null instead of validation
		// failing.
		map.put("developmentMode", "SANDBOX");
		DmmOlgIdSetting sandbox = new DmmOlgIdSetting(map);
		assertTrue(sandbox.isSandbox());
		assertEquals("app-s", sandbox.getApplicationID());
		assertEquals("ck-s", sandbox.getConsumerKey());
		assertNull(sandbox.getAuthenticationClientID());

		map = release();
		map.put("appIdSandbox", "app-s");
		// "sandbox-off" is not a sandbox mode, so release keys are used, appIdSandbox is ignored
		// and the application id is "app".
		map.put("developmentMode", "sandbox-off");
		DmmOlgIdSetting production = new DmmOlgIdSetting(map);
		assertFalse(production.isSandbox());
		assertEquals("app", production.getApplicationID());

		// the settings are Serializable, and read back the same
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(production);
		DmmOlgIdSetting read = (DmmOlgIdSetting) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("app", read.getApplicationID());
		assertEquals("secret", read.getAuthenticationClientSecret());
	}

	@Test
	public void environmentKeepsStgAndDevElseProd() {
		// Each pair is an input and the expected getEnvironment. stg and dev come back as given
		// with their case kept ("STG" stays "STG"), while any other value, such as qa or a missing
		// one, becomes "prod".
		String[][] cases = {{"stg", "stg"}, {"STG", "STG"}, {"dev", "dev"}, {"prod", "prod"}, {"qa", "prod"}, {null, "prod"}};
		for (String[] c : cases) {
			Map<String, String> map = release();
			map.put("environment", c[0]);
			DmmOlgIdSetting setting = new DmmOlgIdSetting(map);
			// The input is the assert message so a failure names its case; for the null case the
			// message is null.
			assertEquals(c[0], c[1], setting.getEnvironment());
		}
		Map<String, String> map = release();
		// Mixed-case "Stg" still counts as staging for isStaging, so that check ignores case.
		map.put("environment", "Stg");
		DmmOlgIdSetting staging = new DmmOlgIdSetting(map);
		assertTrue(staging.isStaging());
		assertFalse(staging.isProduction());
	}

	@Test
	public void validationReportsTheFirstMissingValue() {
		// The order matters, because the settings report the first missing value in this sequence;
		// each label is the wording used in the message.
		String[][] steps = {
				{"appId", "Application ID"},
				{"consumerKey", "Consumer Key"},
				{"consumerSecret", "Consumer Secret"},
				{"authenticationClientId", "Authentication Client ID"},
				{"authenticationClientSecret", "Authentication Client Secret"}};
		Map<String, String> all = release();
		Map<String, String> map = new HashMap<String, String>();
		// Trace: the empty map fails on Application ID; once appId is added it fails on Consumer
		// Key, and so on, until all five are present and the constructor succeeds.
		for (String[] step : steps) {
			try {
				new DmmOlgIdSetting(map);
				fail("no error for " + step[0]);
			} catch (DmmOlgIdInitializeException e) {
				assertEquals(step[1] + " is not set, check your Configuration XML.", e.getMessage());
			}
			// The value is added only after the failed attempt, so the next round sees one more
			// value present.
			map.put(step[0], all.get(step[0]));
		}
		assertEquals("app", new DmmOlgIdSetting(map).getApplicationID());
	}

	@Test
	public void resultTextPerKind() throws Exception {
		// A success has result Success, no progress key, and a detail holding the olgid plus a
		// callback object with the game server's http_status and body.
		JSONObject success = new JSONObject(new DmmOlgIdResultImpl("olg-1", 200, "ok").toString());
		assertEquals("Success", success.getString("result"));
		assertFalse(success.has("progress"));
		assertEquals("olg-1", success.getJSONObject("detail").getString("olgid"));
		assertEquals("{\"http_status\":200,\"body\":\"ok\"}",
				success.getJSONObject("detail").getJSONObject("callback").toString());

		// A validity error takes progress CheckingValidity without it being passed, and its detail
		// holds only the callback status and body.
		JSONObject validity = new JSONObject(new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.OlgIdValidityError, 0, 400, "no").toString());
		assertEquals("CheckingValidity", validity.getString("progress"));
		assertEquals("{\"callback\":{\"http_status\":400,\"body\":\"no\"}}", validity.getJSONObject("detail").toString());

		Exception cause = new Exception("boom");
		// An HTTP status error records the status and the cause's toString, which starts with the
		// exception class and message.
		JSONObject http = new JSONObject(new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.HttpStatusError, 503, cause,
				DmmGetOlgIdProgress.CheckingProfileRegistered).toString());
		assertEquals("HttpStatusError", http.getString("result"));
		assertEquals("CheckingProfileRegistered", http.getString("progress"));
		assertEquals(503, http.getJSONObject("detail").getInt("http_status"));
		assertTrue(http.getJSONObject("detail").getString("cause").startsWith("java.lang.Exception: boom"));

		// CheckUserError reduces the detail to error_code alone.
		JSONObject check = new JSONObject(new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.CheckUserError, 2000,
				DmmGetOlgIdProgress.CheckingProfileRegistered).toString());
		assertEquals("{\"error_code\":2000}", check.getJSONObject("detail").toString());

		// NetworkError carries a cause but no status, so its detail has no http_status.
		JSONObject network = new JSONObject(new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.NetworkError, cause,
				DmmGetOlgIdProgress.CheckingValidity).toString());
		assertEquals("CheckingValidity", network.getString("progress"));
		assertFalse(network.getJSONObject("detail").has("http_status"));
		assertTrue(network.getJSONObject("detail").getString("cause").contains("boom"));
	}
}
