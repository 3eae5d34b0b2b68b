/* Stand-in for ZK's Device: only the members this project calls. */
package org.zkoss.zk.ui.device;

public class Device {
	private Class<?> _spushcls;

	public void setServerPushClass(Class<?> cls) {
		_spushcls = cls;
	}

	public Class<?> getServerPushClass() {
		return _spushcls;
	}
}
