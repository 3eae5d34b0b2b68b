/* Stand-in for ZK PE's Runtime: only the members this project calls.
 * It is the EE licence check. No licence can be had here, so it always refuses. */
package org.zkoss.zkex.rt;

import org.zkoss.zk.ui.UiException;

public class Runtime {
	/** Checks the EE licence for the caller: there is none, so it always throws. */
	public static void init(Object caller) {
		throw new UiException("ZK EE licence required: no licence is available for "
				+ (caller != null ? caller.getClass().getName() : null));
	}
}
