package com.galratix.android.sdk.olgid.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.android.util.Util;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.common.DOADefine;
import com.galratix.doa.util.StringUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Release implementation of {@link DmmOlgIdAuthAgent}.
 * <br />
 * <ul><li>Starts login Activity</li><li>Starts register Activity</li></ul>
 * <br/>
 * Manages the user's authentication information through the DOA agent
 * and keeps the hashed user id in SharedPreferences.
 */
class DmmOlgIdReleaseAuthAgent implements DmmOlgIdAuthAgent {

	/** Preferences Name **/
	private static final String AUTHENTICATION_PREFERENCE_NAME = DmmOlgIdAuthAgent.class.getName()+".Preferences";
	/** User hash key in Preferences **/
	private static final String PREFERENCE_KEY_NAME_USER_HASH = "user_hash";
	/** Singleton instance of this class **/
	private static DmmOlgIdReleaseAuthAgent sInstance;
	/** doa agent **/
	private DOAAgent mDoaAgent;
    /** Context used for SharedPreferences **/
    private Context mContext;

	/**
	 * Create singleton instance of this class
	 * @param context Application Context in currently
	 * @param redirectURL redirect url to receive doa response
	 * @param clientID client id
	 * @param clientSecret client secret key
	 * @param environment client environment
	 * @return Singleton instance of DmmOlgIdReleaseAuthAgent class
	 */
	static synchronized DmmOlgIdReleaseAuthAgent getInstance(Context context, String redirectURL, String clientID, String clientSecret, String environment) {
		// Later calls return the first instance and ignore their arguments.
		if (sInstance == null) {
			sInstance = new DmmOlgIdReleaseAuthAgent(context, redirectURL, clientID, clientSecret, environment);
		}
		return sInstance;
	}

	/**
	 * Private constructor for Singleton Pattern
	 * @param context Application Context
	 * @param redirectURL redirect url to receive doa response
	 * @param clientID client id
	 * @param clientSecret client secret key
	 * @param environment client environment
	 */
	private DmmOlgIdReleaseAuthAgent(Context context, String redirectURL, String clientID, String clientSecret, String environment) {
		mContext = context;
		mDoaAgent = DOAAgent.getInstance(mContext, redirectURL, clientID, clientSecret, environment);
	}

	/**
	 * Private method for starting DmmOlgIdAuthFragmentActivity.<br />
	 * @param parent The parent activity which extends Activity class
	 * @param fragmentType user select activity
	 */
	private void startAuthFragmentActivity(Activity parent, int fragmentType) {
		Intent intent = new Intent(parent, DmmOlgIdAuthFragmentActivity.class);
		intent.putExtra(DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE, fragmentType);
		// The parent receives the result in onActivityResult under this request code.
		parent.startActivityForResult(intent, DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY);
	}

	/**
	 * Starts DmmOlgIdAuthFragmentActivity for login.
	 * @param parent The parent activity which extends Activity class.
	 */
	@Override
	public void startLoginActivity(Activity parent) {
		this.startAuthFragmentActivity(parent, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_LOGIN);
	}

	/**
	 * Starts DmmOlgIdAuthFragmentActivity for register.
	 * @param parent The parent activity which extends Activity class.
	 */
	@Override
	public void startRegisterActivity(Activity parent) {
		this.startAuthFragmentActivity(parent, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_REGISTER);
	}

	/**
	 * Checks already login or not.
	 * @return true - if access token is not empty.
	 */
	@Override
	public boolean isLoggedIn() {
		// An empty token is turned into null by getAccessToken, so both empty and missing count as
		// logged out.
		return !StringUtils.isEmpty(getAccessToken());
	}

	/**
	 * It processes logout.
	 */
	@Override
	public void logout() {
        mDoaAgent.logout();
        clearUserHash();
	}

	/**
	 * Checks published Dmm Session Id or not.
	 * @return true - if already published.
	 */
	@Override
	public boolean isPublishedIntSession() {
		// Both the unique id and the secure id must be non-empty.
		return !StringUtils.isEmpty(getUniqueId()) && !StringUtils.isEmpty(getSecureId());
	}

	/**
	 * Publishes the Dmm Session Id for the current user.
	 * @param callback - callback receiving the result.
	 */
	@Override
	public void publishIntSession(ApiCallBack callback) {
		mDoaAgent.publishDmmSessionId(callback, getUserId());
	}


	/**
	 * Updates the access token.
	 * @param callBack callback receiving the result.
	 */
	@Override
	public void updateAccessToken(ApiCallBack callBack) {
		mDoaAgent.updateAccessToken(callBack, null);
	}

