/*
 * Sends one form-encoded POST to a fixed URL and sorts the JSON answer into success or an
 * ApiError. A caller builds it with the URL, may add one extra header with setHeader, then calls
 * request, after which getResponse holds the raw body and getError the failure. request sets error
 * only on its failure paths, and sets response only when it gets to read the answer.
 */
package com.galratix.doa.connect;

import android.content.Context;

import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.common.DOADefine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DOA APIへのフォームPOST通信
 */
public class ApiConnect {
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so 30 000 ms each.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private final String url;
	private ApiHeader header;
	private String response;
	private ApiError error;

	public ApiConnect(String url, Context context) throws KeyManagementException, UnrecoverableKeyException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		this.url = url;
	}

	/**
	 * パラメータをフォームとして送信します。
	 *
	 * @param params 送信パラメータ
	 * @return APIが成功(HTTP 200かつresult_codeが0)した場合はtrue
	 */
	public boolean request(ArrayList<NameValuePair> params) throws IOException, JSONException {
		// Joins UTF-8 URL-encoded name=value pairs with '&'; a null value leaves just "name=",
		// e.g. [(a,1),(b,null)] gives a=1&b=.
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null) {
				form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		int status;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (header != null) {
				connection.setRequestProperty(header.getName(), header.getValue());
			}
			OutputStream os = connection.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			status = connection.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, which may be null.
			InputStream is = (status < HttpURLConnection.HTTP_BAD_REQUEST) ? connection.getInputStream() : connection.getErrorStream();
			response = (is == null) ? null : read(is);
		} catch (IOException e) {
			// Any I/O failure, from opening the connection to reading the body, becomes E800000.
			error = new ApiError(ApiErrorEnum.E800000.getErrorCode(), ApiErrorEnum.E800000.getErrorMessage());
			return false;
		}
		// A missing body, e.g. an error status with no error stream, becomes E999999.
		if (response == null) {
			error = new ApiError(ApiErrorEnum.E999999.getErrorCode(), ApiErrorEnum.E999999.getErrorMessage());
			return false;
		}
		// If the response header object or its result code is missing, JSONException reaches the
		// caller instead of an ApiError.
		JSONObject json = new JSONObject(response);
		String resultCode = json.getJSONObject(DOADefine.JSON_RESPONSE_HEADER).getString(DOADefine.RESULT_CODE);
		// Both HTTP 200 and the success code are needed; failing either falls through to error
		// parsing.
		if (status == HttpURLConnection.HTTP_OK && String.valueOf(DOADefine.RESULT_CODE_SUCCESS).equals(resultCode)) {
			return true;
		}
		JSONObject body = json.optJSONObject(DOADefine.JSON_RESPONSE_BODY);
		// With no body the code is E999999; if the body has no error code, optString gives an
		// empty string.
		String code = (body == null) ? ApiErrorEnum.E999999.getErrorCode() : body.optString(DOADefine.RESPONSE_ERROR_CODE);
		ApiErrorEnum known = ApiErrorEnum.getError(code);
		// A code the enum knows takes the enum's message, so the server's text is used only for
		// unknown codes.
		String message = (known != null) ? known.getErrorMessage() : body.optString(DOADefine.RESPONSE_ERROR_MESSAGE);
		error = new ApiError(code, message);
		return false;
	}

	/**
	 * Reads to end of stream in 4 KB chunks, closes the stream, and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	public void setHeader(ApiHeader header) {
		this.header = header;
	}

	public String getResponse() {
		return response;
	}

	public ApiError getError() {
		return error;
	}
}
