/*
 * Starts an asynchronous access token extension in the SDK and reports the outcome to ActionScript
 * as a status event with code expandAccessToken. The call itself always returns null. The result
 * arrives later through the callback field, which builds a JSON object whose result key is
 * Success, ApiFailure or Failure. That JSON is sent through the static DMMExtension.context, which
 * has to be set before the SDK calls back.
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

public class ExpandAccessToken implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

    	try {

    		// This only starts the request; if it throws, the exception is logged and no
    		// expandAccessToken event follows.
    		DmmOlgId.getInstance().extendAccessTokenExpiration(mAccessTokenCallback);

	      } catch (Exception e) {
		        StringWriter sw = new StringWriter();
		        PrintWriter pw = new PrintWriter(sw);
		        e.printStackTrace(pw);
		        pw.flush();
		        Log.e("ExpandAccessToken Error", sw.toString());
	      }
		return null;
	}

    /**
     * One callback instance is kept per function object. It ignores the context given to call and
     * dispatches through the shared DMMExtension.context.
     */
    private DmmOlgIdAccessTokenCallback mAccessTokenCallback = new DmmOlgIdAccessTokenCallback() {

        @Override
        public void onSuccess(DmmOlgId dmmOlgId, DmmOlgIdAccessTokenCallback.Kind kind) {
        	JSONObject jsonObj = new JSONObject();
        	try {
        		// A success event carries only the result key, e.g. {"result":"Success"}.
        		jsonObj.put("result", "Success");
        		DMMExtension.context.dispatchStatusEventAsync(jsonObj.toString(), "expandAccessToken");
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
            	// The Kind name goes under accessTokenMethodError here, while onFailure uses the
            	// key kind, so listeners read different keys depending on the result.
            	jsonObj.put("accessTokenMethodError", kind.name());
            	jsonObj.put("errorId", errorId);
            	jsonObj.put("errorMessage", errorMessage);
        		DMMExtension.context.dispatchStatusEventAsync(jsonObj.toString(), "expandAccessToken");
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
        		// Starts as a generic Japanese message and is replaced for the three known error
        		// kinds; any other ErrorKind keeps the generic text.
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
            	// The enum name is sent alongside the message, so listeners can branch on it
            	// rather than on the localized text.
            	jsonObj.put("errorKind", errorKind.name());
        		DMMExtension.context.dispatchStatusEventAsync(jsonObj.toString(), "expandAccessToken");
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
