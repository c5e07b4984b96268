/*
 * Unchecked, so callers need not declare it; it carries only a message.
 */
package com.galratix.android.sdk.olgid.error;

/**
 * SDKの設定値が不足している場合の例外.
 */
public class DmmOlgIdInitializeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DmmOlgIdInitializeException(String message) {
		super(message);
	}
}
