/* Stand-in for ZK's SimpleWebApp: only the members this project calls. */
package org.zkoss.zk.ui.http;

import java.io.InputStream;

import javax.servlet.ServletContext;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.impl.UiEngineImpl;
import org.zkoss.zk.ui.sys.DesktopCache;
import org.zkoss.zk.ui.sys.UiEngine;
import org.zkoss.zk.ui.sys.WebAppCtrl;
import org.zkoss.zk.ui.util.Configuration;

/** The web app of a servlet context; it keeps itself in the context for WebManager. */
public class SimpleWebApp implements WebApp, WebAppCtrl {
	private final ServletContext _ctx;
	private final Configuration _config = new Configuration();
	private final UiEngine _engine = new UiEngineImpl();

	public SimpleWebApp(ServletContext ctx) {
		_ctx = ctx;
		ctx.setAttribute(WebManager.ATTR_WEBAPP, this);
	}

	public Object getAttribute(String name) {
		return _ctx.getAttribute(name);
	}

	public Configuration getConfiguration() {
		return _config;
	}

	public InputStream getResourceAsStream(String path) {
		return _ctx.getResourceAsStream(path);
	}

	public UiEngine getUiEngine() {
		return _engine;
	}

	public DesktopCache getDesktopCache(Session sess) {
		return ((SimpleSession) sess).getDesktopCache();
	}
}
