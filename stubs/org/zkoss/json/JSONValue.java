/* Stand-in for ZK's JSONValue: only the members this project calls. */
package org.zkoss.json;

import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public class JSONValue {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	/** Parses JSON text into JSONObject, JSONArray, String, Boolean, a number or null. */
	public static Object parse(String text) {
		return text == null ? null : toValue(JsonParser.parseString(text));
	}

	private static Object toValue(JsonElement e) {
		if (e.isJsonObject()) {
			final JSONObject o = new JSONObject();
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				o.put(en.getKey(), toValue(en.getValue()));
			return o;
		}
		if (e.isJsonArray()) {
			final JSONArray a = new JSONArray();
			for (JsonElement v : e.getAsJsonArray())
				a.add(toValue(v));
			return a;
		}
		if (e.isJsonNull())
			return null;
		final JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean())
			return p.getAsBoolean();
		if (p.isString())
			return p.getAsString();
		final double d = p.getAsDouble();
		// Every number goes through a double here, so "2.0" gives Integer 2 and integers beyond
		// 2^53 lose digits; ZK's parser keeps a number written with a fraction as a Double.
		return d == (int) d ? (Object) (int) d : d == (long) d ? (Object) (long) d : (Object) d;
	}
}
