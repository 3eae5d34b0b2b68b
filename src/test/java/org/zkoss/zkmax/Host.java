package org.zkoss.zkmax;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.http.SimpleSession;
import org.zkoss.zk.ui.http.SimpleWebApp;
import org.zkoss.zk.ui.impl.DesktopImpl;
import org.zkoss.zk.ui.sys.UiEngine;
import org.zkoss.zkmax.example.Main;

/**
 * The host part for the tests without a servlet container: a web app, a session and a desktop
 * as the example makes them, and AU requests run through the UiEngine.
 */
public class Host {
	/** The servlet context's resources, by path. */
	public final Map<String, String> resources = new HashMap<String, String>();
	/** The request headers, such as User-Agent. */
	public final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Each proxy has its own attribute map but shares this host's headers and resources.
	 */
	public final SimpleWebApp webApp = new SimpleWebApp(proxy(ServletContext.class, new HashMap<String, Object>()));
	public final SimpleSession session = new SimpleSession(webApp, proxy(HttpSession.class, new HashMap<String, Object>()));
	public final DesktopImpl desktop = new DesktopImpl(session);
	public final Page page = () -> desktop;
	private ExecutionImpl _exec;

	/** Attaches the components to the desktop's page. */
	public Host attach(Component... comps) {
		for (Component comp : comps)
			comp.setPage(page);
		return this;
	}

	/** Makes a new execution current on the desktop, until {@link #end}. */
	public ExecutionImpl begin() {
		// The request has no parameters, and there is no servlet context or response. Each begin
		// must be paired with end.
		_exec = new ExecutionImpl(null, proxy(HttpServletRequest.class, new HashMap<String, Object>()), null, desktop, null);
		engine().beginUpdate(_exec);
		return _exec;
	}

	public void end() {
		engine().endUpdate(_exec);
	}

	/** Runs the command of the component through the UiEngine; returns what was written back. */
	public List<AuResponse> update(Component comp, String cmd, Object... data) throws Exception {
		final List<AuResponse> out = new ArrayList<AuResponse>();
		// Each update has a new execution, so events() reports only the last update.
		_exec = new ExecutionImpl(null, proxy(HttpServletRequest.class, new HashMap<String, Object>()), null, desktop, null);
		engine().execUpdate(_exec, Arrays.asList(new AuRequest(desktop, comp.getUuid(), cmd, map(data))),
				new Main.Writer(out));
		return out;
	}

	private UiEngine engine() {
		return webApp.getUiEngine();
	}

	/** Returns the names of the events of the last update that reached listeners. */
	public List<String> events() {
		return _exec.getEventNames();
	}

	/** Returns the value of the last smart update of the attribute in the responses, or null. */
	public static Object smartUpdate(List<AuResponse> rs, String attr) {
		Object value = null;
		for (AuResponse r : rs)
			if ("setAttr".equals(r.getCommand()) && attr.equals(((Object[]) r.getData())[1]))
				value = ((Object[]) r.getData())[2];
		return value;
	}

	/** Returns a map of the keys and values. */
	public static Map<String, Object> map(Object... keyValues) {
		final Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Keys and values alternate, so map("a", 1, "b", 2) gives {a=1, b=2} in that order. An odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int j = 0; j < keyValues.length; j += 2)
			map.put((String) keyValues[j], keyValues[j + 1]);
		return map;
	}

	/** A servlet object keeping its attributes, with the host's headers and resources. */
	private <T> T proxy(Class<T> type, Map<String, Object> attrs) {
		return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			switch (m.getName()) {
			case "getAttribute":
				return attrs.get(a[0]);
			case "setAttribute":
				// Like Map.put, this returns the previous value.
				return attrs.put((String) a[0], a[1]);
			case "getHeader":
				return headers.get(a[0]);
			case "getResourceAsStream":
				final String res = resources.get(a[0]);
				// A resource is served as its UTF-8 bytes. An unknown path gives null.
				return res != null ? new ByteArrayInputStream(res.getBytes(StandardCharsets.UTF_8)) : null;
			default:
				// Every other method returns false when declared boolean, and null otherwise.
				return m.getReturnType() == boolean.class ? (Object) false : null;
			}
		}));
	}
}
