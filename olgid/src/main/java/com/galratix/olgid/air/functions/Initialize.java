/*
 * Reads nine string arguments from ActionScript and passes them to DmmOlgId.initializeSDK together
 * with the application context. It returns true on success and null otherwise. The ActionScript
 * argument order (client ID, client secret, redirect URL, environment, consumer key, consumer
 * secret, application ID, development mode, public key) differs from the order initializeSDK
 * takes, so both lists must change together.
 */
package com.galratix.olgid.air.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galratix.android.sdk.olgid.DmmOlgId;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Initialize implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
    	try {
    		// Without an application context the SDK is not initialized and null is returned, the
    		// same as when an exception is thrown.
    		if (context.getActivity().getApplicationContext() == null) {
    			return result;
    		}

    		String applicationID = "";
    		String consumerKey = "";
    		String consumerSecret = "";
    		String clientID = "";
    		String clientSecret = "";
    		String redirectURL = "";
    		String environment = "";
    		String developmentMode = "";
    		String oauthSignaturePublicKey = "";

    		//Parse params
    		if (args[0] != null) {
    			clientID = args[0].getAsString();
    		}
    		if (args[1] != null) {
    			clientSecret = args[1].getAsString();
    		}
    		if (args[2] != null) {
    			redirectURL = args[2].getAsString();
    		}
    		if (args[3] != null) {
    			environment = args[3].getAsString();
    		}
    		if (args[4] != null) {
    			consumerKey = args[4].getAsString();
    		}
    		if (args[5] != null) {
    			consumerSecret = args[5].getAsString();
    		}
    		if (args[6] != null) {
    			applicationID = args[6].getAsString();
    		}
    		if (args[7] != null) {
    			developmentMode = args[7].getAsString();
    		}
    		if (args[8] != null) {
    			oauthSignaturePublicKey = args[8].getAsString();
    		}

    		// Null arguments arrive here as empty strings; fewer than nine arguments throw at the
    		// index, so initialization is skipped.
    		DmmOlgId.initializeSDK(context.getActivity().getApplicationContext(), applicationID, consumerKey, consumerSecret, clientID, clientSecret, redirectURL, environment, developmentMode, oauthSignaturePublicKey);
    		
    		// True is produced only when initializeSDK returns without throwing.
    		result = FREObject.newObject(true);
	      } catch (Exception e) {
		        StringWriter sw = new StringWriter();
		        PrintWriter pw = new PrintWriter(sw);
		        e.printStackTrace(pw);
		        pw.flush();
		        Log.e("dmm error", sw.toString());
	      }
		return result;
	}
}
