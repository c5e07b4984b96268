/*
 * Builds one Volley JSON request from a helper's method, endpoint and body, and turns its outcome
 * into exactly one Callback call: a parsed DmmApiResponse, a parse exception or the Volley error.
 * Callers set a retry policy if they want one and add getRequest() to a queue themselves.
 */
package com.galratix.android.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * API515へのリクエストを行うクラス.<br>
 * <p>
 * 結果はCallbackのメソッドにて返却されます。
 */
public class DmmApiRequest {
	/**
	 * リクエスト処理のハンドラ.
	 */
	private JsonObjectRequest mRequest;

	/**
	 * コンストラクタ.
	 * 
	 * @param helper リクエスト生成ヘルパー
	 * @param callback コールバック
	 */
	public DmmApiRequest(final DmmApiRequestCreatedHelper helper, final Callback callback) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				DmmApiResponse response;
				// Any exception from parsing goes to onParserError and returns, so onSuccess is
				// never reached for that response.
				try {
					response = DmmApiResponseParser.parse(json, helper.getResponseClass());
				} catch (Exception e) {
					callback.onParserError(e);
					return;
				}
				// onSuccess sits outside the try, so an exception thrown by the caller's handler
				// is not reported as a parser error.
				callback.onSuccess(response);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onVolleyError(error);
			}
		};

		// The helper's values are read once here, so changing the helper afterwards does not alter
		// this request.
		mRequest = new JsonObjectRequest(helper.getMethod(), helper.getEndpoint(), helper.getJson(),
		    listener, errorListener);
	}

	/**
	 * VolleyのRequestを返却します.
	 * 
	 * @return リクエスト
	 */
	public Request<JSONObject> getRequest() {
		return mRequest;
	}

	/**
	 * リトライポリシーを設定します.
	 * 
	 * @param retryPolicy リトライポリシー
	 */
	public DmmApiRequest setRetryPolicy(RetryPolicy retryPolicy) {
		mRequest.setRetryPolicy(retryPolicy);
		return this;
	}

	/**
	 * リクエスト結果を受け取るコールバック.
	 */
	public interface Callback {
		/**
		 * 正常終了時のコールバック.
		 * 
		 * @param response 解析結果
		 */
		public void onSuccess(DmmApiResponse response);

		/**
		 * 通信エラー時のコールバック.
		 * 
		 * @param error エラー
		 */
		public void onVolleyError(VolleyError error);

		/**
		 * 解析エラー時のコールバック.
		 * 
		 * @param error 例外
		 */
		public void onParserError(Throwable error);
	}
}
