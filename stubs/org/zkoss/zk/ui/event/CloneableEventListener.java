/* Stand-in for ZK's CloneableEventListener: only the members this project calls. */
package org.zkoss.zk.ui.event;

import org.zkoss.zk.ui.Component;

public interface CloneableEventListener<T extends Event> extends EventListener<T> {
	Object willClone(Component comp);
}
