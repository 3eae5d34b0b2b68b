/* Stand-in for ZK's SimpleSession: only the members this project calls. */
package org.zkoss.zk.ui.http;

import javax.servlet.http.HttpSession;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.sys.DesktopCache;

/** The ZK session of an HTTP session, kept in its attribute "javax.zkoss.zk.ui.Session". */
public class SimpleSession implements Session {
	private final WebApp _wapp;
	private final HttpSession _hsess;
	private final DesktopCache _cache = new DesktopCache();
	private volatile boolean _invalidated;

	public SimpleSession(WebApp wapp, HttpSession hsess) {
		_wapp = wapp;
		_hsess = hsess;
		hsess.setAttribute("javax.zkoss.zk.ui.Session", this);
	}

	public WebApp getWebApp() {
		return _wapp;
	}

	public Object getNativeSession() {
		return _hsess;
	}

	public DesktopCache getDesktopCache() {
		return _cache;
	}

	/**
	 * Does nothing in this stub; ZK uses it to track the session's activity for its timeout.
	 */
	public void notifyClientRequest(boolean keepAlive) {
	}

	public void invalidate() {
		_invalidated = true;
		try {
			_hsess.invalidate();
		} catch (IllegalStateException ex) { //already invalidated
		}
	}

	public boolean isInvalidated() {
		return _invalidated;
	}
}
