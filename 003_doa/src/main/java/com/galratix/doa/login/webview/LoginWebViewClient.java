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
 * Bridges the login WebView to the SDK. It turns a redirect that carries an authorization code
 * into a token request, then reports "OK", "NG" or "RESPONSE_REQUIRED_REGISTER_MEMBER" to the
 * hosting activity's LoginEventListener.
 */
public class LoginWebViewClient extends WebViewClient {

    public static final String TAG="LoginWebViewClient";

    /** 仮登録URL（.com用） */
    public static final String REGISTER_USER_URL_COM = "https://www.galratix.com/my/-/register/";
    /** 仮登録URL（.co.jp用） */
    public static final String REGISTER_USER_URL_CO_JP = "https://www.dmm.co.jp/my/-/register/";

    /**SDK Agent**/
    private final DOAAgent agent;

    /**リダイレクトURL**/
    private String redirectUrl;

    /**DOAエラー**/
    private SdkErrorListener errorListener;

    /**アクセストークンセーブ判断**/
    private boolean hasSent = false;

    /**プログレスダイアログ*/
    private ProgressDialog progress;

    private FragmentActivity parentActivity;

    private DialogFragment dialogFragment;

    /**ログイン結果の通知先*/
    private LoginEventListener eventListener;

    /**
     * コンストラクタ
     * @param listener エラー通知先
     */
    public LoginWebViewClient(SdkErrorListener listener){
        agent = DOAAgent.getInstance();
        this.errorListener = listener;
        // The redirect URL is read once here. A later change in the agent has no effect unless
        // setRedirectUrl is called.
        this.redirectUrl = agent.getRedirectUrl();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        /**リダイレクトでエラーが発生した場合＝＞ふるまい*/
        if(failingUrl.contains(agent.getRedirectUrl())){
            // An error on the redirect URL loads an empty URL, so the WebView does not show its
            // error page. The error is still reported below.
            view.loadUrl("");
        }
        //エラーコード\エラーメッセージ
        errorListener.onReceivedError(ApiErrorEnum.E800000.getErrorCode(), ApiErrorEnum.E800000.getErrorMessage() + "「" + description +"」",failingUrl);

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load. No page with an SSL error is ever shown.
        handler.cancel();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // urlがnullの場合、何もせずに終了します。
        if(url != null){

            // The registration check runs first, so a registration URL is never loaded or searched
            // for a code. eventListener must already be set through setParentActivity or
            // setDialogFragment, or this throws.
            if(url.contains(REGISTER_USER_URL_COM) || url.contains(REGISTER_USER_URL_CO_JP)){
                eventListener.onEvent("RESPONSE_REQUIRED_REGISTER_MEMBER",null);
                return true;
            }

            // リダイレクトURLでない場合に処理を実行します。
            if (!url.contains(redirectUrl)) {
                // Non-redirect URLs are loaded by hand and the method still returns true. The code
                // lookup below runs for every URL, not only the redirect.
                view.loadUrl(url);
            }

            //認可コードペア
            final String authorizationCode = agent.getAuthorizationCodeFromUrl(url);

            // 取得したAuthorization Codeがnullの場合、処理を抜けます。
            if (StringUtils.isBlank(authorizationCode)) {
                return true;
            }

            //認可コード（保存時）
            String token = agent.getAuthorizationCodeFromSharedPreferences();

            // nullの場合、新しい値をセットします。
            if (StringUtils.isBlank(token)){
                // The code is stored before the token request. A code equal to the stored one is
                // treated as already handled and ends at the return below, so one redirect seen
                // twice sends only one request.
                agent.saveAuthorizationCode(authorizationCode);
                //既に保存がある場合、値を比べます。
            } else {
                //一緒の場合、処理を抜けます。
                if (token.equals(authorizationCode)) {
                    return true;
                    //異なる場合、新しい値をセットします。
                } else {
                    agent.saveAuthorizationCode(authorizationCode);
                }
            }

            // 取得したAuthorization Codeがnullの場合、処理を抜けます。
            if (StringUtils.isBlank(authorizationCode)) {
                return true;
            }

            // hasSent is never set to true before a request, so this branch is not reached by the
            // code shown. The callbacks only reset it to false.
            if (hasSent) {
                hasSent = true;
                return true;
            } else {

                if(progress != null){
                    progress.setMessage("Loading");
                    progress.show();
                }

                // The callbacks run after this method has returned true. The progress dialog and
                // listener fields are read at the time of the callback.
                agent.publishToken(new ApiCallBack() {
                                       @Override
                                       public void onSuccess(ApiResult info) {
                                           // The expiry is extended only after the token is
                                           // published. "OK" is sent only when both calls succeed.
                                           agent.extendAccessTokenExpiration(new ApiCallBack() {
                                               @Override
                                               public void onSuccess(ApiResult info) {

                                                   if(progress != null){
                                                       progress.dismiss();
                                                   }

                                                   //アクティビティかダイアログか判断(アクティビティ)
                                                   if(parentActivity != null){
                                                       eventListener.onEvent("OK",null);
                                                       parentActivity.finish();
                                                   }
                                                   //アクティビティかダイアログか判断(ダイアログ)
                                                   if(dialogFragment != null){
                                                       eventListener.onEvent("OK",null);
                                                       dialogFragment.dismiss();
                                                   }
                                               }

                                               @Override
                                               public void onFailed(ApiResult info) {

                                                   if(progress != null){
                                                       progress.dismiss();
                                                   }

                                                   // The error from a failed expiry extension is logged
                                                   // and sent as "NG". Here info is used without a null
                                                   // check, unlike the token failure path.
                                                   ApiError error = info.getError();
                                                   Log.e(TAG, error.getErrorCode() + ":" + error.getErrorMessage());

                                                   Intent data = new Intent();
                                                   data.putExtra("error_code",error.getErrorCode());
                                                   data.putExtra("error_message",error.getErrorMessage());
                                                   eventListener.onEvent("NG",data);

                                               }
                                           });
                                           //ボタンのイベントが解除
                                           hasSent = false;
                                       }

                                       @Override
                                       public void onFailed(ApiResult info) {

                                           if(progress != null){
                                               progress.dismiss();
                                           }

                                           // A null result falls back to the E100000 code and
                                           // message, so the listener always gets error_code and
                                           // error_message extras.
                                           if(info != null){
                                               ApiError error = info.getError();
                                               Intent data = new Intent();
                                               data.putExtra("error_code",error.getErrorCode());
                                               data.putExtra("error_message",error.getErrorMessage());
                                               eventListener.onEvent("NG",data);
                                               //ボタンのイベントが解除
                                               hasSent = false;
                                           }else{
                                               Intent data = new Intent();
                                               data.putExtra("error_code",ApiErrorEnum.E100000.getErrorCode());
                                               data.putExtra("error_message", ApiErrorEnum.E100000.getErrorMessage());
                                               eventListener.onEvent("NG",data);
                                               //ボタンのイベントが解除
                                               hasSent = false;
                                           }
                                       }
                                   }, authorizationCode
                );
            }
        }
        return true;
    }

    /** activity */
    public void setParentActivity(FragmentActivity activity) {
        this.parentActivity = activity;
        // CustomEventListenerとのつながり
        try {
            // The activity must implement LoginEventListener. A new ProgressDialog replaces any
            // dialog given earlier through setProgress.
            this.eventListener = (LoginEventListener) activity;

            progress = new ProgressDialog(activity);

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CustomEventListener");
        }
    }

    /** fragment */
    public void setDialogFragment(DialogFragment dialogFragment){
        this.dialogFragment = dialogFragment;
        try {
            // For a dialog, the listener is its host activity. That activity must implement
            // LoginEventListener and must already be attached, because getActivity() is used at
            // this point.
            this.eventListener = (LoginEventListener) dialogFragment.getActivity();

            progress = new ProgressDialog(dialogFragment.getActivity());

        } catch (ClassCastException e) {
            throw new ClassCastException(dialogFragment.getActivity()
                    + " must implement CustomEventListener");
        }
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public SdkErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(SdkErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public ProgressDialog getProgress() {
        return progress;
    }

    public void setProgress(ProgressDialog progress) {
        this.progress = progress;
    }
}
