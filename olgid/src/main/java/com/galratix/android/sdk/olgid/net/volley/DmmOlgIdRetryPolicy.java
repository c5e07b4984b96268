/*
 * Gives each request a single attempt: a 30000 ms timeout, zero retries and Volley's default
 * backoff multiplier.
 */
package com.galratix.android.sdk.olgid.net.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * SDKの通信に使うリトライポリシー.<br>
 * タイムアウトは30秒、再試行は行いません。
 */
public class DmmOlgIdRetryPolicy extends DefaultRetryPolicy {
	private static final int TIMEOUT_MS = 30000;
	private static final int MAX_RETRIES = 0;

	public DmmOlgIdRetryPolicy() {
		super(TIMEOUT_MS, MAX_RETRIES, DEFAULT_BACKOFF_MULT);
	}
}
