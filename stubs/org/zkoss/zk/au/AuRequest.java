/* Stand-in for ZK's AuRequest: only the members this project calls. */
package org.zkoss.zk.au;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;

public class AuRequest {
	private final Desktop _desktop;
	private final String _uuid, _cmd;
	private final Map<String, Object> _data;

	/** A request for the desktop. */
	public AuRequest(Desktop desktop, String cmd, Map<String, Object> data) {
		this(desktop, null, cmd, data);
	}

	public AuRequest(Desktop desktop, String uuid, String cmd, Map<String, Object> data) {
		_desktop = desktop;
		_uuid = uuid;
		_cmd = cmd;
		_data = data;
	}

	public String getCommand() {
		return _cmd;
	}

	public Map<String, Object> getData() {
		return _data;
	}

	/** Returns the component of the uuid in the desktop, or null. */
	public Component getComponent() {
		return _uuid != null ? _desktop.getComponentByUuidIfAny(_uuid) : null;
	}
}
