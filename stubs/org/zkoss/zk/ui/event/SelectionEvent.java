/* Stand-in for ZK's SelectionEvent: only the members this project calls. */
package org.zkoss.zk.ui.event;

import org.zkoss.zk.au.AuRequest;

public class SelectionEvent extends Event {
	private SelectionEvent(AuRequest request) {
		super(request.getCommand(), request.getComponent(), request.getData());
	}

	public static SelectionEvent getSelectionEvent(AuRequest request) {
		return new SelectionEvent(request);
	}
}
