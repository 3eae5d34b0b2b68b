/* Stand-in for ZK's Configuration: only the members this project calls. */
package org.zkoss.zk.ui.util;

public class Configuration {
	/** Returns whether onTimer keeps the session alive; no. */
	public boolean isTimerKeepAlive() {
		// Always false in this stub, whereas ZK's returns the timer-keep-alive setting of the
		// configuration.
		return false;
	}
}
