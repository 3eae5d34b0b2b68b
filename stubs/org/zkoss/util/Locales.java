/* Stand-in for ZK's Locales: only the members this project calls. */
package org.zkoss.util;

import java.util.Locale;

public class Locales {
	public static Locale getCurrent() {
		// Always the JVM default here; ZK prefers the thread's locale.
		return Locale.getDefault();
	}

	/** Returns the locale of a name such as "de_DE". */
	public static Locale getLocale(String name) {
		final String[] parts = name.split("_", 3);
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}
}
