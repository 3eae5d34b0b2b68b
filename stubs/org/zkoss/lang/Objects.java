/* Stand-in for ZK's Objects: only the members this project calls. */
package org.zkoss.lang;

import java.util.Arrays;

public class Objects {
	/** A unique object standing for an unknown value. */
	public static final Object UNKNOWN = new Object() {
		public String toString() {
			return "(unknown)";
		}
	};

	/** Null-safe equality; arrays are compared element by element. */
	public static boolean equals(Object a, Object b) {
		if (a == b)
			return true;
		// Primitive arrays compare by identity here; ZK compares their elements.
		if (a instanceof Object[] && b instanceof Object[])
			return Arrays.deepEquals((Object[]) a, (Object[]) b);
		return a != null && a.equals(b);
	}
}
