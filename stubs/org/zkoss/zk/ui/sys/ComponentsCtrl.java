/* Stand-in for ZK's ComponentsCtrl: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import java.util.Arrays;
import java.util.List;

public class ComponentsCtrl {
	private static final List<String> RESERVED = Arrays.asList("use", "apply", "forEach", "if", "unless");

	/** Returns whether the name is an attribute that a ZUL element reserves for itself. */
	public static boolean isReservedAttribute(String name) {
		return RESERVED.contains(name);
	}
}
