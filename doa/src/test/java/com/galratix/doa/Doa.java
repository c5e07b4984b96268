package com.galratix.doa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.register.parts.DMMRegisterConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: a fresh agent per test, waiting on the main looper, and the user's part of the
 * stand-in's login and register pages.
 */
final class Doa {
	private Doa() {
	}

	/** Drops the agent a former test built, then builds it from assets/setting.xml. */
	static DOAAgent freshAgent() throws Exception {
		// Clears the singleton, so the next getInstance call builds a new agent instead of
		// returning the one an earlier test made.
		Field instance = DOAAgent.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		return DOAAgent.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until done holds (at most about 10 s). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. Each round idles the main looper first, so
		// posted callbacks run before the check.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!done.getAsBoolean()) {
				Thread.sleep(50);
			}
		}
		// Reached also after the last round, so a timeout fails the test.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Signs player@example.com in on the login page; returns the redirect URL with its code. */
	static String login() throws Exception {
		return post(DOAAgent.getInstance().getLoginUrl(), "player@example.com");
	}

	/** Registers a new user on the register page; returns the redirect URL with its code. */
	static String register() throws Exception {
		// nanoTime makes the login id unique, so each call registers a new user.
		return post(DMMRegisterConfig.getIntance(false).getRegisterUrl(DOAAgent.getInstance().getClientId()),
				"new" + System.nanoTime() + "@example.com");
	}

	/** Fills in the page's form as a user does: login id, password and the hidden fields it wrote. */
	private static String post(String page, String loginId) throws Exception {
		String html;
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		StringBuilder form = new StringBuilder("login_id=" + enc(loginId) + "&password=secret");
		// Matches only hidden inputs written exactly in this attribute order and quoting; other
		// inputs are not sent.
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(html);
		while (hidden.find()) {
			form.append('&').append(hidden.group(1)).append('=').append(enc(hidden.group(2)));
		}
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(html);
		// When the page has no such form, group(1) below throws IllegalStateException.
		action.find();
		// The action is resolved against the page URL, so a relative action works.
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(page), action.group(1)).openConnection();
		// Not following the redirect keeps its Location header, which holds the code.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		String location = c.getHeaderField("Location");
		// Without a Location the page did not redirect; the message gives its status.
		assertTrue(page + " answered " + c.getResponseCode(), location != null);
		return location;
	}

	private static String enc(String s) {
		// Form encoding: a space becomes "+", and "@" becomes "%40".
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** An ApiCallBack that keeps what it got. */
	static class Call extends ApiCallBack {
		/**
		 * A call that reports once sets exactly one of ok and failed, then done.
		 */
		ApiResult ok;
		ApiResult failed;
		boolean done;

		@Override
		public void onSuccess(ApiResult result) {
			ok = result;
			done = true;
		}

		@Override
		public void onFailed(ApiResult result) {
			failed = result;
			done = true;
		}

		Call await() throws InterruptedException {
			Doa.await(() -> done);
			// Returns this so the result fields can be read in the same expression.
			return this;
		}
	}
}
