/*
 * Hosts the member-registration WebView and, when the activity was opened by a link under the
 * redirect URL, exchanges that link's code for a token. The fragment is retained: onAttach binds
 * the new activity as parentActivity and RegisterEventListener, onCreateView builds a fresh
 * WebView, and onActivityCreated decides the flow. If an access token already exists,
 * onAlreadyMember is reported. If the activity intent is an ACTION_VIEW link starting with the
 * redirect URL, publishToken runs and the result reaches onReceivedAuthorizedFormSuccess or
 * onReceivedAuthorizedFormError. Otherwise the registration page loads with a custom header
 * through a RegisterWebViewClient, whose errors, mail links and login-screen events go to the
 * activity. doaAgent is static and shared by every instance.
 */
package com.galratix.doa.register.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.R;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.async.parser.AuthorizationBasicParser;
import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.entity.AuthorizationBasicEntity;
import com.galratix.doa.register.parts.CustomEventListener;
import com.galratix.doa.register.parts.DMMRegisterConfig;
import com.galratix.doa.register.parts.DMMRegisterExtraEntity;
import com.galratix.doa.register.parts.RegisterEventListener;
import com.galratix.doa.register.parts.RegisterWebViewClient;
import com.galratix.doa.util.NetworkUtil;
import com.galratix.doa.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 会員登録画面のFragment
 */
public class RegisterFragment extends Fragment {

    /**
     * WebView
     */
    private WebView webView;

    /**
     * isShowLoading
     */
    private static final boolean isShowLoading = true;

    /**
     * progressBar
     */
    private ProgressDialog progressBar;

    /**
     * doaAgent
     */
    private static DOAAgent doaAgent;

    /**
     * parentActivity
     */
    private FragmentActivity parentActivity;

    /**
     * isGeneral
     */
    private boolean isGeneral = true;

    /**
     * PROGRESSDIALOG_MSG
     */
    private static final String PROGRESSDIALOG_MSG = "Loading";

    /**
     * API_RESULT_OK_CODE
     */
    private static final String API_RESULT_OK_CODE = "0";

    /**
     * RegisterEventListener
     */
    private RegisterEventListener registerEventListener;

    /**
     * 
     * @return newInstance
     *         RegisterFragment
     */
    public static RegisterFragment newInstance() {
        // The arguments bundle starts empty, so setParams finds no DMMRegisterExtraEntity and the
        // general registration is used unless the caller adds one before the view is created.
        RegisterFragment f = new RegisterFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * onCreate
     * 
     * @param savedInstanceState
     *            Bundle
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps webView, progressBar and isGeneral across configuration
        // changes; onAttach, onDetach and onCreateView rebind the activity, dialog and view to the
        // new activity.
        setRetainInstance(true);
    }

    /**
     * Extraパラメータをセットする
     */
    private void setParams() {
        // Extraが何も入っていない場合、通常のユーザ登録
        if (getArguments() == null
                || !getArguments().containsKey("DMMRegisterExtraEntity")) {
            // With no arguments or no entity, the general registration config is chosen in
            // onActivityCreated.
            isGeneral = true;
            return;
        }
        // 以降、Extraにカスタム情報がセットされている場合の処理
        DMMRegisterExtraEntity params = (DMMRegisterExtraEntity) getArguments().getSerializable(
                "DMMRegisterExtraEntity");
        // The serialized entity's flag selects which DMMRegisterConfig supplies the registration
        // URL.
        isGeneral = params.isGeneral();
    }

