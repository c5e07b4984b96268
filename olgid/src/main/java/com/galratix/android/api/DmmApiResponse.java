package com.galratix.android.api;

import java.util.Map;

/**
 * API515用Responseクラス.<br>
 * サブクラスは{@link DmmApiResponseParser}が呼び出す4引数のコンストラクタを宣言します。
 */
public class DmmApiResponse {
	/**
	 * コード.
	 */
	private String mCode;
	/**
	 * 解析結果.
	 */
	private Map<String, Object> mResult;
	/**
	 * エラーコード.
	 */
	private Integer mErrorNo;
	/**
	 * エラーメッセージ.
	 */
	private String mErrorMessage;

	/**
	 * コンストラクタ.
	 * 
	 * @param code コード
	 * @param result 解析結果
	 * @param errorNo エラーコード
	 * @param errorMessage エラーメッセージ
	 */
	public DmmApiResponse(String code, Map<String, Object> result, Integer errorNo, String errorMessage) {
		mCode = code;
		mResult = result;
		mErrorNo = errorNo;
		mErrorMessage = errorMessage;
	}

	public String getCode() {
		return mCode;
	}

	public Map<String, Object> getResult() {
		return mResult;
	}

	public Integer getErrorNo() {
		return mErrorNo;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * 成功可否を取得します.
	 * 
	 * @return true:成功,false:失敗
	 */
	public boolean isSuccess() {
		// Unboxes the error number; the parser passes 0 when error_no is absent, so such a
		// response counts as success.
		return mErrorNo == 0;
	}
}
