/* Stand-in for ZK's InputEvent: only the members this project calls. */
package org.zkoss.zk.ui.event;

import org.zkoss.zk.au.AuRequest;

public class InputEvent extends Event {
	/**
	 * The old value is ignored in this stub; ZK keeps it as the event's previous value.
	 */
	private InputEvent(AuRequest request, Object oldValue) {
		super(request.getCommand(), request.getComponent(), request.getData());
	}

	public static InputEvent getInputEvent(AuRequest request, Object oldValue) {
		return new InputEvent(request, oldValue);
	}
}
