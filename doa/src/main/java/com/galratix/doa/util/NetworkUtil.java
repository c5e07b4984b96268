/*
 * Classifies the device's active connection into one of three status strings, and isWifi, is3g and
 * isOnline each compare against a fresh getNetworkStatus result. Separately, overrideUserAgent
 * prepends the app name, app version, OS release, locale and device model to a WebView's existing
 * user agent. All methods are static and keep no state between calls.
 */
package com.galratix.doa.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.util.Locale;

/**
 * ネットワークに関わる各種処理を提供するユーティリティ。<br>
 * ネットワークに関わる各種処理の共通処理を提供する。<br>
 * 各アプリケーションで共通で使いまわす処理はこのクラスに持つこと。
 *
 */
public final class NetworkUtil {
    /** ログタグ */
    private static final String TAG = "NetworkUtil";

    /** 不明 **/
    private static final String UNKNOWN = "不明";

    /**
     * ネットワーク接続状態（未接続）を表す<br>
     */
    private static final String NETWORK_REACHABLE_NON = "NetworkReachableNon";

    /**
     * ネットワーク接続状態（3G）を表す<br>
     */
    private static final String NETWORK_REACHABLE_3G = "NetworkReachable3G";

    /**
     * ネットワーク接続状態（Wifi）を表す<br>
     */
    private static final String NETWORK_REACHABLE_WIFI = "NetworkReachableWiFi";

    /** スペース */
    private static final String SP = " ";

    /**
     * コンストラクタ<br>
     */
    private NetworkUtil() {
        // Throwing makes sure no instance is ever created, including through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * Wifiの接続状態を判別する。<br>
     * @param context 各アプリケーションのContext
     * @return Wifiの場合はtrue、それ以外はfalse
     */
    public static boolean isWifi(final Context context) {
        // Each call queries ConnectivityManager again, so the answer reflects the connection at
        // call time and is not cached.
        if (NETWORK_REACHABLE_WIFI.equals(NetworkUtil.getNetworkStatus(context))) {
            return true;
        }
        return false;
    }

    /**
     * 3Gの接続状態を判別する。<br>
     * @param context 各アプリケーションのContext
     * @return 3Gの場合はtrue、それ以外はfalse
     */
    public static boolean is3g(final Context context) {
        // This is true for mobile and WiMAX connections alike, because getNetworkStatus maps both
        // to the same 3G string.
        if (NETWORK_REACHABLE_3G.equals(NetworkUtil.getNetworkStatus(context))) {
            return true;
        }
        return false;
    }

    /**
     * ネットワーク接続状態を文字列で返す。<br>
     * ネットワークが現在利用中かどうかの状態を調べる。<br>
     * @param context 各アプリケーションのContext
     * @return ステータス文字列
     */
    public static String getNetworkStatus(final Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // A null active network means there is no default network, so the status is "not
        // connected".
        if (nInfo == null) {
            return NETWORK_REACHABLE_NON;
        }
        // A network that exists but is not yet connected also falls through to the "not connected"
        // result.
        if (nInfo.isConnected()) {
            switch (nInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIMAX:
                return NETWORK_REACHABLE_3G;
            case ConnectivityManager.TYPE_WIFI:
            // Bluetooth and Ethernet connections are grouped with WiFi, so isWifi returns true for
            // them as well.
            case ConnectivityManager.TYPE_BLUETOOTH:
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_REACHABLE_WIFI;
            // Any connected type not listed here ends as "not connected", so isOnline reports
            // false for it.
            default:
                break;
            }
        }
        return NETWORK_REACHABLE_NON;
    }

    /**
     * ネットワークが現在利用中かどうかを判別する。<br>
     * @param context  各アプリケーションのContext
     * @return true ネットワークが接続されており、オンライン（各アプリケーションで通信可）の場合<br>
     *         false ネットワークが未接続、あるいは接続済みだがオフライン（各アプリケーションで通信不可）の場合
     */
    public static boolean isOnline(final Context context) {
        String netStatus = NetworkUtil.getNetworkStatus(context);
        // The device counts as online for any result other than "not connected", that is, for
        // mobile, WiMAX, WiFi, Bluetooth or Ethernet.
        if (NETWORK_REACHABLE_NON.equals(netStatus)) {
            return false;
        }
        return true;
    }

    /**
     * WebViewのUserAgentに各アプリケーション情報を付加する。<br>
     * 形式は下記のようになる。<br>
     * {app_name app_version (ANDROID; OS_Version; Locale; Model) base_user_agent}<br>
     * @param webView UserAgentを変更するWebView
     * @param context 各アプリケーションのContext
     * @return  UserAgentを変更したWebView
     */
    @SuppressWarnings( "deprecation" )
    public static WebView overrideUserAgent(final WebView webView, final Context context) {
        // Every part starts as the UNKNOWN text so the user agent still has all its pieces when
        // the package lookup fails.
        String version = UNKNOWN;
        String lang = UNKNOWN;
        String model = UNKNOWN;
        String appViewName = UNKNOWN;
        String appVersion = UNKNOWN;

        final PackageManager pm = context.getPackageManager();
        PackageInfo pInfo;
        try {
            // OS release, locale and model are assigned after this call inside the same try, so if
            // the lookup throws, they also stay UNKNOWN.
            pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            appVersion = pInfo.versionName;
            appViewName = NetworkUtil.getAppNameFromPackage(pInfo);
            version = Build.VERSION.RELEASE;
            lang = Locale.getDefault().toString();
            model = Build.MODEL;
        } catch (PackageManager.NameNotFoundException e) {
            // パッケージが取得できない場合に発生
            // 環境的にありえないはず
            e.printStackTrace();
        }

        // ベースとなるUserAgentを取得
        String baseUserAgent = webView.getSettings().getUserAgentString();

        // 各アプリケーション情報を連結
        StringBuilder ua = new StringBuilder();
        // For example, with app name "foo", version "1.2", release "13", locale ja_JP and model
        // "ModelA", the result starts with "foo 1.2 (ANDROID; 13; ja_JP; ModelA)" followed by a
        // space and the base agent.
        ua.append(appViewName).append(SP).append(appVersion);
        ua.append(SP).append(
                String.format("(ANDROID; %s; %s; %s)", version, lang, model));
        // The current agent is kept at the end, so calling this twice on the same WebView adds the
        // app information a second time.
        ua.append(SP).append(baseUserAgent);
        String newUAString = ua.toString();

        // WebViewのUserAgentを変更する
        webView.getSettings().setUserAgentString(newUAString);

        Log.d(TAG, "override User-Agent:" + newUAString);

        // The same WebView instance is returned so that calls can be chained.
        return webView;
    }

    /**
     * パッケージのアプリ名を取得する。<br>
     * @param p パッケージ情報
     * @return アプリ名
     */
     private static String getAppNameFromPackage(final PackageInfo p) {

         String dmm = "com.galratix.";
         String app = "app.";

         String pName = p.packageName;

         // Prefix "com.galratix." and then "app." are dropped, e.g. "com.galratix.app.foo" becomes "foo".
         if (pName.startsWith(dmm)) {
             // The two prefix checks are independent, so "app.bar" becomes "bar",
             // "com.galratix.game" becomes "game", and a name with neither prefix is returned
             // unchanged.
             pName = pName.substring(dmm.length());
         }
         if (pName.startsWith(app)) {
             pName = pName.substring(app.length());
         }
         return pName;
     }
}
