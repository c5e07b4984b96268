// Starts the stand-ins for the servers the project talks to (the sign-in service, the platform API)
// and itself stands in for the game's server (/game/olgid). HTTP and HTTPS, on this machine only.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Run from stubs/ after the build made target/keystore.jks. Ports: -Dstubs.http.port (80) and
 * -Dstubs.https.port (443). Writes its pid to target/stub-server.pid once it listens.
 */
public class StubServer {

	interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	public static void main(String[] args) throws Exception {
		Properties accounts = new Properties();
		try (InputStream in = StubServer.class.getResourceAsStream("/stub-accounts.properties")) {
			accounts.load(in);
		}
		SignInService signIn = new SignInService(accounts);
		PlatformService platform = new PlatformService(accounts);

		char[] password = "changeit".toCharArray();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new File("target/keystore.jks"), password), password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		InetAddress local = InetAddress.getLoopbackAddress();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("stubs.https.port", 443)), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("stubs.http.port", 80)), 0);

		for (HttpServer server : new HttpServer[] {http, https}) {
			route(server, "/connect/v1/token", signIn::token);
			route(server, "/connect/v1/issue_session_id", signIn::issueSessionId);
			route(server, "/my/-/authorize/", signIn::login);
			route(server, "/my/-/register/", signIn::register);
			route(server, "/service/freegame/-/app/=/env=develop/", platform::userCheck);
			route(server, "/sp/api/android/", platform::userCheck);
			route(server, "/sp/api/android/login", platform::sandboxLogin);
			route(server, "/netgameapp/regist/index/app_id/", platform::profile);
			route(server, "/gadgets/makeRequest", platform::makeRequest);
			route(server, "/game/olgid", StubServer::gameServer);
			// makeRequest posts onward to this same server, so each exchange gets its own thread.
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		Files.writeString(Path.of("target/stub-server.pid"), Long.toString(ProcessHandle.current().pid()));
		System.out.println("stub server ready");
	}

	private static void route(HttpServer server, String path, Handler handler) {
		server.createContext(path, ex -> {
			try {
				handler.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", e.toString());
			} finally {
				ex.close();
			}
		});
	}

	/**
	 * The game's server: accepts a form that carries a non-blank olgid and echoes its fields.
	 */
	static void gameServer(HttpExchange ex) throws IOException {
		Map<String, String> form = params(ex);
		if (isBlank(form.get("olgid"))) {
			sendJson(ex, 400, obj("error", "olgid missing"));
		} else {
			sendJson(ex, 200, new LinkedHashMap<String, Object>(form));
		}
	}

	/**
	 * Query and form body parameters together; the body wins where both name one.
	 */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = decode(ex.getRequestURI().getRawQuery());
		params.putAll(decode(body(ex)));
		return params;
	}

	static Map<String, String> decode(String form) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> obj = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return obj;
	}

	/**
	 * Writes maps as objects, strings as strings and anything else (numbers, booleans) as it prints.
	 */
	static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return sb.append('}').toString();
		}
		if (!(value instanceof String)) {
			return String.valueOf(value);
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : ((String) value).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void sendJson(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", json(body));
	}

	static void sendPage(HttpExchange ex, int status, String title, String content) throws IOException {
		send(ex, status, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
				+ html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + content + "</body></html>");
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
