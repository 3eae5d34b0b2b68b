/* Stand-in for ZK's WebAppCtrl: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import org.zkoss.zk.ui.Session;

public interface WebAppCtrl {
	UiEngine getUiEngine();
	DesktopCache getDesktopCache(Session sess);
}
