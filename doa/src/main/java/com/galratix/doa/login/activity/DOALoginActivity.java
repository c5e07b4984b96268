/*
 * Shows the login page in a full-screen WebView and turns the outcome into this activity's result.
 * LoginWebViewClient reports login events to onEvent and load errors to onReceivedError, both on
 * this activity. An OK event sets RESULT_OK but onEvent does not finish the activity for it. Any
 * other event, and any error, sets RESULT_CANCELED with the details and finishes.
 */
package com.galratix.doa.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.common.DOADefine;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.parts.LoginEventListener;
import com.galratix.doa.login.webview.LoginWebViewClient;

/**
 * DOAログイン画面。ログインに成功するとRESULT_OK、失敗するとRESULT_CANCELEDを返します。
 */
public class DOALoginActivity extends FragmentActivity implements LoginEventListener, SdkErrorListener {

	/**
	 * The login page needs JavaScript, so the lint warning for enabling it is suppressed.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		LoginWebViewClient client = new LoginWebViewClient(this);
		// The activity is handed over twice: as the SdkErrorListener in the constructor and as the
		// parent activity.
		client.setParentActivity(this);
		webView.setWebViewClient(client);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(DOAAgent.getInstance().getLoginUrl());
	}

	@Override
	public void onEvent(String event, Intent data) {
		if (DOADefine.RESPONSE_OK.equals(event)) {
			setResult(RESULT_OK);
		} else {
			// For NG the Intent holds error_code and error_message, and it is passed on as the
			// result data.
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

	@Override
	public void onReceivedError(String errorCode, String description, String failingUrl) {
		// Packs the WebView error under the DOADefine keys so the caller reads it from the result
		// Intent.
		Intent data = new Intent();
		data.putExtra(DOADefine.INTENT_ERROR_CODE, errorCode);
		data.putExtra(DOADefine.INTENT_ERROR_MESSAGE, description);
		data.putExtra(DOADefine.INTENT_FAILING_URL, failingUrl);
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
