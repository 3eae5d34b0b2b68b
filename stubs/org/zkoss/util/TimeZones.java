/* Stand-in for ZK's TimeZones: only the members this project calls. */
package org.zkoss.util;

import java.util.TimeZone;

public class TimeZones {
	public static TimeZone getCurrent() {
		// Always the JVM default here; ZK prefers the thread's time zone.
		return TimeZone.getDefault();
	}
}
