/*
 * Parses the reply to a request sent with grant_type and refresh_token into an
 * AuthorizationBasicEntity. It then saves the new access token, refresh token, type, expiry and
 * scope through DOAAgent. It matches the authorization-code parser except that any id_token in the
 * body is ignored.
 */
package com.galratix.doa.async.parser;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.ApiConnect;
import com.galratix.doa.login.entity.AuthorizationBasicEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAccessTokenParser extends ApiDataParser{
	public static final String API_KEY_GRANT_TYPE = "grant_type";
	public static final String API_KEY_REFRESH_TOKEN = "refresh_token";
	
	/**
	 * Both names must be sent with non-empty values for ApiTask to make the request.
	 */
	private static final String[] REQUERYED_PARAM_NAMES = {API_KEY_GRANT_TYPE, API_KEY_REFRESH_TOKEN};
	
	public UpdateAccessTokenParser(){
		setRequiredParamNames(REQUERYED_PARAM_NAMES);
	}
	
	@Override
	public AuthorizationBasicEntity parseJson(ApiConnect apiConnect) {
		try {
			JSONObject jsonResponse = new JSONObject(apiConnect.getResponse());
			AuthorizationBasicEntity entity = new AuthorizationBasicEntity();
			JSONObject header = jsonResponse.getJSONObject("header");
			entity.setResultCode(header.getString("result_code"));
			entity.setResponseId(header.getString("response_id"));
			JSONObject body = jsonResponse.getJSONObject("body");
			entity.setAccessToken(body.getString("access_token"));
			entity.setTokenType(body.getString("token_type"));
			entity.setExpire(Integer.valueOf(body.getString("expires_in")));
			// The reply must carry a refresh_token; if it is absent, the parse throws and returns
			// null.
			entity.setRefreshToken(body.getString("refresh_token"));
			entity.setScope(body.getString("scope"));
			// No save happens unless all fields have parsed.
			DOAAgent doa = DOAAgent.getInstance();
			doa.saveAccessToken(entity.getAccessToken());
			doa.saveRefreshToken(entity.getRefreshToken());
			doa.saveAccessTokenType(entity.getTokenType());
			doa.saveAccessTokenExpiration(String.valueOf(entity.getExpire()));
			doa.saveAccessTokenScope(entity.getScope());
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
