/* Stand-in for ZK's Strings: only the members this project calls. */
package org.zkoss.lang;

public class Strings {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
