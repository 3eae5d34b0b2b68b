/* Stand-in for ZK's OpenEvent: only the members this project calls. */
package org.zkoss.zk.ui.event;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuRequests;
import org.zkoss.zk.ui.Component;

public class OpenEvent extends Event {
	private final boolean _open;

	public OpenEvent(String name, Component target, boolean open) {
		super(name, target);
		_open = open;
	}

	/** Makes the event from the request's "open". */
	public static OpenEvent getOpenEvent(AuRequest request) {
		return new OpenEvent(request.getCommand(), request.getComponent(),
				AuRequests.getBoolean(request.getData(), "open"));
	}

	public boolean isOpen() {
		return _open;
	}
}
