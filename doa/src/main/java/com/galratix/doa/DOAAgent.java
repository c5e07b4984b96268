/*
 * Stores and reads OAuth client settings and tokens for one app, and sends the token and session
 * requests of the login flow. One shared instance is built from explicit arguments or from
 * assets/setting.xml, and it picks the API base URL from an environment switch. Every credential
 * and token lives in the private SharedPreferences file "pref_doa", so it outlives the process.
 * The request methods build an ApiTask with a Basic or Bearer Authorization header and form
 * parameters, and the callback gets the result. logout empties the stored tokens and clears the
 * WebView cookies, then puts back the cookies that are not for login.
 */
package com.galratix.doa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.async.ApiTask;
import com.galratix.doa.async.parser.AuthorizationBasicParser;
import com.galratix.doa.async.parser.ExtendAccessTokenExpirationParser;
import com.galratix.doa.async.parser.PublishDmmSessionIdParser;
import com.galratix.doa.async.parser.UpdateAccessTokenParser;
import com.galratix.doa.common.DOADefine;
import com.galratix.doa.common.GrantType;
import com.galratix.doa.common.RequestType;
import com.galratix.doa.connect.ApiHeader;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.activity.DOALoginActivity;
import com.galratix.doa.login.fragment.LoginDialogFragment;
import com.galratix.doa.login.parts.UpdateTokenSuccessListener;
import com.galratix.doa.util.StringUtils;
import com.galratix.doa.util.XmlParseUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DOA間でデータのやり取りを行うクライアントクラス。
 */
public final class DOAAgent {
	
	private static final String TAG = DOAAgent.class.getSimpleName();
	/**
	 * The only instance; set on the first getInstance call that builds one and never reset
	 * afterwards.
	 */
	private static DOAAgent INSTANCE;
	
	private SharedPreferences pref;
	/**
	 * The base for every request URL; the request type's path is added to it. An environment
	 * switch outside 0 to 3 leaves it null.
	 */
	private String BASIC_URL;
	private String redirectUrl;
	private String clientId;
	private String clientSecret;
	private Context context;
	
	/**
	 * Shared static copy of the four settings (redirect_uri, client_id, client_secret,
	 * environment_switch). getParams returns it.
	 */
	private static Map<String, String> params;

