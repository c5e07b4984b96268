/*
 * Turns settings from an XML resource or from arguments into a DmmOlgIdSetting and, from that
 * setting, picks a sandbox or release auth agent; most public methods then delegate to that agent.
 * The token methods check login state first and report failure to the callback right away, and
 * otherwise pass the agent an adapter that maps its results onto DmmOlgIdAccessTokenCallback.
 * getOlgId chains two queued requests: a user_check on the profile endpoint and, only when that
 * succeeds, a makeRequest that sends the OLGID to the game server, with each failure tagged by its
 * stage. The constructor initializes the shared request queue that both stages later take from
 * getInstance.
 */
package com.galratix.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.galratix.android.api.DmmApiRequest;
import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.opensocial.makerequest.DmmMakeRequest;
import com.galratix.android.api.opensocial.makerequest.DmmMakeRequestResult;
import com.galratix.android.api.usercheck.DmmUserCheckRequestCreatedHelper;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity;
import com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent;
import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.volley.DmmOlgIdRetryPolicy;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.galratix.android.util.Util;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.common.DOADefine;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.util.XmlParseUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * DmmOlgIdの具象クラスです。
 */
class DmmOlgIdImpl extends DmmOlgId {

	/**
	 * リダイレクトURLの設定キー（{@link DmmOlgIdSetting.Key}には無いキー）。
	 */
	static final String REDIRECT_URL = "redirectURL";

	/**
	 * Both fields are set once in the constructor and never replaced.
	 */
	private final DmmOlgIdSetting mSetting;
	private final DmmOlgIdAuthAgent mAgent;

	/**
	 * 設定値をXMLリソースから読み込んで初期化します。
	 */
	DmmOlgIdImpl(Context context, int resourceId) {
		// The XML is read before the shared constructor runs, and read failures surface as
		// DmmOlgIdInitializeException.
		this(context, readSetting(context, resourceId));
	}

	/**
	 * 引数の値で初期化します。本番用とサンドボックス用のキーに同じ値を設定します。
	 */
	DmmOlgIdImpl(Context context,
			String applicationID,
			String consumerKey,
			String consumerSecret,
			String authenticationClientID,
			String authenticationClientSecret,
			String redirectURL,
			String environment,
			String developmentMode,
			String oauthSignaturePublicKey) {
		// The application ID and the consumer key and secret go under both production and sandbox
		// keys, so whichever mode the setting selects finds them.
		this(context, createSetting(applicationID, consumerKey, consumerSecret,
				authenticationClientID, authenticationClientSecret, redirectURL,
				environment, developmentMode, oauthSignaturePublicKey));
	}

	private DmmOlgIdImpl(Context context, Map<String, String> configuration) {
		mSetting = new DmmOlgIdSetting(configuration);
		// The queue is initialized here so that it exists before getOlgId or checkValidity call
		// getInstance on it.
		DmmOlgIdOAuthRequestQueue.initialize(context);
		// The sandbox agent comes from getInstance and gets no redirect URL or client credentials.
		// The release agent takes the redirect URL from the raw map, because REDIRECT_URL is not a
		// DmmOlgIdSetting key.
		if (mSetting.isSandbox()) {
			mAgent = DmmOlgIdSandboxAuthAgent.getInstance(context);
		} else {
			// getDoaEnvironment reads mSetting, so mSetting must be assigned before this line.
			mAgent = DmmOlgIdAuthAgent.getReleaseInstance(context,
					configuration.get(REDIRECT_URL),
					mSetting.getAuthenticationClientID(),
					mSetting.getAuthenticationClientSecret(),
					getDoaEnvironment());
		}
	}

	private static Map<String, String> readSetting(Context context, int resourceId) {
		try {
			return XmlParseUtil.getElements(context.getResources().openRawResource(resourceId));
		} catch (XmlPullParserException | IOException e) {
			// Both checked exceptions become this runtime exception, with the cause's text in the
			// message.
			throw new DmmOlgIdInitializeException("Cannot read the Configuration XML: " + e);
		}
	}

