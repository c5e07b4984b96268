/*
 * A StringRequest subclass that adds no behavior: its constructor passes the method, URL and both
 * listeners straight to StringRequest.
 */
package com.galratix.android.net.volley.oauth;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * OAuthの値をクエリに載せたURLへ送るVolleyの文字列リクエスト.<br>
 * 署名はmakeRequestの中継サーバが行うため、送信内容はURLのみです。
 */
public class DmmOAuthStringRequest extends StringRequest {

	public DmmOAuthStringRequest(int method, String url, Response.Listener<String> listener,
	    Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
}
