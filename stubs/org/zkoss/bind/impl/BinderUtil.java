/* Stand-in for ZK's BinderUtil: only the members this project calls. */
package org.zkoss.bind.impl;

import org.zkoss.bind.Binder;
import org.zkoss.zk.ui.Component;

public class BinderUtil {
	/** Returns the "$BINDER$" attribute of the component or its nearest parent having one. */
	public static Binder getBinder(Component comp) {
		return (Binder) comp.getAttribute("$BINDER$", true);
	}
}
