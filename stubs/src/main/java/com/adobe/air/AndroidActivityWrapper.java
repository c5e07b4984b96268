// Stand-in for the AIR runtime's Java API (com.adobe.air), which AIR itself provides on a device.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the AIR application's activity and its listeners. The host hands in the activity with
 * setActivity and forwards activity results with onActivityResult.
 */
public class AndroidActivityWrapper {

	public enum ActivityState {
		STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
	}

	private static final AndroidActivityWrapper sInstance = new AndroidActivityWrapper();

	private final List<ActivityResultCallback> resultListeners = new CopyOnWriteArrayList<ActivityResultCallback>();

	/**
	 * Kept but never called here; AIR calls these listeners as the activity's state changes.
	 */
	private final List<StateChangeCallback> stateListeners = new CopyOnWriteArrayList<StateChangeCallback>();

	private Activity activity;

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return sInstance;
	}

	public void addActivityResultListener(ActivityResultCallback callback) {
		resultListeners.add(callback);
	}

	public void removeActivityResultListener(ActivityResultCallback callback) {
		resultListeners.remove(callback);
	}

	public void addActivityStateChangeListner(StateChangeCallback callback) {
		stateListeners.add(callback);
	}

	public void removeActivityStateChangeListner(StateChangeCallback callback) {
		stateListeners.remove(callback);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Hands an activity result to every registered listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityResultCallback callback : resultListeners) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}
}
