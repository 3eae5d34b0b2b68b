/* Stand-in for ZK's Page: only the members this project calls. */
package org.zkoss.zk.ui;

public interface Page {
	Desktop getDesktop();
}
