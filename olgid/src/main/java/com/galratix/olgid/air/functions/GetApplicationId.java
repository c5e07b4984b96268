/*
 * Reads getApplicationID from the DmmOlgId singleton and wraps the string with FREObject.newObject
 * for ActionScript. Exceptions are caught rather than passed on. The stack trace is written
 * through a PrintWriter into a StringWriter and logged at error level with the tag
 * "GetApplicationId Error".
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
 * Returns the application ID held by the SDK, or null when the call throws.
 */
public class GetApplicationId implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            String applicationId = DmmOlgId.getInstance().getApplicationID();
            result = FREObject.newObject(applicationId);

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            Log.e("GetApplicationId Error", sw.toString());
        }
		return result;
	}
}
