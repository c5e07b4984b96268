/*
 * Requests the OLG ID for a game server from the SDK and returns null at once. Later the callback
 * field forwards the toString text of the SDK result to ActionScript as a status event with code
 * getOlgId, through the static DMMExtension.context. Success and failure both use the same code,
 * so listeners tell them apart only from the text.
 */
package com.galratix.olgid.air.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galratix.android.sdk.olgid.DmmGetOlgIdCallback;
import com.galratix.android.sdk.olgid.DmmGetOlgIdProgress;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.DmmOlgIdResult;
import com.galratix.olgid.air.DMMExtension;

import java.io.PrintWriter;
import java.io.StringWriter;

public class GetOlgId implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

    	try {
    		// Defaults to the empty string when the first argument is null; an empty args array
    		// throws at the index and is logged, and no request is made.
    		String gameServer = "";

    		//Parse params
    		if (args[0] != null) {
    			gameServer = args[0].getAsString();
    		}

    		DmmOlgId.getInstance().getOlgId(mGetOlgIdCallback, gameServer);
	      } catch (Exception e) {
		        StringWriter sw = new StringWriter();
		        PrintWriter pw = new PrintWriter(sw);
		        e.printStackTrace(pw);
		        pw.flush();
		        Log.e("Get GetOlgId Error", sw.toString());
	      }
		return null;
	}

    private DmmGetOlgIdCallback mGetOlgIdCallback = new DmmGetOlgIdCallback() {

		@Override
		public void onSuccess(DmmOlgId olgid, DmmOlgIdResult result) {
            DMMExtension.context.dispatchStatusEventAsync(result.toString(), "getOlgId");
		}

		@Override
		public void onCancel(DmmOlgId olgid) {

		}

		@Override
		public void onFailure(DmmOlgId olgid, DmmGetOlgIdProgress progress, DmmOlgIdResult result) {
            DMMExtension.context.dispatchStatusEventAsync(result.toString(), "getOlgId");
		}
	};

}
