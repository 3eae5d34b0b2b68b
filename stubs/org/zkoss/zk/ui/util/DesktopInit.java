/* Stand-in for ZK's DesktopInit: only the members this project calls. */
package org.zkoss.zk.ui.util;

import org.zkoss.zk.ui.Desktop;

public interface DesktopInit {
	void init(Desktop desktop, Object request) throws Exception;
}
