/*
 * Bridges an AIR call to the DmmOlgId SDK's access-token update and reports the outcome back to
 * ActionScript. call starts the update on the SDK singleton and returns null at once. The outcome
 * arrives later in one of the three callback methods. Each builds a JSON object with a "result"
 * field and dispatches it as a status event with level "refreshToken" through the static
 * DMMExtension.context, not the context passed to call. Exceptions while building or sending are
 * logged as stack traces rather than rethrown.
 */
package com.galratix.olgid.air.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.DmmOlgIdAccessTokenCallback;
import com.galratix.olgid.air.DMMExtension;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class RefreshToken implements FREFunction {

	/**
	 * One callback object per RefreshToken instance, reused by every call on that instance.
	 */
	private DmmOlgIdAccessTokenCallback mAccessTokenCallback = new DmmOlgIdAccessTokenCallback() {

		@Override
		public void onSuccess(DmmOlgId sender, Kind kind) {

			JSONObject jsonObj = new JSONObject();

			try {

				jsonObj.put("result", "Success");

				DMMExtension.context.dispatchStatusEventAsync(
						jsonObj.toString(), "refreshToken");

			} catch (Exception ex) {

				StringWriter sw = new StringWriter();

				PrintWriter pw = new PrintWriter(sw);

				ex.printStackTrace(pw);

				pw.flush();

				Log.e("dmm Information Error", sw.toString());
			}
		}

		@Override
		public void onApiFailure(DmmOlgId sender, Kind kind, String errorID,
				String errorMessage) {

			JSONObject jsonObj = new JSONObject();

			try {

				jsonObj.put("result", "ApiFailure");

				// The API-failure payload puts the token method kind under
				// "accessTokenMethodError", while onFailure sends it as "kind".
				jsonObj.put("accessTokenMethodError", kind.name());

				jsonObj.put("errorId", errorID);

				jsonObj.put("errorMessage", errorMessage);

				DMMExtension.context.dispatchStatusEventAsync(
						jsonObj.toString(), "refreshToken");

			} catch (Exception ex) {

				StringWriter sw = new StringWriter();

				PrintWriter pw = new PrintWriter(sw);

				ex.printStackTrace(pw);

				pw.flush();

				Log.e("dmm Information Error", sw.toString());
			}
		}

		@Override
		public void onFailure(DmmOlgId sender, Kind kind, ErrorKind errorKind) {

			JSONObject jsonObj = new JSONObject();

			try {

				// Default message, kept for any error kind the switch below does not list.
				String errorMessage = "不明なエラー";

				switch (errorKind) {

				case REQUIRE_LOGIN:

					errorMessage = "ログインしていません";

					break;

				case NO_NEED_UPDATE:

					errorMessage = "アクセストークンの更新は必要ありません";

					break;

				case ACCESS_TOKEN_EXPIRED:

					errorMessage = "アクセストークンの期限が切れています";

					break;

				default:

					break;
				}

				jsonObj.put("result", "Failure");

				jsonObj.put("errorMessage", errorMessage);

				jsonObj.put("kind", kind.name());

				// The enum name is sent alongside the localized message, giving the receiver a
				// stable key to branch on.
				jsonObj.put("errorKind", errorKind.name());

				DMMExtension.context.dispatchStatusEventAsync(
						jsonObj.toString(), "refreshToken");

			} catch (Exception ex) {

				StringWriter sw = new StringWriter();

				PrintWriter pw = new PrintWriter(sw);

				ex.printStackTrace(pw);

				pw.flush();

				Log.e("dmm Information Error", sw.toString());
			}
		}
	};

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {

			// An exception thrown while starting the update is only logged, and call still returns
			// null.
			DmmOlgId.getInstance().updateAccessToken(mAccessTokenCallback);

		} catch (Exception ex) {

			StringWriter sw = new StringWriter();

			PrintWriter pw = new PrintWriter(sw);

			ex.printStackTrace(pw);

			pw.flush();

			Log.e("RefreshToken Error", sw.toString());
		}

		return null;
	}
}
