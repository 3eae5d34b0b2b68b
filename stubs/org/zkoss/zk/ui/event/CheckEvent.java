/* Stand-in for ZK's CheckEvent: only the members this project calls. */
package org.zkoss.zk.ui.event;

import org.zkoss.zk.au.AuRequest;

public class CheckEvent extends Event {
	private CheckEvent(AuRequest request) {
		super(request.getCommand(), request.getComponent(), request.getData());
	}

	public static CheckEvent getCheckEvent(AuRequest request) {
		return new CheckEvent(request);
	}
}
