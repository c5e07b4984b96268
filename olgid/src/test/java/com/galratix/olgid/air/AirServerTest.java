/*
 * Runs the extension's server-backed calls end to end through AirHost: login and registration
 * screens, token refresh and extension, session publishing, profile registration, getOlgId against
 * a game server URL, and the sandbox login form. AirHost opens the screen a function starts, fills
 * its pages over HTTP, forwards the screen's result to the wrapper and waits for the matching
 * status event while running the main looper. Tests that need ids call register and then
 * publishIntSession first, because the ids stay empty until a session is published. SdkReset on
 * both sides keeps singletons and the request queue from carrying over.
 */
package com.galratix.olgid.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.SdkReset;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity.UserCheckErrorAlertFragment;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.galratix.doa.DOAAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The AIR extension's calls that go to the stand-in server, made by name as ActionScript makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AirServerTest {
	/**
	 * This is the game server URL passed to getOlgId; its answer carries the olgid in a JSON body.
	 */
	private static final String GAME_SERVER = "http://localhost/game/olgid";

	private AirHost host;

	@Before
	public void setUp() throws Exception {
		SdkReset.all();
		host = new AirHost();
	}

	@After
	public void tearDown() throws Exception {
		SdkReset.all();
	}

	/** Seconds from now to the token's expiry, as getAccessTokenExpiryDate tells it. */
	private long expiresIn() {
		// The expiry date is in milliseconds, so subtracting now and dividing by 1000 gives the
		// seconds left, for example about 7200 just after a two-hour token is issued.
		return ((long) host.call("getAccessTokenExpiryDate").getAsDouble() - System.currentTimeMillis()) / 1000;
	}

	@Test
	public void loginGivesTokenExtendedToTwoHours() throws Exception {
		host.initialize("");
		// login sends the sample user's form, gives the redirect with its code to the WebView
		// client, then forwards the screen's result.
		assertEquals("{\"requestType\":\"LoginOrRegisterUser\",\"result\":\"Success\"}", host.login().toString());

		assertTrue(host.call("checkLogin").getAsBool());
		assertFalse(host.call("expiredAccessToken").getAsBool());
		// The 60 second margin allows for elapsed time. A login token ends about two hours out,
		// beyond the last hour, so it may not be updated and refreshToken reports NO_NEED_UPDATE.
		assertTrue(Math.abs(expiresIn() - 7200) < 60);
		assertFalse(host.call("isAbleUpdateAccessToken").getAsBool());
		assertEquals("NO_NEED_UPDATE", host.await("refreshToken").getString("errorKind"));
	}

	@Test
	public void loginWithRejectedCodeEndsNg() throws Exception {
		host.initialize("");
		Activity screen = host.open("dispLoginPage");
		WebView webView = AirHost.loginWebView(screen);
		// Skips the form and sends a redirect whose code the server never issued; the exchange
		// fails, and the screen finishes with LoginRegisterNg and code E210006.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, AirHost.REDIRECT + "?code=not-issued");

		JSONObject event = host.forward(screen);
		assertEquals("LoginRegisterNg", event.getString("result"));
		assertEquals("E210006", event.getString("errorCode"));
		assertFalse(host.call("checkLogin").getAsBool());
	}

	@Test
	public void registrationSignsInAndTokenEventsSucceed() throws Exception {
		host.initialize("");
		// Registration comes back through a new auth screen opened by the redirect URL, not
		// through the screen that was started.
		assertEquals("Success", host.register().getString("result"));

		// only the code was traded: the token ends within the hour and may be updated
		assertTrue(Math.abs(expiresIn() - 3600) < 60);
		assertTrue(host.call("isAbleUpdateAccessToken").getAsBool());
		String token = DOAAgent.getInstance().getAccessToken();
		// refreshToken replaces the token itself, while expandAccessToken below moves the expiry
		// out to about two hours.
		assertEquals("{\"result\":\"Success\"}", host.await("refreshToken").toString());
		assertNotEquals(token, DOAAgent.getInstance().getAccessToken());

		assertEquals("{\"result\":\"Success\"}", host.await("expandAccessToken").toString());
		assertTrue(Math.abs(expiresIn() - 7200) < 60);

		// The ids stay empty after registration until publishIntSession succeeds.
		assertEquals("", host.call("getUniqueId").getAsString());
		assertEquals("{\"result\":\"Success\"}", host.await("publishIntSession").toString());
		assertFalse(host.call("getUniqueId").getAsString().isEmpty());
		assertFalse(host.call("getSecureId").getAsString().isEmpty());
	}

	@Test
	public void tokenEventsFailWhenLoggedOut() throws Exception {
		host.initialize("");
		// Logged out, all three events fail with REQUIRE_LOGIN; the name is the assert message, so
		// a failure says which call failed.
		for (String name : new String[] {"publishIntSession", "refreshToken", "expandAccessToken"}) {
			JSONObject event = host.await(name);
			assertEquals(name, "Failure", event.getString("result"));
			assertEquals(name, "REQUIRE_LOGIN", event.getString("errorKind"));
		}
	}

	@Test
	public void profileScreenRegistersOnceThenSaysRegistered() throws Exception {
		host.initialize("");
		host.register();
		host.await("publishIntSession");
		// On the first visit the page's form is sent and its bridge call is made, giving Success.
		assertEquals("{\"requestType\":\"RegisterProfile\",\"result\":\"Success\"}", host.registerProfile().toString());

		// On the second visit the user check shows an alert; confirming it finishes the screen
		// with RegisterProfileNg and an empty profileRegisteredError.
		FragmentActivity screen = (FragmentActivity) host.open("dispProfileRegisterPage");
		String tag = UserCheckErrorAlertFragment.class.getName();
		AirHost.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
		DialogFragment alert = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
		((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject event = host.forward(screen);
		assertEquals("RegisterProfileNg", event.getString("result"));
		assertEquals("", event.getString("profileRegisteredError"));

		// the user leaves before the check answers (held back until then): the dialog is still added
		host.call("dispProfileRegisterPage");
		// Stopping the queue holds back the check's request while the screen is built, paused, has
		// its state saved and is stopped; restarting the queue lets the answer arrive afterwards.
		DmmOlgIdOAuthRequestQueue.getInstance().stop();
		ActivityController<DmmOlgIdProfileRegisterWebViewActivity> left = Robolectric.buildActivity(
				DmmOlgIdProfileRegisterWebViewActivity.class, shadowOf(host.activity).getNextStartedActivityForResult().intent).setup();
		left.pause().saveInstanceState(new Bundle()).stop();
		DmmOlgIdOAuthRequestQueue.getInstance().start();
		// The alert must still be added to the stopped screen's fragment manager.
		AirHost.waitFor(() -> left.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
	}

	@Test
	public void getOlgIdChecksProfileThenAsksGameServer() throws Exception {
		host.initialize("");
		host.register();
		host.await("publishIntSession");
		String uniqueId = host.call("getUniqueId").getAsString();

		// Without a registered profile, getOlgId fails with code 2000 at
		// CheckingProfileRegistered.
		JSONObject unregistered = host.await("getOlgId", GAME_SERVER);
		assertEquals("CheckUserError", unregistered.getString("result"));
		assertEquals("CheckingProfileRegistered", unregistered.getString("progress"));
		assertEquals(2000, unregistered.getJSONObject("detail").getInt("error_code"));

		// Registers the profile by posting the unique id straight to the profile URL of the
		// endpoint for sample-app, without a screen.
		AirHost.post(DmmOlgIdEndpoint.getEndpoint(false, "sample-app").getProfileGeneralURL(), "unique_id=" + uniqueId);
		JSONObject ok = host.await("getOlgId", GAME_SERVER);
		assertEquals("Success", ok.getString("result"));
		// On success the olgid equals the unique id, and the callback body is the game server's
		// JSON, whose olgid matches too.
		assertEquals(uniqueId, ok.getJSONObject("detail").getString("olgid"));
		JSONObject callback = ok.getJSONObject("detail").getJSONObject("callback");
		assertEquals(200, callback.getInt("http_status"));
		assertEquals(uniqueId, new JSONObject(callback.getString("body")).getString("olgid"));

		// a game server that cannot be reached: makeRequest answers rc 502
		JSONObject rejected = host.await("getOlgId", "http://game.invalid/olgid");
		// An unreachable game server comes back as a validity error carrying the status, not as a
		// network error.
		assertEquals("OlgIdValidityError", rejected.getString("result"));
		assertEquals("CheckingValidity", rejected.getString("progress"));
		assertEquals(502, rejected.getJSONObject("detail").getJSONObject("callback").getInt("http_status"));
	}

	@Test
	public void sandboxLoginScreenChecksPassword() throws Exception {
		// Lower-case "sandbox" selects the sandbox login screen, a native form with its own
		// fields.
		host.initialize("sandbox");
		Activity screen = host.open("dispLoginPage");
		((EditText) screen.findViewById(R.id.dmm_olgid_sdk_sandbox_login_id)).setText("player@example.com");
		EditText password = screen.findViewById(R.id.dmm_olgid_sdk_sandbox_password);
		TextView error = screen.findViewById(R.id.dmm_olgid_sdk_sandbox_error);

		// A wrong password leaves the screen open and fills the error view. The wait is needed
		// because the check answers asynchronously.
		password.setText("wrong");
		screen.findViewById(R.id.dmm_olgid_sdk_sandbox_login).performClick();
		AirHost.waitFor(() -> error.getText().length() > 0);
		assertEquals("ユーザーIDまたはパスワードが正しくありません。", error.getText().toString());
		assertFalse(screen.isFinishing());

		password.setText("secret");
		screen.findViewById(R.id.dmm_olgid_sdk_sandbox_login).performClick();
		// The right password finishes the screen with Success, after which checkLogin is true and
		// a unique id is set.
		assertEquals("Success", host.forward(screen).getString("result"));
		assertTrue(host.call("checkLogin").getAsBool());
		assertFalse(host.call("getUniqueId").getAsString().isEmpty());
	}
}
