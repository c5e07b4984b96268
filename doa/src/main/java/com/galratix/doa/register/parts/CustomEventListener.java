package com.galratix.doa.register.parts;

import com.galratix.doa.listener.SdkErrorListener;

/**
 * DMMゲームズ会員登録画面のカスタムイベントリスナーです。
 *
 */
public interface CustomEventListener extends SdkErrorListener {

	/**
	 * mailto:リンク押下イベント
	 *
	 * @param url WebViewに表示されているURL
	 */
	void onReceivedMailScheme(String url);

	/**
	 * DMMゲームズログイン画面遷移イベント
	 *
	 * @param url WebViewに表示されているURL
	 */
	void onReceivedLoginScreen(String url);
}
