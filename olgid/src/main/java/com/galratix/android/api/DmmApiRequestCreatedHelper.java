/*
 * Base for API request descriptions. A subclass supplies the command, parameters, HTTP method and
 * response class, and getJson packs the command and parameters into a body of the form {"command":
 * ..., "params": {...}}. The endpoint is fixed at construction and returned unchanged. The sandbox
 * response class and POST parameters default to null unless a subclass overrides them.
 */
package com.galratix.android.api;

import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API515用RequestCreatedHelperクラス.<br>
 * 
 */
public abstract class DmmApiRequestCreatedHelper {
	/**
	 * リクエストURL.
	 */
	protected String mEndpoint = null;

	/**
	 * コンストラクタ.
	 * 
	 * @param endpoint API515リクエストURL
	 */
	public DmmApiRequestCreatedHelper(String endpoint) {
		mEndpoint = endpoint;
	}

	/**
	 * JSONを取得します.
	 * 
	 * @return JSON
	 */
	public JSONObject getJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("command", getCommand());

			JSONObject params = new JSONObject();
			Map<String, String> parameter = getParameter();
			// getParameter must return a non-null map. Each entry becomes a string property of
			// params, and a later duplicate key replaces an earlier one.
			for (Map.Entry<String, String> entry : parameter.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}

			json.put("params", params);

		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the caller receives null instead of a partly built object, so
			// callers must check the result for null.
			json = null;
		}

		return json;
	}

	/**
	 * リクエストURLを取得します.
	 * 
	 * @return リクエストURL
	 */
	public String getEndpoint() {
		return mEndpoint;
	}

	/**
	 * リクエストメソッドを取得します.
	 * 
	 * @return リクエストメソッド
	 */
	public abstract int getMethod();

	/**
	 * サンドボックスAPIのレスポンスクラスを取得します.
	 * 
	 * @return サンドボックスAPIのレスポンスクラス
	 */
	public Class<? extends DmmSandboxApiResponse> getSandboxResponseClass() {
		return null;
	}

	/**
	 * POSTするパラメータを取得します.
	 * 
	 * @return POSTするパラメータ
	 */
	public Map<String, String> getPostParameter() {
		return null;
	}

	/**
	 * コマンドを取得します.
	 * 
	 * @return コマンド
	 */
	public abstract String getCommand();

	/**
	 * パラメータを取得します.
	 * 
	 * @return パラメータ
	 */
	public abstract Map<String, String> getParameter();

	/**
	 * レスポンスクラスを取得します.
	 * 
	 * @return Responseクラス
	 */
	public abstract Class<? extends DmmApiResponse> getResponseClass();
}
