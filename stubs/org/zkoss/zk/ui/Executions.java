/* Stand-in for ZK's Executions: only the members this project calls. */
package org.zkoss.zk.ui;

public class Executions {
	protected static final ThreadLocal<Execution> _exec = new ThreadLocal<Execution>();

	public static Execution getCurrent() {
		return _exec.get();
	}
}
