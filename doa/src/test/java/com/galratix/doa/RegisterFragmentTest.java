/*
 * Drives RegisterFragment inside HostActivity and reads the page the shadow WebView loaded, the
 * links its client takes over and the events the host records. An intent without data takes the
 * form path, and a VIEW intent carrying Doa.register() takes the return path. The show helpers add
 * the fragment by transaction and then idle the main looper, so creation, loading and any posted
 * work finish before a test asserts.
 */
package com.galratix.doa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.register.fragment.RegisterFragment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

	@Test
	public void formPathLoadsTheRegisterPageWithItsHeaderUnlessSignedIn() throws Exception {
		DOAAgent agent = Doa.freshAgent();
		WebView view = show(new Intent()).getWebView();
		// With a fresh agent the form path loads the register page with the client id in its query
		// and sends exactly one extra header.
		assertEquals("https://www.dmm.com/my/-/register/?client_id=sample-client", shadowOf(view).getLastLoadedUrl());
		assertEquals(Collections.singletonMap("SMARTPHONE_APP", "DMM-APP"), shadowOf(view).getLastAdditionalHttpHeaders());

		// Once an access token is saved, showing the form again yields one host event: "already "
		// joined with the E800001 message.
		agent.saveAccessToken("access");
		HostActivity host = (HostActivity) show(new Intent()).getActivity();
		assertEquals(Arrays.asList("already " + ApiErrorEnum.E800001.getErrorMessage()), host.events);
	}

	@Test
	public void formLinksGoToMailAndToTheLoginScreen() throws Exception {
		Doa.freshAgent();
		RegisterFragment fragment = show(new Intent());
		HostActivity host = (HostActivity) fragment.getActivity();
		WebView view = fragment.getWebView();
		WebViewClient client = shadowOf(view).getWebViewClient();

		// A mailto link is consumed and starts an ACTION_SENDTO activity that carries the same
		// mailto URI as its data.
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:support@example.com"));
		Intent mail = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
		// no mail app: the link does nothing
		shadowOf(host.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:support@example.com"));

		// A login path with a query is consumed and reported as "login screen". The similar
		// "loginx" path is not matched, so the view loads it itself and the event count stays at
		// one.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://www.dmm.co.jp/my/-/login/?path=x"));
		assertEquals(Arrays.asList("login screen"), host.events);
		assertFalse(client.shouldOverrideUrlLoading(view, "https://www.dmm.co.jp/my/-/loginx/"));
		assertEquals(1, host.events.size());
	}

	@Test
	public void returnPathTradesTheRegisterPagesCode() throws Exception {
		DOAAgent agent = Doa.freshAgent();
		HostActivity host = (HostActivity) show(new Intent(Intent.ACTION_VIEW, Uri.parse(Doa.register()))).getActivity();
		// The code exchange answers asynchronously, so the test waits for the first host event
		// before asserting.
		Doa.await(() -> !host.events.isEmpty());
		assertEquals(Arrays.asList("authorized"), host.events);
		assertNotNull(agent.getUserId());
		assertNotEquals("10001", agent.getUserId());
	}

	@Test
	public void rotationMovesTheFormToTheNewActivity() throws Exception {
		Doa.freshAgent();
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
		RegisterFragment fragment = show(controller.get());
		// recreate destroys the activity and builds a new one, and idling lets the restored
		// transaction run, after which the same fragment instance sits in android.R.id.content.
		HostActivity rotated = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(fragment, rotated.getSupportFragmentManager().findFragmentById(android.R.id.content));
		// the loading dialog is made on the new activity
		assertSame(rotated, ((ContextWrapper) fragment.getProgressBar().getContext()).getBaseContext());
	}

	/** Shows the fragment in a host started by the intent, the way an app adds it. */
	private static RegisterFragment show(Intent intent) {
		return show(Robolectric.buildActivity(HostActivity.class, intent).setup().get());
	}

	private static RegisterFragment show(HostActivity host) {
		RegisterFragment fragment = RegisterFragment.newInstance();
		// The host is handed over before the commit, so it is already set when the fragment's
		// lifecycle callbacks run on the next idle.
		fragment.setParentActivity(host);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}
}
