/*
 * Drives a login WebView until it reaches an authorization code, then exchanges that code for a
 * token. shouldOverrideUrlLoading handles every navigation. Registration pages are reported as an
 * event, and other pages outside the redirect URL are loaded. Once a URL yields a code that
 * differs from the one saved in preferences, the code is saved and publishToken is called. On
 * success the token expiry is extended, then the listener gets "OK" and the host activity or
 * dialog is closed; failures reach the listener as "NG" with an Intent carrying error_code and
 * error_message. setParentActivity or setDialogFragment must run before navigation, because they
 * supply the event listener and progress dialog, and hasSent blocks a second publish while one is
 * pending.
 */
package com.galratix.doa.login.webview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.connect.ApiError;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.parts.LoginEventListener;
import com.galratix.doa.util.StringUtils;

/**
 * DMMログイン用のWebViewClient
 *
 */
public class LoginWebViewClient extends WebViewClient {
    /**
     * TAG
     */
    public static final String TAG = "LoginWebViewClient";
    /**
     * REGISTER_USER_URL_COM
     */
    public static final String REGISTER_USER_URL_COM = "https://www.galratix.com/my/-/register/";
    /**
     * REGISTER_USER_URL_CO_JP
     */
    public static final String REGISTER_USER_URL_CO_JP = "https://www.dmm.co.jp/my/-/register/";
    /**
     * parentActivity
     */
    private FragmentActivity parentActivity;
    /**
     * dialogFragment
     */
    private DialogFragment dialogFragment;
    /**
     * agent
     */
    private final DOAAgent agent;
    /**
     * eventListener
     */
    private LoginEventListener eventListener;
    /**
     * redirectUrl
     */
    private String redirectUrl;
    /**
     * errorListener
     */
    private SdkErrorListener errorListener;
    /**
     * hasSent
     */
    private boolean hasSent = false;
    /**
     * ProgressDialog
     */
    private ProgressDialog progress;
    /**
     * コンストラクタ
     */
    public LoginWebViewClient(SdkErrorListener listener) {
        // The redirect URL is copied once from the shared agent, so later changes in the agent
        // reach shouldOverrideUrlLoading only through setRedirectUrl.
        agent = DOAAgent.getInstance();
        this.errorListener = listener;
        redirectUrl = agent.getRedirectUrl();
    }

