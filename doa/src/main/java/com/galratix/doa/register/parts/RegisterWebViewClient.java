/*
 * Drives the WebView of the registration and member-info-addition screens: it intercepts mailto
 * links and login-page URLs, which match DMMRegisterConfig.MATCH_URL_LOGIN, and hands them to the
 * CustomEventListener instead of loading them. It shows the ProgressDialog when a page starts and
 * hides it when the page finishes or fails. Certificate errors cancel the load. Load errors are
 * forwarded to the listener as strings. setCustomEventListener must be called before a mailto or
 * login URL arrives, because those two paths call the listener without a null check, unlike
 * onReceivedError.
 */
package com.galratix.doa.register.parts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.doa.util.StringUtils;

/**
 * DMMゲームズ 会員登録・会員情報追加 画面用のWebviewClientクラスです。
 */
public final class RegisterWebViewClient extends WebViewClient {

    /** Log Tag定義  */
    private static final String TAG = "DMM RegisterWebViewClient";

    /** Activity参照 */
    private Activity activity;

    /** ProgressDialog */
    private ProgressDialog progressBar;

    /** カスタムイベントリスナー */
    private CustomEventListener customEventListener;

    /**
     * コンストラクタです。
     *
     * 各画面でのアプリケーションコンテキストを保持するActivityのインスタンスを設定します。
     *
     * @param activity Activityのインスタンス
     */
    public RegisterWebViewClient(final Activity activity) {
        this.activity = activity;
    }

    /**
     * URL内容を判定して、WebViewでの遷移を横取りするかどうかを判断します。
     *
     * @param target 対象のWebView
     * @param url WebView上で遷移する対象画面のURL
     * @return WebViewでの遷移を止める場合はtrue
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(final WebView target, final String url) {
        // 渡されたURLをチェック
        if (StringUtils.isBlank(url)) {
            // A blank URL is not inspected further and gets the base class's default decision.
            return super.shouldOverrideUrlLoading(target, url);
        }

        // Returning true after notifying the listener keeps the WebView from trying to load the
        // mailto URL itself; the listener decides what to do with it.
        if (MailTo.isMailTo(url)) {
            // mailto対応
            this.customEventListener.onReceivedMailScheme(url);
            return true;
        }

        // ログイン画面の場合
        if (this.isToLoginScreen(url)) {
            // ログイン画面遷移処理
            this.customEventListener.onReceivedLoginScreen(url);
            // The WebView stays on the current page while the listener handles the move to login.
            return true;
        }
        // Any other URL is left to the base class, so normal navigation inside the registration
        // pages continues.
        return super.shouldOverrideUrlLoading(target, url);
    }

    /**
     * Webページの読み込み開始時に喚起されます。
     *
     * 本メソッドでは、オーバーレイでのProgressBarの表示処理を行います。
     *
     * @param view WebViewインスタンス
     * @param url 読み込み開始されたURL
     * @param favicon favicon設定
     */
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // プログレス表示
        this.showProgress();
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Webページの読み込み終了時に喚起されます。
     *
     * 本メソッドでは、オーバーレイでのProgressBarの非表示処理を行います。
     *
     * @param view WebViewインスタンス
     * @param url 読み込み完了されたURL
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {
        // プログレス非表示
        this.dismissProgress();
        super.onPageFinished(view, url);
    }

    /**
     * 外部ネットワークのリソースを読み込む際に、処理をフックするメソッドです。
     *
     * リソースの読み込み時に処理を挟み込みたい場合はこのメソッドを利用します。
     *
     * @param view WebViewインスタンス
     * @param url 読み込み対象のURL
     */
    @Override
    public void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view, url);
    }

    /**
     * SSL証明書エラー時にコールされます。すべて読み込みを中止します。
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // Cancelling stops the page with the certificate problem from loading, and no listener is
        // told about it here.
        handler.cancel();
    }

    /**
     * WebViewでのエラー発生時にコールされます。
     *
     * DMMゲームズ 会員登録・会員情報追加画面のWebView上でエラーが検出された場合に喚起されます。
     * 連携元アプリに対して、エラー情報をカスタムイベントリスナーを通じて返却します。
     *
     * ただし、本メソッドは複数回コールされる可能性があり、Webページから返却されるステータス（例：404）と
     * ライブラリ側で発生したエラーに対しても捕捉が行われます。
     * このため、同一画面から複数のエラーを受け取る可能性があります。
     *
     * @param view WebViewインスタンス
     * @param errorCode エラーコード
     * @param description エラー内容
     * @param failingUrl URL
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl) {
        // The dialog is hidden first so it does not stay over a failed page. Because this callback
        // can fire several times per page, dismissProgress relies on isShowing to make repeat
        // calls do nothing.
        this.dismissProgress();
        // The int code is passed on as text, so 404 arrives as "404". When no listener is set, the
        // error only hides the progress dialog.
        if (customEventListener != null) {
            // カスタムイベントリスナーの呼び出し
            this.customEventListener.onReceivedError(
                    String.valueOf(errorCode), description, failingUrl);
        }
    }

    /**
     * カスタムイベントリスナーを設定します。
     * @param customEventListener カスタムイベントリスナー
     */
    public void setCustomEventListener(final CustomEventListener customEventListener) {
        this.customEventListener = customEventListener;
    }

    /**
     * WebViewClientのサブクラス内でProgressBarを取り扱う際に利用します。
     *
     * @param progressBar 何らかの形でプログレスを表示するためのダイアログクラス
     */
    public void setProgress(final ProgressDialog progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * ProgressBarを隠します。
     *
     * プログレス表示を消すメソッド処理です。
     * 既にダイアログが消えている又はActivityが閉じられている場合は処理を行いません。
     */
    private void dismissProgress() {
        // The isShowing check makes a second dismiss a no-op, and the isFinishing check leaves the
        // dialog alone once its Activity is closing.
        if (progressBar != null && progressBar.isShowing() && !this.activity.isFinishing()) {
            progressBar.dismiss();
        }
    }

    /**
     * ProgressBarを表示します。
     *
     * プログレス表示を呼び出すメソッド処理です。
     * 既にダイアログが表示されている又はActivityが閉じられている場合は処理を行いません。
     */
    private void showProgress() {
        // The dialog is shown only when it is not already visible, so a second page start during
        // loading does not show it again.
        if (progressBar != null && !progressBar.isShowing() && !this.activity.isFinishing()) {
            progressBar.show();
        }
    }

    /**
     * DMMゲームズログイン画面かどうかを判断するメソッドです。
     *
     * DMMゲームズログイン画面のURLと一致した場合にtrueを返却します。
     *
     * @param targetUrl 判定対象テキスト
     * @return true: ログイン画面, false: DMMゲームズログイン画面以外の画面
     */
    private boolean isToLoginScreen(final String targetUrl) {
        if (StringUtils.isBlank(targetUrl)) {
            return false;
        }
        if (targetUrl.matches(DMMRegisterConfig.MATCH_URL_LOGIN)) {
            return true;
        }
        return false;
    }
}
