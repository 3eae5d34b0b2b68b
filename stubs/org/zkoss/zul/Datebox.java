/* Stand-in for ZK's Datebox: only the members this project calls. */
package org.zkoss.zul;

import java.text.DateFormat;

public class Datebox {
	/** Returns the DateFormat style of "short", "medium", "long" or "full", else -111. */
	public static int toStyle(String style) {
		return "short".equals(style) ? DateFormat.SHORT : "medium".equals(style) ? DateFormat.MEDIUM
				: "long".equals(style) ? DateFormat.LONG : "full".equals(style) ? DateFormat.FULL : -111;
	}
}
