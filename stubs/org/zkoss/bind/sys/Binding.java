/* Stand-in for ZK's Binding: only the members this project calls. */
package org.zkoss.bind.sys;

import org.zkoss.zk.ui.Component;

public interface Binding {
	Component getComponent();
}
