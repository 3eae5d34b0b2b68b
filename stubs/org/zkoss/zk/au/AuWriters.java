/* Stand-in for ZK's AuWriters: only the members this project calls. */
package org.zkoss.zk.au;

import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;

public class AuWriters {
	/** Returns {"rs": rs}. */
	public static JSONObject getJSONOutput(JSONArray rs) {
		final JSONObject out = new JSONObject();
		out.put("rs", rs);
		return out;
	}

	/** Returns [command, data]. */
	public static JSONArray toJSON(AuResponse response) {
		final JSONArray a = new JSONArray();
		a.add(response.getCommand());
		a.add(response.getData());
		return a;
	}
}
