package org.zkoss.zkmax.ui.comet;

import java.io.IOException;

import javax.servlet.AsyncContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.http.I18Ns;
import org.zkoss.zk.ui.http.WebManager;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ServerPush;
import org.zkoss.zk.ui.sys.SessionsCtrl;
import org.zkoss.zk.ui.sys.WebAppCtrl;

/**
 * A servlet to handle comet server push requests asynchronously.
 */
public class CometAsyncServlet extends HttpServlet {
	private static final Logger log = LoggerFactory.getLogger(CometAsyncServlet.class);

	private static final String ATTR_INSTALLED =
			"org.zkoss.zkmax.ui.comet.async.installed";

	public static void install(ServletContext ctx) {
		if (!isInstalled(ctx)) {
			log.debug("Installing CometAsyncServlet...");
			final ServletRegistration.Dynamic dn =
					ctx.addServlet("CometAsyncServlet", CometAsyncServlet.class);
			// Async support must be enabled here, or request.startAsync in doPost throws
			// IllegalStateException.
			dn.setAsyncSupported(true);
			//map "/zkcomet" to CometAsyncServlet
			dn.addMapping("/zkcomet/*");
			ctx.setAttribute(ATTR_INSTALLED, true);
		}
	}

	public static boolean isInstalled(ServletContext ctx) {
		final Object o = ctx.getAttribute(ATTR_INSTALLED);
		return o instanceof Boolean && ((Boolean) o).booleanValue();
	}

	/**
	 * Setting the flag here covers a servlet declared in the deployment descriptor, so a later
	 * install call does not register it a second time.
	 */
	public void init() throws ServletException {
		getServletContext().setAttribute(ATTR_INSTALLED, true);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		final Session sess = getSession(request);
		if (sess == null) { //session timeout
			// Status 410 is sent only as a header value; the response itself is left with its
			// default status.
			response.setIntHeader("ZK-Error", HttpServletResponse.SC_GONE);
			return;
		}

		final String dtid = request.getParameter("dtid");
		if (dtid == null || dtid.length() == 0) {
			response.setHeader("ZK-Comet-Error", "DesktopID");
			return;
		}

		final Desktop desktop = ((WebAppCtrl) sess.getWebApp())
				.getDesktopCache(sess).getDesktopIfAny(dtid);
		if (desktop == null) {
			response.setHeader("ZK-Comet-Error", "DesktopUnavailable");
			return;
		}

		final DesktopCtrl desktopCtrl = (DesktopCtrl) desktop;
		final ServerPush sp = desktopCtrl.getServerPush();
		if (!(sp instanceof CometServerPush)) {
			response.setHeader("ZK-Comet-Error", "Disabled");
			return;
		}
		CometServerPush cmsp = (CometServerPush) sp;

		// A true result from setBusy is answered with the Busy header, and the request is not
		// processed.
		if (cmsp.setBusy()) {
			response.setHeader("ZK-Comet-Error", "Busy");
			return;
		}

		// The previous locale state is restored in the finally block even if startAsync or
		// processRequest throws.
		Object old = I18Ns.setup(sess, request, response, "UTF-8");
		try {
			final AsyncContext actx = request.startAsync(request, response);
			// A timeout of zero disables the container's async timeout, so the request stays open
			// until AsyncInfo.complete runs.
			actx.setTimeout(0); //no timeout
			// The execution wraps the async context's request and response, which stay usable
			// after doPost returns.
			Execution exec = new ExecutionImpl(getServletContext(), (HttpServletRequest) actx.getRequest(),
					(HttpServletResponse) actx.getResponse(), desktop, null);

			cmsp.processRequest(exec, new AsyncInfo(actx, desktop));
		} finally {
			I18Ns.cleanup(request, old);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	private Session getSession(HttpServletRequest request) {
		WebApp wapp = WebManager.getWebAppIfAny(getServletContext());
		if (wapp != null) {
			HttpSession hsess = request.getSession(false);
			if (hsess != null)
				return SessionsCtrl.getSession(wapp, hsess);
		}
		return null;
	}

	/**
	 * Lets the server push close the held request once it has finished with it.
	 */
	private class AsyncInfo implements org.zkoss.zkex.ui.comet.CometServerPush
			.AsyncInfo {
		private final AsyncContext _actx;
		private final Desktop _desktop;

		private AsyncInfo(AsyncContext actx, Desktop desktop) {
			_actx = actx;
			_desktop = desktop;
		}

		@Override
		public void complete() {
			final DesktopCtrl desktopCtrl = (DesktopCtrl) _desktop;
			// If the desktop still has a piggyback response or a scheduled server push, the header
			// ZK-Comet: echo is set before completing.
			if (desktopCtrl.piggyResponse(null, false) != null || desktopCtrl
					.scheduledServerPush()) {
				((HttpServletResponse) _actx.getResponse()).setHeader("ZK-Comet",
						"echo");
			}
			// complete may run on a context that is already completed, so IllegalStateException is
			// ignored and a repeated call does no harm.
			try {
				_actx.complete();
			} catch (IllegalStateException e) {
				// already completed; ignore
			}
		}
	}
}
