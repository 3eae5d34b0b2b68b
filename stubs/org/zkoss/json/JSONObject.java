/* Stand-in for ZK's JSONObject: only the members this project calls. */
package org.zkoss.json;

import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> {
	public String toJSONString() {
		return JSONValue.GSON.toJson(this);
	}

	public String toString() {
		return toJSONString();
	}
}
