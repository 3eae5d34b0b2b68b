/* Stand-in for ZK's ExecutionInit: only the members this project calls. */
package org.zkoss.zk.ui.util;

import org.zkoss.zk.ui.Execution;

public interface ExecutionInit {
	void init(Execution exec, Execution parent) throws Exception;
}
