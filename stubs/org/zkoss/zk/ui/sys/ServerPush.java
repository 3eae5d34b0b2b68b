/* Stand-in for ZK's ServerPush: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.DesktopUnavailableException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

public interface ServerPush {
	void start(Desktop desktop);
	void stop();
	void resume();
	boolean isActive();
	boolean activate(long timeout) throws InterruptedException, DesktopUnavailableException;
	boolean deactivate(boolean stop);
	void onPiggyback();
	<T extends Event> void schedule(EventListener<T> listener, T event, Scheduler<T> scheduler);
}
