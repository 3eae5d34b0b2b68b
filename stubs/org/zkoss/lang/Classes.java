/* Stand-in for ZK's Classes: only the members this project calls. */
package org.zkoss.lang;

import java.util.Arrays;
import java.util.List;

public class Classes {
	private static final List<Class<?>> WRAPPERS = Arrays.<Class<?>>asList(Boolean.class, Byte.class,
			Character.class, Short.class, Integer.class, Long.class, Float.class, Double.class);

	public static boolean isPrimitiveWrapper(Class<?> cls) {
		return WRAPPERS.contains(cls);
	}
}
