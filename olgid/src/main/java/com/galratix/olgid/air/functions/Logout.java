/*
 * Calls logout on the DmmOlgId singleton, and result is never assigned, so ActionScript gets
 * nothing back in either case. An exception is caught and its stack trace is logged at error level
 * under "Logout Error", so the caller cannot tell success from failure.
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
 * Clears the login state and always returns null.
 */
public class Logout implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            DmmOlgId.getInstance().logout();

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            Log.e("Logout Error", sw.toString());
        }
		return result;
	}
}
