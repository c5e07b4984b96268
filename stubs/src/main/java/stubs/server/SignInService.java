// Stands in for the sign-in service: its token API (/connect/v1/), its login page and its register
// page. Codes, tokens, expiries and session ids live in this object while the server runs.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class SignInService {

	/**
	 * What an access or refresh token was issued for.
	 */
	private static class Grant {
		final String client;
		final String user;
		long expiry;

		Grant(String client, String user, long expiry) {
			this.client = client;
			this.user = user;
			this.expiry = expiry;
		}
	}

	/** client id -> {secret, redirect uri} */
	private final Map<String, String[]> clients = new HashMap<String, String[]>();
	/** login id -> {password, user id} */
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	/** unused authorization code -> {client id, redirect uri, user id} */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Map<String, Grant> accessTokens = new HashMap<String, Grant>();
	private final Map<String, Grant> refreshTokens = new HashMap<String, Grant>();
	/** user id + client id -> {unique id, secure id} */
	private final Map<String, String[]> sessionIds = new HashMap<String, String[]>();
	private long nextUserId = 1;

	SignInService(Properties accounts) {
		for (String key : accounts.stringPropertyNames()) {
			String[] value = accounts.getProperty(key).split(" ");
			if (key.startsWith("client.")) {
				clients.put(key.substring(7), value);
			} else if (key.startsWith("user.")) {
				users.put(key.substring(5), value);
				nextUserId = Math.max(nextUserId, Long.parseLong(value[1]) + 1);
			}
		}
	}

	synchronized void token(HttpExchange ex) throws Exception {
		Map<String, String> params = StubServer.params(ex);
		String client = client(ex.getRequestHeaders().getFirst("Authorization"));
		if (client == null) {
			error(ex, 401, "E210002", "invalid client");
			return;
		}
		String grantType = params.get("grant_type");
		if ("authorization_code".equals(grantType)) {
			String[] code = codes.remove(params.get("code"));
			if (code == null || !code[0].equals(client) || !code[1].equals(params.get("redirect_uri"))) {
				error(ex, 400, "E210006", "invalid grant");
				return;
			}
			issueTokens(ex, client, code[2], true);
		} else if ("refresh_token".equals(grantType)) {
			Grant grant = refreshTokens.get(params.get("refresh_token"));
			if (grant == null || !grant.client.equals(client)) {
				error(ex, 400, "E210006", "invalid grant");
				return;
			}
			refreshTokens.remove(params.get("refresh_token"));
			issueTokens(ex, client, grant.user, false);
		} else if ("exchange_token".equals(grantType)) {
			String token = params.get("access_token");
			Grant grant = accessTokens.get(token);
			if (grant == null || !grant.client.equals(client) || grant.expiry < now()) {
				error(ex, 400, "E210006", "invalid grant");
				return;
			}
			grant.expiry = now() + 7200;
			ok(ex, StubServer.obj("access_token", token, "token_type", "Bearer",
					"expires_in", Long.toString(grant.expiry), "scope", "openid"));
		} else {
			error(ex, 400, "E210006", "invalid grant");
		}
	}

	synchronized void issueSessionId(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.params(ex);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		Grant grant = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
		if (grant == null || grant.expiry < now() || !grant.user.equals(params.get("user_id"))) {
			error(ex, 401, "E210001", "invalid access token");
			return;
		}
		String[] ids = sessionIds.computeIfAbsent(grant.user + " " + grant.client,
				k -> new String[] {StubServer.newId(), StubServer.newId()});
		ok(ex, StubServer.obj("unique_id", ids[0], "secure_id", ids[1]));
	}

	/**
	 * The login page: a form, and on a right login id and password a redirect that carries a new code.
	 */
	synchronized void login(HttpExchange ex) throws IOException {
		Map<String, String> params = pageParams(ex);
		if ("GET".equals(ex.getRequestMethod())) {
			form(ex, "Login", params, "");
			return;
		}
		String[] user = users.get(params.get("login_id"));
		if (user == null || !user[0].equals(params.get("password"))) {
			form(ex, "Login", params, "The login ID or the password is wrong.");
			return;
		}
		redirectWithCode(ex, params, user[1]);
	}

	/**
	 * The register page (and its addition page): a form that creates a user and then signs it in.
	 */
	synchronized void register(HttpExchange ex) throws IOException {
		Map<String, String> params = pageParams(ex);
		if ("GET".equals(ex.getRequestMethod())) {
			form(ex, "Register", params, "");
			return;
		}
		String loginId = params.get("login_id");
		if (StubServer.isBlank(loginId) || StubServer.isBlank(params.get("password"))) {
			form(ex, "Register", params, "Enter a login ID and a password.");
			return;
		}
		if (users.containsKey(loginId)) {
			form(ex, "Register", params, "That login ID is already registered.");
			return;
		}
		String userId = Long.toString(nextUserId++);
		users.put(loginId, new String[] {params.get("password"), userId});
		redirectWithCode(ex, params, userId);
	}

	/**
	 * A page's parameters; where they name no redirect URI, the client's registered one.
	 */
	private Map<String, String> pageParams(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.params(ex);
		String[] client = clients.get(params.get("client_id"));
		if (client != null) {
			params.putIfAbsent("redirect_uri", client[1]);
		}
		return params;
	}

	private void redirectWithCode(HttpExchange ex, Map<String, String> params, String userId) throws IOException {
		String code = StubServer.newId();
		codes.put(code, new String[] {params.get("client_id"), params.get("redirect_uri"), userId});
		StubServer.redirect(ex, params.get("redirect_uri") + "?code=" + code);
	}

	private void form(HttpExchange ex, String title, Map<String, String> params, String message) throws IOException {
		StringBuilder form = new StringBuilder("<p>").append(StubServer.html(message)).append("</p><form method=\"post\" action=\"")
				.append(StubServer.html(ex.getRequestURI().getPath())).append("\">")
				.append("<input name=\"login_id\"><input name=\"password\" type=\"password\">");
		for (String key : new String[] {"client_id", "redirect_uri"}) {
			if (params.get(key) != null) {
				form.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
						.append(StubServer.html(params.get(key))).append("\">");
			}
		}
		StubServer.sendPage(ex, 200, title, form.append("<button>").append(title).append("</button></form>").toString());
	}

	private void issueTokens(HttpExchange ex, String client, String user, boolean withIdToken) throws Exception {
		long now = now();
		Grant grant = new Grant(client, user, now + 3600);
		String accessToken = StubServer.newId();
		String refreshToken = StubServer.newId();
		accessTokens.put(accessToken, grant);
		refreshTokens.put(refreshToken, grant);
		Map<String, Object> body = StubServer.obj("access_token", accessToken, "token_type", "Bearer",
				"expires_in", Long.toString(grant.expiry), "refresh_token", refreshToken, "scope", "openid");
		if (withIdToken) {
			String claims = StubServer.json(StubServer.obj("iss", "https://" + ex.getRequestHeaders().getFirst("Host"),
					"user_id", user, "aud", client, "exp", grant.expiry, "iat", now));
			String signed = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
					+ base64Url(claims.getBytes(StandardCharsets.UTF_8));
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(clients.get(client)[0].getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			body.put("id_token", signed + "." + base64Url(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))));
		}
		ok(ex, body);
	}

	/**
	 * The client id of a right "Basic base64(client_id:client_secret)" header, else null.
	 */
	private String client(String auth) {
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		String[] idAndSecret = new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		String[] client = clients.get(idAndSecret[0]);
		return client != null && idAndSecret.length == 2 && client[0].equals(idAndSecret[1]) ? idAndSecret[0] : null;
	}

	private static String base64Url(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static void ok(HttpExchange ex, Map<String, Object> body) throws IOException {
		StubServer.sendJson(ex, 200, StubServer.obj("header", StubServer.obj("result_code", "0", "response_id", StubServer.newId()),
				"body", body));
	}

	private static void error(HttpExchange ex, int status, String code, String reason) throws IOException {
		StubServer.sendJson(ex, status, StubServer.obj("header", StubServer.obj("result_code", "1", "response_id", StubServer.newId()),
				"body", StubServer.obj("code", code, "reason", reason)));
	}
}
