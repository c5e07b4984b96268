/*
 * The button posts the typed login ID and password as form fields through the shared Volley queue,
 * and onLoginResponse parses the answer. On success the three IDs from the answer are stored
 * through DmmOlgIdSandboxAuthAgent and the activity ends with RESULT_OK. A network failure, an
 * unreadable answer or an error answer only shows a message in the error TextView and keeps the
 * screen open.
 */
package com.galratix.android.sdk.olgid.app.auth.sandbox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;
import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * サンドボックス環境のログイン画面です。<br>
 * ログインに成功するとIDを保存し、{@link #RESULT_OK}を返します。
 */
public class DmmOlgIdSandboxLoginActivity extends FragmentActivity {

	/**
	 * サンドボックスのログインAPIのURL.
	 */
	private static final String LOGIN_URL = "http://sba-netgame.platform.example/sp/api/android/login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmm_olgid_sdk_activity_sandbox_login);
		findViewById(R.id.dmm_olgid_sdk_sandbox_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * 入力されたログインIDとパスワードでログインAPIを呼び出します。
	 */
	private void login() {
		// Both fields are read once per tap and captured as finals, so getParams later sends the
		// values from the moment of the tap.
		final String loginId = ((EditText) findViewById(R.id.dmm_olgid_sdk_sandbox_login_id)).getText().toString();
		final String password = ((EditText) findViewById(R.id.dmm_olgid_sdk_sandbox_password)).getText().toString();
		StringRequest request = new StringRequest(Request.Method.POST, LOGIN_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onLoginResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showError(getString(R.string.dmm_olgid_sdk_network_error_body));
			}
		}) {
			// Volley calls getParams when it builds the POST body and sends this map form-encoded.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("login_id", loginId);
				params.put("password", password);
				return params;
			}
		};
		// Needs DmmOlgIdOAuthRequestQueue.initialize to have run, because getInstance returns null
		// before that.
		DmmOlgIdOAuthRequestQueue.getInstance().add(request);
	}

	/**
	 * ログインAPIの結果を処理します。
	 */
	private void onLoginResponse(String body) {
		LoginResponse response;
		// Any exception while reading the body, including text that is not JSON, is shown as the
		// same network error.
		try {
			response = (LoginResponse) DmmSandboxApiResponse.parse(new JSONObject(body), LoginResponse.class);
		} catch (Exception e) {
			showError(getString(R.string.dmm_olgid_sdk_network_error_body));
			return;
		}
		if (response.isSuccess()) {
			DmmOlgIdSandboxAuthAgent agent = DmmOlgIdSandboxAuthAgent.getInstance(getApplicationContext());
			agent.saveUniqueId(response.mUniqueId);
			agent.saveSecureId(response.mSecureId);
			agent.saveUserId(response.mUserId);
			setResult(RESULT_OK);
			finish();
		} else {
			showError(response.getError().getErrorMessage());
		}
	}

	private void showError(String message) {
		((TextView) findViewById(R.id.dmm_olgid_sdk_sandbox_error)).setText(message);
	}

	/**
	 * ログインAPIのレスポンスです。
	 */
	public static class LoginResponse extends DmmSandboxApiResponse {

		private String mUniqueId;

		private String mSecureId;

		private String mUserId;

		/**
		 * A key missing from result gives the four-letter text "null", since String.valueOf turns
		 * null into that text.
		 */
		public LoginResponse(Map<String, Object> result) {
			super(result);
			mUniqueId = String.valueOf(result.get("unique_id"));
			mSecureId = String.valueOf(result.get("secure_id"));
			mUserId = String.valueOf(result.get("user_id"));
		}
	}
}
