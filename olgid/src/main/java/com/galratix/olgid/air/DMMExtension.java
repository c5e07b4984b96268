/*
 * AIR extension entry point that creates one DMMContext on first request, keeps it in a static
 * field and returns it whatever the context type.
 */
package com.galratix.olgid.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class DMMExtension implements FREExtension {
	public static FREContext context;
	
	@Override
	public FREContext createContext(String contextType) {
		if (context == null) {
			context = new DMMContext();
		}
		return context;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
