/*
 * Turns a client request into an event that holds the request's "packet" map together with a vm
 * object passed in by the caller, and the getters return both as stored.
 */
package org.zkoss.zkmax.zul.event;

import java.util.Map;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * An event used to sync form widget value while offline.
 */
public class OfflineRecoverEvent extends Event {
	private final Object vm;
	private final Map<String, Object> packet;

	public OfflineRecoverEvent(String name, Component target, Object vm, Map<String, Object> packet) {
		super(name, target);
		this.vm = vm;
		this.packet = packet;
	}

	/**
	 * The packet is an unchecked cast from the request data, and a missing "packet" key leaves it
	 * null.
	 */
	public static OfflineRecoverEvent getOfflineRecoverEvent(AuRequest request, Object vm) {
		Map<String, Object> data = request.getData();
		return new OfflineRecoverEvent(request.getCommand(), request.getComponent(), vm,
				(Map<String, Object>) data.get("packet"));
	}

	public Object getVm() {
		return vm;
	}

	public Map<String, Object> getPacket() {
		return packet;
	}
}