    /**
     * createAuthorizedFormCallBack
     *
     * @return ApiCallBack
     */
    private ApiCallBack createAuthorizedFormCallBack() {

        // This callback handles the token request made from the redirect link. onPreExecute shows
        // the dialog, and every outcome hides it and ends in exactly one listener call, success or
        // error.
        return new ApiCallBack() {
            /**
             * API成功時
             *
             * @param {ApiResult} 成功結果(AuthorizationBasicEntity)
             */
            @Override
            public void onSuccess(ApiResult info) {
                hideProgress();
                // The cast relies on publishToken having been given an AuthorizationBasicParser,
                // as onActivityCreated does.
                AuthorizationBasicEntity resultEntity = (AuthorizationBasicEntity) info;

                if (resultEntity.getError() != null) {
                    String errorCode = resultEntity.getError().getErrorCode();
                    String errorMessage = resultEntity.getError().getErrorMessage();
                    failed(errorCode, errorMessage);
                    return;
                }

                // Success needs result code "0". Any other code, null included, reports the
                // default E999999 message.
                if (!API_RESULT_OK_CODE.equals(resultEntity.getResultCode())) {
                    // ここではエラー情報が無いため既定のメッセージで失敗扱いにする
                    failed(null, null);
                    return;
                }

                // History and cache are cleared before success is reported, as on every failure
                // path.
                webView.clearHistory();

                webView.clearCache(true);

                registerEventListener.onReceivedAuthorizedFormSuccess();
            }

            /**
             * ネットワークエラー
             * 
             * @param {ApiResult} エラーエンティティ(ApiResult)
             */
            @Override
            public void onFailed(ApiResult info) {
                hideProgress();
                if (info == null || info.getError() == null) {
                    failed(null, null);
                    return;
                }
                // Only the message is forwarded. If it is blank, failed falls back to the E999999
                // message.
                failed(null, info.getError().getErrorMessage());
            }

            /**
             * 通信開始時にプログレスを表示する
             */
            @Override
            public void onPreExecute() {
                showProgress();
            }

            /**
             * failed
             * 
             * @param errorCode
             *            String
             * @param errorMsg
             *            String
             */
            private void failed(String errorCode, String errorMsg) {
                // Calling hideProgress again does nothing once the dialog is gone, because it
                // checks isShowing.
                hideProgress();

                String msg = null;
                if (!StringUtils.isBlank(errorMsg)) {
                    msg = errorMsg;
                } else {
                    // For example, a redirect link without a code calls onFailed(null), which
                    // reaches this branch and reports E999999's message.
                    msg = ApiErrorEnum.E999999.getErrorMessage();
                }

                webView.clearHistory();

                webView.clearCache(true);

                registerEventListener.onReceivedAuthorizedFormError(msg);
                return;
            }

            private void showProgress() {
                // The dialog is shown only if it exists, is not already showing and the activity
                // is not finishing. In the redirect-link branch progressBar stays null unless
                // setProgressBar supplied one, so no dialog appears.
                if (isShowLoading && progressBar != null && !progressBar.isShowing()
                        && !parentActivity.isFinishing()) {
                    progressBar.show();
                }
            }

            private void hideProgress() {
                if (isShowLoading && progressBar != null && progressBar.isShowing()
                        && !parentActivity.isFinishing()) {
                    progressBar.dismiss();
                }
            }
        };

    }

    /**
     * isRedirectUriSchemeLink
     * 
     * @return boolean
     */
    private boolean isRedirectUriSchemeLink() {

        // 初期化チェック
        if (parentActivity == null) {
            // Returns true only if all of these hold: the activity is set, its intent exists, the
            // action is ACTION_VIEW, the data URI exists, and it starts with the redirect URL. For
            // a redirect URL R and data R followed by "?code=x", the result is true.
            return false;
        }

        Intent data = parentActivity.getIntent();
        if (data == null) {
            return false;
        }
        String action = data.getAction();
        Uri uri = data.getData();

        if (!Intent.ACTION_VIEW.equals(action)) {
            return false;
        }

        if (uri == null) {
            return false;
        }

        // doaAgent is assigned in onCreateView, which runs before onActivityCreated calls this
        // method.
        String redirectUrl = doaAgent.getRedirectUrl();

        if (uri.toString().startsWith(redirectUrl)) {
            return true;
        }

        return false;
    }

