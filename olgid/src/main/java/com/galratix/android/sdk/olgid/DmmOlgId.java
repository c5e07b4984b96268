package com.galratix.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;

import com.galratix.android.sdk.olgid.error.DmmOlgIdUninitializedException;

import java.util.Date;

/**
 * DMMのIDシステムを利用するためのクラス。
 * {@link #getOlgId(DmmGetOlgIdCallback, String)}メソッドを呼び出すた<br>
 * めには、予め{@link #initializeSDK(Context, int)}メソッドでこのSDKを初期化する必要があります。
 */
public abstract class DmmOlgId {
	
	/**
	 * Set once by the first initializeSDK call and never cleared, so later initialize calls with
	 * different settings have no effect.
	 */
	private static DmmOlgId sInstance = null;
	
	/**
	 * 年齢と性別登録・ログイン用Activityのリクエストコードです。
	 * 
	 * <ul>
	 * <li>{@link Activity#RESULT_OK}</li>
	 * <li>{@link #RESULT_CODE_LOGIN_REGISTER_NG}</li>
	 * </ul>
	 */
	public static final int REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY = 975914;
	
	/**
	 * プロフィール登録用Activityのリクエストコードです。
	 * 
	 * <ul>
	 * <li>{@link Activity#RESULT_OK}</li>
	 * <li>{@link #RESULT_CODE_REGISTER_PROFILE_NG}</li>
	 * </ul>
	 */
	public static final int REQUEST_REGISTER_PROFILE_ACTIVITY = 374016;
	
	/**
	 * 受取ったIntentからBundleを取り出し、以下をキーとしてputExtrasと同様に値を受け取る。
	 * 
	 * <p>
	 * 指定するキーが存在しない場合はnullやfalseなどが返されます。
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_UNKNOWN_ERROR = "unknown";
	
	/**
	 * 受取ったIntentからBundleを取り出し、以下をキーとしてputExtrasと同様に値を受け取る。
	 * 
	 * <p>
	 * 指定するキーが存在しない場合はnullやfalseなどが返されます。
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_NETWORK = "network";
	
	/**
	 * 受取ったIntentからBundleを取り出し、以下をキーとしてputExtrasと同様に値を受け取る。
	 * 
	 * <p>
	 * 指定するキーが存在しない場合はnullやfalseなどが返されます。
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_HTTP_STATUS = "http_status";
	
	/**
	 * 受取ったIntentからBundleを取り出し、以下をキーとしてputExtrasと同様に値を受け取る。
	 * 
	 * <p>
	 * 指定するキーが存在しない場合はnullやfalseなどが返されます。
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_USER_CHECK = "user_check";
	
	/**
	 * 受取ったIntentからBundleを取り出し、以下をキーとしてputExtrasと同様に値を受け取る。
	 * 
	 * <p>
	 * 指定するキーが存在しない場合はnullやfalseなどが返されます。
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_FATAL_ERROR = "fatal_error";
	
	/**
	 * 受取ったIntentからBundleを取り出し、以下をキーとしてputExtrasと同様に値を受け取る。
	 * 
	 * <p>
	 * 指定するキーが存在しない場合はnullやfalseなどが返されます。
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_ALREADY_REGISTERED = "already_register";

	/**
	 * プロフィール登録用Activityが失敗時に返す、Activity Result Codeです。
	 */
	public static final int RESULT_CODE_REGISTER_PROFILE_NG = 570534;
	
	/**
	 * 年齢と性別登録・ログイン用Activityが失敗時に返す、Activity Result Codeです。
	 */
	public static final int RESULT_CODE_LOGIN_REGISTER_NG = 238499;
	
	/**
	 * シングルトンのインスタンスを取得します。
	 * 
	 * @return {@code DmmOlgId}
	 * @throws DmmOlgIdUninitializedException {@link #initializeSDK(Context, int)}メソッド（もしくは別の初期化メソッド）を使って初期化せずに使おうとすると
	 */
	public static DmmOlgId getInstance() {
		// Uninitialized access fails fast with an unchecked exception instead of returning null.
		if (sInstance == null) {
			throw new DmmOlgIdUninitializedException(DmmOlgId.class.getSimpleName() + " is not initialized.");
		}
		return sInstance;
	}
	
