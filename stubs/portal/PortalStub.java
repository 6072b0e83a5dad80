/*
 * A plain stand-in for the web portal's sign-in service, which can't be had here; it is not the
 * portal. It serves the login form, signs a session in and out by a cookie, and knows only the
 * users given on its command line. Start: java stubs/portal/PortalStub.java PORT user:password ...
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class PortalStub {

	private static final String COOKIE = "portal_session";

	/** One visitor's session: its form token and the user signed in, or null. */
	private static class Session {
		final String token = UUID.randomUUID().toString();
		String user;
	}

	private final Map<String, String> users = new HashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		String[] users = new String[args.length - 1];
		System.arraycopy(args, 1, users, 0, users.length);
		HttpServer server = start(Integer.parseInt(args[0]), users);
		System.out.println("portal stand-in on http://localhost:" + server.getAddress().getPort() + "/portal");
	}

	/**
	 * Starts the stand-in on the loopback address; port 0 takes a free one.
	 */
	public static HttpServer start(int port, String... userPasswords) throws IOException {
		PortalStub portal = new PortalStub();
		for (String userPassword : userPasswords) {
			String[] pair = userPassword.split(":", 2);
			portal.users.put(pair[0], pair[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", portal::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Session session = session(exchange);
		String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();

		if (route.equals("GET /portal/login")) {
			send(exchange, 200, loginPage(session, ""));

		} else if (route.equals("POST /portal/sessions")) {
			Map<String, String> form = form(exchange);
			String username = form.getOrDefault("end_user[username]", "");
			if (!session.token.equals(form.get("authenticity_token"))) {
				send(exchange, 403, "<html><body>Invalid authenticity token</body></html>");
			} else if (users.containsKey(username) && users.get(username).equals(form.get("end_user[password]"))) {
				session.user = username;
				redirect(exchange, "/portal");
			} else {
				send(exchange, 200, loginPage(session, "<p>Invalid username or password.</p>"));
			}

		} else if (route.equals("GET /portal")) {
			if (null == session.user) {
				redirect(exchange, "/portal/login");
			} else {
				send(exchange, 200, "<html><body><p>Signed in as " + session.user
						+ "</p><a href=\"/portal/logout\">Sign out</a></body></html>");
			}

		} else if (route.equals("GET /portal/logout")) {
			session.user = null;
			redirect(exchange, "/portal/login");

		} else {
			send(exchange, 404, "<html><body>Not found</body></html>");
		}
	}

	/** The visitor's session by its cookie; a new one, set as the cookie, when it has none. */
	private Session session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (null != cookies) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair[0].equals(COOKIE) && pair.length == 2 && sessions.containsKey(pair[1])) {
					return sessions.get(pair[1]);
				}
			}
		}
		String id = UUID.randomUUID().toString();
		Session session = new Session();
		sessions.put(id, session);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
		return session;
	}

	private static String loginPage(Session session, String message) {
		return "<html><body>" + message + "<form action=\"/portal/sessions\" method=\"post\">"
				+ "<input type=\"hidden\" name=\"authenticity_token\" value=\"" + session.token + "\">"
				+ "<input type=\"hidden\" name=\"_pickaxe\" value=\"\">"
				+ "<input type=\"text\" name=\"end_user[username]\">"
				+ "<input type=\"password\" name=\"end_user[password]\">"
				+ "<input type=\"submit\" value=\"Sign in\"></form></body></html>";
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
		Map<String, String> form = new HashMap<>();
		for (String field : reader.lines().collect(Collectors.joining()).split("&")) {
			String[] pair = field.split("=", 2);
			form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length == 2 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		return form;
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().add("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static void send(HttpExchange exchange, int status, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

}
