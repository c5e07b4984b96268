/*
 * Holds an immutable error code and message pair, which ApiConnect fills from its enum or from the
 * server's JSON.
 */
package com.galratix.doa.connect;

/**
 * APIエラー情報
 */
public class ApiError {
	private final String errorCode;
	private final String errorMessage;

	public ApiError(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
