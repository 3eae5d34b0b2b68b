/* Stand-in for ZK's ServletFns: only the members this project calls. */
package org.zkoss.web.fn;

import javax.servlet.ServletRequest;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;

public class ServletFns {
	/** Returns the native request of the current execution, or null. */
	public static ServletRequest getCurrentRequest() {
		final Execution exec = Executions.getCurrent();
		return exec != null ? (ServletRequest) exec.getNativeRequest() : null;
	}

	public static String resolveThemeURL(String uri) {
		// Returns the URI unchanged; ZK resolves it for the current theme.
		return uri;
	}
}
