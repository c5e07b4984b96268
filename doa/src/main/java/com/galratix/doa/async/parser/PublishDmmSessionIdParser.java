/*
 * Parses the reply to a request keyed by user_id into a DmmSessionIdEntity holding a unique id and
 * a secure id, then saves both through the DOAAgent singleton.
 */
package com.galratix.doa.async.parser;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.ApiConnect;
import com.galratix.doa.connect.entity.DmmSessionIdEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishDmmSessionIdParser extends ApiDataParser{
	public static final String API_KEY_USER_ID = "user_id";
	
	/**
	 * dataCheck fails unless user_id is sent with a non-empty value.
	 */
	private static final String[] REQUERYED_PARAM_NAMES = {API_KEY_USER_ID};
	
	public PublishDmmSessionIdParser(){
		setRequiredParamNames(REQUERYED_PARAM_NAMES);
	}
	
	@Override
	public DmmSessionIdEntity parseJson(ApiConnect apiConnect) {
		try {
			JSONObject jsonResponse = new JSONObject(apiConnect.getResponse());
			DmmSessionIdEntity entity = new DmmSessionIdEntity();
			JSONObject header = jsonResponse.getJSONObject("header");
			entity.setResultCode(header.getString("result_code"));
			entity.setResponseId(header.getString("response_id"));
			JSONObject body = jsonResponse.getJSONObject("body");
			entity.setUniqueId(body.getString("unique_id"));
			entity.setSecureId(body.getString("secure_id"));
			// Both ids are saved only once every field has parsed; any missing field returns null
			// with nothing saved.
			DOAAgent doa = DOAAgent.getInstance();
			doa.saveUniqueId(entity.getUniqueId());
			doa.saveSecureId(entity.getSecureId());
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
