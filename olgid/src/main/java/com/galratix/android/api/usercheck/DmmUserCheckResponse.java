/*
 * Response type for user_check that adds nothing; its constructor only forwards the four parsed
 * values to DmmApiResponse, matching the signature the parser calls.
 */
package com.galratix.android.api.usercheck;

import com.galratix.android.api.DmmApiResponse;

import java.util.Map;

/**
 * プロフィール登録確認(user_check)用Responseクラス.<br>
 */
public class DmmUserCheckResponse extends DmmApiResponse {
	/**
	 * {@link com.galratix.android.api.DmmApiResponseParser}から呼び出されるコンストラクタ.
	 */
	public DmmUserCheckResponse(String code, Map<String, Object> result, Integer errorNo, String errorMessage) {
		super(code, result, errorNo, errorMessage);
	}
}
