/*
 * Base for per-endpoint parsers. A subclass sets the parameter names it needs. ApiTask calls
 * dataCheck on the outgoing parameters before sending, then calls parseJson on the connection
 * after a successful request. Static helpers Base64-decode single segments of a dot-separated JWT.
 */
package com.galratix.doa.async;

import com.galratix.doa.connect.ApiConnect;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.util.StringUtils;
import com.galratix.doa.util.codec.Base64;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;

public abstract class ApiDataParser {
	/**
	 * Names that must each appear with a non-empty value; subclass constructors set this, and
	 * dataCheck needs it to be non-null.
	 */
	private String[] requiredParamNames;
	
	public static String getClaimsFromJWT(String jwt) {
		if(StringUtils.isBlank(jwt)){
			return "";
		}
		// The regex escapes the dot, so the split is on literal dots; segment 1 holds the claims,
		// and a token with fewer than two segments makes the index below throw.
		final String[] base64EncodedSegments = jwt.split("\\."); 
		final String base64EncodedClaims = base64EncodedSegments[1];
		// The decoded bytes become text using the platform default charset.
		final String claims = new String(Base64.decodeBase64(base64EncodedClaims));
		return claims;
	}
	
	public static String getHeaderFromJWT(String jwt) {
		final String[] base64EncodedSegments = jwt.split("\\."); 
		final String base64EncodedHeader = base64EncodedSegments[0];
		final String header = new String(Base64.decodeBase64(base64EncodedHeader));
		return header;
	}
	
	public static String getSignatureFromJWT(String jwt) {
		final String[] base64EncodedSegments = jwt.split("\\."); 
		String signature = base64EncodedSegments[2];
		signature = new String(Base64.decodeBase64(signature));
		return signature;
	}
	
	/**
	 * Counts every parameter whose name matches a required name, and each repeat of a name adds to
	 * the count again. Fails if any match has an empty value or the count is below the number of
	 * required names. For example, with required names {grant_type, code} and params grant_type=x,
	 * code="", the count is 2 but the empty value gives false.
	 */
	public boolean dataCheck(ArrayList<NameValuePair> apiParam){
		Boolean isParamsRight = true;
		int requiredNum = 0;
		Iterator<NameValuePair> iterator = apiParam.iterator();
		while(iterator.hasNext()){
			NameValuePair nameValuePair = iterator.next();
			for(int i = 0; i < requiredParamNames.length; i++){
				String requiredParamName = requiredParamNames[i];
				if(nameValuePair.getName().equals(requiredParamName)){
					requiredNum++;
					if(StringUtils.isEmpty(nameValuePair.getValue())){
						isParamsRight = false;
					}
				}
			}
		}
		if(requiredNum < requiredParamNames.length){
			isParamsRight = false;
		}
		return isParamsRight;
	}
	
	public abstract ApiResult parseJson(ApiConnect apiConnect);

	public String[] getRequiredParamNames() {
		return requiredParamNames;
	}

	public void setRequiredParamNames(String[] requiredParamNames) {
		this.requiredParamNames = requiredParamNames;
	}
}
