/* Stand-in for ZK's DesktopCache: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.zkoss.zk.ui.Desktop;

/** The desktops of a session, by id. */
public class DesktopCache {
	private final Map<String, Desktop> _desktops = new ConcurrentHashMap<String, Desktop>();

	public Desktop getDesktopIfAny(String dtid) {
		return dtid != null ? _desktops.get(dtid) : null;
	}

	public void addDesktop(Desktop desktop) {
		_desktops.put(desktop.getId(), desktop);
	}
}
