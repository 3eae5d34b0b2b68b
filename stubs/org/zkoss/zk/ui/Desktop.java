/* Stand-in for ZK's Desktop: only the members this project calls. */
package org.zkoss.zk.ui;

import org.zkoss.zk.ui.device.Device;
import org.zkoss.zk.ui.sys.Storage;

public interface Desktop {
	String getId();
	WebApp getWebApp();
	Session getSession();
	Execution getExecution();
	Device getDevice();
	Storage getStorage();
	Object getAttribute(String name);
	Object setAttribute(String name, Object value);
	boolean addListener(Object listener);
	boolean removeListener(Object listener);
	boolean enableServerPush(boolean enable);
	boolean isAlive();
	Component getComponentByUuidIfAny(String uuid);
}
