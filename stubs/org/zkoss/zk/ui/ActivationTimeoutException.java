/* Stand-in for ZK's ActivationTimeoutException: only the members this project calls. */
package org.zkoss.zk.ui;

public class ActivationTimeoutException extends UiException {
	public ActivationTimeoutException(String msg) {
		super(msg);
	}
}
