/* Stand-in for ZK's ContentRenderer: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import java.io.IOException;

public interface ContentRenderer {
	void render(String name, Object value) throws IOException;
}
