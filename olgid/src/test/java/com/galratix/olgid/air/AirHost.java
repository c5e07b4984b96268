package com.galratix.olgid.air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.galratix.android.js.DmmJavascriptInterface;
import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.android.sdk.olgid.app.profile.register.fragment.DmmOlgIdProfileRegisterFragment;
import com.galratix.doa.register.fragment.RegisterFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays AIR's part for the tests and the example: hands an Activity to the wrapper, calls the
 * extension's functions by name, forwards activity results and reads the status events. The pages
 * of the stand-in server are filled in as the WebView would do it.
 */
public class AirHost {
	public static final String REDIRECT = "galratix-sample://callback";

	public final Activity activity;
	public final FREContext context;
	private int requestCode;

	public AirHost() {
		// The wrapper holds this activity, so the extension's getActivity and every screen it
		// starts run on it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);
		// One context for the host's whole life; its status events only accumulate, which is why
		// callers note the list's size before each call.
		context = new DMMExtension().createContext("");
	}

	public FREObject initialize(String developmentMode) {
		return call("initialize", "sample-client", "sample-secret", REDIRECT, "prod",
				"sample-consumer-key", "sample-consumer-secret", "sample-app", developmentMode, "");
	}

	/**
	 * Every argument goes in as a String. A name that is not in getFunctions gives null from the
	 * map, and calling it throws NullPointerException.
	 */
	public FREObject call(String name, String... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = FREObject.newObject(args[i]);
		}
		return context.getFunctions().get(name).call(context, objects);
	}

	/**
	 * Calls a function that answers with a status event, and returns that event's JSON.
	 */
	public JSONObject await(String name, String... args) throws Exception {
		// The size is taken before the call because the event may be dispatched inside it;
		// counting afterwards could miss it.
		int from = context.getStatusEvents().size();
		call(name, args);
		return nextEvent(from, name);
	}

	/**
	 * Matches on the level, element 1, and parses the code, element 0, as JSON. The first matching
	 * event at or after from wins.
	 */
	private JSONObject nextEvent(int from, String level) throws Exception {
		List<String[]> events = context.getStatusEvents();
		// An array so the lambda can write the result out.
		String[][] found = new String[1][];
		waitFor(() -> {
			for (int i = from; i < events.size() && found[0] == null; i++) {
				found[0] = level.equals(events.get(i)[1]) ? events.get(i) : null;
			}
			return found[0] != null;
		});
		return new JSONObject(found[0][0]);
	}

	/**
	 * Calls a function that starts a screen, and builds the screen it started.
	 */
	public Activity open(String function) throws Exception {
		call(function);
		// This takes the started intent out of the shadow's queue. requestCode is kept so forward
		// can hand the result back under the same number.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		requestCode = started.requestCode;
		Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/**
	 * Waits until the screen finishes, then hands its result to the extension as AIR does.
	 */
	public JSONObject forward(Activity screen) throws Exception {
		// Result code and intent are read only once the screen has finished; before that they are
		// not final.
		waitFor(screen::isFinishing);
		int from = context.getStatusEvents().size();
		AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return nextEvent(from, "activityResult");
	}

	/**
	 * dispLoginPage: the login page's form is sent with the sample user, and the redirect that
	 * carries the code goes to the screen's WebView client.
	 */
	public JSONObject login() throws Exception {
		Activity screen = open("dispLoginPage");
		WebView webView = loginWebView(screen);
		// post does not follow redirects, so the Location header is the redirect URI carrying the
		// code. %40 is the encoded @.
		String redirect = post(shadowOf(webView).getLastLoadedUrl(), "login_id=player%40example.com&password=secret"
				+ "&client_id=sample-client&redirect_uri=" + Uri.encode(REDIRECT));
		// Hands the redirect to the client as the WebView would when it navigates there.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
		return forward(screen);
	}

	public static WebView loginWebView(Activity screen) {
		return (WebView) ((ViewGroup) screen.findViewById(R.id.dmm_olgid_sdk_fragment_base)).getChildAt(0);
	}

	/**
	 * dispUserRegisterPage: a new user is registered on the page the screen loaded, and the
	 * browser's redirect opens the screen again, as the app's redirect link does.
	 */
	public JSONObject register() throws Exception {
		FragmentActivity screen = (FragmentActivity) open("dispUserRegisterPage");
		RegisterFragment page = (RegisterFragment) screen.getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.getName());
		String redirect = submit(shadowOf(page.getWebView()).getLastLoadedUrl(), "login_id=" + UUID.randomUUID()
				+ "%40example.com&password=secret");
		// The result is read from this second screen, built from the redirect, but it goes out
		// under the requestCode of the screen that open started.
		return forward(Robolectric.buildActivity(DmmOlgIdAuthFragmentActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup().get());
	}

	/**
	 * dispProfileRegisterPage when the profile is not registered yet: the page's form is sent
	 * and the bridge call that the page's answer holds is made, as its script would.
	 */
	public JSONObject registerProfile() throws Exception {
		FragmentActivity screen = (FragmentActivity) open("dispProfileRegisterPage");
		String tag = DmmOlgIdProfileRegisterFragment.class.getName();
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
		// the support library wraps the fragment's view
		WebView webView = (WebView) ((ViewGroup) screen.getSupportFragmentManager().findFragmentByTag(tag).getView()).getChildAt(0);
		// send rather than post, because the answer's body is needed.
		HttpURLConnection answer = send(shadowOf(webView).getLastLoadedUrl(), "unique_id=" + Uri.encode(call("getUniqueId").getAsString()));
		// Captures the command and its argument. An argument that contains a quote does not match.
		Matcher script = Pattern.compile("DmmOlgIdSdk\\.executeCommand\\(\"([^\"]*)\", \"([^\"]*)\"\\)").matcher(read(answer.getInputStream()));
		if (!script.find()) {
			throw new AssertionError("the profile page's answer makes no bridge call");
		}
		((DmmJavascriptInterface) shadowOf(webView).getJavascriptInterface("DmmOlgIdSdk")).executeCommand(script.group(1), script.group(2));
		return forward(screen);
	}

	/**
	 * Fills in the form on a page as a user does: its hidden fields as the page wrote them, and
	 * the user's fields; sends it to the form's action and returns the Location header.
	 */
	private static String submit(String page, String userFields) throws IOException {
		String html = read(new URL(page).openStream());
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(html);
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(html);
		StringBuilder form = new StringBuilder(userFields);
		while (hidden.find()) {
			// Hidden values are re-encoded and names are sent as they stand. userFields is
			// appended as given, so the caller encodes it.
			form.append('&').append(hidden.group(1)).append('=').append(Uri.encode(hidden.group(2)));
		}
		action.find();
		// The action is resolved against the page's URL, so a relative action works.
		return post(new URL(new URL(page), action.group(1)).toString(), form.toString());
	}

	/**
	 * Posts a form as the WebView would, without following redirects; returns the Location
	 * header, or null.
	 */
	public static String post(String url, String form) throws IOException {
		return send(url, form).getHeaderField("Location");
	}

	private static HttpURLConnection send(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// With redirects off, a 3xx answer passes the check below and its Location stays readable;
		// 4xx and 5xx throw.
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		if (connection.getResponseCode() >= 400) {
			throw new IOException(url + " answered " + connection.getResponseCode());
		}
		return connection;
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Runs the main looper (its clock too) until done, for at most 10 seconds.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Wall-clock limit. Each round sleeps 20 ms, so there are at most 500 rounds in 10
		// seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idleFor moves Robolectric's clock 20 ms ahead and runs what is due; the real sleep
			// lets network threads make progress in between.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
