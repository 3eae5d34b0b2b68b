/* Stand-in for ZK's AuResponse: only the members this project calls. */
package org.zkoss.zk.au;

public class AuResponse {
	private final String _cmd;
	private final Object _data;

	public AuResponse(String cmd, Object data) {
		_cmd = cmd;
		_data = data;
	}

	public String getCommand() {
		return _cmd;
	}

	public Object getData() {
		return _data;
	}
}
