/* Stand-in for ZK's Execution: only the members this project calls. */
package org.zkoss.zk.ui;

public interface Execution {
	Desktop getDesktop();
	Object getNativeRequest();
	Object getNativeResponse();
	Double getBrowser(String type);
	String locate(String path);
}
