/* Stand-in for ZK's Utils: only the members this project calls. */
package org.zkoss.zk.ui.impl;

import java.util.HashSet;
import java.util.Set;

import org.zkoss.zk.ui.Desktop;

public class Utils {
	private static final String CLIENT_INFO = "org.zkoss.zk.ui.impl.clientInfo";

	/** Returns true the first time per desktop and key (always true without a desktop). */
	@SuppressWarnings("unchecked")
	public static boolean markClientInfoPerDesktop(Desktop desktop, String key) {
		if (desktop == null)
			return true;
		synchronized (desktop) {
			Set<String> keys = (Set<String>) desktop.getAttribute(CLIENT_INFO);
			if (keys == null)
				desktop.setAttribute(CLIENT_INFO, keys = new HashSet<String>());
			return keys.add(key);
		}
	}
}
