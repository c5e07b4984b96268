/*
 * Asks the SDK to show its profile registration page on the calling activity. The boolean from
 * registerProfile goes back to ActionScript, wrapped as an FREObject.
 */
package com.galratix.olgid.air.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galratix.android.sdk.olgid.DmmOlgId;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DispProfileRegisterPage implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            boolean isDisplayed = DmmOlgId.getInstance().registerProfile(context.getActivity());
            result = FREObject.newObject(isDisplayed);

        } catch (Exception e) {
            // Writes the full stack trace into a string so it lands in a single error log entry;
            // the caller then gets null.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            Log.e("DispProfileRegisterPage Error", sw.toString());
        }
		return result;
	}
}
