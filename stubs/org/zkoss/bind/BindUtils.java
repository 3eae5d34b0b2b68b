/* Stand-in for ZK's BindUtils: only the members this project calls. */
package org.zkoss.bind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BindUtils {
	private static final List<Object[]> _notifyChanges = Collections.synchronizedList(new ArrayList<Object[]>());

	/** Records [bean, property]; nothing is posted to a queue. */
	public static void postNotifyChange(String queueName, String queueScope, Object bean, String property) {
		_notifyChanges.add(new Object[] {bean, property});
	}

	/** Returns the live, synchronized list of the recorded [bean, property] pairs; the host may clear it. */
	public static List<Object[]> getNotifyChanges() {
		return _notifyChanges;
	}
}
