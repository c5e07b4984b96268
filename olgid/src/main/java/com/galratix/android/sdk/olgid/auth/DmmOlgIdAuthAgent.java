package com.galratix.android.sdk.olgid.auth;

import android.app.Activity;
import android.content.Context;

import com.galratix.doa.async.ApiCallBack;

import java.util.Date;

/**
 * Authentication agent of the SDK: starts the login and register screens and manages the
 * user's authentication information.
 */
public interface DmmOlgIdAuthAgent {

	/**
	 * Gets the release agent, which works through the DOA agent.
	 * @param context Application Context
	 * @param redirectURL redirect url to receive doa response
	 * @param clientID client id
	 * @param clientSecret client secret key
	 * @param environment DOA environment switch (DOADefine.ENV_*)
	 * @return Singleton instance of the release agent
	 */
	static DmmOlgIdAuthAgent getReleaseInstance(Context context, String redirectURL, String clientID, String clientSecret, String environment) {
		// Every call returns the same instance; arguments passed after the first call have no
		// effect.
		return DmmOlgIdReleaseAuthAgent.getInstance(context, redirectURL, clientID, clientSecret, environment);
	}

	/**
	 * The release agent starts the screen for a result, so the outcome arrives in the parent's
	 * onActivityResult.
	 */
	void startLoginActivity(Activity parent);

	void startRegisterActivity(Activity parent);

	boolean isLoggedIn();

	void logout();

	boolean isPublishedIntSession();

	void publishIntSession(ApiCallBack callback);

	void updateAccessToken(ApiCallBack callback);

	void extendAccessToken(ApiCallBack callback);

	boolean isAccessTokenExpired();

	boolean isAbleUpdateAccessToken();

	/**
	 * Both agents return null here when no user is logged in.
	 */
	Date getAccessTokenExpirationDate();

	String getAccessToken();

	String getUniqueId();

	String getSecureId();

	void refreshUserHash();

	void clearUserHash();

	String getUserId();

	String getUserHash();
}
