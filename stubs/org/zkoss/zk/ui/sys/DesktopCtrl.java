/* Stand-in for ZK's DesktopCtrl: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import java.util.Collection;
import java.util.List;

import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;

public interface DesktopCtrl {
	ServerPush getServerPush();
	/** Takes the server push and starts it; null stops the current one. */
	boolean enableServerPush(ServerPush serverPush);
	/** Returns whether a scheduled server-push task waits. */
	boolean scheduledServerPush();
	/** Runs the scheduled server-push tasks. */
	void onPiggyback();
	/** Adds the responses to those waiting for the next request; returns them, or null. */
	List<AuResponse> piggyResponse(Collection<AuResponse> response, boolean reset);
	/** Adds a root component. */
	void addComponent(Component comp);
	/** Makes the execution current on this desktop; its ExecutionInit listeners run. */
	void setExecution(Execution exec);
}
