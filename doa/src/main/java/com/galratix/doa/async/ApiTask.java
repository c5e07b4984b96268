/*
 * Runs one API call off the main thread. The parser validates the parameter list, then an
 * ApiConnect built from the url and context sends it with any header set beforehand. The parser,
 * or a fallback here, reads the JSON reply into an ApiResult. On the main thread the result goes
 * to the callback's success or failure hook according to its result code. setHeader must be called
 * before execute for the header to be used.
 */
package com.galratix.doa.async;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.galratix.doa.connect.ApiConnect;
import com.galratix.doa.connect.ApiHeader;
import com.galratix.doa.connect.entity.ApiResult;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask extends AsyncTask<ArrayList<NameValuePair>, String, ApiResult>{
	private ApiCallBack callBack;
	private ApiDataParser dataFilter;
	private String url;
	private Context context;
	private ApiConnect connect;

	private ApiHeader header;
	/**
	 * The result code that means success; onPostExecute sends any other code to onFailed.
	 */
	public static final String RESULT_CODE_OK = "0";
	public static final String RESULT_CODE_NG = "1";
	
	public ApiTask(Context context, ApiCallBack callBack, ApiDataParser dataFilter, String url){
		this.dataFilter = dataFilter;
		this.callBack = callBack;
		this.url = url;
		this.context = context;
	};
	
	@Override
	protected void onPreExecute() {
		callBack.onPreExecute();
	}

	@Override
	protected ApiResult doInBackground(ArrayList<NameValuePair>... param) {
		// Only the first parameter list is used; failing validation returns null, which
		// onPostExecute reports as failure.
		if(!dataFilter.dataCheck(param[0])){
			return null;
		}
		try {
			connect = new ApiConnect(url, context);
			connect.setHeader(header);
			if(connect.request(param[0])){
				return dataFilter.parseJson(connect);
			} else {
				// For a failed request that has a body, only the header's result code and optional
				// response id are read, plus the connection's error; a missing result_code throws
				// and ends in the null return.
				if(connect.getResponse() != null){
					ApiResult result = new ApiResult();
					JSONObject jsonResponse = new JSONObject(connect.getResponse());
					JSONObject header = jsonResponse.getJSONObject("header");
					result.setResultCode(header.getString("result_code"));
					result.setResponseId(header.optString("response_id", null));
					result.setError(connect.getError());
					return result;
				} else {
					ApiResult result = new ApiResult();
					result.setError(connect.getError());
					return result;
				}
			}
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every caught exception ends here, and onPostExecute then calls onFailed with null, so
		// callbacks must accept a null result.
		return null;
	}
	
	@Override
	protected void onPostExecute(ApiResult result) {
		// A null result, or one lacking a result code or response id, goes to onFailed. The
		// error-only result built when the reply has no body always takes this path.
		if(result == null || result.getResultCode() == null || result.getResponseId() == null){
			callBack.onFailed(result);
			return;
		}
		if(!isCancelled()){
			// Only the code "0" counts as success; "1" or any other string goes to onFailed.
			if(result.getResultCode().equals(RESULT_CODE_OK)){
				callBack.onSuccess(result);					
			} else {
				callBack.onFailed(result);
			}
		}
	}
	
	public void setHeader(ApiHeader header) {
		this.header = header;
	}
}
