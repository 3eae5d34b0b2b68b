/* Stand-in for ZK's Scheduler: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

public interface Scheduler<T extends Event> {
	void schedule(EventListener<T> listener, T event);
}
