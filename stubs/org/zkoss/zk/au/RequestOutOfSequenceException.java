/* Stand-in for ZK's RequestOutOfSequenceException: only the members this project calls. */
package org.zkoss.zk.au;

import org.zkoss.zk.ui.UiException;

public class RequestOutOfSequenceException extends UiException {
	public RequestOutOfSequenceException(String msg) {
		super(msg);
	}
}
