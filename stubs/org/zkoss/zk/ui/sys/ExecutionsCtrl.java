/* Stand-in for ZK's ExecutionsCtrl: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;

public class ExecutionsCtrl extends Executions {
	public static void setCurrent(Execution exec) {
		_exec.set(exec);
	}
}
