/*
 * Reads a makeRequest reply into the target URL, status code and body of its first entry.
 */
package com.galratix.android.api.opensocial.makerequest;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OpenSocial/makeRequestの結果クラス.<br>
 * <p>
 * {"ターゲットURL":{"rc":ステータスコード,"body":"本文"}} を解析します。
 */
public class DmmMakeRequestResult {
	private static final String KEY_STATUS_CODE = "rc";
	private static final String KEY_BODY = "body";

	/**
	 * ターゲットURL.
	 */
	private String mUrl;
	/**
	 * ターゲットURLのステータスコード.
	 */
	private int mStatusCode;
	/**
	 * ターゲットURLのレスポンス本文.
	 */
	private String mBody;

	/**
	 * コンストラクタ.
	 * 
	 * @param response makeRequestのレスポンス
	 * @throws JSONException レスポンスが上記の形式でない場合
	 */
	public DmmMakeRequestResult(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		Iterator<String> keys = json.keys();
		// An empty object {} throws rather than leaving the fields unset.
		if (!keys.hasNext()) {
			throw new JSONException("no result in makeRequest response");
		}
		// Only the first key the iterator returns is used, and any further keys are ignored.
		mUrl = keys.next();
		JSONObject result = json.getJSONObject(mUrl);
		// A missing rc or body, or a value that is not an object, throws JSONException. For
		// example, {"u":{"rc":200,"body":"ok"}} gives url u, status 200 and body ok.
		mStatusCode = result.getInt(KEY_STATUS_CODE);
		mBody = result.getString(KEY_BODY);
	}

	public String getUrl() {
		return mUrl;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getBody() {
		return mBody;
	}
}
