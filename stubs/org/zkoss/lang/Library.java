/* Stand-in for ZK's Library: only the members this project calls. */
package org.zkoss.lang;

public class Library {
	/** Returns the system property of the key, else def. */
	public static String getProperty(String key, String def) {
		// Reads only system properties; ZK checks its own library properties first.
		return System.getProperty(key, def);
	}
}
