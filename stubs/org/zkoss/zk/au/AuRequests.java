/* Stand-in for ZK's AuRequests: only the members this project calls. */
package org.zkoss.zk.au;

import java.util.Map;

public class AuRequests {
	public static boolean getBoolean(Map<String, Object> data, String key) {
		final Object o = data.get(key);
		return o instanceof Boolean ? (Boolean) o : o != null && Boolean.parseBoolean(o.toString());
	}
}
