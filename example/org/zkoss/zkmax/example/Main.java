/*
 * Runs an embedded Jetty server on the loopback address that hosts ZK desktops without ZK's own
 * servlets. A GET to /desktop builds a desktop with a comet or WebSocket server push, renders a
 * fixed set of components and answers with JSON. A POST to /zkau runs client AU commands through
 * the UiEngine, and a POST to /push schedules a server-push task. Each POST finds its desktop
 * through the HTTP session cookie and the dtid parameter. Writer collects what the engine writes,
 * so each answer goes out as one JSON object.
 */
package org.zkoss.zkmax.example;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AutoNotifyChange;
import org.zkoss.bind.annotation.Command;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.web.theme.StandardTheme;
import org.zkoss.web.theme.Theme;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.au.AuWriter;
import org.zkoss.zk.au.AuWriters;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.http.SimpleSession;
import org.zkoss.zk.ui.http.SimpleWebApp;
import org.zkoss.zk.ui.http.WebManager;
import org.zkoss.zk.ui.impl.DesktopImpl;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.Scheduler;
import org.zkoss.zk.ui.sys.ServerPush;
import org.zkoss.zk.ui.sys.SessionsCtrl;
import org.zkoss.zk.ui.sys.UiEngine;
import org.zkoss.zk.ui.sys.WebAppCtrl;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkmax.au.websocket.WebSocketContextListener;
import org.zkoss.zkmax.au.websocket.WebSocketDesktopInit;
import org.zkoss.zkmax.bind.impl.AnnotateBinderEx;
import org.zkoss.zkmax.theme.ResponsiveThemeRegistry;
import org.zkoss.zkmax.theme.StandardThemeProvider;
import org.zkoss.zkmax.ui.comet.CometAsyncServlet;
import org.zkoss.zkmax.ui.comet.CometServerPush;
import org.zkoss.zkmax.zul.Fragment;
import org.zkoss.zkmax.zul.Splitlayout;
import org.zkoss.zkmax.zul.Timepicker;
import org.zkoss.zkmax.zul.impl.LiveGridDataLoader;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.impl.XulElement;

/**
 * The example: Jetty on 127.0.0.1 with sessions, javax.websocket, the WebSocket start, the comet
 * servlet at /zkcomet, and one servlet doing ZK's part (/desktop, /zkau, /push).
 */
public class Main {
	public static void main(String[] args) throws Exception {
		// The first argument, if given, is parsed as the port, and a non-numeric one throws
		// NumberFormatException. join blocks the main thread until the server stops.
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
	}

	/** Starts the server on 127.0.0.1 at the port (0: a free one). */
	public static Server start(int port) throws Exception {
		final Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		// SESSIONS turns on the session handler. doGet and doPost reach the ZK session through the
		// HTTP session, and the tests read sessions from this handler.
		final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setClassLoader(Main.class.getClassLoader());
		server.setHandler(context);
		// Sets up the javax.websocket container. WebSocketContextListener, added next, reads it
		// from the ServerContainer context attribute to add its endpoint.
		WebSocketServerContainerInitializer.configure(context, null);
		context.addEventListener(new WebSocketContextListener());
		// When the context starts, this listener creates the ZK web app for this servlet context
		// and installs the comet servlet, before any request is served.
		context.addEventListener(new ServletContextListener() {
			public void contextInitialized(ServletContextEvent sce) {
				new SimpleWebApp(sce.getServletContext());
				CometAsyncServlet.install(sce.getServletContext());
			}

			public void contextDestroyed(ServletContextEvent sce) {
			}
		});
		context.addServlet(new ServletHolder(new ZkServlet()), "/*");
		server.start();
		return server;
	}

	/** The view model of the Fragment. */
	@AutoNotifyChange
	public static class ViewModel {
		/**
		 * Starts as "zk". The fragment binds its name property to this value as vm.name.
		 */
		private String _name = "zk";

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		@Command
		public void shout() {
			// This is the command the fragment's button sends through @command('shout'). It goes
			// through setName, so "zk" becomes "ZK".
			setName(getName().toUpperCase());
		}
	}