	/**
	 * Extends the expiration time of access token.
	 * @param callBack callback for processing of expiration time.
	 */
	@Override
	public void extendAccessToken(ApiCallBack callBack) {
		// Does nothing and never invokes the callback when no access token exists.
		if (isLoggedIn()) {
			mDoaAgent.extendAccessTokenExpiration(callBack);
		}
	}
	
	/**
	 * Verify AccessToken not exists or exists but already expired
	 * @return true - if access token not exists or exists but aleady expired.
	 */
	@Override
	public boolean isAccessTokenExpired(){
		// The expiration is read as seconds since the epoch; a value that is not a number throws
		// NumberFormatException.
		if (!StringUtils.isEmpty(mDoaAgent.getAccessToken())) {
			long currentDate = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			long expirationDate = Long.valueOf(mDoaAgent.getAccessTokenExpiration());
			// Equal to the expiration second still counts as valid; only a strictly later time is
			// expired.
			if (currentDate > expirationDate)
			{
				return true;
			}
			return false;
		} 
		return true;
		
	}
	
	/**
	 * Verify AccessToken can be updated or not.
	 * @return true - if access token can be updated. otherwise false
	 */
	@Override
	public boolean isAbleUpdateAccessToken(){
		// With no token this returns false, although isAccessTokenExpired returns true for the
		// same state.
		if (!StringUtils.isEmpty(mDoaAgent.getAccessToken())) {
			
			// updatable once the token expires within the next hour
			long expirationAccessTokenTimestamp = Long.parseLong(mDoaAgent.getAccessTokenExpiration()) * DOADefine.MILLIS;
			// Compares now plus one hour against the expiration, e.g. a token ending in 30 minutes
			// is updatable, one ending in 2 hours is not.
			Date currentDatetime = new Date(System.currentTimeMillis() + DOADefine.REFRESH_GRACE_TIME);
			Date expirationAccessTokenDatetime = new Date(expirationAccessTokenTimestamp);
			
			if (currentDatetime.compareTo(expirationAccessTokenDatetime) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets expiration Date of access token.
	 * @return {@link java.util.Date}.
	 */
	@Override
	public Date getAccessTokenExpirationDate() {
		Date expirationDate = null;

		if (isLoggedIn()) {
			long timestamp = Long.valueOf(mDoaAgent.getAccessTokenExpiration());
			// Seconds are converted to milliseconds for Date, e.g. 1500000000 becomes
			// 1500000000000.
			expirationDate = new Date(TimeUnit.SECONDS.toMillis(timestamp));
		}
		return expirationDate;
	}

	/**
	 * Gets access token which accessed for DMM API.
	 * @return access token String
	 */
	@Override
	public String getAccessToken() {
		String token = null;
		if (!StringUtils.isEmpty(mDoaAgent.getAccessToken())) {
			token = mDoaAgent.getAccessToken();
		}
		return token;
	}

	/**
	 * Gets unique id which given by OAuth.
	 * @return unique id.
	 */
	@Override
	public String getUniqueId() {
		return mDoaAgent.getUniqueId();
	}

	/**
	 * Gets Secure Id which given by OAuth.
	 * @return secure id
	 */
	@Override
	public String getSecureId() {
		return mDoaAgent.getSecureId();
	}

	/**
	 * Updated currently user hash.
	 */
	@Override
	public void refreshUserHash() {

		// Gets UserId from the DOA agent.
		String userId = mDoaAgent.getUserId();

		// An empty string, not a removed key, marks "no user", so getUserHash returns "" in both
		// cases.
		if (StringUtils.isEmpty(userId)) {
			// Clears the stored hash when no user is logged in.
			this.saveUserHash("");
		} else {
			// Gets hashed user from UserId.
			String userHash = Util.createUserHash(userId);
			this.saveUserHash(userHash);
		}
	}

	/**
	 * Clear persisted userhash.
	 */
	@Override
	public void clearUserHash(){
		this.saveUserHash("");
	}

	/**
	 * Saves user hash in Preferences.
	 * @param userHash - target user hash
	 */
	@SuppressLint("CommitPrefEdits")
	private void saveUserHash(String userHash) {
		SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences(AUTHENTICATION_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously so the hash is stored before this returns.
		preferences.edit().putString(PREFERENCE_KEY_NAME_USER_HASH, userHash).commit();
	}

	/**
	 * Gets current user Id.
	 * @return user id.
	 */
	@Override
	public String getUserId() {
		return  mDoaAgent.getUserId();
	}

	/**
	 * Gets current user hash.
	 * SharedPreferences contains the user hash.
	 * SharedPreferences name DmmOlgIdAuthAgent.class.getName() + ".Preferences"
	 * @return userHash(User authentication information)
	 */
	@Override
	public String getUserHash() {
		SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences(AUTHENTICATION_PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		// Reads hashed user
		return preferences.getString(PREFERENCE_KEY_NAME_USER_HASH,"");
	}




}
