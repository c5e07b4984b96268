/*
 * Builds a Volley POST request to a makeRequest-style proxy endpoint and routes its outcome to a
 * Callback. The constructor first assembles the full request URL from the endpoint, target URL,
 * form data, OAuth values and security token. It then wraps two listeners around the caller's
 * callback and creates the DmmOAuthStringRequest held in mRequest. The caller fetches that request
 * with getRequest, optionally after setRetryPolicy, and queues it; nothing here sends it. Every
 * proxy option travels as a query parameter, with the security token added last, outside the URI
 * builder.
 */
package com.galratix.android.api.opensocial.makerequest;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.galratix.android.net.volley.oauth.DmmOAuthStringRequest;

import java.util.Map;

import org.json.JSONException;

/**
 * OpenSocial/makeRequest(POST get)を行う為のクラス.<br>
 * <p>
 * 結果はCallbackのメソッドにて返却されます。
 * 
 * 
 */
public class DmmMakeRequest {
	private static final char AMPERSAND = '&';
	/**
	 * Prefix used to add the security token to an already built URL. The leading ampersand relies
	 * on the URL already having a query, which always holds because createRequestURL appends
	 * several parameters first.
	 */
	private static final String PARAMETER_SECURITY_TOKEN_PREFIX = "&st=";
	private static final char EQUAL = '=';

	/*
	 * リクエスト処理のハンドラ.
	 */
	private DmmOAuthStringRequest mRequest;

	/**
	 * Key and fixed-value pairs for the proxy's query parameters. Fixed values are sent unchanged
	 * on every request, while keys without a VALUE carry caller-supplied data.
	 */
	private interface Query {

		public interface Url {
			public static final String KEY = "url";
		}

		public interface HttpMethod {
			public static final String KEY = "httpMethod";
			public static final String VALUE = "POST";
		}

		public interface Headers {
			public static final String KEY = "headers";
			public static final String VALUE = "application/x-www-form-urlencoded";
		}

		public interface PostData {
			public static final String KEY = "postData";
		}

		public interface Authz {
			public static final String KEY = "authz";
			public static final String VALUE = "signed";
		}

		public interface NumberOfEntry {
			public static final String KEY = "numEntries";
			public static final String VALUE = "3";
		}

		public interface GettingSummary {
			public static final String KEY = "getSummaries";
			public static final String VALUE = "false";
		}

		public interface SignOwner {
			public static final String KEY = "signOwner";
			public static final String VALUE = "true";
		}

		public interface SignViewer {
			public static final String KEY = "signViewer";
			public static final String VALUE = "true";
		}

		public interface Container {
			public static final String KEY = "container";
			public static final String VALUE = "dmm";
		}

		public interface BypassSpecificationCache {
			public static final String KEY = "bypassSpecCache";
			public static final String VALUE = "";
		}

		public interface GetFullHeader {
			public static final String KEY = "getFullHeaders";
			public static final String VALUE = "false";
		}

		public interface ContentType {
			public static final String KEY = "contentType";
			public static final String VALUE = "JSON";
		}

		public interface OAuthRequestToken {
			public static final String KEY = "OAUTH_REQUEST_TOKEN";
		}

		public interface OAuthRequestTokenSecret {
			public static final String KEY = "OAUTH_REQUEST_TOKEN_SECRET";
		}

		public interface OAuthSignaturePublicKey {
			public static final String KEY = "OAUTH_SIGNATURE_PUBLICKEY";
		}

	}

