// Stands in for the game platform's API: the user check, the profile page, the sandbox login and
// makeRequest, which really posts onward to the game's server. State lives here while it runs.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlatformService {

	private static final Pattern UNIQUE_ID = Pattern.compile("\"unique_id\"\\s*:\\s*\"([^\"]*)\"");

	private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
			.connectTimeout(Duration.ofSeconds(5)).build();
	/** sandbox login id -> {password, user id} */
	private final Map<String, String[]> sandboxUsers = new HashMap<String, String[]>();
	/** sandbox login id -> {unique id, secure id} */
	private final Map<String, String[]> sandboxIds = new HashMap<String, String[]>();
	/** unique ids that registered a profile */
	private final Set<String> profiles = new HashSet<String>();

	PlatformService(Properties accounts) {
		for (String key : accounts.stringPropertyNames()) {
			if (key.startsWith("sandbox.")) {
				sandboxUsers.put(key.substring(8), accounts.getProperty(key).split(" "));
			}
		}
	}

	/**
	 * The user check: JSON {"command":"user_check","params":{"unique_id":..}}.
	 */
	synchronized void userCheck(HttpExchange ex) throws IOException {
		Matcher matcher = UNIQUE_ID.matcher(StubServer.body(ex));
		String uniqueId = matcher.find() ? matcher.group(1) : null;
		if (StubServer.isBlank(uniqueId)) {
			StubServer.sendJson(ex, 200, StubServer.obj("code", "1", "error_no", 1000, "error_message", "unique id missing"));
		} else if (profiles.contains(uniqueId)) {
			StubServer.sendJson(ex, 200, StubServer.obj("code", "0", "result", StubServer.obj("unique_id", uniqueId), "error_no", 0));
		} else {
			StubServer.sendJson(ex, 200, StubServer.obj("code", "1", "error_no", 2000, "error_message", "profile not registered"));
		}
	}

	/**
	 * The profile page: a form, whose POST registers the profile of its unique id and tells the
	 * SDK's JavaScript bridge that it is done.
	 */
	synchronized void profile(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.params(ex);
		String uniqueId = params.get("unique_id");
		if ("GET".equals(ex.getRequestMethod())) {
			StubServer.sendPage(ex, 200, "Profile", "<form method=\"post\"><input name=\"unique_id\" value=\""
					+ StubServer.html(uniqueId == null ? "" : uniqueId) + "\"><button>Register</button></form>");
		} else if (StubServer.isBlank(uniqueId)) {
			StubServer.sendPage(ex, 400, "Profile", "<p>unique_id missing</p>");
		} else {
			profiles.add(uniqueId);
			StubServer.sendPage(ex, 200, "Profile", "<p>Profile registered.</p>"
					+ "<script>DmmOlgIdSdk.executeCommand(\"complete\", \"{}\");</script>");
		}
	}

	synchronized void sandboxLogin(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.params(ex);
		String loginId = params.get("login_id");
		String[] user = sandboxUsers.get(loginId);
		if (user == null || !user[0].equals(params.get("password"))) {
			StubServer.sendJson(ex, 200, StubServer.obj("event", false, "exectime", 0.01, "memory", "1",
					"error", user == null ? 1000 : 500));
			return;
		}
		String[] ids = sandboxIds.computeIfAbsent(loginId, k -> new String[] {StubServer.newId(), StubServer.newId()});
		StubServer.sendJson(ex, 200, StubServer.obj("event", true, "exectime", 0.01, "memory", "1", "error", 0,
				"unique_id", ids[0], "secure_id", ids[1], "user_id", user[1]));
	}

	/**
	 * Posts postData to url and wraps that answer's status and body; not synchronized, since url may
	 * be this server.
	 */
	void makeRequest(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.params(ex);
		String url = params.get("url");
		int status = 502;
		String body = "";
		try {
			HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(params.getOrDefault("postData", ""))).build(),
					HttpResponse.BodyHandlers.ofString());
			status = response.statusCode();
			body = response.body();
		} catch (Exception e) {
			System.out.println("makeRequest: " + url + " unreachable: " + e);
		}
		StubServer.sendJson(ex, 200, StubServer.obj(String.valueOf(url), StubServer.obj("rc", status, "body", body)));
	}
}
