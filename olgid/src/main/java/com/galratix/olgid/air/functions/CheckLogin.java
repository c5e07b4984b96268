/*
 * ActionScript bridge that asks the DmmOlgId singleton for the login state and wraps the boolean
 * with FREObject.newObject. Any exception, from the SDK or from the wrapping, is caught. Its stack
 * trace is printed into a string and logged at error level through android.util.Log under the tag
 * "CheckLogin Error".
 */
package com.galratix.olgid.air.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galratix.android.sdk.olgid.DmmOlgId;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Returns whether the user is logged in, wrapped for ActionScript, or null when the call throws.
 */
public class CheckLogin implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            boolean isLoggedIn = DmmOlgId.getInstance().isLoggedIn();
            result = FREObject.newObject(isLoggedIn);

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            Log.e("CheckLogin Error", sw.toString());
        }
		return result;
	}
}
