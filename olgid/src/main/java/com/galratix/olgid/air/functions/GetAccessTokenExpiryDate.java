package com.galratix.olgid.air.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galratix.android.sdk.olgid.DmmOlgId;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Returns the access token's expiry in epoch milliseconds as a number, or null when there is no
 * expiry date or the call throws.
 */
public class GetAccessTokenExpiryDate implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            Date expiryDate = DmmOlgId.getInstance().getAccessTokenExpirationDate();
            // A missing expiry leaves result null, the same value a thrown call gives.
            if (expiryDate != null) {
                // Date.getTime is epoch milliseconds, passed as a double because ActionScript
                // numbers are doubles; a stored expiry of 1000 s gives 1000000.0.
                result = FREObject.newObject((double) expiryDate.getTime());
            }

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            Log.e("GetAccessTokenExpiryDate Error", sw.toString());
        }
		return result;
	}
}
