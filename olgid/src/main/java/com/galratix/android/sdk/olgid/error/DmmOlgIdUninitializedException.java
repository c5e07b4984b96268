/*
 * Unchecked and message-only, so it passes through callers without any throws clause.
 */
package com.galratix.android.sdk.olgid.error;

/**
 * SDKを初期化せずに使おうとした場合の例外.
 */
public class DmmOlgIdUninitializedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DmmOlgIdUninitializedException(String message) {
		super(message);
	}
}
