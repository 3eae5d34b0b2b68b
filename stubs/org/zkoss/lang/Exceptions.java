/* Stand-in for ZK's Exceptions: only the members this project calls. */
package org.zkoss.lang;

public class Exceptions {
	/** Returns the message of the throwable, else its class name. */
	public static String getMessage(Throwable t) {
		final String msg = t.getMessage();
		return msg != null ? msg : t.getClass().getName();
	}
}
