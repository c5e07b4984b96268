/*
 * Bridges an AIR call to the SDK login. It passes the calling activity to DmmOlgId.login and
 * returns the boolean that login gives back to ActionScript, wrapped as an FREObject.
 */
package com.galratix.olgid.air.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galratix.android.sdk.olgid.DmmOlgId;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DispLoginPage implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // Stays null when anything below throws, so on failure ActionScript receives null instead
        // of a boolean.
        FREObject result = null;
        try {
            boolean isLink = DmmOlgId.getInstance().login(context.getActivity());
            result = FREObject.newObject(isLink);

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            Log.e("DispLoginPage Error", sw.toString());
        }
		return result;
	}
}
