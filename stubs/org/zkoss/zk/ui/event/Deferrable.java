/* Stand-in for ZK's Deferrable: only the members this project calls. */
package org.zkoss.zk.ui.event;

public interface Deferrable {
	boolean isDeferrable();
}
