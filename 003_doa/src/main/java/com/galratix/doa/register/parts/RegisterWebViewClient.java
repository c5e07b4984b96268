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
 * Shows the registration WebView. Mailto links and login-screen URLs go to CustomEventListener,
 * and a progress dialog covers each page load.
 */
public final class RegisterWebViewClient extends WebViewClient {
    /** 所属しているActivityクラス */
    private Activity activity;

    /** デバッグ用TAG */
    private static final String TAG = "DMM RegisterWebViewClient";

    /** URLローディング時に親のActivityClientに受け渡しするための通知クラス */
    private CustomEventListener customEventListener;

    /** プログレスバー */
    private ProgressDialog progressBar;

    public RegisterWebViewClient(
            Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // A blank URL falls through to the default handling before any listener call.
        if (StringUtils.isBlank(url)) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        if(MailTo.isMailTo(url)){
            // customEventListener is not null-checked here, unlike in onReceivedError. It must be
            // set before a mailto or login URL is loaded.
            customEventListener.onReceivedMailScheme(url);
            return true;
        }
        else if (isToLoginScreen(url)) {
            customEventListener.onReceivedLoginScreen(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        showProgress();
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        dismissProgress();
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedSslError(WebView webView,
                                   SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load.
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        dismissProgress();
        if (null != customEventListener) {
            customEventListener.onReceivedError(String.valueOf(errorCode), description,
                    failingUrl);
        }
    }

    /** CustomEventListner セットする */
    public void setCustomEventListener(
            CustomEventListener customEventListener) {
        this.customEventListener = customEventListener;
    }

    /** ProgressBar セットする */
    public void setProgress(ProgressDialog progressBar){
        this.progressBar = progressBar;
    }

    /** プログレス消す */
    private void dismissProgress(){
        // The dialog is touched only while the activity is not finishing. Showing or dismissing a
        // dialog for a window that is closing can throw.
        if(progressBar != null && progressBar.isShowing() && !activity.isFinishing()){
            progressBar.dismiss();
        }
    }

    /** プログレス表示 */
    private void showProgress(){
        // The isShowing check keeps pages that start in a row from calling show() again.
        if(progressBar != null && !progressBar.isShowing() && !activity.isFinishing()){
            progressBar.show();
        }
    }

    /**
     * ログイン画面URLかどうか判定する.
     *
     * @param target 判定文字列
     * @return ログイン画面URLの場合 true、ログイン画面URLでない場合 false
     */
    private boolean isToLoginScreen(String target) {
        if (StringUtils.isBlank(target)) {
            return false;
        }
        // https://www.galratix.com/my/-/login/ログイン画面URL判定
        if (target.matches("^(https?):\\/\\/www.dmm.(com|co.jp)/my/-/login/(=\\/.*|\\?.*|$)$")) {
            return true;
        }
        return false;
    }
}
