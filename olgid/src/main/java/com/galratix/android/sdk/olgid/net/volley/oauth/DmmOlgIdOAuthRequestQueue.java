/*
 * Holds one process-wide Volley queue. initialize builds it once from the application context, and
 * later calls keep that queue. getInstance returns null until then, and clearAuthToken empties the
 * queue's whole response cache.
 */
package com.galratix.android.sdk.olgid.net.volley.oauth;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * SDKの通信で共有するVolleyのRequestQueue.<br>
 * {@link #initialize(Context)}は{@code DmmOlgId}の初期化時に呼ばれます。
 */
public final class DmmOlgIdOAuthRequestQueue {
	private static RequestQueue sQueue;

	private DmmOlgIdOAuthRequestQueue() {
	}

	public static synchronized void initialize(Context context) {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static RequestQueue getInstance() {
		return sQueue;
	}

	/**
	 * 以前の応答をキャッシュから消し、次のリクエストが必ずサーバに問い合わせるようにします。
	 */
	public static void clearAuthToken() {
		sQueue.getCache().clear();
	}
}
