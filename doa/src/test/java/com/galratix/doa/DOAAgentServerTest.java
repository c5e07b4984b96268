/*
 * Checks the agent's token, session id and login-screen flows end to end against the sign-in
 * server, starting each test from a fresh agent. Every call is asynchronous, so each test passes a
 * Doa.Call or a listener and then uses Doa.await, which runs the main looper until the callback
 * lands. signIn posts the login form and trades the returned code for tokens, and most tests run
 * it first. Some tests overwrite stored values directly so that the server refuses a later step.
 */
package com.galratix.doa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.connect.entity.DmmSessionIdEntity;
import com.galratix.doa.login.activity.DOALoginActivity;
import com.galratix.doa.login.entity.AuthorizationBasicEntity;
import com.galratix.doa.login.fragment.LoginDialogFragment;
import com.galratix.doa.login.parts.UpdateTokenSuccessListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The agent's calls against the stand-in sign-in server (stubs/), which the build starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DOAAgentServerTest {
	/**
	 * Set by each test before signIn or revokeRefreshToken reads it.
	 */
	private DOAAgent agent;

	/**
	 * The agent must keep exactly what the token call returned, with the expiry stored as the
	 * decimal string of the int, and user 10001 is the account that Doa.login signs in.
	 */
	@Test
	public void publishTokenStoresTheIssuedTokens() throws Exception {
		agent = Doa.freshAgent();
		AuthorizationBasicEntity token = signIn();
		assertEquals(token.getAccessToken(), agent.getAccessToken());
		assertEquals(token.getRefreshToken(), agent.getRefreshToken());
		assertEquals("Bearer", agent.getAccessTokenType());
		assertEquals(String.valueOf(token.getExpire()), agent.getAccessTokenExpiration());
		assertTrue(token.getExpire() > now());
		assertEquals("10001", token.getIdToken().getUserId());
		assertEquals("10001", agent.getUserId());
	}

	/**
	 * Covers three cases: no stored token, a fresh token, and an expiry moved two hours ahead.
	 */
	@Test
	public void updateAccessTokenRefreshesOnlyWithinAnHourOfExpiry() throws Exception {
		agent = Doa.freshAgent();
		// before any token no expiry is stored: the call fails, as there is no refresh token
		Doa.Call none = new Doa.Call();
		agent.updateAccessToken(none, "openid");
		assertNull(none.await().ok);

		// The call goes on to refresh here, so a newly issued token must expire within the hour;
		// both tokens are replaced and the scope is stored.
		AuthorizationBasicEntity issued = signIn();
		Doa.Call refresh = new Doa.Call();
		agent.updateAccessToken(refresh, "openid");
		AuthorizationBasicEntity token = (AuthorizationBasicEntity) refresh.await().ok;
		assertNotEquals(issued.getAccessToken(), token.getAccessToken());
		assertNotEquals(issued.getRefreshToken(), token.getRefreshToken());
		assertEquals(token.getAccessToken(), agent.getAccessToken());
		assertEquals(token.getRefreshToken(), agent.getRefreshToken());
		assertEquals("openid", agent.getAccessTokenScope());

		// An expiry 7200 s ahead is outside the one-hour window, so the call succeeds straight
		// away with result code 0, no response id, and the refresh token unchanged.
		agent.saveAccessTokenExpiration(String.valueOf(now() + 7200));
		Doa.Call kept = new Doa.Call();
		agent.updateAccessToken(kept, "openid");
		assertEquals("0", kept.ok.getResultCode());
		assertNull(kept.ok.getResponseId());
		assertEquals(token.getRefreshToken(), agent.getRefreshToken());
	}

	/**
	 * When a refresh with the UI overload is refused, the last argument decides the outcome: true
	 * starts DOALoginActivity for a result, false shows LoginDialogFragment.
	 */
	@Test
	public void aFailedRefreshOpensTheLoginScreenOrTheDialog() throws Exception {
		agent = Doa.freshAgent();
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		final List<ApiResult> failures = new ArrayList<ApiResult>();
		UpdateTokenSuccessListener listener = new UpdateTokenSuccessListener() {
			@Override
			public void onSuccess(ApiResult info) {
				fail("refreshed");
			}

			@Override
			public void onFailed(ApiResult info) {
				failures.add(info);
			}
		};

		// A refresh token the server does not know, together with expiry 0, forces a refresh that
		// the server refuses with E210006.
		revokeRefreshToken();
		agent.updateAccessToken(host, listener, null, true);
		Doa.await(() -> failures.size() == 1);
		assertEquals("E210006", failures.get(0).getError().getErrorCode());
		// The failure clears the stored refresh token to an empty string.
		assertEquals("", agent.getRefreshToken());
		ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(DOALoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(357, login.requestCode);

		revokeRefreshToken();
		agent.updateAccessToken(host, listener, null, false);
		Doa.await(() -> failures.size() == 2);
		// The dialog is added through the fragment manager on the main looper, so the looper is
		// idled once more before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is shown under the empty tag.
		Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("");
		assertTrue(dialog instanceof LoginDialogFragment);
		// the support library wraps the fragment's WebView in a frame
		WebView page = (WebView) ((ViewGroup) dialog.getView()).getChildAt(0);
		assertEquals(agent.getLoginUrl(), shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * Extension keeps the same access token and moves the expiry at least 3600 s past the issued
	 * one, e.g. an issued 1000 must become 4600 or later.
	 */
	@Test
	public void extendAccessTokenExpirationMovesTheExpiry() throws Exception {
		agent = Doa.freshAgent();
		AuthorizationBasicEntity issued = signIn();
		Doa.Call extend = new Doa.Call();
		agent.extendAccessTokenExpiration(extend);
		assertNotNull(extend.await().ok);
		assertEquals(issued.getAccessToken(), agent.getAccessToken());
		assertTrue(Long.parseLong(agent.getAccessTokenExpiration()) >= issued.getExpire() + 3600);
	}

	/**
	 * The argument is not the signed-in user's id, yet the call succeeds and the agent keeps both
	 * returned ids.
	 */
	@Test
	public void publishDmmSessionIdSendsTheIdTokensUser() throws Exception {
		agent = Doa.freshAgent();
		signIn();
		Doa.Call publish = new Doa.Call();
		agent.publishDmmSessionId(publish, "not-sent");
		DmmSessionIdEntity ids = (DmmSessionIdEntity) publish.await().ok;
		assertNotNull(ids);
		assertEquals(ids.getUniqueId(), agent.getUniqueId());
		assertEquals(ids.getSecureId(), agent.getSecureId());
	}

	/**
	 * An unknown code gives result code 1 and the server's E210006, but the message comes from the
	 * enum, because ApiConnect prefers a known code's message; the access token stays empty.
	 */
	@Test
	public void aRejectedCodeFailsWithTheServersCodeAndTheEnumsMessage() throws Exception {
		agent = Doa.freshAgent();
		Doa.Call publish = new Doa.Call();
		agent.publishToken(publish, "no-such-code");
		ApiResult failed = publish.await().failed;
		assertEquals("1", failed.getResultCode());
		assertEquals("E210006", failed.getError().getErrorCode());
		assertEquals(ApiErrorEnum.E210006.getErrorMessage(), failed.getError().getErrorMessage());
		assertEquals("", agent.getAccessToken());
	}

	/**
	 * Drives DOALoginActivity as a user would: the WebView loads the agent's login URL, then the
	 * redirect with the code goes to the client, which must trade it, push the expiry past an hour
	 * and finish with RESULT_OK.
	 */
	@Test
	public void loginScreenTradesTheRedirectsCodeAndFinishesOk() throws Exception {
		agent = Doa.freshAgent();
		DOALoginActivity activity = Robolectric.buildActivity(DOALoginActivity.class).setup().get();
		// The activity's WebView is the first child of the content frame.
		WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(agent.getLoginUrl(), shadowOf(view).getLastLoadedUrl());
		assertTrue(agent.getLoginUrl().startsWith("https://www.galratix.com/my/-/authorize/?"));

		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Doa.login());
		Doa.await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("10001", agent.getUserId());
		assertTrue(Long.parseLong(agent.getAccessTokenExpiration()) > now() + 3600);
	}

	@Test
	public void aFailedExtensionEndsTheLoginScreenWithNg() throws Exception {
		agent = Doa.freshAgent();
		DOALoginActivity activity = Robolectric.buildActivity(DOALoginActivity.class).setup().get();
		WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Doa.login());
		// The token call stores its access token before its answer reaches the main thread:
		// replace it there, so that the extension that follows is refused.
		for (int i = 0; i < 200 && agent.getAccessToken().isEmpty(); i++) {
			// Waits up to 200 × 50 ms, about 10 s, for the token call to store its access token.
			Thread.sleep(50);
		}
		agent.saveAccessToken("revoked");
		Doa.await(activity::isFinishing);
		// The refused extension ends the screen with RESULT_CANCELED and puts E210006 with the
		// enum's message under error_code and error_message.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals("E210006", data.getStringExtra("error_code"));
		assertEquals(ApiErrorEnum.E210006.getErrorMessage(), data.getStringExtra("error_message"));
	}

	/**
	 * Logs the test user in and trades the redirect's code for tokens, failing the test if the
	 * call did not succeed.
	 */
	private AuthorizationBasicEntity signIn() throws Exception {
		Doa.Call publish = new Doa.Call();
		agent.publishToken(publish, agent.getAuthorizationCodeFromUrl(Doa.login()));
		assertNotNull("sign-in failed", publish.await().ok);
		return (AuthorizationBasicEntity) publish.ok;
	}

	/**
	 * Expiry 0 puts the token inside the refresh window, so the next update call sends the unknown
	 * refresh token.
	 */
	private void revokeRefreshToken() {
		agent.saveRefreshToken("revoked");
		agent.saveAccessTokenExpiration("0");
	}

	/**
	 * The current time in epoch seconds, the unit the agent's expiry values use.
	 */
	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
