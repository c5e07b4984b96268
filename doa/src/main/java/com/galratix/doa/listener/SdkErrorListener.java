package com.galratix.doa.listener;

/**
 * SDKのエラー通知リスナー
 */
public interface SdkErrorListener {

	/**
	 * エラー発生イベント
	 *
	 * @param errorCode エラーコード
	 * @param description エラー内容
	 * @param failingUrl エラーが発生したURL
	 */
	void onReceivedError(String errorCode, String description, String failingUrl);
}
