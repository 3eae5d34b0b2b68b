/* Stand-in for ZK's KeyEvent: only the members this project calls. */
package org.zkoss.zk.ui.event;

import org.zkoss.zk.au.AuRequest;

public class KeyEvent extends Event {
	private KeyEvent(AuRequest request) {
		super(request.getCommand(), request.getComponent(), request.getData());
	}

	public static KeyEvent getKeyEvent(AuRequest request) {
		return new KeyEvent(request);
	}
}
