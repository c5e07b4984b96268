/*
 * Sandbox implementation of the auth agent that keeps login state in a private SharedPreferences
 * file and makes no server calls. Login opens the sandbox login activity under the shared
 * login/register request code. The three ids are written through the public save methods and read
 * back by the getters. Login state comes only from the stored secure id, and logout blanks all
 * three ids. Token calls answer at once: the callback ones report an empty success, no token is
 * returned or ever expired, and the expiry date is a rolling 31 days.
 */
package com.galratix.android.sdk.olgid.auth.sandbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.auth.sandbox.DmmOlgIdSandboxLoginActivity;
import com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.util.StringUtils;

import java.util.Date;

public class DmmOlgIdSandboxAuthAgent implements DmmOlgIdAuthAgent {
	
	private static DmmOlgIdSandboxAuthAgent sInstance;
	
	private Context mContext;
	
	/**
	 * The context from the first call is kept in the static instance and later arguments are
	 * ignored; synchronized so concurrent first calls cannot build two instances.
	 */
	public static synchronized DmmOlgIdSandboxAuthAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DmmOlgIdSandboxAuthAgent(context);
		}
		return sInstance;
	}
	
	private DmmOlgIdSandboxAuthAgent(Context context) {
		mContext = context;
	}
	
	@Override
	public void startLoginActivity(Activity parent) {
		Intent intent = new Intent(parent, DmmOlgIdSandboxLoginActivity.class);
		// request code for the login / user registration flow
		parent.startActivityForResult(intent, DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY);
	}
	
	@Override
	public void startRegisterActivity(Activity parent) {
		//DO NOTHING
	}
	
	@Override
	public boolean isLoggedIn() {
		// Login state rests solely on the secure id; logout stores an empty string there rather
		// than removing the key.
		return !StringUtils.isEmpty(getSecureId());
	}
	
	@Override
	public void logout() {
		// The lock keeps this clearing from interleaving with other code synchronized on this
		// agent; each id is still written with its own commit.
		synchronized (this) {
			saveSecureId("");
			saveUniqueId("");
			saveUserId("");
		}
	}

	@Override
	public boolean isPublishedIntSession() {
		return true;
	}

	@Override
	public void publishIntSession(ApiCallBack callback) {
		sendEmptySuccess(callback);
	}

	@Override
	public void updateAccessToken(ApiCallBack callback) {
		sendEmptySuccess(callback);
	}

	@Override
	public void extendAccessToken(ApiCallBack callback) {
		sendEmptySuccess(callback);
	}
	
	@Override
	public boolean isAccessTokenExpired() {
		return false;
	}

	@Override
	public boolean isAbleUpdateAccessToken() {
		// doesn't use access token
		return false;
	}

	@Override
	public Date getAccessTokenExpirationDate() {
		// 31 * 24 * 60 is the int 44640, and multiplying by the long 60000L gives 2,678,400,000 ms
		// as a long, beyond the int limit; the date moves forward on every call.
		return (isLoggedIn()) ? new Date(System.currentTimeMillis() + 31 * 24 * 60 * 60000L) : null;
	}

	@Override
	public String getAccessToken() {
		// doesn't use access token
		return null;
	}

	@Override
	public String getUniqueId() {
		return getSharedPreference().getString(Preference.Key.UNIQUE_ID, null);
	}
	
	@Override
	public String getSecureId() {
		return getSharedPreference().getString(Preference.Key.SECURE_ID, null);
	}

	@Override
	public void refreshUserHash() {
		//DO NOTHING
	}

	@Override
	public void clearUserHash() {
		//DO NOTHING
	}
	
	@Override
	public String getUserId() {
		return getSharedPreference().getString(Preference.Key.USER_ID, null);
	}

	@Override
	public String getUserHash() {
		return "";
	}
	
	/**
	 * A null callback is skipped; otherwise onSuccess runs synchronously on the caller's thread.
	 */
	private void sendEmptySuccess(ApiCallBack callBack) {
		if (callBack != null) {
			callBack.onSuccess(new ApiResult());
		}
	}

	/**
	 * commit writes the change synchronously before returning, so a read right after sees the new
	 * value.
	 */
	@SuppressLint("CommitPrefEdits")
	public void saveUniqueId(String uniqueId) {
		SharedPreferences pref = getSharedPreference();
		pref.edit().putString(Preference.Key.UNIQUE_ID, uniqueId).commit();
	}

	@SuppressLint("CommitPrefEdits")
	public void saveSecureId(String secureId) {
		SharedPreferences pref = getSharedPreference();
		pref.edit().putString(Preference.Key.SECURE_ID, secureId).commit();
	}

	@SuppressLint("CommitPrefEdits")
	public void saveUserId(String userId) {
		SharedPreferences pref = getSharedPreference();
		pref.edit().putString(Preference.Key.USER_ID, userId).commit();
	}

	private SharedPreferences getSharedPreference() {
		return mContext.getSharedPreferences(Preference.NAME, Context.MODE_PRIVATE);
	}
	
	private interface Preference {
		/**
		 * The file name comes from this class's fully qualified name, so moving or renaming the
		 * class leaves previously stored ids unread.
		 */
		String NAME = DmmOlgIdSandboxAuthAgent.class.getName() + ".pref";
				
		interface Key {
			String UNIQUE_ID = "sandbox_unique_id";
			String SECURE_ID = "sandbox_secure_id";
			String USER_ID = "sandbox_user_id";
		}
		
	}
	
}