	private static Map<String, String> createSetting(String applicationID,
			String consumerKey,
			String consumerSecret,
			String authenticationClientID,
			String authenticationClientSecret,
			String redirectURL,
			String environment,
			String developmentMode,
			String oauthSignaturePublicKey) {
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put(DmmOlgIdSetting.Production.APP_ID, applicationID);
		configuration.put(DmmOlgIdSetting.Production.CONSUMER_KEY, consumerKey);
		configuration.put(DmmOlgIdSetting.Production.CONSUMER_SECRET, consumerSecret);
		configuration.put(DmmOlgIdSetting.Sandbox.APP_ID, applicationID);
		configuration.put(DmmOlgIdSetting.Sandbox.CONSUMER_KEY, consumerKey);
		configuration.put(DmmOlgIdSetting.Sandbox.CONSUMER_SECRET, consumerSecret);
		// The client ID and secret go only under production keys, and the sandbox branch never
		// reads them.
		configuration.put(DmmOlgIdSetting.Production.AUTHENTICATION_CLIENT_ID, authenticationClientID);
		configuration.put(DmmOlgIdSetting.Production.AUTHENTICATION_CLIENT_SECRET, authenticationClientSecret);
		configuration.put(DmmOlgIdSetting.Key.EnvironmentMode.Key, environment);
		configuration.put(DmmOlgIdSetting.Key.DevelopmentMode.Key, developmentMode);
		configuration.put(DmmOlgIdSetting.Key.OAuthSignaturePublicKey.Key, oauthSignaturePublicKey);
		configuration.put(REDIRECT_URL, redirectURL);
		return configuration;
	}

	/**
	 * 設定の環境(prod/stg/dev)をDOAの環境スイッチに変換します。
	 */
	private String getDoaEnvironment() {
		// Staging is checked first, so if both flags were set staging wins; if neither is set, the
		// result is production.
		if (mSetting.isStaging()) {
			return DOADefine.ENV_STAGING;
		} else if (mSetting.isDevelop()) {
			return DOADefine.ENV_DEVELOP;
		}
		return DOADefine.ENV_PRODUCTION;
	}

	@Override
	public boolean isLoggedIn() {
		return mAgent.isLoggedIn();
	}

	@Override
	public boolean isSandbox() {
		return mSetting.isSandbox();
	}

	@Override
	public boolean isAdult() {
		return mSetting.isAdult();
	}

	@Override
	public boolean login(Activity activity) {
		// A null activity returns false and starts nothing; otherwise the agent starts the login
		// screen and true is returned.
		if (activity == null) {
			return false;
		}
		mAgent.startLoginActivity(activity);
		return true;
	}

	@Override
	public boolean registerProfile(Activity activity) {
		if (activity == null) {
			return false;
		}
		Intent intent = new Intent(activity, DmmOlgIdProfileRegisterWebViewActivity.class);
		// When the Util check rejects the intent, false is returned and no activity is started.
		if (!Util.isDefinedSpecifiedActivityInManifest(activity, intent, DmmOlgIdProfileRegisterWebViewActivity.class)) {
			return false;
		}
		// The result comes back to the caller's onActivityResult under
		// REQUEST_REGISTER_PROFILE_ACTIVITY.
		activity.startActivityForResult(intent, REQUEST_REGISTER_PROFILE_ACTIVITY);
		return true;
	}

	@Override
	public boolean registerUser(Activity activity) {
		if (activity == null) {
			return false;
		}
		mAgent.startRegisterActivity(activity);
		return true;
	}

