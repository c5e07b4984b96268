/*
 * Sends debug-level messages only, always under the tag "DmmOlgId".
 */
package com.galratix.android.util;

/**
 * SDK内のデバッグログを固定タグで出力するクラス.
 */
public final class Log {
	private static final String TAG = "DmmOlgId";

	private Log() {
	}

	public static void d(String message) {
		android.util.Log.d(TAG, message);
	}
}