    /**
     * createCustomEvent
     * 
     * @return CustomEventListener
     */
    private CustomEventListener createCustomEvent() {
        // Wires the web client's events to the activity. For a WebView error, the E800000 message
        // is passed in the place of the failing URL.
        return new CustomEventListener() {

            /**
             * エラーをハンドリングする。
             */
            public void onReceivedError(String errorCode, String description, String failingUrl) {
                // エラーをアプリケーションに通知
                registerEventListener.onReceivedWebViewClientError(errorCode, description,
                        ApiErrorEnum.E800000.getErrorMessage());
            }

            @Override
            public void onReceivedMailScheme(String url) {
                // ACTION_SENDTO with the link's URI hands the address to a mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 対応するメールアプリがない場合は何もしない
                }
            }

            @Override
            public void onReceivedLoginScreen(String url) {
                // Loading is stopped and WebView state is cleared before the activity shows its
                // login screen. The cast holds because onAttach checked the same activity.
                webView.clearHistory();
                webView.clearCache(true);
                webView.stopLoading();
                ((RegisterEventListener) parentActivity).onLoginScreen();
            }

        };
    }

    /**
     * progressBarを取得する。
     * 
     * @return progressBar
     *         Dialog
     */
    public ProgressDialog getProgressBar() {
        return progressBar;
    }

    /**
     * progressBarを設定する。
     * 
     * @param progressBar
     *            設定する progressBar
     */
    public void setProgressBar(ProgressDialog progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * onDestroy
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //プログレスバーが残っていたら消す
        if (progressBar != null) {
            // When the fragment is finally destroyed, the dialog is dismissed and released and the
            // WebView is destroyed.
            progressBar.dismiss();
            progressBar = null;
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * onDetach
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog belongs to the activity that goes away; onActivityCreated makes a new one.
        if (progressBar != null) {
            progressBar.dismiss();
            progressBar = null;
        }
    }

    /**
     * @param activity
     *            Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The activity must implement RegisterEventListener; if it does not, a
            // ClassCastException with an explanatory message is thrown.
            registerEventListener = (RegisterEventListener) activity;
            // A retained fragment is attached again to the activity made after a configuration
            // change.
            parentActivity = (FragmentActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RegisterEventListener");
        }
    }

    /**
     * onCreateView
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param icicle Bundle
     * @return onCreateView
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle icicle) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);

        //初期化
        try {

            // The agent is fetched with the application context; if that throws, the context-free
            // getInstance is tried and the trace is printed.
            doaAgent = DOAAgent.getInstance(getActivity().getApplicationContext());

        } catch (Exception e) {
            //コンテキストなしでの取得を試みる
            doaAgent = DOAAgent.getInstance();

            e.printStackTrace();
        }

        // setParams runs on each view creation, so isGeneral always follows the current arguments.
        setParams();
        FrameLayout parent = (FrameLayout) v.findViewById(R.id.dmm_register_fragment_base);
        // A retained fragment gets a new view after a configuration change; the former WebView
        // is released here.
        if (webView != null) {
            webView.destroy();
        }
        // The anonymous subclass makes Back step through the WebView's history. At the start of
        // the history, or for any other key, default handling applies.
        webView = new WebView(v.getContext()) {
            /**
             * 戻るボタンが押されたときの処理を定義する。
             */
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (webView != null && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        // 可能なら「戻る」処理を実行
                        webView.goBack();
                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // The user agent is overridden before any page is loaded in this WebView.
        NetworkUtil.overrideUserAgent(webView, getActivity());
        parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return v;
    }

    /**
     * onActivityCreated
     * 
     * @param savedInstanceState
     *            Bundle
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //すでにログインしている場合は何もしない
        if (!StringUtils.isBlank(doaAgent.getAccessToken())) {
            //念のためにもう一度画面を消しておく
            webView.clearHistory();
            webView.clearCache(true);
            webView.stopLoading();

            // An existing login is reported with the E800001 message and no page is loaded.
            registerEventListener
                    .onAlreadyMember(ApiErrorEnum.E800001.getErrorMessage());
            return;
        }

        Uri uri = null;
        String clientID = doaAgent.getClientId();
        if (isRedirectUriSchemeLink()) {

            ApiCallBack callBack = createAuthorizedFormCallBack();

            Intent data = parentActivity.getIntent();
            // The URI is non-null here, because isRedirectUriSchemeLink already checked it.
            uri = data.getData();
            // パラメータを取得
            String code = uri.getQueryParameter("code");

            if (!StringUtils.isBlank(code)) {
                // The code is exchanged together with the redirect URL, and the parser shapes the
                // result the callback casts.
                doaAgent.publishToken(callBack, new AuthorizationBasicParser(),
                        code, doaAgent.getRedirectUrl());
            } else {
                // 処理失敗の場合
                callBack.onFailed(null);
            }

        } else {
            // isGeneralの値によって、ユーザ登録URLを変更
            DMMRegisterConfig dmmConfig = DMMRegisterConfig.getIntance(isGeneral);
            // The URL comes from the config chosen by isGeneral, built with this client ID.
            String url = dmmConfig.getRegisterUrl(clientID);
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // The custom header from the config is sent with this initial page request.
            extraHeaders
                    .put(DMMRegisterConfig.UPPER_CUSTOM_HEADER.first,
                            DMMRegisterConfig.UPPER_CUSTOM_HEADER.second);
            webView.loadUrl(url, extraHeaders);
            RegisterWebViewClient webClient = new RegisterWebViewClient(parentActivity);
            if (isShowLoading) {
                // プログレスダイアログを表示
                if (progressBar == null) {
                    // The dialog is created once and bound to parentActivity. onDetach drops it,
                    // so a later activity gets its own dialog.
                    progressBar = new ProgressDialog(parentActivity);
                    progressBar.setMessage(PROGRESSDIALOG_MSG);
                    progressBar.setCanceledOnTouchOutside(false);
                }
                webClient.setProgress(progressBar);
            }
            // Error, mail and login-screen events from the web client go through the listener
            // built in createCustomEvent.
            webClient.setCustomEventListener(createCustomEvent());
            webView.setWebViewClient(webClient);
            // JavaScriptを許可
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    /**
     * setParentActivity
     * @param parentActivity FragmentActivity
     */
    public void setParentActivity(FragmentActivity parentActivity) {
        // Replaces the activity used for the link check, the dialog conditions and login-screen
        // handling; onAttach overwrites it on every attach.
        this.parentActivity = parentActivity;
    }

    /**
     * getWebView
     * @return WebView
     */
    public WebView getWebView() {
        // Returns the WebView built by the latest onCreateView; it is null before the first view
        // exists.
        return this.webView;
    }

}
