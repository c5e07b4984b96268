package com.galratix.doa.login.parts;

import android.content.Intent;

/**
 * ログイン結果の通知リスナー
 */
public interface LoginEventListener {

	/**
	 * ログインイベント
	 *
	 * @param event "OK", "NG", "RESPONSE_REQUIRED_REGISTER_MEMBER"
	 * @param data NGの場合はerror_code, error_messageを格納したIntent
	 */
	void onEvent(String event, Intent data);
}
