/* Stand-in for ZK's I18Ns: only the members this project calls. */
package org.zkoss.zk.ui.http;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.sys.SessionsCtrl;

public class I18Ns {
	/** Makes the session current; returns the one that cleanup restores. */
	public static Object setup(Session sess, ServletRequest request, ServletResponse response, String charset) {
		final Session old = Sessions.getCurrent();
		SessionsCtrl.setCurrent(sess);
		return old;
	}

	public static void cleanup(ServletRequest request, Object old) {
		SessionsCtrl.setCurrent((Session) old);
	}
}
