/* Stand-in for ZK's UiException: only the members this project calls. */
package org.zkoss.zk.ui;

public class UiException extends RuntimeException {
	public UiException(String msg) {
		super(msg);
	}

	public UiException(Throwable cause) {
		super(cause);
	}

	public static class Aide {
		/** Returns the throwable as a UiException, unwrapping reflection's wrapper. */
		public static UiException wrap(Throwable t) {
			if (t instanceof java.lang.reflect.InvocationTargetException && t.getCause() != null)
				t = t.getCause();
			return t instanceof UiException ? (UiException) t : new UiException(t);
		}
	}
}
