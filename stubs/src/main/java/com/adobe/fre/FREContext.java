// Stand-in for the AIR runtime's Java API (com.adobe.fre), which AIR itself provides on a device.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A native extension context. Status events are not sent to ActionScript: they are kept, in order,
 * for the host to read, and printed as "level: code".
 */
public abstract class FREContext {

	private final List<String[]> statusEvents = new CopyOnWriteArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(new String[] {code, level});
		System.out.println(level + ": " + code);
	}

	/**
	 * Every event dispatched so far, each as {code, level}.
	 */
	public List<String[]> getStatusEvents() {
		return statusEvents;
	}
}
