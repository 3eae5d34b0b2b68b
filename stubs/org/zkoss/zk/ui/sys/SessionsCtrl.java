/* Stand-in for ZK's SessionsCtrl: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import javax.servlet.http.HttpSession;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.WebApp;

public class SessionsCtrl extends Sessions {
	/** Returns the ZK session kept in the HTTP session, or null. */
	public static Session getSession(WebApp wapp, HttpSession hsess) {
		return (Session) hsess.getAttribute("javax.zkoss.zk.ui.Session");
	}

	public static void setCurrent(Session sess) {
		_sess.set(sess);
	}
}
