/* Stand-in for ZK's Sessions: only the members this project calls. */
package org.zkoss.zk.ui;

public class Sessions {
	protected static final ThreadLocal<Session> _sess = new ThreadLocal<Session>();

	public static Session getCurrent() {
		return _sess.get();
	}
}
