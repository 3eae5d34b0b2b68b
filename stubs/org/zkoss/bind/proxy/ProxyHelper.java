/* Stand-in for ZK's ProxyHelper: only the members this project calls. */
package org.zkoss.bind.proxy;

import java.beans.Introspector;
import java.lang.reflect.Method;

public class ProxyHelper {
	/** Returns the object itself: no form proxy is made here. */
	public static <T> T createProxyIfAny(T origin) {
		return origin;
	}

	/** Returns the property name of a setter or getter ("setFirstName", "isOk" give "firstName", "ok"). */
	public static String toAttrName(Method m) {
		final String name = m.getName();
		final int prefix = name.startsWith("set") || name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
		return Introspector.decapitalize(name.substring(prefix));
	}
}
