/*
 * Hosts the login flow and the member registration flow in one container. onCreate picks one:
 * login runs in a WebView driven by LoginWebViewClient, and registration runs in RegisterFragment.
 * The listener callbacks can swap the container between the two flows, or end the activity with a
 * result code and, on failure, an Intent of error details.
 */
package com.galratix.android.sdk.olgid.app.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.app.DmmOlgIdBaseFragmentActivity;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.common.DOADefine;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.parts.LoginEventListener;
import com.galratix.doa.login.webview.LoginWebViewClient;
import com.galratix.doa.register.fragment.RegisterFragment;
import com.galratix.doa.register.parts.RegisterEventListener;

/**
 * ログイン画面と会員登録画面を表示するActivityです。<br>
 * 成功時は{@link #RESULT_OK}、失敗時は{@link DmmOlgId#RESULT_CODE_LOGIN_REGISTER_NG}を返します。
 */
public class DmmOlgIdAuthFragmentActivity extends DmmOlgIdBaseFragmentActivity
		implements LoginEventListener, SdkErrorListener, RegisterEventListener {

	/**
	 * 表示する画面を指定するIntentのキーです。
	 */
	public static final String FRAGMENT_TYPE = "fragment_type";

	/**
	 * ログイン画面です。
	 */
	public static final int FRAGMENT_TYPE_LOGIN = 0;

	/**
	 * 会員登録画面です。
	 */
	public static final int FRAGMENT_TYPE_REGISTER = 1;

	/**
	 * Tag under which the registration fragment is added, so onLoginScreen can find and remove it
	 * later.
	 */
	private static final String TAG_REGISTER = RegisterFragment.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ブラウザからリダイレクトURL（ACTION_VIEW）で戻った場合も会員登録画面で認可コードを処理する
		if (getIntent().getIntExtra(FRAGMENT_TYPE, FRAGMENT_TYPE_LOGIN) == FRAGMENT_TYPE_REGISTER
				|| Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			// For example, an Intent with ACTION_VIEW and no FRAGMENT_TYPE extra still reaches
			// showRegister; any other Intent without the extra falls back to FRAGMENT_TYPE_LOGIN.
			showRegister();
		} else {
			showLogin();
		}
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.dmm_olgid_sdk_activity_title_auth);
	}

	@Override
	protected View.OnClickListener getCancelClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		};
	}

	/**
	 * ログイン画面をWebViewで表示します。
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showLogin() {
		// A fresh WebView and client are built on each call, and the client is handed this
		// activity both as its context and as its parent.
		WebView webView = new WebView(this);
		LoginWebViewClient client = new LoginWebViewClient(this);
		client.setParentActivity(this);
		webView.setWebViewClient(client);
		webView.getSettings().setJavaScriptEnabled(true);
		ViewGroup container = (ViewGroup) findViewById(R.id.dmm_olgid_sdk_fragment_base);
		// Clears whatever the container holds, such as an earlier login WebView, before the new
		// one is added to fill it.
		container.removeAllViews();
		container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The page address is read from the DOAAgent singleton anew on each call.
		webView.loadUrl(DOAAgent.getInstance().getLoginUrl());
	}

	/**
	 * 会員登録画面を表示します。
	 */
	private void showRegister() {
		((ViewGroup) findViewById(R.id.dmm_olgid_sdk_fragment_base)).removeAllViews();
		// Views added directly, such as the login WebView, have just been removed; the fragment is
		// tagged with TAG_REGISTER and given this activity as parent.
		RegisterFragment fragment = RegisterFragment.newInstance();
		fragment.setParentActivity(this);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.dmm_olgid_sdk_fragment_base, fragment, TAG_REGISTER).commit();
	}

	/**
	 * エラー情報を付けて失敗を返し、画面を閉じます。
	 */
	private void finishWithError(Intent data) {
		// Every failure callback ends here, so each failure returns
		// DmmOlgId.RESULT_CODE_LOGIN_REGISTER_NG, while data may carry only some of the error
		// extras.
		setResult(DmmOlgId.RESULT_CODE_LOGIN_REGISTER_NG, data);
		finish();
	}

	/**
	 * Packs the three error strings under the DOADefine error-code, message and failing-URL keys;
	 * both error callbacks share it.
	 */
	private void finishWithError(String errorCode, String description, String failingUrl) {
		Intent data = new Intent();
		data.putExtra(DOADefine.INTENT_ERROR_CODE, errorCode);
		data.putExtra(DOADefine.INTENT_ERROR_MESSAGE, description);
		data.putExtra(DOADefine.INTENT_FAILING_URL, failingUrl);
		finishWithError(data);
	}

	@Override
	public void onEvent(String event, Intent data) {
		// Events other than the three handled here are ignored.
		if (DOADefine.RESPONSE_OK.equals(event)) {
			// 画面はLoginWebViewClientが閉じる
			setResult(RESULT_OK);
		} else if (DOADefine.RESPONSE_NG.equals(event)) {
			finishWithError(data);
		} else if (DOADefine.RESPONSE_REQUIRED_REGISTER_MEMBER.equals(event)) {
			showRegister();
		}
	}

	@Override
	public void onReceivedError(String errorCode, String description, String failingUrl) {
		finishWithError(errorCode, description, failingUrl);
	}

	@Override
	public void onAlreadyMember(String url) {
		// The url argument is not used; an existing member counts as success.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onReceivedAuthorizedFormSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onReceivedAuthorizedFormError(String return_param) {
		// Only the message extra is set here, so the error-code and failing-URL extras stay
		// absent.
		Intent data = new Intent();
		data.putExtra(DOADefine.INTENT_ERROR_MESSAGE, return_param);
		finishWithError(data);
	}

	@Override
	public void onReceivedWebViewClientError(String errorCode, String description, String failingUrl) {
		finishWithError(errorCode, description, failingUrl);
	}

	@Override
	public void onLoginScreen() {
		// Removes the registration fragment, if one was added, before showLogin puts a WebView
		// into the same container.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_REGISTER);
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}
		showLogin();
	}
}
