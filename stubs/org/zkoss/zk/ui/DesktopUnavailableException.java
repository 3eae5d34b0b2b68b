/* Stand-in for ZK's DesktopUnavailableException: only the members this project calls. */
package org.zkoss.zk.ui;

public class DesktopUnavailableException extends UiException {
	public DesktopUnavailableException(String msg) {
		super(msg);
	}
}
