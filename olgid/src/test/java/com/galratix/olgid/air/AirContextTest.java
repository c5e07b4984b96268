/*
 * Drives the AIR extension through the same function table ActionScript uses, with no server
 * involved. Each test builds a context on a Robolectric Activity, calls functions by name with
 * string arguments, and reads back booleans, strings, numbers or the status events the context
 * records. Login state is set by writing ids, tokens and expiry times straight into DOAAgent or
 * the sandbox agent, so the extension's checks run without a login screen. SdkReset before and
 * after each test, and clearing the wrapper's Activity in tearDown, keep one test's static state
 * out of the next.
 */
package com.galratix.olgid.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.SdkReset;
import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.android.sdk.olgid.error.DmmOlgIdUninitializedException;
import com.galratix.doa.DOAAgent;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The AIR extension's server-free calls, made by name through the context as ActionScript makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AirContextTest {
	/**
	 * Made fresh for each test; functions are looked up on it by name.
	 */
	private FREContext context;

	@Before
	public void setUp() throws Exception {
		SdkReset.all();
		// The extension reaches the host Activity through this wrapper, which also forwards
		// activity results, so it is set before the context exists.
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		context = new DMMExtension().createContext("");
	}

	@After
	public void tearDown() throws Exception {
		SdkReset.all();
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(null);
	}

	/**
	 * Arguments keep their position, so args[i] becomes argument i of the call; a name missing
	 * from the function table fails with a NullPointerException.
	 */
	private FREObject call(String name, String... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = FREObject.newObject(args[i]);
		}
		return context.getFunctions().get(name).call(context, objects);
	}

	/**
	 * Positions are client id, client secret, redirect URL, environment, consumer key, consumer
	 * secret, application id, development mode, then one more empty string.
	 */
	private FREObject initialize(String appId, String developmentMode) {
		return call("initialize", "sample-client", "sample-secret", "galratix-sample://callback", "prod",
				"ck", "cs", appId, developmentMode, "");
	}

	/**
	 * Expiry times are stored as seconds since the epoch, so the tests build them from this.
	 */
	private static long nowSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void initializeThenIdsLoginAndLogout() {
		assertTrue(initialize("app-1", "").getAsBool());
		assertEquals("app-1", call("getApplicationId").getAsString());
		// Before any login the id getters answer an empty string, not null.
		assertEquals("", call("getUniqueId").getAsString());
		assertFalse(call("checkLogin").getAsBool());

		DOAAgent doa = DOAAgent.getInstance();
		doa.saveUniqueId("u-1");
		doa.saveSecureId("s-1");
		doa.saveAccessToken("token");
		// Ids, a token and an expiry two hours ahead are stored directly in place of a login
		// screen.
		doa.saveAccessTokenExpiration(Long.toString(nowSeconds() + 7200));
		assertEquals("u-1", call("getUniqueId").getAsString());
		assertEquals("s-1", call("getSecureId").getAsString());
		assertTrue(call("checkLogin").getAsBool());

		// logout returns no object and clears the ids as well as the login state.
		assertNull(call("logout"));
		assertFalse(call("checkLogin").getAsBool());
		assertEquals("", call("getUniqueId").getAsString());
		assertEquals("", call("getSecureId").getAsString());
	}

	@Test
	public void tokenStateFollowsStoredExpiry() {
		initialize("app-1", "");
		DOAAgent doa = DOAAgent.getInstance();
		// With nothing stored, the token counts as expired but not updatable, and there is no
		// expiry date at all (null rather than zero).
		assertFalse(call("isAbleUpdateAccessToken").getAsBool());
		assertTrue(call("expiredAccessToken").getAsBool());
		assertNull(call("getAccessTokenExpiryDate"));

		doa.saveAccessToken("token");
		long later = nowSeconds() + 7200;
		doa.saveAccessTokenExpiration(Long.toString(later));
		assertFalse(call("isAbleUpdateAccessToken").getAsBool());
		assertFalse(call("expiredAccessToken").getAsBool());
		// The stored value is in seconds, but the date comes back as milliseconds in a double, so
		// an expiry 7200 s ahead reads as later * 1000.
		assertEquals(later * 1000, (long) call("getAccessTokenExpiryDate").getAsDouble());

		// within the last hour the token may be updated
		doa.saveAccessTokenExpiration(Long.toString(nowSeconds() + 1800));
		assertTrue(call("isAbleUpdateAccessToken").getAsBool());
		assertFalse(call("expiredAccessToken").getAsBool());

		// Once past expiry the token is still updatable and now also expired, so updatable covers
		// both the last hour and after the end, while expired needs the end to have passed.
		doa.saveAccessTokenExpiration(Long.toString(nowSeconds() - 60));
		assertTrue(call("isAbleUpdateAccessToken").getAsBool());
		assertTrue(call("expiredAccessToken").getAsBool());
	}

	@Test
	public void sandboxInitializeUsesSandboxLogin() {
		// no authentication client is needed in sandbox
		assertTrue(call("initialize", null, null, null, "stg", "ck", "cs", "app-s", "SandBox", null).getAsBool());
		// The mixed-case mode "SandBox" still selects sandbox.
		assertTrue(DmmOlgId.getInstance().isSandbox());
		assertFalse(call("checkLogin").getAsBool());

		// Sandbox logins are kept by a separate agent. Saving ids there is enough for checkLogin,
		// and with no token stored both token checks answer false.
		DmmOlgIdSandboxAuthAgent agent = DmmOlgIdSandboxAuthAgent.getInstance(RuntimeEnvironment.getApplication());
		agent.saveUniqueId("u-s");
		agent.saveSecureId("s-s");
		assertTrue(call("checkLogin").getAsBool());
		assertEquals("u-s", call("getUniqueId").getAsString());
		assertFalse(call("expiredAccessToken").getAsBool());
		assertFalse(call("isAbleUpdateAccessToken").getAsBool());

		call("logout");
		assertFalse(call("checkLogin").getAsBool());
	}

	@Test
	public void initializeWithoutApplicationIdFails() {
		// A missing application id makes initialize return null rather than false, and the reason
		// is logged under the tag "dmm error".
		assertNull(initialize(null, ""));
		String logged = ShadowLog.getLogsForTag("dmm error").get(0).msg;
		assertTrue(logged, logged.contains("Application ID is not set"));
		// After a failed initialize, calls also answer null and the SDK stays uninitialized, so
		// getInstance throws.
		assertNull(call("checkLogin"));
		try {
			DmmOlgId.getInstance();
			fail();
		} catch (DmmOlgIdUninitializedException expected) {
		}
	}

	/**
	 * Hands a result to the wrapper as AIR would, then takes the newest status event. Each event
	 * is a pair of JSON text and level, and results must arrive at level activityResult.
	 */
	private JSONObject forward(int requestCode, int resultCode, Intent data) throws Exception {
		AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
		List<String[]> events = context.getStatusEvents();
		String[] last = events.get(events.size() - 1);
		assertEquals("activityResult", last[1]);
		return new JSONObject(last[0]);
	}

	@Test
	public void activityResultsBecomeStatusEvents() throws Exception {
		// RESULT_OK with no data gives only requestType and result.
		JSONObject ok = forward(DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY, Activity.RESULT_OK, null);
		assertEquals("{\"requestType\":\"LoginOrRegisterUser\",\"result\":\"Success\"}", ok.toString());

		Intent ng = new Intent().putExtra("error_code", "E210006").putExtra("error_message", "denied")
				.putExtra("failing_url", "http://www.galratix.com/my/-/authorize/");
		// The extras error_code, error_message and failing_url become errorCode, errorDescription
		// and failingUrl.
		JSONObject login = forward(DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY, DmmOlgId.RESULT_CODE_LOGIN_REGISTER_NG, ng);
		assertEquals("LoginRegisterNg", login.getString("result"));
		assertEquals("E210006", login.getString("errorCode"));
		assertEquals("denied", login.getString("errorDescription"));
		assertEquals("http://www.galratix.com/my/-/authorize/", login.getString("failingUrl"));
		// With no extras those keys are left out rather than set empty.
		JSONObject bare = forward(DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY, DmmOlgId.RESULT_CODE_LOGIN_REGISTER_NG, new Intent());
		assertEquals("{\"requestType\":\"LoginOrRegisterUser\",\"result\":\"LoginRegisterNg\"}", bare.toString());

		// The int status 503 is sent as the string "503", and the already-registered flag becomes
		// an empty profileRegisteredError; with no user-check extra that key is absent.
		Intent profileNg = new Intent().putExtra(DmmOlgId.RESULT_INTENT_KEY_REGISTER_PROFILE_HTTP_STATUS, 503)
				.putExtra(DmmOlgId.RESULT_INTENT_KEY_REGISTER_PROFILE_ALREADY_REGISTERED, true);
		JSONObject profile = forward(DmmOlgId.REQUEST_REGISTER_PROFILE_ACTIVITY, DmmOlgId.RESULT_CODE_REGISTER_PROFILE_NG, profileNg);
		assertEquals("RegisterProfile", profile.getString("requestType"));
		assertEquals("RegisterProfileNg", profile.getString("result"));
		assertEquals("503", profile.getString("httpStatusError"));
		assertEquals("", profile.getString("profileRegisteredError"));
		assertFalse(profile.has("userCheckError"));

		// An unknown request code still produces an event, typed UnknownRequestCode, and
		// RESULT_CANCELED reads as Cancel.
		JSONObject cancel = forward(1, Activity.RESULT_CANCELED, null);
		assertEquals("UnknownRequestCode", cancel.getString("requestType"));
		assertEquals("Cancel", cancel.getString("result"));
	}
}
