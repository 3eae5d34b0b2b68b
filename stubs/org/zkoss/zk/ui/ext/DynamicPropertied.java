/* Stand-in for ZK's DynamicPropertied: only the members this project calls. */
package org.zkoss.zk.ui.ext;

import org.zkoss.zk.ui.WrongValueException;

public interface DynamicPropertied {
	boolean hasDynamicProperty(String name);
	Object getDynamicProperty(String name);
	void setDynamicProperty(String name, Object value) throws WrongValueException;
}
