/*
 * Asks the SDK to publish an internal session and returns null immediately. The outcome comes back
 * asynchronously through the access token callback field. That callback sends a JSON status event
 * with code publishIntSession through the static DMMExtension.context. The JSON result key is
 * Success, ApiFailure or Failure.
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

public class PublishIntSession implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

    	try {

    		// If this call throws, the exception is only logged and no publishIntSession event is
    		// dispatched for this request.
    		DmmOlgId.getInstance().publishInternalSession(mAccessTokenCallback);

	      } catch (Exception e) {
		        StringWriter sw = new StringWriter();
		        PrintWriter pw = new PrintWriter(sw);
		        e.printStackTrace(pw);
		        pw.flush();
		        Log.e("Get PublishIntSession Error", sw.toString());
	      }
		return null;
	}

    /**
     * Created once per PublishIntSession instance and reused for every call on it; it reports
     * through DMMExtension.context, not through the context argument of call.
     */
    private DmmOlgIdAccessTokenCallback mAccessTokenCallback = new DmmOlgIdAccessTokenCallback() {

        @Override
        public void onSuccess(DmmOlgId dmmOlgId, DmmOlgIdAccessTokenCallback.Kind kind) {
        	JSONObject jsonObj = new JSONObject();
        	try {
        		jsonObj.put("result", "Success");
        		// A JSON-building or dispatch error in any of these callbacks is caught and logged
        		// here rather than passed back to the SDK.
        		DMMExtension.context.dispatchStatusEventAsync(jsonObj.toString(), "publishIntSession");
        	} catch (Exception e) {
    	        StringWriter sw = new StringWriter();
    	        PrintWriter pw = new PrintWriter(sw);
    	        e.printStackTrace(pw);
    	        pw.flush();
    	        Log.e("dmm Information Error", sw.toString());
        	}
        }

        @Override
        public void onApiFailure(DmmOlgId dmmOlgId, DmmOlgIdAccessTokenCallback.Kind kind, String errorId, String errorMessage) {
        	JSONObject jsonObj = new JSONObject();
        	try {
        		jsonObj.put("result", "ApiFailure");
            	// An ApiFailure event carries the keys result, accessTokenMethodError, errorId and
            	// errorMessage. The last two are copied as given by the SDK.
            	jsonObj.put("accessTokenMethodError", kind.name());
            	jsonObj.put("errorId", errorId);
            	jsonObj.put("errorMessage", errorMessage);
        		DMMExtension.context.dispatchStatusEventAsync(jsonObj.toString(), "publishIntSession");
        	} catch (Exception e) {
    	        StringWriter sw = new StringWriter();
    	        PrintWriter pw = new PrintWriter(sw);
    	        e.printStackTrace(pw);
    	        pw.flush();
    	        Log.e("dmm Information Error", sw.toString());
        	}
        }

        @Override
        public void onFailure(DmmOlgId dmmOlgId, DmmOlgIdAccessTokenCallback.Kind kind, DmmOlgIdAccessTokenCallback.ErrorKind errorKind) {
        	JSONObject jsonObj = new JSONObject();
        	try {
        		// Fallback text for ErrorKind values other than REQUIRE_LOGIN, NO_NEED_UPDATE and
        		// ACCESS_TOKEN_EXPIRED, which go to the empty default.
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
                }
        		jsonObj.put("result", "Failure");
            	jsonObj.put("errorMessage", errorMessage);
            	jsonObj.put("kind", kind.name());
            	// Failure events carry both the chosen message and the raw enum names under kind
            	// and errorKind.
            	jsonObj.put("errorKind", errorKind.name());
        		DMMExtension.context.dispatchStatusEventAsync(jsonObj.toString(), "publishIntSession");
        	} catch (Exception e) {
    	        StringWriter sw = new StringWriter();
    	        PrintWriter pw = new PrintWriter(sw);
    	        e.printStackTrace(pw);
    	        pw.flush();
    	        Log.e("dmm Information Error", sw.toString());
        	}
        }
    };

}
