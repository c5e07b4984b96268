/*
 * Describes the user_check call for DmmApiRequest: a POST whose parameters hold the unique ID
 * under unique_id and whose reply is parsed as DmmUserCheckResponse.
 */
package com.galratix.android.api.usercheck;

import com.android.volley.Request;
import com.galratix.android.api.DmmApiRequestCreatedHelper;
import com.galratix.android.api.DmmApiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * プロフィール登録確認(user_check)用RequestCreatedHelperクラス.<br>
 */
public class DmmUserCheckRequestCreatedHelper extends DmmApiRequestCreatedHelper {
	/**
	 * 固有ID.
	 */
	private String mUniqueID;

	/**
	 * コンストラクタ.
	 * 
	 * @param endpoint API515リクエストURL
	 */
	public DmmUserCheckRequestCreatedHelper(String endpoint) {
		super(endpoint);
	}

	/**
	 * 固有IDを設定します.
	 * 
	 * @param uniqueID 固有ID
	 */
	public void setUniqueID(String uniqueID) {
		mUniqueID = uniqueID;
	}

	@Override
	public int getMethod() {
		return Request.Method.POST;
	}

	@Override
	public String getCommand() {
		return "user_check";
	}

	@Override
	public Map<String, String> getParameter() {
		// A new map is built on each call, and if setUniqueID was never called the unique_id value
		// is null.
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("unique_id", mUniqueID);
		return parameter;
	}

	@Override
	public Class<? extends DmmApiResponse> getResponseClass() {
		// DmmApiRequest passes this class to the response parser.
		return DmmUserCheckResponse.class;
	}
}
