/* Stand-in for ZK's MouseEvent: only the members this project calls. */
package org.zkoss.zk.ui.event;

import org.zkoss.zk.au.AuRequest;

public class MouseEvent extends Event {
	private MouseEvent(AuRequest request) {
		super(request.getCommand(), request.getComponent(), request.getData());
	}

	public static MouseEvent getMouseEvent(AuRequest request) {
		return new MouseEvent(request);
	}
}
