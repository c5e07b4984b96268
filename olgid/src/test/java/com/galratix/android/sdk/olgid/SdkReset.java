/*
 * Resets the SDK's static state by reflection so each Robolectric test starts uninitialized: it
 * disposes the AIR extension's live context, then sets six static fields holding singletons and
 * the request queue to null.
 */
package com.galratix.android.sdk.olgid;

import com.galratix.olgid.air.DMMExtension;

import java.lang.reflect.Field;

/**
 * Clears the SDK's process-wide singletons, since Robolectric gives every test a fresh application.
 */
public final class SdkReset {
	private SdkReset() {
	}

	public static void all() throws Exception {
		// The context is disposed before its field is cleared at the end, while it is still
		// reachable.
		if (DMMExtension.context != null) {
			DMMExtension.context.dispose();
		}
		clear("com.galratix.android.sdk.olgid.DmmOlgId", "sInstance");
		clear("com.galratix.doa.DOAAgent", "INSTANCE");
		clear("com.galratix.android.sdk.olgid.auth.DmmOlgIdReleaseAuthAgent", "sInstance");
		clear("com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent", "sInstance");
		clear("com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue", "sQueue");
		clear("com.galratix.olgid.air.DMMExtension", "context");
	}

	/**
	 * Sets a static field to null even when it is private; a class or field that cannot be found
	 * throws and fails setUp.
	 */
	private static void clear(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, null);
	}
}
