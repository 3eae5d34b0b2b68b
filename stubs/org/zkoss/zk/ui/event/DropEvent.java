/* Stand-in for ZK's DropEvent: only the members this project calls. */
package org.zkoss.zk.ui.event;

import org.zkoss.zk.au.AuRequest;

public class DropEvent extends Event {
	private DropEvent(AuRequest request) {
		super(request.getCommand(), request.getComponent(), request.getData());
	}

	public static DropEvent getDropEvent(AuRequest request) {
		return new DropEvent(request);
	}
}