	@Override
	public void updateAccessToken(DmmOlgIdAccessTokenCallback callback) {
		final DmmOlgIdAccessTokenCallback.Kind kind = DmmOlgIdAccessTokenCallback.Kind.UPDATE_ACCESS_TOKEN;
		// The checks run in order and exactly one path is taken: not being logged in gives
		// REQUIRE_LOGIN, an agent that cannot update gives NO_NEED_UPDATE, and only otherwise is
		// the update requested.
		if (!isLoggedIn()) {
			callback.onFailure(this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
		} else if (!mAgent.isAbleUpdateAccessToken()) {
			callback.onFailure(this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.NO_NEED_UPDATE);
		} else {
			mAgent.updateAccessToken(createApiCallBack(callback, kind));
		}
	}

	@Override
	public void extendAccessTokenExpiration(DmmOlgIdAccessTokenCallback callback) {
		final DmmOlgIdAccessTokenCallback.Kind kind = DmmOlgIdAccessTokenCallback.Kind.EXTEND_ACCESS_TOKEN;
		if (!isLoggedIn()) {
			callback.onFailure(this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
		} else if (mAgent.isAccessTokenExpired()) {
			callback.onFailure(this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.ACCESS_TOKEN_EXPIRED);
		} else {
			mAgent.extendAccessToken(createApiCallBack(callback, kind));
		}
	}

	@Override
	public void publishInternalSession(DmmOlgIdAccessTokenCallback callback) {
		final DmmOlgIdAccessTokenCallback.Kind kind = DmmOlgIdAccessTokenCallback.Kind.PUBLISH_INT_SESSION;
		// Only login is checked before the session request.
		if (!isLoggedIn()) {
			callback.onFailure(this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
		} else {
			mAgent.publishIntSession(createApiCallBack(callback, kind));
		}
	}

	/**
	 * エージェントの結果をDmmOlgIdAccessTokenCallbackに伝えます。
	 * 内部セッションの発行に成功した場合は、ユーザハッシュも更新します。
	 */
	private ApiCallBack createApiCallBack(final DmmOlgIdAccessTokenCallback callback,
			final DmmOlgIdAccessTokenCallback.Kind kind) {
		return new ApiCallBack() {
			@Override
			public void onSuccess(ApiResult result) {
				// After a successful internal-session request the user hash is refreshed before
				// the callback runs; other kinds skip the refresh.
				if (kind == DmmOlgIdAccessTokenCallback.Kind.PUBLISH_INT_SESSION) {
					mAgent.refreshUserHash();
				}
				callback.onSuccess(DmmOlgIdImpl.this, kind);
			}

			@Override
			public void onFailed(ApiResult result) {
				// A result that carries an error object is passed on with its code and message,
				// while a null result or one without an error becomes UNKNOWN.
				if (result != null && result.getError() != null) {
					callback.onApiFailure(DmmOlgIdImpl.this, kind,
							result.getError().getErrorCode(), result.getError().getErrorMessage());
				} else {
					callback.onFailure(DmmOlgIdImpl.this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.UNKNOWN);
				}
			}
		};
	}

	@Override
	public void logout() {
		mAgent.logout();
	}

	@Override
	public boolean isAccessTokenExpired() {
		return mAgent.isAccessTokenExpired();
	}

	@Override
	public boolean isAbleUpdateAccessToken() {
		return mAgent.isAbleUpdateAccessToken();
	}

	@Override
	public Date getAccessTokenExpirationDate() {
		return mAgent.getAccessTokenExpirationDate();
	}

	/**
	 * プロフィール登録を確認し、登録済みであればゲームサーバ(gameServerUrl)へmakeRequestでOLGIDを送って
	 * 有効性を確認します。
	 */
	@Override
	public void getOlgId(final DmmGetOlgIdCallback callback, final String gameServerUrl) {
		// Every failure from this first request is reported at the CheckingProfileRegistered
		// stage.
		final DmmGetOlgIdProgress progress = DmmGetOlgIdProgress.CheckingProfileRegistered;
		// The same endpoint, chosen by sandbox mode and application ID, also supplies the
		// validity-check URL for the second stage.
		final DmmOlgIdEndpoint endpoint = DmmOlgIdEndpoint.getEndpoint(isSandbox(), getApplicationID());
		DmmUserCheckRequestCreatedHelper helper = new DmmUserCheckRequestCreatedHelper(endpoint.getProfileRegisteredCheckURL());
		helper.setUniqueID(getUniqueID());
		DmmApiRequest request = new DmmApiRequest(helper, new DmmApiRequest.Callback() {
			@Override
			public void onSuccess(DmmApiResponse response) {
				// An error number of 0 moves on to the validity check, and any other number ends
				// with CheckUserError carrying that number.
				if (response.isSuccess()) {
					checkValidity(callback, endpoint, gameServerUrl);
				} else {
					callback.onFailure(DmmOlgIdImpl.this, progress,
							new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.CheckUserError, response.getErrorNo(), progress));
				}
			}

			@Override
			public void onVolleyError(VolleyError error) {
				DmmOlgIdResult result;
				// A Volley error with an HTTP response becomes HttpStatusError with its status, so
				// 503 gives HttpStatusError with 503. A Volley error with no response at all
				// becomes NetworkError.
				if (error.networkResponse != null) {
					result = new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.HttpStatusError,
							error.networkResponse.statusCode, error, progress);
				} else {
					result = new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.NetworkError, error, progress);
				}
				callback.onFailure(DmmOlgIdImpl.this, progress, result);
			}

			@Override
			public void onParserError(Throwable error) {
				// A reply that cannot be parsed into the response class is reported as Unknown
				// with the exception.
				callback.onFailure(DmmOlgIdImpl.this, progress,
						new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.Unknown, error, progress));
			}
		});
		// The retry policy is set before the request is queued.
		request.setRetryPolicy(new DmmOlgIdRetryPolicy());
		DmmOlgIdOAuthRequestQueue.getInstance().add(request.getRequest());
	}

	/**
	 * makeRequestでゲームサーバにOLGIDを送り、その応答で結果を通知します。
	 */
	private void checkValidity(final DmmGetOlgIdCallback callback, DmmOlgIdEndpoint endpoint, String gameServerUrl) {
		final DmmGetOlgIdProgress progress = DmmGetOlgIdProgress.CheckingValidity;
		// The unique ID is read again here and sent as the olgid form field, and on success the
		// same value is returned to the caller.
		final String olgId = getUniqueID();
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("olgid", olgId);
		// The request is built from the validity-check URL and the game server URL, and it carries
		// the secure ID plus the consumer key, secret and signature public key from the setting.
		DmmMakeRequest request = new DmmMakeRequest(endpoint.getOlgIdValidityCheckURL(), gameServerUrl,
				postData, getSecureID(), mSetting.getConsumerKey(), mSetting.getConsumerSecret(),
				mSetting.getOAuthSignaturePublicKey(), new DmmMakeRequest.Callback() {
			@Override
			public void onSuccess(DmmMakeRequestResult result) {
				// Only a game-server status of exactly 200 counts as success. Any other status,
				// such as 404, gives OlgIdValidityError built with 0, that status and the body.
				if (result.getStatusCode() == 200) {
					callback.onSuccess(DmmOlgIdImpl.this,
							new DmmOlgIdResultImpl(olgId, result.getStatusCode(), result.getBody()));
				} else {
					callback.onFailure(DmmOlgIdImpl.this, progress,
							new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.OlgIdValidityError, 0,
									result.getStatusCode(), result.getBody()));
				}
			}

			@Override
			public void onError(VolleyError e) {
				// Every Volley error at this stage is reported as NetworkError, even one with an
				// HTTP response, unlike the first stage.
				callback.onFailure(DmmOlgIdImpl.this, progress,
						new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.NetworkError, e, progress));
			}

			@Override
			public void onParseError(Exception e) {
				// Parse failures of the makeRequest reply are reported as Unknown.
				callback.onFailure(DmmOlgIdImpl.this, progress,
						new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.Unknown, e, progress));
			}
		});
		request.setRetryPolicy(new DmmOlgIdRetryPolicy());
		DmmOlgIdOAuthRequestQueue.getInstance().add(request.getRequest());
	}

	@Override
	public String getApplicationID() {
		return mSetting.getApplicationID();
	}

	@Override
	public String getSecureID() {
		return mAgent.getSecureId();
	}

	@Override
	public String getUniqueID() {
		return mAgent.getUniqueId();
	}
}
