/*
 * Runs NetworkUtil against Robolectric's shadow connectivity manager, swapping the active network
 * between checks and reading back the status string and the boolean helpers, then checks the user
 * agent that overrideUserAgent builds on a real WebView's settings.
 */
package com.galratix.doa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.WebView;

import com.galratix.doa.util.NetworkUtil;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	@Test
	public void statusFollowsTheActiveNetwork() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

		// With no active network at all, the status is "NetworkReachableNon" and the app counts as
		// offline.
		cm.setActiveNetworkInfo(null);
		assertEquals("NetworkReachableNon", NetworkUtil.getNetworkStatus(app));
		assertFalse(NetworkUtil.isOnline(app));

		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		assertEquals("NetworkReachableWiFi", NetworkUtil.getNetworkStatus(app));
		assertTrue(NetworkUtil.isWifi(app));
		assertTrue(NetworkUtil.isOnline(app));

		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
		assertEquals("NetworkReachable3G", NetworkUtil.getNetworkStatus(app));
		assertTrue(NetworkUtil.is3g(app));

		// A Wi-Fi network that is still connecting reports the same as no network, so the type
		// alone does not decide the status.
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
		assertEquals("NetworkReachableNon", NetworkUtil.getNetworkStatus(app));

		// A connected VPN also gives "NetworkReachableNon" and offline, so among the types tried
		// only connected Wi-Fi and mobile count as reachable.
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_VPN, true));
		assertEquals("NetworkReachableNon", NetworkUtil.getNetworkStatus(app));
		assertFalse(NetworkUtil.isOnline(app));
	}

	@Test
	public void userAgentPutsAppAndDeviceBeforeTheBase() {
		Application app = RuntimeEnvironment.getApplication();
		WebView webView = new WebView(app);
		// The base is read before the override so the assertion can check that it survives
		// unchanged after the added prefix.
		String base = webView.getSettings().getUserAgentString();
		NetworkUtil.overrideUserAgent(webView, app);
		assertEquals("doa null (ANDROID; " + Build.VERSION.RELEASE + "; " + Locale.getDefault() + "; " + Build.MODEL + ") " + base,
				webView.getSettings().getUserAgentString());
	}

	/**
	 * With connected set to true both the detailed and the coarse state are CONNECTED, and with
	 * false both are CONNECTING; the subtype is 0 and the network is marked available.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
	}
}