	/**
	 * コンストラクタ.
	 * 
	 * @param endPoint
	 *            アクセス先のEndPoint
	 * @param targetUrl
	 *            ターゲットURL
	 * @param postData
	 *            ポストするデータ
	 * @param securityToken
	 *            セキュリティトークン
	 * @param oAuthRequestToken
	 *            OAuthリクエストトークン
	 * @param oAuthRequestTokenSecret
	 *            OAuthリクエストトークンシークレット
	 * @param oAuthSignaturePublicKey
	 *            OAuth署名用公開鍵
	 * @param callback
	 *            コールバック
	 * 
	 */
	public DmmMakeRequest(String endPoint, String targetUrl, Map<String, String> postData,
	    String securityToken, String oAuthRequestToken, String oAuthRequestTokenSecret,
	    String oAuthSignaturePublicKey, final Callback callback) {
		String requestUrl = createRequestURL(endPoint, targetUrl, postData, securityToken,
		    oAuthRequestToken, oAuthRequestTokenSecret, oAuthSignaturePublicKey);

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// If DmmMakeRequestResult cannot parse the body as JSON, the error goes to
				// onParseError and the method returns, so onSuccess is not called for that
				// response.
				DmmMakeRequestResult result = null;
				try {
					result = new DmmMakeRequestResult(response);
				} catch (JSONException e) {
					if (callback != null) {
						callback.onParseError(e);
					}
					return;
				}
				// A null callback is allowed; results and errors are then dropped without notice.
				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		};
		// The request is built once per instance, so its URL and listeners cannot change
		// afterwards; a different call needs a new DmmMakeRequest.
		mRequest = new DmmOAuthStringRequest(Request.Method.POST, requestUrl, listener,
		    errorListener);
	}

	/**
	 * VolleyのRequestを返却します.
	 * 
	 * @return リクエスト
	 */
	public Request getRequest() {
		return mRequest;
	}

	/**
	 * リトライポリシーを設定します.
	 * 
	 * @param retryPolicy
	 *            リトライポリシー
	 */
	public DmmMakeRequest setRetryPolicy(RetryPolicy retryPolicy) {
		// Changes the retry policy on the same object that getRequest returns, and returns this so
		// calls chain before queueing, e.g. new
		// DmmMakeRequest(...).setRetryPolicy(p).getRequest().
		mRequest.setRetryPolicy(retryPolicy);
		return this;
	}

	/**
	 * パラメータをセットしたリクエストURLを生成して返却する.
	 * 
	 * @param endPoint
	 *            アクセス先のEndPoint
	 * @param targetUrl
	 *            ターゲットURL
	 * @param postData
	 *            ポストするデータ
	 * @param securityToken
	 *            セキュリティトークン
	 * @param oAuthRequestToken
	 *            OAuthリクエストトークン
	 * @param oAuthRequestTokenSecret
	 *            OAuthリクエストトークンシークレット
	 * @param oAuthSignaturePublicKey
	 *            OAuth署名用公開鍵
	 * @return パラメータをセットしたリクエストURL
	 */
	private String createRequestURL(String endPoint, String targetUrl,
	    Map<String, String> postData, String securityToken, String oAuthRequestToken,
	    String oAuthRequestTokenSecret, String oAuthSignaturePublicKey) {

		// Uri.Builder percent-encodes each key and value given to appendQueryParameter and keeps
		// them in call order, so the parameters appear in the URL in the order of the calls below.
		Uri.Builder uriBuilder = Uri.parse(endPoint).buildUpon();

		// パラメータエンコーディングを行う
		uriBuilder.appendQueryParameter(Query.Url.KEY, targetUrl);
		uriBuilder.appendQueryParameter(Query.HttpMethod.KEY, Query.HttpMethod.VALUE);
		uriBuilder.appendQueryParameter(Query.Headers.KEY, Query.Headers.VALUE);
		// Each key and value is percent-encoded, then entries are joined as key=value&key=value in
		// map iteration order. The whole string is then percent-encoded once more as a single
		// postData value, e.g. {a=1, b=2} gives postData=a%3D1%26b%3D2. A null or empty map gives
		// an empty postData.
		StringBuilder postDataValue = new StringBuilder("");
		if (postData != null) {
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				postDataValue.append(Uri.encode(entry.getKey())).append(EQUAL).append(Uri.encode(entry.getValue()));
				postDataValue.append(AMPERSAND);
			}
			// Removes the ampersand the loop leaves after the last pair. The length check stops an
			// empty map from trying to delete at index -1.
			if (postDataValue.length() > 0) {
				postDataValue.deleteCharAt(postDataValue.length() - 1);
			}
		}
		uriBuilder.appendQueryParameter(Query.PostData.KEY, postDataValue.toString());

		uriBuilder.appendQueryParameter(Query.Authz.KEY, Query.Authz.VALUE);
		uriBuilder.appendQueryParameter(Query.ContentType.KEY, Query.ContentType.VALUE);
		uriBuilder.appendQueryParameter(Query.NumberOfEntry.KEY, Query.NumberOfEntry.VALUE);
		uriBuilder.appendQueryParameter(Query.GettingSummary.KEY, Query.GettingSummary.VALUE);
		uriBuilder.appendQueryParameter(Query.SignOwner.KEY, Query.SignOwner.VALUE);
		uriBuilder.appendQueryParameter(Query.SignViewer.KEY, Query.SignViewer.VALUE);
		uriBuilder.appendQueryParameter(Query.Container.KEY, Query.Container.VALUE);
		uriBuilder.appendQueryParameter(Query.BypassSpecificationCache.KEY,
		    Query.BypassSpecificationCache.VALUE);
		uriBuilder.appendQueryParameter(Query.GetFullHeader.KEY, Query.GetFullHeader.VALUE);
		// OAuthのデータをクエリパラメータに設定する
		uriBuilder.appendQueryParameter(Query.OAuthRequestToken.KEY, oAuthRequestToken);
		uriBuilder.appendQueryParameter(Query.OAuthRequestTokenSecret.KEY, oAuthRequestTokenSecret);
		// The public key parameter is added only when a key is given.
		if (oAuthSignaturePublicKey != null) {
			uriBuilder.appendQueryParameter(Query.OAuthSignaturePublicKey.KEY, oAuthSignaturePublicKey);
		}

		StringBuilder requestURL = new StringBuilder(uriBuilder.build().toString());

		// SecurityTokenを付加してリクエストURLを構成する
		requestURL.append(PARAMETER_SECURITY_TOKEN_PREFIX).append(securityToken);

		return requestURL.toString();
	}

	/**
	 * Receives one outcome per response: onSuccess with the parsed result, onParseError when
	 * DmmMakeRequestResult rejects the body as JSON, or onError with the VolleyError from Volley's
	 * error listener.
	 */
	public interface Callback {
		/**
		 * 異常終了時のコールバック.
		 * 
		 * @param e
		 *            例外
		 */
		public void onParseError(Exception e);

		/**
		 * エラー時のコールバック.
		 * 
		 * @param e
		 *            例外
		 */
		public void onError(VolleyError e);

		/**
		 * 正常終了時のコールバック.
		 * 
		 * @param jsonResult
		 *            結果
		 */
		public void onSuccess(DmmMakeRequestResult jsonResult);
	}

}