	/**
	 * 初回のみ実行します。この際、設定値をXMLリソースから読み込みます。<br>
	 * 本メソッドを呼び出すことで本SDKが初期化されます。
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param resourceId リソースID
	 */
	public static synchronized void initializeSDK(Context context, int resourceId) {
		// Guarded by the class lock so concurrent first calls create only one instance; a second
		// call with another resource ID is ignored.
		if (sInstance == null) {
			sInstance = new DmmOlgIdImpl(context, resourceId);
		}
	}

	/**
	 * 公開鍵に{@code null}を指定して
	 * {@link #initializeSDK(Context, String, String, String, String, String, String, String, String, String)}を呼び出す。<br>
	 * 本メソッドでは、OAuth署名用の公開鍵を指定できない。
	 * 
	 * @param applicationID
	 * @param consumerKey
	 * @param consumerSecret
	 * @param authenticationClientID
	 * @param authenticationClientSecret
	 * @param redirectURL
	 * @param environment
	 * @param developmentMode
	 * @see #initializeSDK(Context, String, String, String, String, String, String, String, String, String)
	 */
	public static synchronized void initializeSDK(Context context,
			String applicationID,
			String consumerKey,
			String consumerSecret,
			String authenticationClientID,
			String authenticationClientSecret,
			String redirectURL,
			String environment,
			String developmentMode) {
		// Passes null as the OAuth signature public key, so signature checks depend on how the
		// implementation treats a missing key.
		initializeSDK(context,
				applicationID,
				consumerKey,
				consumerSecret,
				authenticationClientID,
				authenticationClientSecret,
				redirectURL,
				environment,
				developmentMode,
				null);
	}

	/**
	 * 引数に値を指定し、DmmOlgIdを初期化する。
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param applicationID アプリケーションID
	 * @param consumerKey コンシューマーキー
	 * @param consumerSecret コンシューマーシークレット
	 * @param authenticationClientID 認証クライアントID
	 * @param authenticationClientSecret 認証クライアントシークレット
	 * @param redirectURL リダイレクトURL
	 * @param environment stg/dev/prod
	 * @param developmentMode sandbox/null
	 * @param oauthSignaturePublicKey OAuth署名用公開鍵
	 */
	public static synchronized void initializeSDK(Context context,
			String applicationID,
			String consumerKey,
			String consumerSecret,
			String authenticationClientID,
			String authenticationClientSecret,
			String redirectURL,
			String environment,
			String developmentMode,
			String oauthSignaturePublicKey) {
		// Same first-call-wins rule as the resource variant; whichever initializeSDK overload runs
		// first decides the configuration.
		if (sInstance == null) {
			sInstance = new DmmOlgIdImpl(context,
					applicationID,
					consumerKey,
					consumerSecret,
					authenticationClientID,
					authenticationClientSecret,
					redirectURL,
					environment,
					developmentMode,
					oauthSignaturePublicKey);
		}
	}

	/**
	 * Checks if the user is logged in and the access token and secret are available.
	 * 
	 * @return true if the user is logged
	 */
	public abstract boolean isLoggedIn();

	/**
	 * Returns if the application runs in the sandbox mode.
	 * 
	 * @return {@code true } - when the sandbox flag was enabled via configuration 
	 * 
	 * <br>
	 * 
	 * {@code false} - otherwise
	 */
	public abstract boolean isSandbox();

	/**
	 * Checks if the OLGID is adult.
	 */
	public abstract boolean isAdult();
	
	/**
	 * 年齢と性別の登録・ログインを行うActivityを開始します。
	 * 
	 * 登録・ログインが正常に完了した場合は、{@link Activity#RESULT_OK}が結果として返されます。
	 * 失敗した場合は、{@link #RESULT_CODE_LOGIN_REGISTER_NG}が結果として返されます。
	 * 
	 * @param activity
	 * @return activityがnullの場合はfalseを返す
	 */
	public abstract boolean login(Activity activity);
	
	/**
	 * プロフィール登録を促すActivityを開始します。
	 * 
	 * プロフィール登録が正常に完了した場合は、{@link Activity#RESULT_OK}が結果として返されます。
	 * 失敗した場合は、{@link #RESULT_CODE_REGISTER_PROFILE_NG}が結果として返されます。
	 * 
	 * @param activity
	 * @return プロフィール登録用Activityが実行されたか否か。activityがnullの場合はfalseを返す。
	 */
	public abstract boolean registerProfile(Activity activity);
	
