/* Stand-in for ZK's WebApp: only the members this project calls. */
package org.zkoss.zk.ui;

import java.io.InputStream;

import org.zkoss.zk.ui.util.Configuration;

public interface WebApp {
	Object getAttribute(String name);
	Configuration getConfiguration();
	InputStream getResourceAsStream(String path);
}
