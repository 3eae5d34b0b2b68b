/* Stand-in for ZK's EventListenerMap: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/** The event listeners of a component, by event name. */
public class EventListenerMap {
	private final Map<String, List<EventListener<? extends Event>>> _map =
			new HashMap<String, List<EventListener<? extends Event>>>();

	@SuppressWarnings("unchecked")
	public boolean add(String evtnm, EventListener<?> listener) {
		List<EventListener<? extends Event>> l = _map.get(evtnm);
		if (l == null)
			_map.put(evtnm, l = new ArrayList<EventListener<? extends Event>>());
		return !l.contains(listener) && l.add((EventListener<? extends Event>) listener);
	}

	public boolean remove(String evtnm, EventListener<?> listener) {
		final List<EventListener<? extends Event>> l = _map.get(evtnm);
		return l != null && l.remove(listener);
	}

	/** Returns a copy of the listeners of the event. */
	public List<EventListener<? extends Event>> get(String evtnm) {
		final List<EventListener<? extends Event>> l = _map.get(evtnm);
		return l != null ? new ArrayList<EventListener<? extends Event>>(l)
				: new ArrayList<EventListener<? extends Event>>();
	}

	/** Hands the event to the listeners of the name; returns whether any was there. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public boolean service(Event event, Component scope, Component target, String evtnm) throws Exception {
		final List<EventListener<? extends Event>> l = get(evtnm);
		// Every listener runs even after stopPropagation, and scope and target go unused; ZK stops
		// at a stopped event.
		for (EventListener listener : l)
			listener.onEvent(event);
		return !l.isEmpty();
	}
}
