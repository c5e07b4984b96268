/*
 * Shows the login page in a dialog whose content is a JavaScript-enabled WebView. The view is
 * built in onCreateView, and the client and URL are attached later in onActivityCreated, once the
 * host activity is available. The host is cast to SdkErrorListener, so a host that does not
 * implement it fails with a ClassCastException.
 */
package com.galratix.doa.login.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.webview.LoginWebViewClient;

/**
 * DOAログインダイアログ。表示元のActivityはLoginEventListenerとSdkErrorListenerを実装してください。
 */
public class LoginDialogFragment extends DialogFragment {

	/**
	 * Shared by the two lifecycle callbacks: it is created in onCreateView and loaded in
	 * onActivityCreated.
	 */
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		return webView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoginWebViewClient client = new LoginWebViewClient((SdkErrorListener) getActivity());
		client.setDialogFragment(this);
		webView.setWebViewClient(client);
		webView.loadUrl(DOAAgent.getInstance().getLoginUrl());
	}
}
