/* Stand-in for ZK's zul Utils: only the members this project calls. */
package org.zkoss.zul.impl;

public class Utils {
	/** Returns the comma-separated, trimmed parts of src, or def for null or empty. */
	public static String[] stringToArray(String src, String[] def) {
		if (src == null || src.length() == 0)
			return def;
		final String[] parts = src.split(",", -1);
		for (int j = 0; j < parts.length; ++j)
			parts[j] = parts[j].trim();
		return parts;
	}
}
