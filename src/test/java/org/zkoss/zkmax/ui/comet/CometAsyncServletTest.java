/*
 * Tests the asynchronous comet servlet against the server started by the shared WebSocketTest
 * helpers. A held POST to /zkcomet should wait until /push schedules a task, and a second request
 * for the same desktop should be refused as busy. Bad or unsupported requests should get error
 * headers. The desktop helper's result supplies the cookie as dt[0] and the desktop id as dt[1].
 */
package org.zkoss.zkmax.ui.comet;

import static org.junit.Assert.*;
import static org.zkoss.zkmax.au.websocket.WebSocketTest.*;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CometAsyncServletTest {
	/**
	 * Response header that carries the servlet's refusal reason.
	 */
	private static final String E = "ZK-Comet-Error";

	@BeforeClass
	public static void up() throws Exception {
		start();
	}

	@AfterClass
	public static void down() throws Exception {
		stop();
	}

	/** POSTs to /zkcomet; returns the header of the answer. */
	static String comet(String header, String query, String... headers) throws Exception {
		return http("POST", "/zkcomet" + query, headers).getHeaderField(header);
	}

	@Test
	public void heldRequestReturnsOnceTaskIsScheduled() throws Exception {
		final String[] dt = desktop("");
		final FutureTask<String> held = new FutureTask<String>(() -> comet("ZK-Comet", "?dtid=" + dt[1], "Cookie", dt[0]));
		new Thread(held).start();
		// Half a second lets the held request reach the servlet before the test checks it has not
		// returned.
		Thread.sleep(500);
		assertFalse(held.isDone());
		assertEquals("Busy", comet(E, "?dtid=" + dt[1], "Cookie", dt[0]));
		// Pushing to the desktop schedules a task, after which the held request should answer with
		// ZK-Comet "echo" within five seconds.
		http("POST", "/push?dtid=" + dt[1], "Cookie", dt[0]);
		assertEquals("echo", held.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void installsOnceAndRefusesWhatItCannotHold() throws Exception {
		final ServletContext ctx = ((ServletContextHandler) server.getHandler()).getServletContext();
		assertTrue(CometAsyncServlet.isInstalled(ctx));
		CometAsyncServlet.install(ctx);
		assertEquals("[/zkcomet/*]", ctx.getServletRegistration("CometAsyncServlet").getMappings().toString());
		final String[] dt = desktop(""), ws = desktop("?ws");
		// Without the cookie the answer carries ZK-Error 410. A missing dtid, an unknown desktop
		// and a desktop opened with ?ws then each get their own ZK-Comet-Error reason.
		assertEquals("410", comet("ZK-Error", "?dtid=" + dt[1]));
		assertEquals("DesktopID", comet(E, "", "Cookie", dt[0]));
		assertEquals("DesktopUnavailable", comet(E, "?dtid=z_none", "Cookie", dt[0]));
		assertEquals("Disabled", comet(E, "?dtid=" + ws[1], "Cookie", ws[0]));
	}
}
