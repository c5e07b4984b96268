/*
 * AIR native-extension context that exposes the SDK to ActionScript and reports Android activity
 * results back to it. The constructor registers this object with the AIR activity wrapper for
 * results and state changes, and dispose removes both registrations. Each activity result becomes
 * a JSON string naming the request and its outcome, plus error details from the intent extras on
 * failure. That string goes out as a status event with level "activityResult" through
 * DMMExtension's static context. getFunctions maps the ActionScript function names to their
 * FREFunction handlers.
 */
package com.galratix.olgid.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.olgid.air.functions.CheckLogin;
import com.galratix.olgid.air.functions.DispLoginPage;
import com.galratix.olgid.air.functions.DispProfileRegisterPage;
import com.galratix.olgid.air.functions.DispUserRegisterPage;
import com.galratix.olgid.air.functions.ExpandAccessToken;
import com.galratix.olgid.air.functions.ExpiredAccessToken;
import com.galratix.olgid.air.functions.GetAccessTokenExpiryDate;
import com.galratix.olgid.air.functions.GetApplicationId;
import com.galratix.olgid.air.functions.GetOlgId;
import com.galratix.olgid.air.functions.GetSecureId;
import com.galratix.olgid.air.functions.GetUniqueId;
import com.galratix.olgid.air.functions.Initialize;
import com.galratix.olgid.air.functions.IsAbleUpdateAccessToken;
import com.galratix.olgid.air.functions.Logout;
import com.galratix.olgid.air.functions.PublishIntSession;
import com.galratix.olgid.air.functions.RefreshToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DMMContext extends FREContext implements ActivityResultCallback, StateChangeCallback {
	/**
	 * Kept so dispose can unregister; set to null there so a second dispose does nothing.
	 */
	private AndroidActivityWrapper activityWrapper = null;
	
	public DMMContext() {
		activityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
		activityWrapper.addActivityResultListener(this);
		activityWrapper.addActivityStateChangeListner(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		JSONObject jsonObj = new JSONObject();
		String result = "";
		try {
			// Request codes other than the two below keep this default, so the event still goes
			// out with requestType "UnknownRequestCode".
			String requestFunction = "UnknownRequestCode";
			switch (requestCode) {
			// These request codes must match the ones the activities were started with; the login
			// code is also used by the sandbox login screen.
			case DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY:
				requestFunction = "LoginOrRegisterUser";
				break;
			case DmmOlgId.REQUEST_REGISTER_PROFILE_ACTIVITY:
				requestFunction = "RegisterProfile";
			}
			jsonObj.put("requestType", requestFunction);
			
			// Result codes not listed add no "result" key; a cancelled login, for example, yields
			// {"requestType":"LoginOrRegisterUser","result":"Cancel"}.
			switch (resultCode) {
			case Activity.RESULT_OK:
				jsonObj.put("result", "Success");
				break;
			case Activity.RESULT_CANCELED:
				jsonObj.put("result", "Cancel");
				break;
			case DmmOlgId.RESULT_CODE_LOGIN_REGISTER_NG:
				jsonObj.put("result", "LoginRegisterNg");
				
				// getExtras() returns null for an intent without extras; the event is then sent
				// without the error details.
				if (data != null && data.getExtras() != null) {
					Bundle bundle = data.getExtras();
					
					// Each error key is copied only when present, so the JSON carries only the
					// details the finishing activity supplied.
					if (bundle.containsKey("error_code")) {
						String errorCode = bundle.getString("error_code");
						jsonObj.put("errorCode", errorCode);
					}
					
					if (bundle.containsKey("error_message")) {
						String description = bundle.getString("error_message");
						jsonObj.put("errorDescription", description);
					}
					
					if (bundle.containsKey("failing_url")) {
						String failingURL = bundle.getString("failing_url");
						jsonObj.put("failingUrl", failingURL);
					}
				}
				break;
			case DmmOlgId.RESULT_CODE_REGISTER_PROFILE_NG:
				jsonObj.put("result", "RegisterProfileNg");
				
				if (data != null && data.getExtras() != null) {
					Bundle bundle = data.getExtras();
					
					if (bundle.containsKey("http_status")) {
						// The status is read as an int and sent as a decimal string, e.g. 404
						// becomes "404".
						jsonObj.put("httpStatusError", Integer.toString(bundle.getInt("http_status")));
					}

					// Presence-only flag: the stored value is ignored and the key is sent with an
					// empty string.
					if (bundle.containsKey("already_register")) {
						jsonObj.put("profileRegisteredError", "");
					}

					if (bundle.containsKey("network")) {
						// Stored throwables are flattened into their full stack-trace text; if the
						// extra is present but null, printStackTrace throws and the catch below
						// drops the whole event.
						Throwable error = (Throwable) bundle.getSerializable("network");
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						error.printStackTrace(pw);
						jsonObj.put("networkError", sw.toString());
					}

					if (bundle.containsKey("user_check")) {
						jsonObj.put("userCheckError", Integer.toString(bundle.getInt("user_check")));
					}

					if (bundle.containsKey("fatal_error")) {
						Throwable error = (Throwable) bundle.getSerializable("fatal_error");
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						error.printStackTrace(pw);
						jsonObj.put("fatalParsingError", sw.toString());
					}

					if (bundle.containsKey("unknown")) {
						jsonObj.put("unknownError", "");
					}
				}
				break;
			}
			result = jsonObj.toString();
			// Dispatched through the context kept by DMMExtension rather than through this
			// instance.
			DMMExtension.context.dispatchStatusEventAsync(result, "activityResult");
		}
		catch(Exception ex) {
			// On any failure while building or sending, the stack trace is logged and no event
			// reaches ActionScript.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.flush();
			Log.e("platform Information Error", sw.toString());
		}
	}


	/**
	 * Both callbacks are required by the registered listener interfaces; neither acts on what it
	 * receives.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}


	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
		switch (state) {
		}
	}


	/**
	 * Builds a fresh map and fresh function objects on each call; the keys are the names the
	 * ActionScript side invokes.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> result = new HashMap<String, FREFunction>();
		
		result.put("initialize", new Initialize());
		result.put("checkLogin", new CheckLogin());
		result.put("dispLoginPage", new DispLoginPage());
		result.put("dispUserRegisterPage", new DispUserRegisterPage());
		result.put("dispProfileRegisterPage", new DispProfileRegisterPage());
		result.put("logout", new Logout());
		result.put("publishIntSession", new PublishIntSession());
		result.put("isAbleUpdateAccessToken", new IsAbleUpdateAccessToken());
		result.put("expiredAccessToken", new ExpiredAccessToken());
		result.put("refreshToken", new RefreshToken());
		result.put("expandAccessToken", new ExpandAccessToken());
		result.put("getAccessTokenExpiryDate", new GetAccessTokenExpiryDate());
		result.put("getOlgId", new GetOlgId());
		result.put("getUniqueId", new GetUniqueId());
		result.put("getSecureId", new GetSecureId());
		result.put("getApplicationId", new GetApplicationId());
		
		return result;
	}


	@Override
	public void dispose() {
		if (activityWrapper != null) {
			activityWrapper.removeActivityResultListener(this);
			activityWrapper.removeActivityStateChangeListner(this);
			activityWrapper = null;
		}
	}

}