	/**
	 * Must run after the Context is usable, since it opens SharedPreferences and starts
	 * CookieSyncManager. Integer.valueOf throws NumberFormatException when environmentswitch is
	 * null or not a number, and then no instance is stored.
	 */
	private DOAAgent(Context context, String redirectUrl, String clientId, String clientSecret, String environmentswitch){
		this.context = context;
		this.redirectUrl = redirectUrl;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		// MODE_PRIVATE keeps the file readable only by this app. Every save and get method in the
		// class uses this same file.
		pref = context.getSharedPreferences("pref_doa", Context.MODE_PRIVATE);
		
		/**
		 * environmentswitch=0 ：release
		 * environmentswitch=1 ：staging
		 * environmentswitch=2 ：dev
		 * environmentswitch=3 ：staging
		 */
		int environment = Integer.valueOf(environmentswitch);
		// Switch values 1 and 3 give the same base URL.
		switch(environment){
			case 0:
				BASIC_URL = "https://evo.dmmapis.com/connect/v1/";
				break;
			case 1:
				BASIC_URL = "https://stg.gateway.galratix.com/connect/v1/";
				break;
			case 2:
				BASIC_URL = "https://dev.gateway.galratix.com/connect/v1/";
				break;
			case 3:
				BASIC_URL = "https://stg.gateway.galratix.com/connect/v1/";
				break;
		}
		// The three values are saved so the getters can return them later from the preferences.
		saveClientId(clientId);
		saveClientSecret(clientSecret);
		saveRedirectUrl(redirectUrl);
		
		// The cookie sync manager is created here so clearCookies and renewalCookie can call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * アプリケーション毎に自動発行されたクライアントIDを使って、DOAAgentクラスのインスタンスを返します。
	 *
	 * @param context コンテキスト
	 * @param redirectUrl リダイレクトURL
	 * @param clientId クライアントID
	 * @param clientSecret クライアントシークレット
	 * @param environmentswitch SDKの環境スイッチ設定(release:0,staging:1,dev:2,staging:3)
	 */
	public static DOAAgent getInstance(Context context, String redirectUrl, String clientId, String clientSecret, String environmentswitch){
		// The arguments are used only when no instance exists yet. Later calls return the first
		// instance and ignore new values.
		if(INSTANCE == null){
			INSTANCE = new DOAAgent(context, redirectUrl, clientId, clientSecret, environmentswitch);
			// params is rebuilt from the arguments, so after a call through the XML path it holds
			// just these four keys.
			params = new HashMap<String, String>();
			params.put("redirect_uri", redirectUrl);
			params.put("client_id", clientId);
			params.put("client_secret", clientSecret);
			params.put("environment_switch", environmentswitch);
		}
		return INSTANCE;
	}

	/**
	 *	アプリケーション毎に自動発行されたクライアントIDを使って、DOA間でデータをやり取りするクラスのインスタンスを取得します。
	 *	引数contextは、アプリケーションのコンテキストを渡すようにしてください。<br>
	 *
	 * @param context
	 * @return DOAAgentクラスのインスタンス
	 */
	public static DOAAgent getInstance(Context context) throws XmlPullParserException, FileNotFoundException {
		// インスタンスが生成されている場合は、インスタンスを返す
		if(INSTANCE != null){
			return INSTANCE;
		} else {
			// XmlPullParserException from parsing setting.xml propagates to the caller. Only an
			// IOException is turned into the FileNotFoundException below.
			try {
				/** assets配下のsetting.xmlを取得 */
				InputStream is = context.getResources().getAssets().open("setting.xml");
				/* setting.xmlをパースしてデータ取得 */
				params = XmlParseUtil.getElements(is);
				// A key missing from setting.xml gives null here. A null or non-numeric
				// environment_switch then fails in the constructor with NumberFormatException.
				getInstance(context,
						params.get("redirect_uri"),
						params.get("client_id"),
						params.get("client_secret"),
						params.get("environment_switch"));
			} catch (IOException e) {
				// setting.xmlが設置されていない場合は、例外を投げる
				throw new FileNotFoundException("assetsフォルダの中に、setting.xmlのファイルを置いてください。");
			}
			// Returns the instance the four-argument call just stored.
			return INSTANCE;
		}
	}

	/**
	 *	すでに生成済みのDOAAgentインスタンスを返します。<br>
	 * 	もし、インスタンスが生成されていなかった場合は、Nullが返ります。
	 *
	 * @return 生成済みのDOAAgentのインスタンス
	 */
	public static DOAAgent getInstance() {
		return INSTANCE;
	}


	/**
	 * DOAから取得した認可コードをSharedPreferencesから取得します。
	 *
	 * @return 取得した認可コード文字列
	 */
	public String getAuthorizationCodeFromSharedPreferences() {
		// An empty string is returned both when nothing was saved and after logout.
		return pref.getString("pref_key_auth_code", "");
	}

	/**
	 * リダイレクトURLより認可コードを取得します。
	 *
	 * @param url リダイレクトURL
	 * @return 取得した認可コード文字列
	 */
	public String getAuthorizationCodeFromUrl(String url) {
		Uri uri = Uri.parse(url);
		// Returns the decoded value of the "code" query parameter, or null when the URL has none.
		// For example, a redirect whose query is "code=abc&state=x" gives "abc".
		return uri.getQueryParameter("code");
	}

	/**
	 * アプリケーションごとに発行されたクライアントIDを保存します。
	 *
	 * @param cid アプリケーションごとのクライアントID
	 */
	public void saveClientId(String cid) {
		pref.edit().putString("pref_key_client_id", cid).commit();
	}

	/**
	 * 登録したクライアントIDを取得します。
	 *
	 * @return アプリケーションごとのクライアントID
	 */
	public String getClientId() {
		// Reads the preference again and overwrites the field. The Basic header uses the field
		// directly and does not call this getter.
		this.clientId = pref.getString("pref_key_client_id", "");
		return clientId;
	}

	/**
	 * アプリケーションごとに発行されたクライアントシークレットを保存します。
	 *
	 * @param secret アプリケーションごとのクライアントシークレット
	 */
	public void saveClientSecret(String secret) {
		pref.edit().putString("pref_key_client_secret", secret).commit();
	}

	/**
	 * 登録したクライアントシークレットを取得します。
	 *
	 * @return アプリケーションごとのクライアントシークレット
	 */
	public String getClientSecret() {
		this.clientSecret = pref.getString("pref_key_client_secret", "");
		return clientSecret;
	}

	/**
	 * アプリケーションのリダイレクトURLを保存します。
	 *
	 * @param url アプリケーションで登録したリダイレクトURL
	 */
	public void saveRedirectUrl(String url) {
		pref.edit().putString("pref_key_redirect_url", url).commit();
	}

	/**
	 * 登録したリダイレクトURLを取得します。
	 *
	 * @return 登録したアプリケーションリダイレクトURL
	 */
	public String getRedirectUrl() {
		this.redirectUrl = pref.getString("pref_key_redirect_url", "");
		return redirectUrl;
	}

	/**
	 * 取得した認可コードを保存します。
	 *
	 * @param code 取得した認可コード
	 */
	public void saveAuthorizationCode(String code) {
		pref.edit().putString("pref_key_auth_code", code).commit();
	}

	/**
	 * 取得したアクセストークンを保存します。
	 *
	 * @param token サーバから返ってきたアクセストークン
	 */
	public void saveAccessToken(String token) {
		pref.edit().putString("pref_key_access_token", token).commit();
	}

	/**
	 * 取得したアクセストークンを取得します。
	 */
	public String getAccessToken() {
		return pref.getString("pref_key_access_token", "");
	}

	/**
	 * 取得したアクセストークンのタイプを保存します。
	 *
	 * @param type サーバから返ってきたアクセストークンのタイプ
	 */
	public void saveAccessTokenType(String type) {
		pref.edit().putString("pref_key_access_token_type", type).commit();
	}

	/**
	 * 取得したアクセストークンのタイプを取得します。
	 */
	public String getAccessTokenType() {
		return pref.getString("pref_key_access_token_type", "");
	}

	/**
	 * 取得したアクセストークンの有効期限を保存します。
	 *
	 * @param expiration サーバから返ってきたアクセストークンの有効期限時間（秒数）
	 */
	public void saveAccessTokenExpiration(String expiration) {
		pref.edit().putString("pref_key_access_token_expiration", expiration).commit();
	}

	/**
	 * 取得したアクセストークンの有効期限を取得します。
	 */
	public String getAccessTokenExpiration() {
		return pref.getString("pref_key_access_token_expiration", "");
	}

	/**
	 * 取得したアクセストークンのスコープを保存します。
	 *
	 * @param scope サーバから返ってきたアクセストークンのスコープ
	 */
	public void saveAccessTokenScope(String scope) {
		pref.edit().putString("pref_key_access_token_scope", scope).commit();
	}

	/**
	 * 取得したアクセストークンのスコープを取得します。
	 */
	public String getAccessTokenScope() {
		return pref.getString("pref_key_access_token_scope", "");
	}

	/**
	 * 取得したリフレッシュトークンを保存します。
	 *
	 * @param token サーバから返ってきたリフレッシュトークン
	 */
	public void saveRefreshToken(String token) {
		pref.edit().putString("pref_key_refresh_token", token).commit();
	}

	/**
	 * 取得したリフレッシュトークンを取得します。
	 */
	public String getRefreshToken() {
		return pref.getString("pref_key_refresh_token", "");
	}
	
	/**
	 * 取得したIDトークンを保存します。
	 *
	 * @param token サーバから返ってきたIDトークン
	 */
	public void saveIdToken(String token) {
		pref.edit().putString("pref_key_id_token", token).commit();
	}

	/**
	 * 取得したIDトークンを取得します。
	 */
	public String getIdToken() {
		return pref.getString("pref_key_id_token", "");
	}

	/**
	 * 取得したユニークIDを保存します。
	 *
	 * @param id 取得したユニークID
	 */
	public void saveUniqueId(String id) {
		pref.edit().putString("pref_key_unique_id", id).commit();
	}

	/**
	 * 取得したアプリユニークIDを取得します。
	 */
	public String getUniqueId() {
		return pref.getString("pref_key_unique_id", "");
	}

	/**
	 * 取得したセキュアユニークIDを保存します。
	 *
	 * @param id 取得したセキュアユニークID
	 */
	public void saveSecureId(String id) {
		pref.edit().putString("pref_key_secure_id", id).commit();
	}

	/**
	 * 取得したセキュアユニークIDを取得します。
	 */
	public String getSecureId() {
		return pref.getString("pref_key_secure_id", "");
	}
	
	/**
	 * DMMユーザIDを取得します。
	 */
	public String getUserId(){
		/* IDトークンを取得し、ペイロードのuser_idを取得 */
		String idToken = pref.getString("pref_key_id_token", "");
		// With no ID token stored, the method skips parsing and returns null.
		if(!StringUtils.isEmpty(idToken)){
			try {
				String payload = ApiDataParser.getClaimsFromJWT(idToken);
				JSONObject obj = new JSONObject(payload);
				// A payload without user_id makes getString throw JSONException. That is caught
				// below, and the method returns null.
				return obj.getString("user_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when there is no ID token or when parsing fails, so callers must handle null.
		return null;
	}

	/**
	 * DOAサーバーから認可コードを用いて、アクセストークンを発行します(authorization_basic)。
	 * 
	 * @param callback 通信結果が格納されたインターフェース
	 * @param authCode DOAから取得した認可コード
	 */
	public void publishToken(ApiCallBack callback, String authCode) {
		// Uses the stored redirect URL, not the constructor argument, so a later saveRedirectUrl
		// changes what is sent.
		publishToken(callback, new AuthorizationBasicParser(), authCode, getRedirectUrl());
	}

	/**
	 * DOAサーバーから認可コードを用いて、アクセストークンを発行します(authorization_basic)。
	 * @param callback 通信結果が格納されたインターフェース
	 * @param parser API結果の解析クラス
	 * @param authCode DOAから取得した認可コード
	 * @param redirectUrl リダイレクトURL
	 */
	public void publishToken(ApiCallBack callback, ApiDataParser parser, String authCode, String redirectUrl){
		ApiTask task = new ApiTask(context, callback, parser, BASIC_URL + RequestType.TOKEN.getType());
		/* Authorizationヘッダを生成 */
		String clientInfo = Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP);
		// The header value is "Basic " plus Base64 of "clientId:clientSecret", taken from the
		// fields set in the constructor. NO_WRAP keeps the encoded value on one line.
		ApiHeader header = new ApiHeader("Authorization", "Basic " + clientInfo);
		task.setHeader(header);
		/* paramsオブジェクトを生成し、認可コードを追加 */
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		/* grant_typeを設定 */
		params.add(new BasicNameValuePair("grant_type", GrantType.AUTHORIZATION_CODE
				.getType()));
		// A null authCode still adds a "code" pair.
		params.add(new BasicNameValuePair("code", authCode));
		params.add(new BasicNameValuePair("redirect_uri", redirectUrl));
		task.execute(params);
	}

	/**
	 * リフレッシュトークンを使って、DOAサーバーからアクセストークンを発行します(refresh_token)。
	 * 失敗時はログアウトし、ログイン画面またはログインダイアログを表示します。
	 * 
	 * @param activity
	 * @param callback 通信結果が格納されたインターフェース
	 * @param save_scope 保存スコープ名
	 * @param isFullScreen true = ログイン画面を表示, false = ログインダイアログを表示
	 */
	public void updateAccessToken(final FragmentActivity activity, final UpdateTokenSuccessListener callback,
			final String save_scope, final boolean isFullScreen){
		// The success path goes straight to the listener. The failure path clears stored tokens
		// and cookies through logout before it shows the login UI and then reports the failure.
		updateAccessToken(
			new ApiCallBack() {
				@Override
				public void onSuccess(ApiResult ret) {
					callback.onSuccess(ret);
				}

				@Override
				public void onFailed(ApiResult ret) {
					// logout runs before the login screen or dialog opens, so that UI starts with
					// no stored tokens.
					logout();
					if (isFullScreen) {
						/* doaログイン画面を表示 */
						Intent intent = new Intent(activity, DOALoginActivity.class);
						// The result comes back in the activity's onActivityResult with
						// DOADefine.REQUEST_CODE_LOGIN.
						activity.startActivityForResult(intent, DOADefine.REQUEST_CODE_LOGIN);
					} else {
						/* ログインダイアログを表示 */
						LoginDialogFragment dialog = new LoginDialogFragment();
						// The dialog is shown with an empty fragment tag.
						dialog.show(activity.getSupportFragmentManager(), "");
					}
					callback.onFailed(ret);
				}
			}, save_scope);
	}

	/**
	 * リフレッシュトークンを使って、DOAサーバーからアクセストークンを発行します(refresh_token)。
	 * 
	 * @param activity
	 * @param callback 通信結果が格納されたインターフェース
	 * @param save_scope 保存スコープ名
	 */
	public void updateAccessToken(final FragmentActivity activity, final UpdateTokenSuccessListener callback,
			final String save_scope){
		// Same as the overload above, but on failure it only logs out and reports the failure,
		// with no login UI.
		updateAccessToken(
			new ApiCallBack() {
				@Override
				public void onSuccess(ApiResult ret) {
					callback.onSuccess(ret);
				}

				@Override
				public void onFailed(ApiResult ret) {
					logout();
					callback.onFailed(ret);
				}
			}, save_scope);
	}
	
	/**
	 * リフレッシュトークンを使って、DOAサーバーからアクセストークンを発行します(refresh_token)。
	 * 
	 * @param callback 通信結果が格納されたインターフェース
	 * @param save_scope 保存スコープ名
	 */
	public void updateAccessToken(ApiCallBack callback, String save_scope){
		// Sends the stored refresh token and uses the default parser.
		updateAccessToken(callback, new UpdateAccessTokenParser(), getRefreshToken(), save_scope);
	}
	
	/**
	 * リフレッシュトークンを使って、DOAサーバーからアクセストークンを発行します(refresh_token)。
	 * 
	 * @param callback 通信結果が格納されたインターフェース
	 * @param parser API結果の解析クラス
	 * @param refreshToken リフレッシュトークン
	 * @param save_scope 保存スコープ名
	 */
	public void updateAccessToken(ApiCallBack callback, ApiDataParser parser, String refreshToken, String save_scope) {
		/* アクセストークンの期限まで1時間を切っていたら更新、そうでなければそのまま成功を返す */
		String expiration = getAccessTokenExpiration();
		long unixTime = StringUtils.isBlank(expiration) ? 0 : Long.parseLong(expiration) * DOADefine.MILLIS;
		// The stored expiration is in seconds, so it is multiplied by 1000 to get milliseconds.
		// The refresh call runs only when now plus one hour is past expiry. For example, expiry
		// 10000 s gives 10,000,000 ms, and now 6,500,000 ms plus 3,600,000 gives 10,100,000, so a
		// refresh is sent. An empty stored expiration, the default before any token is saved,
		// counts as expired, so a refresh is sent then too.
		Date date = new Date(System.currentTimeMillis() + DOADefine.REFRESH_GRACE_TIME);
		Date date2 = new Date(unixTime);
		// A positive compareTo means now plus the grace time is later than the stored expiry, so a
		// new token is requested.
		if(date.compareTo(date2) > 0){
			ApiTask task = new ApiTask(context, callback, parser, BASIC_URL + RequestType.TOKEN.getType());
			String clientInfo = Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP);
			ApiHeader header = new ApiHeader("Authorization", "Basic " + clientInfo);
			task.setHeader(header);
			/* paramsオブジェクトを生成し、リフレッシュトークンを追加 */
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			/* grant_typeを設定 */
			params.add(new BasicNameValuePair("grant_type", GrantType.REFRESH_TOKEN.getType()));
			params.add(new BasicNameValuePair("refresh_token", refreshToken));
			// The scope parameter is left out when save_scope is null, empty or blank.
			if(!StringUtils.isBlank(save_scope)){
				params.add(new BasicNameValuePair("scope", save_scope));
			}
			task.execute(params);
		} else {
			// The instanceof check is true for any non-null callback. With a null callback,
			// nothing is reported and no request is sent.
			if(callback instanceof ApiCallBack){
				// This result is made locally with only a success code set. No network call
				// happens and no stored token changes.
				ApiResult ret = new ApiResult();
				ret.setResultCode(String.valueOf(DOADefine.RESULT_CODE_SUCCESS));
				callback.onSuccess(ret);
			}
		}
	}
	
	/**
	 * アクセストークンの有効期限を延長します。
	 * 
	 * @param callback 通信結果が格納されたインターフェース
	 */
	public void extendAccessTokenExpiration(ApiCallBack callback){
		// Sends the stored access token and uses the default parser.
		extendAccessTokenExpiration(callback, new ExtendAccessTokenExpirationParser(), getAccessToken());
	}
	
	/**
	 * アクセストークンの有効期限を延長します。
	 * 
	 * @param callback 通信結果が格納されたインターフェース
	 * @param parser API結果の解析クラス
	 * @param accessToken アクセストークン
	 */
	public void extendAccessTokenExpiration(ApiCallBack callback, ApiDataParser parser,String accessToken){
		// Uses the same token endpoint and Basic header as publishToken, but with the
		// exchange-token grant and the current access token.
		ApiTask task = new ApiTask(context, callback, parser, BASIC_URL + RequestType.TOKEN.getType());
		String clientInfo = Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP);
		ApiHeader header = new ApiHeader("Authorization", "Basic " + clientInfo);
		task.setHeader(header);
		/* paramsオブジェクトを生成し、アクセストークンを追加 */
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		/* grant_typeを設定 */
		params.add(new BasicNameValuePair("grant_type", GrantType.EXCHANGE_TOKEN.getType()));
		params.add(new BasicNameValuePair("access_token", accessToken));
		task.execute(params);
	}

	/**
	 * DMM セッションIDを発行します。
	 * 
	 * @param callback 通信結果が格納されたインターフェース
	 * @param user_id ユーザID
	 */
	public void publishDmmSessionId(ApiCallBack callback, String user_id) {
		publishDmmSessionId(callback, new PublishDmmSessionIdParser(), user_id);
	}
	
	/**
	 * DMM セッションIDを発行します。ユーザIDはIDトークンから取得したものを送信します。
	 * 
	 * @param callback 通信結果が格納されたインターフェース
	 * @param parser API結果の解析クラス
	 * @param user_id ユーザID
	 */
	public void publishDmmSessionId(ApiCallBack callback, ApiDataParser parser, String user_id){
		// This request authenticates with "Bearer " plus the stored access token. An empty token
		// after logout gives the header "Bearer ".
		ApiTask task = new ApiTask(context, callback, parser, BASIC_URL + RequestType.ISSUE_SESSION_ID.getType());
		ApiHeader header = new ApiHeader("Authorization", "Bearer " + getAccessToken());
		task.setHeader(header);
		/* paramsオブジェクトを生成し、ユーザIDを追加 */
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The posted user_id comes from getUserId, which reads the stored ID token. It is null
		// when no usable ID token is stored.
		params.add(new BasicNameValuePair("user_id", getUserId()));
		task.execute(params);
	}

	/**
	 * アプリ内で保持しているCookieを削除します。
	 * 認証関連以外のcookieは再設定します。
	 */
	public void clearCookies() {
		// Makes sure a sync manager exists and is running, even if this runs while logout is in
		// progress.
		CookieSyncManager.createInstance(context).startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		cookieManager.removeExpiredCookie();
		CookieSyncManager.getInstance().sync();

		/* 再設定用にcookieを取り出してから全て削除する */
		String comCookie = cookieManager.getCookie("https://www.galratix.com");
		// Both cookie strings must be read before removeAllCookie, because after that call
		// getCookie has nothing to return. Each one can be null when its domain has no cookies.
		String cojpCookie = cookieManager.getCookie("https://www.dmm.co.jp");
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		

		// Each saved string is written back to its own domain, so kept cookies return to where
		// they came from.
		renewalCookie(comCookie, false);
		renewalCookie(cojpCookie, true);
	}
	/**
	 * secid, althash, has_althash, INT_SESID以外のcookieを再設定します。

	 * @param cookieStr cookie文字列
	 * @param isCojp true = *.dmm.co.jpのcookie, false = *.dmm.comのcookie
	 */
	private void renewalCookie(String cookieStr, boolean isCojp){
		// Takes the saved string apart and sets back every cookie except the four login ones. A
		// null or empty string leaves the jar as it is.
		String[] cookiArr = null;
		// A string with no ";" holds a single cookie, which the split keeps as it is. Entries after
		// the first keep their leading space from the split.
		if(cookieStr != null && !"".equals(cookieStr)){
			cookiArr = cookieStr.split(";");
			for(String cookieEntry : cookiArr) {
				// The match is by substring, so "althash=" also matches "has_althash=". For
				// example, "a=1; secid=2; b=3" splits into "a=1", " secid=2" and " b=3". The secid
				// entry is dropped, and "a=1" and " b=3" are set again.
				if(!cookieEntry.contains("secid=") &&
					!cookieEntry.contains("althash=") &&
					!cookieEntry.contains("has_althash=") &&
					!cookieEntry.contains("INT_SESID=")) {
					// Cookies are set on the parent domain with a leading dot, not the exact host
					// they were read from.
					if(isCojp){
						CookieManager.getInstance().setCookie(".dmm.co.jp", cookieEntry);
					} else {
						CookieManager.getInstance().setCookie(".galratix.com", cookieEntry);
					}
					CookieSyncManager.getInstance().sync();
				}
			}
		}
	}

	/**
	 * ログアウト時に呼び出します。
	 */
	public void logout() {
		// Empty strings are stored, which the getters can't tell apart from values never saved.
		// Client ID, secret, redirect URL and the access token's type, expiration and scope keep
		// their stored values.
		saveAccessToken("");
		saveAuthorizationCode("");
		saveIdToken("");
		saveRefreshToken("");
		saveUniqueId("");
		saveSecureId("");
		// Cookies are cleared after the stored values are reset, so login cookies are removed as
		// well as the tokens.
		clearCookies();
	}
	
	/**
	 * ログイン画面のURLを返します。
	 */
	public String getLoginUrl() {
		// Reads the client ID and redirect URL from the preferences. Uri.Builder encodes each
		// query value, so special characters in the redirect URL are escaped.
		return Uri.parse(DOADefine.BASIC_LOGIN_URL_COM).buildUpon()
				.appendQueryParameter(DOADefine.RESPONSE_TYPE, DOADefine.CODE)
				.appendQueryParameter(DOADefine.CLIENT_ID, getClientId())
				.appendQueryParameter(DOADefine.REDIRECT_URI, getRedirectUrl())
				.build().toString();
	}

	/**
	 * Returns the shared static map itself, not a copy, and it is null until a getInstance call
	 * builds the instance.
	 */
	public Map<String, String> getParams(){
		return params;
	}
	
	

}