	/** The 1000-row model of the Grid. */
	private static class Model implements ListModel<String> {
		/**
		 * The size is fixed with no backing data, and each element is computed from its index:
		 * index 7 gives "row 7".
		 */
		public int getSize() {
			return 1000;
		}

		public String getElementAt(int index) {
			return "row " + index;
		}
	}

	/** Does ZK's part: makes desktops, runs AU requests through the UiEngine, schedules pushes. */
	private static class ZkServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// GET serves only /desktop and creates a new desktop on every call. Any other path
			// gets 404.
			if (!"/desktop".equals(req.getPathInfo())) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			final WebApp wapp = WebManager.getWebAppIfAny(getServletContext());
			// getSession(true) creates the HTTP session when there is none, so the answer carries
			// the cookie that the client must send back on later POSTs.
			final HttpSession hsess = req.getSession(true);
			// Reuses the ZK session already bound to the HTTP session, so several desktops of one
			// browser share it. The first request wraps the HTTP session in a new SimpleSession.
			Session sess = SessionsCtrl.getSession(wapp, hsess);
			if (sess == null)
				sess = new SimpleSession(wapp, hsess);
			// The desktop's id goes back as dtid. doPost and the tests use it to find this desktop
			// in the session's desktop cache.
			final DesktopImpl desktop = new DesktopImpl(sess);
			// Any ws parameter, even a bare ?ws, selects WebSocket push. Without it the desktop
			// gets a CometServerPush.
			final boolean ws = req.getParameter("ws") != null;
			final JSONObject out = new JSONObject();
			final ExecutionImpl exec = new ExecutionImpl(getServletContext(), req, resp, desktop, null);
			final UiEngine engine = ((WebAppCtrl) wapp).getUiEngine();
			try {
				// WebSocket init runs on the desktop and request before the update begins. The
				// tests show the resulting push is WebSocketServerPush, or zkex's CometServerPush
				// for an MSIE 9 User-Agent.
				if (ws)
					new WebSocketDesktopInit().init(desktop, req);
				// Makes exec current on the desktop. endUpdate in the finally block pairs with it
				// even when building throws.
				engine.beginUpdate(exec);
				if (ws)
					desktop.enableServerPush(true);
				else
					desktop.enableServerPush(new CometServerPush());
				// Each component is rendered to JSON, or records the message of what refused it.
				final JSONArray comps = new JSONArray();
				for (Component comp : createComponents(desktop))
					comps.add(redraw(comp));
				out.put("dtid", desktop.getId());
				// The push class name lets the client and the tests see which push was chosen.
				out.put("serverPush", desktop.getServerPush().getClass().getName());
				out.put("components", comps);
				out.put("themeURIs", new StandardThemeProvider().getThemeURIs(exec, new ArrayList<Object>()));
				// A local registry holding the standard theme and one more named "tablet:dark".
				// Only the names it returns are reported.
				final ResponsiveThemeRegistry registry = new ResponsiveThemeRegistry();
				registry.register(new StandardTheme());
				registry.register(new Theme("tablet:dark"));
				final JSONArray themes = new JSONArray();
				for (Theme theme : registry.getThemes())
					themes.add(theme.getName());
				out.put("themes", themes);
				// Reads the responses queued in the execution while building, before endUpdate
				// runs in the finally block.
				out.put("responses", toJSON(exec.getResponses()));
			} catch (Exception ex) {
				// Any failure becomes an IOException, so no JSON is written, while the finally
				// block still ends the update.
				throw new IOException(ex);
			} finally {
				engine.endUpdate(exec);
			}
			write(resp, out);
		}

		/**
		 * Builds the example's components and attaches each one to a page that yields this
		 * desktop. The list comes back in the order timepicker, split layout, fragment, grid.
		 */
		private List<Component> createComponents(Desktop desktop) {
			// A lambda page that yields this desktop. setPage below attaches each component to it.
			final Page page = () -> desktop;
			final Timepicker timepicker = new Timepicker();
			final Splitlayout splitlayout = new Splitlayout();
			splitlayout.appendChild(new XulElement());
			splitlayout.appendChild(new XulElement());
			// Echo answers onDivisionSize and onOpen with a response named after the event. It
			// carries the layout's current widths, heights and open state, so a client can check
			// what the layout accepted.
			final EventListener<Event> echo = event -> Clients.response(new AuResponse(event.getName(),
					new Object[] {splitlayout.getWidths(), splitlayout.getHeights(), splitlayout.isOpen()}));
			splitlayout.addEventListener("onDivisionSize", echo);
			splitlayout.addEventListener(Events.ON_OPEN, echo);
			final Fragment fragment = new Fragment();
			// The bind annotation maps the fragment's name property to vm.name. The template shows
			// it as {{name}}, and its button sends the shout command.
			final Map<String, String[]> bind = new HashMap<String, String[]>();
			bind.put("value", new String[] {"vm.name"});
			fragment.addAnnotation("name", "bind", bind);
			fragment.setContent("<div><span>{{name}}</span><button @click=\"@command('shout')\">Shout</button></div>");
			// The binder is given the fragment and a new view model before initAnnotatedBindings
			// reads the bind annotation set above.
			final AnnotateBinderEx binder = new AnnotateBinderEx(null, null);
			binder.init(fragment, new ViewModel());
			binder.initAnnotatedBindings();
			final Grid grid = new Grid();
			grid.setHeight("200px");
			grid.setModel(new Model());
			// Each row gets a label attribute equal to its model element, so index 3 is labelled
			// "row 3".
			grid.setRowRenderer((row, data, index) -> row.setAttribute("label", data));
			final LiveGridDataLoader loader = new LiveGridDataLoader();
			// The loader is set up and synced with the model before the grid is attached to the
			// page.
			loader.init(grid, 0, 40);
			loader.syncModel(-1, -1);
			final List<Component> comps = new ArrayList<Component>();
			for (Component comp : new Component[] {timepicker, splitlayout, fragment, grid}) {
				// Attaching comes last, after the listeners, bindings and model are all in place.
				comp.setPage(page);
				comps.add(comp);
			}
			return comps;
		}

		/**
		 * Serves /push and /zkau for an existing desktop only. A request without the session
		 * cookie, or with an unknown dtid, gets 410 before the path is even checked.
		 */
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			final WebApp wapp = WebManager.getWebAppIfAny(getServletContext());
			// getSession(false) never creates a session, so a POST without the cookie gets null
			// here and ends as 410.
			final HttpSession hsess = req.getSession(false);
			final Session sess = hsess != null ? SessionsCtrl.getSession(wapp, hsess) : null;
			final Desktop desktop = sess != null
					? ((WebAppCtrl) wapp).getDesktopCache(sess).getDesktopIfAny(req.getParameter("dtid")) : null;
			if (desktop == null) {
				resp.sendError(HttpServletResponse.SC_GONE, "no desktop");
				return;
			}
			final JSONObject out = new JSONObject();
			// The task answers with a "pushed" response carrying the event name onPush. scheduled
			// reports whether the desktop now has a pending push.
			if ("/push".equals(req.getPathInfo())) {
				final ServerPush sp = ((DesktopCtrl) desktop).getServerPush();
				final EventListener<Event> task = event -> Clients.response(new AuResponse("pushed", event.getName()));
				// The desktop itself is passed as the scheduler that later runs the task.
				sp.schedule(task, new Event("onPush", null), (DesktopImpl) desktop);
				out.put("scheduled", ((DesktopCtrl) desktop).scheduledServerPush());
			} else if ("/zkau".equals(req.getPathInfo())) {
				zkau(req, resp, desktop, out);
			} else {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			write(resp, out);
		}

		/** Runs the AU requests cmd_j, uuid_j, data_j through the UiEngine. */
		@SuppressWarnings("unchecked")
		private void zkau(HttpServletRequest req, HttpServletResponse resp, Desktop desktop, JSONObject out)
				throws IOException {
			// Reads numbered commands cmd_0, cmd_1 and so on, stopping at the first missing index.
			// cmd_0 and cmd_2 without cmd_1 sends only cmd_0, and no cmd_0 gives an empty list
			// that still runs through the engine.
			final List<AuRequest> requests = new ArrayList<AuRequest>();
			for (int j = 0; req.getParameter("cmd_" + j) != null; ++j) {
				// data_j is parsed as JSON into the command's data. Without it the command gets an
				// empty map.
				final String data = req.getParameter("data_" + j);
				requests.add(new AuRequest(desktop, req.getParameter("uuid_" + j), req.getParameter("cmd_" + j),
						data != null ? (Map<String, Object>) JSONValue.parse(data) : new HashMap<String, Object>()));
			}
			final ExecutionImpl exec = new ExecutionImpl(getServletContext(), req, resp, desktop, null);
			final List<AuResponse> written = new ArrayList<AuResponse>();
			// Clears the changes BindUtils has recorded, so notifyChanges lists only those made
			// during this update.
			BindUtils.getNotifyChanges().clear();
			// A RuntimeException from the update is reported as error, and the responses written
			// before it are still returned.
			try {
				((WebAppCtrl) desktop.getWebApp()).getUiEngine().execUpdate(exec, requests, new Writer(written));
			} catch (RuntimeException ex) {
				out.put("error", ex.getMessage());
			}
			out.put("rs", toJSON(written));
			out.put("events", exec.getEventNames());
			final JSONArray changes = new JSONArray();
			// Only the second element of each recorded change is reported.
			for (Object[] change : BindUtils.getNotifyChanges())
				changes.add(change[1]);
			out.put("notifyChanges", changes);
			final JSONObject outer = new JSONObject();
			// For each outer response, the data is a component uuid. That component is redrawn, so
			// the client gets its fresh rendering keyed by the uuid.
			for (AuResponse response : written)
				if ("outer".equals(response.getCommand()))
					outer.put((String) response.getData(),
							redraw(desktop.getComponentByUuidIfAny((String) response.getData())));
			out.put("outer", outer);
		}

		/**
		 * Serialises each response with AuWriters.toJSON, keeping their order.
		 */
		private static JSONArray toJSON(Collection<AuResponse> responses) {
			final JSONArray rs = new JSONArray();
			for (AuResponse response : responses)
				rs.add(AuWriters.toJSON(response));
			return rs;
		}

		/** Returns the component's redraw, or the message of what refused it. */
		private static JSONObject redraw(Component comp) {
			// type and uuid are set before redrawing, so they appear even when the redraw fails.
			// The redraw output is parsed as JSON and embedded as structure, not as a string.
			final JSONObject o = new JSONObject();
			o.put("type", comp.getClass().getSimpleName());
			o.put("uuid", comp.getUuid());
			try {
				final StringWriter sw = new StringWriter();
				comp.redraw(sw);
				o.put("redraw", JSONValue.parse(sw.toString()));
			} catch (Exception ex) {
				o.put("refused", ex.getMessage());
			}
			return o;
		}

		/**
		 * The content type must be set before getWriter, so that the writer encodes UTF-8.
		 */
		private static void write(HttpServletResponse resp, JSONObject out) throws IOException {
			resp.setContentType("application/json;charset=UTF-8");
			resp.getWriter().write(out.toJSONString());
		}
	}

	/** Collects what the UiEngine writes. */
	public static class Writer implements AuWriter {
		/**
		 * The list belongs to the caller. Responses are appended to it, so zkau and Host read them
		 * once the update returns.
		 */
		private final List<AuResponse> _written;

		public Writer(List<AuResponse> written) {
			_written = written;
		}

		public void setCompress(boolean compress) {
		}

		/**
		 * Open, close, compress, resend and response-id calls change nothing. open returns this
		 * same writer, and complete returns null because nothing is sent.
		 */
		public AuWriter open(Object request, Object response) {
			return this;
		}

		public void close(Object request, Object response) {
		}

		public Object complete() {
			return null;
		}

		public void resend(Object prevContent) {
		}

		public void writeResponseId(int resId) {
		}

		public void write(AuResponse response) {
			_written.add(response);
		}

		public void write(Collection<AuResponse> responses) {
			_written.addAll(responses);
		}
	}
}
