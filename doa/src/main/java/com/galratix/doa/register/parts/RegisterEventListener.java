package com.galratix.doa.register.parts;

/**
 * DMMゲームズ会員登録画面の共通イベントリスナーです。
 *
 */
public interface RegisterEventListener {

	/**
	 * DMMゲームズ会員登録済イベント<br>
	 * <br>
	 * 下記の場合にコールされます。<br>
	 * ・DMMゲームズ会員登録画面で入力したメールアドレスがすでに会員として登録済の場合<br>
	 * <br>
	 * @param url WebViewに表示されているURL
	 */
	void onAlreadyMember(String url);

	/**
	 * DMMゲームズ会員登録連携成功イベント<br>
	 * <br>
	 * 下記の場合にコールされます。<br>
	 * ・アプリ用DMMゲームズ認可画面でアプリで連携に成功した場合のみ<br>
	 * <br>
	 */
	void onReceivedAuthorizedFormSuccess();

	/**
	 * DMMゲームズ会員登録連携エラーイベント <br>
	 * <br>
	 * 下記の場合にコールされます。<br>
	 * ・アプリ用DMMゲームズ認可画面でアプリの連携に失敗した場合のみ<br>
	 * <br>
	 * @param return_param DMMゲームズ認可画面で失敗した時に返されるリダイレクトURLパラメーター
	 */
	void onReceivedAuthorizedFormError(String return_param);

	/**
	 * DMMゲームズ会員登録画面WebViewエラーイベント<br>
	 * <br>
	 * DMMゲームズ会員登録画面上で <b>WebViewClient</b>クラスの onReceivedError メソッドを受け取ったとき<br>
	 * 呼び出されるイベントです。<br>
	 *
	 * @param errorCode WebViewから受け取ったエラーコード
	 * @param description WebViewから受け取ったエラーメッセージ
	 * @param failingUrl WebViewから失敗したと通知されたURL（注意: 空になっている場合があります）
	 */
	void onReceivedWebViewClientError(String errorCode, String description, String failingUrl);

	/**
	 * DMMゲームズログイン画面遷移イベント
	 */
	void onLoginScreen();
}
