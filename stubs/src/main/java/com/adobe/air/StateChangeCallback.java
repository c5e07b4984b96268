// Stand-in for the AIR runtime's Java API (com.adobe.air), which AIR itself provides on a device.
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {

	void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

	void onConfigurationChanged(Configuration config);
}
