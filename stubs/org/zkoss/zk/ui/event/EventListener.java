/* Stand-in for ZK's EventListener: only the members this project calls. */
package org.zkoss.zk.ui.event;

public interface EventListener<T extends Event> {
	void onEvent(T event) throws Exception;
}
