/* Stand-in for ZK's WebApps: only the members this project calls. */
package org.zkoss.zk.ui;

public class WebApps {
	/** Returns the web app of the current execution or session. */
	public static WebApp getCurrent() {
		final Execution exec = Executions.getCurrent();
		final Session sess = Sessions.getCurrent();
		return exec != null ? exec.getDesktop().getWebApp() : sess != null ? sess.getWebApp() : null;
	}
}
