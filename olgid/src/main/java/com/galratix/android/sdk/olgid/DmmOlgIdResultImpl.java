/*
 * Holds the outcome of an OLGID fetch: either the ID with the callback response, or a failure kind
 * with an error code, cause and the progress step where it stopped. Each constructor fills only
 * the fields its case needs, and the rest keep the field defaults. toString renders whichever
 * fields suit the kind as a JSON string.
 */
package com.galratix.android.sdk.olgid;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DmmOlgIdResultインタフェースの具象クラスです。
 */
class DmmOlgIdResultImpl implements DmmOlgIdResult {
	/**
	 * These defaults apply to fields a constructor leaves unset; for example the olgId constructor
	 * keeps Success and the CheckingProfileRegistered progress.
	 */
	private ErrorKind mErrorKind = ErrorKind.Success;
	private int mErrorCode = 0;
	private String mOlgId = null;
	private int mCallbackStatusCode = 200;
	private Object mCallbackBody;
	private Throwable mCause;
	private DmmGetOlgIdProgress mProgress = DmmGetOlgIdProgress.CheckingProfileRegistered;

	/**
	 * For results that reached the callback check, progress is forced to CheckingValidity,
	 * overriding the field default.
	 */
	public DmmOlgIdResultImpl(ErrorKind error, int errorCode, int callbackStatusCode, Object callbackBody) {
		this.mErrorKind = error;
		this.mErrorCode = errorCode;
		this.mCallbackStatusCode = callbackStatusCode;
		this.mCallbackBody = callbackBody;
		this.mProgress = DmmGetOlgIdProgress.CheckingValidity;
	}

	public DmmOlgIdResultImpl(ErrorKind error, int errorCode, DmmGetOlgIdProgress progress) {
		this.mErrorKind = error;
		this.mErrorCode = errorCode;
		this.mProgress = progress;
	}


	public DmmOlgIdResultImpl(ErrorKind error, int errorCode, Throwable cause, DmmGetOlgIdProgress progress) {
		this.mErrorKind = error;
		this.mErrorCode = errorCode;
		this.mCause = cause;
		this.mProgress = progress;
	}

	/**
	 * Error code stays 0 with this constructor.
	 */
	public DmmOlgIdResultImpl(ErrorKind error, Throwable cause, DmmGetOlgIdProgress progress) {
		this.mErrorKind = error;
		this.mCause = cause;
		this.mProgress = progress;
	}

	public DmmOlgIdResultImpl(String olgId, int callbackStatusCode, Object callbackBody) {
		this.mOlgId = olgId;
		this.mCallbackStatusCode = callbackStatusCode;
		this.mCallbackBody = callbackBody;
	}

	@Override
	public boolean isSuccess() {
		return this.mErrorKind == ErrorKind.Success;
	}

	@Override
	public String getOlgId() {
		return this.mOlgId;
	}

	@Override
	public ErrorKind getErrorKind() {
		return this.mErrorKind;
	}

	@Override
	public int getErrorCode() {
		return this.mErrorCode;
	}

	@Override
	public int getCallbackStatusCode() {
		return this.mCallbackStatusCode;
	}

	@Override
	public Object getCallbackResponseBody() {
		return this.mCallbackBody;
	}

	@Override
	public Throwable getCause() {
		return this.mCause;
	}

	@Override
	public String toString() {
		String ret = null;
		JSONObject json = null;
		JSONObject detail = null;
		try {
			json = new JSONObject();
			json.put("result", this.mErrorKind.name());
			detail = new JSONObject();
			// progress is only reported for failures
			if (!this.isSuccess()) {
				json.put("progress", this.mProgress.name());
			}
			// Example: a HttpStatusError with code 503 and a cause yields result and progress plus
			// a detail holding http_status 503 and the cause's stack trace text.
			switch (this.mErrorKind) {
			case Success:
				detail.put("olgid", this.mOlgId);
				// fall through: success also reports the callback response
			case OlgIdValidityError:
				JSONObject callback = new JSONObject();
				callback.put("http_status", this.mCallbackStatusCode);
				callback.put("body", this.mCallbackBody);
				detail.put("callback", callback);
				break;
			case HttpStatusError:
				detail.put("http_status", mErrorCode);
				// fall through: also reports the cause
			case NetworkError:
			case Unknown:
				if (mCause != null) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter print = new PrintWriter(stringWriter);
					mCause.printStackTrace(print);
					print.flush();
					stringWriter.flush();
					detail.put("cause", stringWriter.toString());
				}
				break;
			case CheckUserError:
				detail.put("error_code", mErrorCode);
				break;
			// Kinds without a case here produce no detail key.
			default:
				detail = null;
				break;
			}
			if (detail != null)
				json.put("detail", detail);
			ret = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null if any JSON put failed.
		return ret;
	}
}
