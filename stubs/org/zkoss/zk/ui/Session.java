/* Stand-in for ZK's Session: only the members this project calls. */
package org.zkoss.zk.ui;

public interface Session {
	WebApp getWebApp();
	Object getNativeSession();
	void invalidate();
}