    /**
     * エラー。
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // This check reads the agent's current redirect URL, not the copied field.
        if(failingUrl.contains(agent.getRedirectUrl())){
            // URLを不正値にしWebViewにリダイレクトURLが読み込まれないようにする。
            view.loadUrl("");
        }
        // Every load error is forwarded, whether or not it hit the redirect URL: code E800000, its
        // message with the description in corner brackets, and the failing URL. errorListener must
        // therefore be non-null when a load fails.
        errorListener.onReceivedError(ApiErrorEnum.E800000.getErrorCode(),
                ApiErrorEnum.E800000.getErrorMessage() + "「" + description + "」", failingUrl);
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL certificate error cancels the load, so such a page is never shown.
        handler.cancel();
    }

    /**
     * ページ遷移完了後に呼び出されます。
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The method returns true on every path, so the WebView never navigates by itself; pages
        // load only through the explicit loadUrl call below. A null URL does nothing.
        if (url != null) {

            // DMM.COM向け登録URLの場合は処理ストップ
            if(url.contains(REGISTER_USER_URL_COM) || url.contains(REGISTER_USER_URL_CO_JP)){
                // The cast listener from setParentActivity or setDialogFragment must already be
                // set here.
                this.eventListener.onEvent("RESPONSE_REQUIRED_REGISTER_MEMBER", null);
                return true;
            }
            // リダイレクトUrlを含んでいない場合は、URLをロードする
            if(!url.contains(redirectUrl)){
                // Processing continues after this load, so a code found in any intercepted URL is
                // still handled below.
                view.loadUrl(url);
            }

            //1.WebViewからAuthorizationコードを取得する。
            final String authCode = agent.getAuthorizationCodeFromUrl(url);
            if (StringUtils.isBlank(authCode)) {
                //認証コードが取得できなかったので次の処理に進まない
                return true;
            }

            //2.前回の処理と比較、異なる場合、新しいAuthorizationコードを保存し、処理を継続する
            //前回の処理と比較、Shared Preferenceから前回のAuthorizationコードを取得する
            String beforeAuthCode = agent.getAuthorizationCodeFromSharedPreferences();
            // The code saved by the previous pass is compared first, so a code that was already
            // seen stops here. A new code is saved before the request is sent, so seeing it again
            // later is also skipped.
            if (!StringUtils.isBlank(beforeAuthCode)) {
                if (beforeAuthCode.equals(authCode)) {
                    //前回と同じコードだったので次の処理に進まない
                    return true;
                } else {
                    //前回と今回で、認証コードが異なったので、今回のAuthorizationコードを保存して次の処理に進む
                    agent.saveAuthorizationCode(authCode);
                }
            } else {
                //前回の認証コードがなかったので、今回の認証コードを保存して次の処理に進む
                agent.saveAuthorizationCode(authCode);
            }

            // 認証コードが空の場合は処理中断（null判定以外に空文字もチェック）
            if (StringUtils.isBlank(authCode)) {
                // 次の画面へ飛ばない
                return true;
            }

            // 送信中は何もしない
            if (hasSent) {
                return true;
            }
            // The flag is raised before the request and cleared in the callbacks, so a second new
            // code that arrives while publishToken is pending is dropped.
            hasSent = true;

            if (progress != null) {
                progress.setMessage("Loading");
                progress.show();
            }

            // Callbackの作成
            ApiCallBack callBack = new ApiCallBack() {

                // The token just issued has its expiry extended by a second request, and login is
                // reported only when that request succeeds.
                public void onSuccess(ApiResult info) {
                    // 成功

                    // Tokenの有効期限を更新する。
                    agent.extendAccessTokenExpiration(new ApiCallBack() {
                        @Override
                        public void onSuccess(ApiResult info) {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            if (parentActivity != null) {
                                // Each host that was set gets its own "OK" event and is then
                                // closed.
                                eventListener.onEvent("OK", null );
                                parentActivity.finish();
                            }
                            if (dialogFragment != null) {
                                eventListener.onEvent("OK", null );
                                dialogFragment.dismiss();
                            }
                        }
                        @Override
                        public void onFailed(ApiResult info) {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            ApiError apiError = info.getError();
                            Log.e(TAG, apiError.getErrorCode() + ":" + apiError.getErrorMessage());
                            Intent result = new Intent();
                            result.putExtra("error_code", apiError.getErrorCode());
                            result.putExtra("error_message", apiError.getErrorMessage());
                            // On failure the host is not closed, and the listener receives the
                            // error carried in the Intent.
                            eventListener.onEvent("NG", result );
                        }
                    });

                    // hasSent is cleared as soon as the expiry request is issued, not when that
                    // request completes.
                    hasSent = false;

                }

                @Override
                public void onFailed(ApiResult info) {
                    if (progress != null) {
                        progress.dismiss();
                    }

                    // A null result carries no error detail, so the generic E100000 code and
                    // message are sent instead. Both branches clear hasSent, so a later new code
                    // can be published.
                    if (info != null) {
                        ApiError apiError = info.getError();
                        Intent result = new Intent();
                        result.putExtra("error_code", apiError.getErrorCode());
                        result.putExtra("error_message", apiError.getErrorMessage());
                        eventListener.onEvent("NG", result );
                        hasSent = false;
                    } else {
                        Intent result = new Intent();
                        result.putExtra("error_code", ApiErrorEnum.E100000.getErrorCode());
                        result.putExtra("error_message", ApiErrorEnum.E100000.getErrorMessage());
                        eventListener.onEvent("NG", result );
                        hasSent = false;
                    }
                }
            };

            // The callback runs later, when the token request finishes.
            agent.publishToken(callBack, authCode);
        }
        return true;
    }

    /**
     * Activityを設定
     * 
     * @param parentActivity
     *            FragmentActivity
     */
    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
        try {
            // The host activity must implement LoginEventListener; if it does not, a
            // ClassCastException with an explanatory message is thrown. The progress dialog is
            // tied to this activity.
            eventListener = (LoginEventListener) parentActivity;
            progress = new ProgressDialog(parentActivity);
        } catch (ClassCastException e) {
            throw new ClassCastException(parentActivity.toString()
                    + " must implement CustomEventListener");
        }
    }

    /**
     * fragmentを設定
     * 
     * @param dialogFragment
     *            DialogFragment
     */
    public void setDialogFragment(DialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
        try {
            // The fragment must already be attached, since its activity supplies both the listener
            // and the dialog context.
            eventListener = (LoginEventListener) dialogFragment.getActivity();
            progress = new ProgressDialog(dialogFragment.getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException(dialogFragment.getActivity().toString()
                    + " must implement CustomEventListener");
        }
    }

    /**
     * リダイレクトURLを取得する。
     * 
     * @return redirectUrl
     *         String
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * リダイレクトURLを設定する。
     * 
     * @param redirectUrl
     *            設定する redirectUrl
     */
    public void setRedirectUrl(String redirectUrl) {
        // Changes which URLs shouldOverrideUrlLoading loads itself; onReceivedError still uses the
        // agent's value.
        this.redirectUrl = redirectUrl;
    }

    /**
     * errorListenerを取得する。
     * 
     * @return errorListener
     *         SdkErrorListener
     */
    public SdkErrorListener getErrorListener() {
        return errorListener;
    }

    /**
     * errorListenerを設定する。
     * 
     * @param errorListener
     *            設定する errorListener
     */
    public void setErrorListener(SdkErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * progressを取得する。
     * 
     * @return progress
     *         ProgressDialog
     */
    public ProgressDialog getProgress() {
        return progress;
    }

    /**
     * progressを設定する。
     * 
     * @param progress
     *            設定する progress
     */
    public void setProgress(ProgressDialog progress) {
        // Replaces the dialog built by the setters; null turns progress display off.
        this.progress = progress;
    }
}
