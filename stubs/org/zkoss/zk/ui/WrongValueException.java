/* Stand-in for ZK's WrongValueException: only the members this project calls. */
package org.zkoss.zk.ui;

import java.text.MessageFormat;

public class WrongValueException extends UiException {
	private Component _comp;

	public WrongValueException(String msg) {
		super(msg);
	}

	/** The message is the code, a MessageFormat pattern, filled with the arguments. */
	public WrongValueException(Component comp, String code, Object[] args) {
		super(MessageFormat.format(code, args));
		_comp = comp;
	}

	public Component getComponent() {
		return _comp;
	}
}
