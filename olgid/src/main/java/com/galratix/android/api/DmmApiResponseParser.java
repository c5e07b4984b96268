/*
 * Turns an API reply JSON object into an instance of a caller-chosen DmmApiResponse subclass.
 * decode copies the code, error_no, error_message and result fields into a private holder, and any
 * absent field keeps its default: null, or 0 for error_no. parse then hands the four values to the
 * subclass's declared (String, Map, Integer, String) constructor by reflection. The result object
 * is copied one level deep into a HashMap whose values are whatever JSONObject.get returns, so
 * nested objects and arrays stay as JSON types.
 */
package com.galratix.android.api;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API515用Responseパーサクラス.<br>
 * 
 */
public class DmmApiResponseParser {
	/**
	 * JSONキー情報.
	 */
	public interface ResultJsonKeys {
		public static final String CODE = "code";
		public static final String RESULT = "result";
		public static final String ERROR_NO = "error_no";
		public static final String ERROR_MESSAGE = "error_message";
	}

	/**
	 * 解析結果クラスを生成します.
	 * 
	 * @param jsonObject  JSONObject
	 * @param responseClass レスポンス解析クラス
	 * @return 解析結果クラス
	 */
	public static DmmApiResponse parse(JSONObject jsonObject, Class<? extends DmmApiResponse> responseClass) throws NoSuchMethodException,
	    InstantiationException, IllegalAccessException, InvocationTargetException, JSONException {
		JsonResponse jsonResponse = decode(jsonObject);
		// The response subclass must declare exactly this constructor signature. Otherwise
		// getDeclaredConstructor throws NoSuchMethodException, which parse passes on to its
		// caller, and an exception thrown inside the constructor arrives wrapped in
		// InvocationTargetException.
		Constructor<? extends DmmApiResponse> constructor = responseClass.getDeclaredConstructor(
		    String.class, Map.class, Integer.class, String.class);
		DmmApiResponse response = null;

		if (constructor != null) {
			// The int error number is boxed to Integer to match the constructor, so a reply
			// without error_no passes 0 rather than null.
			response = constructor.newInstance(jsonResponse.getCode(), jsonResponse.getResult(),
			    jsonResponse.getErrorNo(), jsonResponse.getErrorMessage());
		}
		return response;
	}

	/**
	 * 内部クラス.
	 */
	private static class JsonResponse {
		/**
		 * コード
		 */
		private String code;
		/**
		 * 解析結果
		 */
		private Map<String, Object> result;
		/**
		 * エラーコード
		 */
		private int errorNo;
		/**
		 * エラーメッセージ
		 */
		private String errorMessage;

		/**
		 * コードを取得します.
		 * 
		 * @return コード
		 */
		public String getCode() {
			return code;
		}

		/**
		 * コードを設定します.
		 * 
		 * @param code コード
		 */
		public void setCode(String code) {
			this.code = code;
		}

		/**
		 * 解析結果を取得します.
		 * 
		 * @return 解析結果
		 */
		public Map<String, Object> getResult() {
			return result;
		}

		/**
		 * 解析結果を設定します.
		 * 
		 * @param result 解析結果
		 */
		public void setResult(Map<String, Object> result) {
			this.result = result;
		}

		/**
		 * エラーコードを取得します.
		 * 
		 * @return エラーコード
		 */
		public int getErrorNo() {
			return errorNo;
		}

		/**
		 * エラーコードを設定します.
		 * 
		 * @param errorNo エラーコード
		 */
		public void setErrorNo(int errorNo) {
			this.errorNo = errorNo;
		}

		/**
		 * エラーメッセージを取得します.
		 * 
		 * @return エラーメッセージ
		 */
		public String getErrorMessage() {
			return errorMessage;
		}

		/**
		 * エラーメッセージを設定します.
		 * 
		 * @param errorMessage エラーメッセージ
		 */
		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

	}

	/**
	 * JSONデコード.
	 * 
	 * @param jsonObject JSONObject
	 * @return デコード結果
	 * @throws JSONException JSON処理エラー
	 */
	private static JsonResponse decode(JSONObject jsonObject) throws JSONException {
		JsonResponse response = new JsonResponse();

		if (jsonObject.has(ResultJsonKeys.CODE)) {
			response.setCode(jsonObject.getString(ResultJsonKeys.CODE));
		}

		if (jsonObject.has(ResultJsonKeys.ERROR_NO)) {
			// getInt throws JSONException when error_no is present but cannot be read as a number,
			// and the whole parse then fails.
			response.setErrorNo(jsonObject.getInt(ResultJsonKeys.ERROR_NO));
		}

		if (jsonObject.has(ResultJsonKeys.ERROR_MESSAGE)) {
			response.setErrorMessage(jsonObject.getString(ResultJsonKeys.ERROR_MESSAGE));
		}

		if (jsonObject.has(ResultJsonKeys.RESULT)) {
			// getJSONObject throws JSONException when result exists but is not an object, for
			// example an array. The whole parse then fails instead of skipping the field.
			JSONObject result = jsonObject.getJSONObject(ResultJsonKeys.RESULT);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			Iterator<String> it = result.keys();
			while (it.hasNext()) {
				String key = it.next();
				if (result.has(key)) {
					resultMap.put(key, result.get(key));
				}
			}
			response.setResult(resultMap);
		}

		return response;
	}
}
