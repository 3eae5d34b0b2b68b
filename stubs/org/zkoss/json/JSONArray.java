/* Stand-in for ZK's JSONArray: only the members this project calls. */
package org.zkoss.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
	public String toJSONString() {
		return JSONValue.GSON.toJson(this);
	}

	public String toString() {
		return toJSONString();
	}
}
