/*
 * Calls LoginWebViewClient and RegisterWebViewClient directly on views owned by a set-up
 * HostActivity, with no fragment around them. The login client must hand register pages to the
 * host, load other URLs itself and make one trade for a code seen twice. Both clients must cancel
 * on an SSL error.
 */
package com.galratix.doa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.doa.async.parser.ExtendAccessTokenExpirationParser;
import com.galratix.doa.login.webview.LoginWebViewClient;
import com.galratix.doa.register.parts.RegisterWebViewClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientsTest {

	@Test
	public void loginClientSendsRegisterPagesToTheHostAndLoadsOthers() throws Exception {
		Doa.freshAgent();
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		WebView view = new WebView(host);
		LoginWebViewClient client = loginClient(host);

		// The register URL with any query is consumed and reported as
		// RESPONSE_REQUIRED_REGISTER_MEMBER, and nothing is loaded into the view.
		assertTrue(client.shouldOverrideUrlLoading(view, LoginWebViewClient.REGISTER_USER_URL_CO_JP + "?client_id=x"));
		assertEquals(Arrays.asList("RESPONSE_REQUIRED_REGISTER_MEMBER"), host.events);
		assertNull(shadowOf(view).getLastLoadedUrl());

		// Other URLs also return true, but the client loads them into the view itself and adds no
		// event.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://www.galratix.com/my/-/help/"));
		assertEquals("https://www.galratix.com/my/-/help/", shadowOf(view).getLastLoadedUrl());
		assertEquals(1, host.events.size());
	}

	@Test
	public void loginClientTradesACodeSeenTwiceOnce() throws Exception {
		DOAAgent agent = Doa.freshAgent();
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		WebView view = new WebView(host);
		LoginWebViewClient client = loginClient(host);
		String redirect = agent.getRedirectUrl() + "?code=no-such-code";

		// The same redirect is passed twice, and the single "NG" event checked below shows that it
		// led to only one result.
		client.shouldOverrideUrlLoading(view, redirect);
		client.shouldOverrideUrlLoading(view, redirect);
		// API tasks run one after another, so when this one has answered every earlier one has.
		Doa.Call last = new Doa.Call();
		agent.extendAccessTokenExpiration(last, new ExtendAccessTokenExpirationParser(), "");
		last.await();

		assertEquals(Arrays.asList("NG"), host.events);
		// The rejected code is still stored in shared preferences, and the redirect itself is
		// never loaded.
		assertEquals("no-such-code", agent.getAuthorizationCodeFromSharedPreferences());
		assertNull(shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void bothClientsCancelOnSslErrors() throws Exception {
		Doa.freshAgent();
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		for (WebViewClient client : new WebViewClient[] {loginClient(host), new RegisterWebViewClient(host)}) {
			// A one-element array lets the anonymous handler record the call, because captured
			// locals must be effectively final.
			boolean[] cancelled = {false};
			client.onReceivedSslError(new WebView(host), new SslErrorHandler() {
				@Override
				public void cancel() {
					cancelled[0] = true;
				}
			}, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://www.galratix.com/"));
			// The client's simple name is the failure message, so a failure says which client did
			// not cancel.
			assertTrue(client.getClass().getSimpleName(), cancelled[0]);
		}
	}

	private static LoginWebViewClient loginClient(HostActivity host) {
		LoginWebViewClient client = new LoginWebViewClient(host);
		client.setParentActivity(host);
		return client;
	}
}
