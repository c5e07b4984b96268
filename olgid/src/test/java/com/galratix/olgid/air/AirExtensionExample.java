package com.galratix.olgid.air;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: AIR's part under Robolectric, against the stand-in server. The extension's status
 * events print as "level: code"; the calls' own return values print as "name -> value".
 */
@RunWith(RobolectricTestRunner.class)
public class AirExtensionExample {

	/**
	 * Each await below depends on the step before it: getUniqueId is empty until publishIntSession
	 * succeeds, and getOlgId answers CheckUserError until the profile is registered.
	 */
	@Test
	public void run() throws Exception {
		AirHost host = new AirHost();
		System.out.println("initialize -> " + host.initialize("").getAsBool());
		System.out.println("checkLogin -> " + host.call("checkLogin").getAsBool());

		host.login();
		System.out.println("checkLogin -> " + host.call("checkLogin").getAsBool());
		System.out.println("getAccessTokenExpiryDate -> "
				+ new java.util.Date((long) host.call("getAccessTokenExpiryDate").getAsDouble()));

		host.await("publishIntSession");
		System.out.println("getUniqueId -> " + host.call("getUniqueId").getAsString());
		host.registerProfile();
		host.await("getOlgId", "http://localhost/game/olgid");

		host.await("refreshToken");
		host.await("expandAccessToken");
		// logout is a plain call that is not awaited, so checkLogin right after it shows its
		// effect.
		host.call("logout");
		System.out.println("checkLogin -> " + host.call("checkLogin").getAsBool());
	}
}
