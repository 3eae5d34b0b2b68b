/* Stand-in for ZK's BindContext: only the members this project calls. */
package org.zkoss.bind;

import org.zkoss.zk.ui.Component;

public interface BindContext {
	Component getComponent();

	/** Returns the attribute, such as "event" while a command runs, or null. */
	Object getAttribute(String name);
}