	/**
	 * 年齢と性別の登録・ログインを行います。
	 * 
	 * @param activity {@code Activity}
	 * @return activityがnullの場合はfalseを返す
	 */
	public abstract boolean registerUser(Activity activity);
	
	/**
	 * アクセストークンを発行します。
	 * 
	 * 成功した場合は、{@link DmmOlgIdAccessTokenCallback#onSuccess(DmmOlgId, DmmOlgIdAccessTokenCallback.Kind)}が呼ばれます。<br>
	 * 失敗した場合は、{@link DmmOlgIdAccessTokenCallback#onFailure(DmmOlgId, DmmOlgIdAccessTokenCallback.Kind, DmmOlgIdAccessTokenCallback.ErrorKind)}が呼ばれます。
	 */
	public abstract void updateAccessToken(DmmOlgIdAccessTokenCallback callback);
	
	/**
	 * アクセストークンの有効期限を延長します。
	 * 
	 * 成功した場合は、{@link DmmOlgIdAccessTokenCallback#onSuccess(DmmOlgId, DmmOlgIdAccessTokenCallback.Kind)}が呼ばれます。<br>
	 * 失敗した場合は、{@link DmmOlgIdAccessTokenCallback#onFailure(DmmOlgId, DmmOlgIdAccessTokenCallback.Kind, DmmOlgIdAccessTokenCallback.ErrorKind)}が呼ばれます。
	 */
	public abstract void extendAccessTokenExpiration(DmmOlgIdAccessTokenCallback callback);
	
	/**
	 * 内部セッションを発行します。
	 * 
	 * 成功した場合は、{@link DmmOlgIdAccessTokenCallback#onSuccess(DmmOlgId, DmmOlgIdAccessTokenCallback.Kind)}が呼ばれます。<br>
	 * 失敗した場合は、{@link DmmOlgIdAccessTokenCallback#onFailure(DmmOlgId, DmmOlgIdAccessTokenCallback.Kind, DmmOlgIdAccessTokenCallback.ErrorKind)}が呼ばれます。
	 */
	public abstract void publishInternalSession(DmmOlgIdAccessTokenCallback callback);
	
	/**
	 * ログイン状態を初期化します。
	 */
	public abstract void logout();
	
	/**
	 * アクセストークンの有効期限が超過しているかを判別します。<br>
	 * 
	 * 端末側で保持している有効期限とサーバ側の有効期限の間には差異が生じる可能性があります。
	 * このため、本メソッドから {@code false} を受け取った場合であっても、{@link #getOlgId}にて取得した
	 * {@link DmmOlgIdResult#getErrorKind()}を確認してください。<br>
	 * アクセストークンの有効期限は{@link #getAccessTokenExpirationDate()}で取得することができます。
	 * 
	 * @return 有効期限が超過している場合はtrue
	 */
	public abstract boolean isAccessTokenExpired();
	
	/**
	 * アクセストークンの更新が可能であるかを取得します。
	 * 
	 * @return 更新可能な場合はtrue、不可能な場合はfalse。
	 */
	public abstract boolean isAbleUpdateAccessToken();
	
	/**
	 * アクセストークンの有効期限を取得します。
	 * 
	 * @return 有効期限
	 */
	public abstract Date getAccessTokenExpirationDate();
	
	/**
	 * OLGIDの取得を行います。
	 * 
	 * @param callback DmmGetOlgIdCallback
	 * @param accessToken アクセストークン
	 * 
	 * @see DmmGetOlgIdCallback
	 * @see DmmGetOlgIdProgress
	 * @see DmmOlgIdResult
	 */
	public abstract void getOlgId(DmmGetOlgIdCallback callback, String accessToken);

	/**
	 * SDKが保持しているアプリケーションIDを取得します。
	 * 
	 * @return アプリケーションID
	 */
	public abstract String getApplicationID();
	
	/**
	 * SDKが保持しているセキュアIDを取得します。
	 * 
	 * @return セキュアID
	 */
	public abstract String getSecureID();

	/**
	 * 固有IDを取得します。
	 * 
	 * @return 固有ID
	 */
	public abstract String getUniqueID();
	
}
