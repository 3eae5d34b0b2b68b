/*
 * Starts the example server once on a free port for all tests and drives it over real HTTP and
 * WebSocket connections. desktop() opens a new session and desktop, and connect() opens the /zkwm
 * socket with that session's cookie. find() reaches through Jetty's session handler to the
 * server-side DesktopImpl. The tests check the WebSocket push chosen at desktop creation, what the
 * handshake leaves on the desktop, how sockets without a valid desktop or session are closed, and
 * how the push falls back, stops and waits.
 */
package org.zkoss.zkmax.au.websocket;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.http.SimpleSession;
import org.zkoss.zk.ui.impl.DesktopImpl;
import org.zkoss.zkmax.example.Main;

/** Also the example's server and its clients for CometAsyncServletTest. */
public class WebSocketTest {
	public static Server server;
	static String url;

	@BeforeClass
	public static void start() throws Exception {
		server = Main.start(0);
		// Main.start(0) picks a free port, so the actual port is read back from the first
		// connector.
		url = "127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** Sends the request with the headers (name, value, ...). */
	public static HttpURLConnection http(String method, String path, String... headers) throws Exception {
		final HttpURLConnection c = (HttpURLConnection) new URL("http://" + url + path).openConnection();
		c.setRequestMethod(method);
		// A 5-second read timeout keeps a stuck answer from hanging the test. getResponseCode
		// sends the request before this method returns.
		c.setReadTimeout(5000);
		for (int j = 0; j < headers.length; j += 2)
			c.setRequestProperty(headers[j], headers[j + 1]);
		c.getResponseCode();
		return c;
	}

	static String read(HttpURLConnection c) throws Exception {
		// The \A delimiter makes next() return the whole body as one token.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** GET /desktop in a new session: the cookie, the dtid and the answer. */
	public static String[] desktop(String query, String... headers) throws Exception {
		final HttpURLConnection c = http("GET", "/desktop" + query, headers);
		final String body = read(c);
		// Keeps only the name=value part of Set-Cookie, so "JSESSIONID=abc;Path=/" gives
		// "JSESSIONID=abc", which is later sent back as the Cookie header.
		return new String[] {c.getHeaderField("Set-Cookie").split(";")[0],
				(String) ((JSONObject) JSONValue.parse(body)).get("dtid"), body};
	}

	static DesktopImpl find(String[] dt) {
		// Drops the 11 characters of "JSESSIONID=" and anything after the first dot to get Jetty's
		// session id. It then reads the ZK session stored under javax.zkoss.zk.ui.Session and
		// looks up the desktop by dtid.
		return (DesktopImpl) ((SimpleSession) ((ServletContextHandler) server.getHandler()).getSessionHandler()
				.getSession(dt[0].substring(11).split("\\.")[0]).getAttribute("javax.zkoss.zk.ui.Session"))
				.getDesktopCache().getDesktopIfAny(dt[1]);
	}

	/** Opens a WebSocket to /zkwm with the query and the cookie; returns how the server closed it. */
	static CloseReason connect(String query, final String cookie) throws Exception {
		final CompletableFuture<CloseReason> closed = new CompletableFuture<CloseReason>();
		ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
			public void onOpen(Session session, EndpointConfig config) {
			}

			public void onClose(Session session, CloseReason reason) {
				closed.complete(reason);
			}
		}, ClientEndpointConfig.Builder.create().configurator(new ClientEndpointConfig.Configurator() {
			// Sends the session cookie with the handshake, so the server can tie the socket to
			// that session.
			public void beforeRequest(Map<String, List<String>> headers) {
				headers.put("Cookie", Collections.singletonList(cookie));
			}
		}).build(), URI.create("ws://" + url + "/zkwm" + query));
		// Waits up to 5 seconds for the server to close the socket. onOpen does nothing, so the
		// close reason is the only result.
		return closed.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void desktopInitStartsWebSocketPushOnce() throws Exception {
		final String[] dt = desktop("?ws");
		// ?ws gives the desktop a WebSocketServerPush, and its answer holds the start call for
		// /zkwm. A following /zkau with no commands returns an empty rs.
		assertTrue(dt[2].contains(WebSocketServerPush.class.getName()) && dt[2].contains("zWs.start('/zkwm', false)"));
		assertTrue(read(http("POST", "/zkau?dtid=" + dt[1], "Cookie", dt[0])).startsWith("{\"rs\":[],"));
	}

	@Test
	public void filterKeepsHandshakeAndEndPointStopsAtLicence() throws Exception {
		final String[] dt = desktop("?ws");
		final CloseReason closed = connect("?dtid=" + dt[1], dt[0]);
		// 1011 is the WebSocket close code for an unexpected server condition. The endpoint closes
		// with the licence message, yet the handshake request and response are already kept on the
		// desktop.
		assertEquals(1011, closed.getCloseCode().getCode());
		assertTrue(closed.getReasonPhrase().startsWith("ZK EE licence required"));
		final DesktopImpl desktop = find(dt);
		assertEquals(dt[1], ((WSHandshakeRequest) desktop.getAttribute(Attributes.WS_HANDSHAKE_REQUEST)).getParameter("dtid"));
		assertNotNull(desktop.getAttribute(Attributes.WS_HANDSHAKE_RESPONSE));
	}

	@Test
	public void noDesktopOrSessionKeepsNothingAndIsClosed() throws Exception {
		final String[] dt = desktop("?ws");
		// An unknown dtid and an unknown session each still end in a close, and the real desktop
		// keeps no handshake request.
		assertNotNull(connect("?dtid=z_none", dt[0]));
		assertNotNull(connect("?dtid=" + dt[1], "JSESSIONID=none"));
		assertNull(find(dt).getAttribute(Attributes.WS_HANDSHAKE_REQUEST));
	}

	@Test
	public void scheduleHandsTaskToScheduler() throws Exception {
		final String[] dt = desktop("?ws");
		// Scheduling through /push leaves a pending push on the desktop.
		assertTrue(read(http("POST", "/push?dtid=" + dt[1], "Cookie", dt[0])).contains("\"scheduled\":true"));
	}

	@Test
	public void serverPushFallsBackStopsAndWaitsForConnection() throws Exception {
		// An MSIE 9 User-Agent makes the desktop fall back to zkex's comet push.
		assertTrue(desktop("?ws", "User-Agent", "Mozilla/4.0 (compatible; MSIE 9.0)")[2]
				.contains("org.zkoss.zkex.ui.comet.CometServerPush"));
		final String[] dt = desktop("?ws");
		connect("?dtid=" + dt[1], dt[0]);
		final DesktopImpl desktop = find(dt);
		final WebSocketServerPush sp = (WebSocketServerPush) desktop.getServerPush();
		final boolean[] activated = {true};
		final Thread pending = new Thread(() -> {
			try {
				activated[0] = sp.activate(10000);
			} catch (InterruptedException ex) {
			}
		});
		pending.start();
		// Waits until the thread is in activate's timed wait, so that stop hits a waiting
		// activation.
		while (pending.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		sp.stop();
		pending.join(2000);
		// stop must wake the waiting thread within 2 seconds and make activate return false.
		assertFalse(pending.isAlive() || activated[0]);
		final long t = System.nanoTime();
		assertFalse(sp.activate(300));
		// After stop, activate waits out its whole 300 ms timeout (3e8 ns) and returns false.
		assertTrue(System.nanoTime() - t > 3e8);
		// Giving the push a connection again lets activate proceed, which ends at the licence
		// check with a UiException.
		sp.setWebSocketConnectionInfos(new WebSocketEndPoint(),
				(HttpServletRequest) desktop.getAttribute(Attributes.WS_HANDSHAKE_REQUEST));
		try {
			sp.activate(2000);
			fail();
		} catch (UiException ex) {
			assertTrue(ex.getMessage().startsWith("ZK EE licence required"));
		}
	}
}
