package com.galratix.doa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.common.DOADefine;
import com.galratix.doa.connect.entity.ApiResult;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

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
		Field instance = DOAAgent.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		return DOAAgent.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until done holds (at most about 10 s). */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!done.getAsBoolean()) {
				Thread.sleep(50);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Signs player@example.com in on the login page; returns the redirect URL with its code. */
	static String login() throws Exception {
		return post(DOADefine.BASIC_LOGIN_URL_COM, "player@example.com");
	}

	/** Registers a new user on the register page; returns the redirect URL with its code. */
	static String register() throws Exception {
		return post("https://www.dmm.co.jp/my/-/register/", "new" + System.nanoTime() + "@example.com");
	}

	private static String post(String page, String loginId) throws Exception {
		DOAAgent agent = DOAAgent.getInstance();
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("login_id=" + enc(loginId) + "&password=secret&client_id=" + enc(agent.getClientId())
					+ "&redirect_uri=" + enc(agent.getRedirectUrl())).getBytes(StandardCharsets.UTF_8));
		}
		String location = c.getHeaderField("Location");
		assertTrue(page + " answered " + c.getResponseCode(), location != null);
		return location;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** An ApiCallBack that keeps what it got. */
	static class Call extends ApiCallBack {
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
			return this;
		}
	}
}
