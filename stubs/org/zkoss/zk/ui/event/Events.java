/* Stand-in for ZK's Events: only the members this project calls. */
package org.zkoss.zk.ui.event;

import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.sys.EventListenerMap;

public class Events {
	public static final String ON_OPEN = "onOpen";

	/** Returns whether the name is an event name: "on" and an upper-case letter. */
	public static boolean isValid(String name) {
		return name != null && name.length() > 2 && name.startsWith("on") && Character.isUpperCase(name.charAt(2));
	}

	/** Delivers the event to the target's listeners of its name; the current execution records it. */
	public static void postEvent(Event event) {
		// This stub runs the listeners at once; ZK's postEvent only queues the event for later
		// processing.
		final Component target = event.getTarget();
		final EventListenerMap map = target instanceof AbstractComponent
				? ((AbstractComponent) target).getEventListenerMap() : null;
		try {
			if (map != null && map.service(event, target, target, event.getName())) {
				final Execution exec = Executions.getCurrent();
				if (exec instanceof ExecutionImpl)
					((ExecutionImpl) exec).addEventName(event.getName());
			}
		} catch (Exception ex) {
			throw UiException.Aide.wrap(ex);
		}
	}

	public static void postEvent(String name, Component target, Object data) {
		postEvent(new Event(name, target, data));
	}
}
