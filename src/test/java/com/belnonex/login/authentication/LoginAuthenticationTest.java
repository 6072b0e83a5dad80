/*
 * Runs the credential check, login and logout against PortalStub, started once on a free loopback
 * port with the single user alice and password s3cret. ConfigurationManager reads system
 * properties on every call and lets them win over configuration.properties, so each test first
 * gets all three addresses reset to PortalStub and may then point one at a small server that
 * answers with a fixed status and counts requests.
 */
package com.belnonex.login.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.belnonex.login.authentication.exception.LoginAuthenticationException;
import com.belnonex.login.authentication.util.LoginAuthenticationMessages;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import portal.PortalStub;

/**
 * The library's jobs against the portal stand-in, to which ConfigurationManager is pointed by the
 * system properties before each test.
 */
public class LoginAuthenticationTest {

	/**
	 * PortalStub shows this link only to a signed-in session, so finding it marks a live login.
	 */
	private static final String SIGN_OUT = "<a href=\"/portal/logout\">Sign out</a>";
	private static HttpServer portal;
	private static String base;

	@BeforeClass
	public static void startPortal() throws IOException {
		portal = PortalStub.start(0, "alice:s3cret");
		// Port 0 let the server choose a free port, so the real one is read back from its bound
		// address.
		base = "http://localhost:" + portal.getAddress().getPort() + "/portal";
	}

	@AfterClass
	public static void stopPortal() {
		portal.stop(0);
	}

	@Before
	public void pointAtPortal() {
		System.setProperty("portal.url", base + "/login");
		System.setProperty("portal.login.url", base + "/sessions");
		System.setProperty("portal.logout.url", base + "/logout");
	}

	@Test
	public void checkCredentialSignsOutOnlyAfterAcceptedOne() throws IOException {
		AtomicInteger logouts = new AtomicInteger();
		// Logout goes to a counting server answering 200, so the count shows how often the check
		// signed out.
		HttpServer logout = answer(200, logouts);
		System.setProperty("portal.logout.url", address(logout));
		try {
			assertFalse(new LoginAuthentication().isValidCredential(new Credential("alice", "wrong")));
			assertFalse(new LoginAuthentication().isValidCredential(new Credential("", "s3cret")));
			// Neither rejection, wrong password or empty username, may lead to a logout.
			assertEquals(0, logouts.get());
			assertTrue(new LoginAuthentication().isValidCredential(new Credential("alice", "s3cret")));
			assertEquals(1, logouts.get());
		} finally {
			logout.stop(0);
		}
	}

	@Test
	public void checkCredentialIsFalseWhenPortalIsUnreachable() throws IOException {
		int port;
		// Binding port 0 and closing the socket at once yields a port that most likely has no
		// listener, so the test expects false rather than an exception.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("portal.url", "http://localhost:" + port + "/portal/login");
		assertFalse(new LoginAuthentication().isValidCredential(new Credential("alice", "s3cret")));
	}

	@Test
	public void loginFollowsRedirectAndLogoutEndsSessionOfSharedClient() throws IOException {
		HttpAccess access = new HttpAccess();
		assertTrue(access.doLogin(new Credential("alice", "s3cret")).contains(SIGN_OUT));
		access.doLogout();
		// The pooled client keeps the session cookie, so fetching the portal root after logout
		// shows whether the session ended: PortalStub then sends an unsigned visitor to the login
		// form.
		String page = EntityUtils.toString(access.getHttpPool().getHttpClient().execute(new HttpGet(base)).getEntity());
		assertTrue(page.contains("end_user[password]"));
		assertFalse(page.contains(SIGN_OUT));

		access.getHttpPool().close();
		// Once the pool is closed, its client refuses further requests with IllegalStateException.
		assertThrows(IllegalStateException.class, () -> access.getHttpPool().getHttpClient().execute(new HttpGet(base)));
	}

	@Test
	public void loginTurnsEachErrorStatusIntoItsMessage() throws IOException {
		IMessageConveyor messages = new MessageConveyor(Locale.getDefault());
		// Each POST status gives its own message; 500 alone passes the status line as the message
		// argument.
		assertEquals(messages.getMessage(LoginAuthenticationMessages.ERR003), loginFailure(404));
		assertEquals(messages.getMessage(LoginAuthenticationMessages.ERR004), loginFailure(401));
		assertEquals(messages.getMessage(LoginAuthenticationMessages.ERR008), loginFailure(403));
		assertEquals(messages.getMessage(LoginAuthenticationMessages.ERR005, "500 Internal Server Error"), loginFailure(500));
	}

	/**
	 * Points the page and the form address at one server whose GET succeeds with no body and whose
	 * POST answers the given status, and returns the message doLogin throws.
	 */
	private static String loginFailure(int status) throws IOException {
		HttpServer server = answer(status, new AtomicInteger());
		System.setProperty("portal.url", address(server));
		System.setProperty("portal.login.url", address(server));
		try {
			return assertThrows(LoginAuthenticationException.class,
					() -> new HttpAccess().doLogin(new Credential("alice", "s3cret"))).getMessage();
		} finally {
			server.stop(0);
		}
	}

	/**
	 * A server that answers GET with 200 and POST with the given status, both with no body, and
	 * counts the requests.
	 */
	private static HttpServer answer(int postStatus, AtomicInteger requests) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// A length of -1 sends the headers with no response body.
			exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? postStatus : 200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String address(HttpServer server) {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

}
