/*
 * Shows the profile registration page in a WebView and ends the parent activity with RESULT_OK
 * when the page sends the complete command through the JavaScript bridge. setParent must be called
 * before that command arrives, because the callback uses mParent, not getActivity.
 */
package com.galratix.android.sdk.olgid.app.profile.register.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.android.js.DmmJavascriptInterface;
import com.galratix.android.js.DmmJavascriptInterfaceCommand;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;

import java.util.Map;

/**
 * プロフィール登録ページをWebViewで表示するFragmentです。<br>
 * ページはJavaScriptの{@code DmmOlgIdSdk.executeCommand("complete", "{}")}で登録完了を通知します。
 */
public class DmmOlgIdProfileRegisterFragment extends Fragment {

	/**
	 * JavaScriptからSDKを呼び出す名前.
	 */
	private static final String JAVASCRIPT_INTERFACE_NAME = "DmmOlgIdSdk";

	/**
	 * 登録完了コマンド.
	 */
	private static final String COMMAND_COMPLETE = "complete";

	private FragmentActivity mParent;

	/**
	 * 親Activityを設定します。
	 * 
	 * @param parent 親Activity
	 */
	public void setParent(FragmentActivity parent) {
		mParent = parent;
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final DmmOlgId sdk = DmmOlgId.getInstance();
		// The endpoint depends on the sandbox flag and application ID, and the adult flag picks
		// its profile address. The unique ID is appended encoded, so "a b" is sent as "a%20b".
		final DmmOlgIdEndpoint endpoint = DmmOlgIdEndpoint.getEndpoint(sdk.isSandbox(), sdk.getApplicationID());
		final String url = (sdk.isAdult() ? endpoint.getProfileAdultURL() : endpoint.getProfileGeneralURL())
				+ "?unique_id=" + Uri.encode(sdk.getUniqueID());

		DmmJavascriptInterface bridge = new DmmJavascriptInterface();
		bridge.getCommandMap().put(COMMAND_COMPLETE, new DmmJavascriptInterfaceCommand() {
			@Override
			public void execute(String command, Map<String, Object> params) {
				// JavaScriptのスレッドから呼ばれるため、UIスレッドで画面を閉じる
				mParent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mParent.setResult(Activity.RESULT_OK);
						mParent.finish();
					}
				});
			}
		});

		WebView webView = new WebView(getActivity());
		// Setting a WebViewClient keeps page navigation inside this WebView instead of handing
		// links to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// This name must match the object the page calls.
		webView.addJavascriptInterface(bridge, JAVASCRIPT_INTERFACE_NAME);
		webView.loadUrl(url);
		// The WebView itself becomes the fragment's view; inflater and container are not used.
		return webView;
	}
}
