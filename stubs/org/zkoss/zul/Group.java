/* Stand-in for ZK's Group: only the members this project calls. */
package org.zkoss.zul;

import org.zkoss.zk.ui.Component;

/** A row heading the rows after it, up to the next group. */
public class Group extends Row {
	/** Returns whether the group is open; it always is here. */
	public boolean isOpen() {
		// Always true in this stub; ZK's Group returns its open state, which setOpen changes.
		return true;
	}

	public int getItemCount() {
		int count = 0;
		for (Component c = getNextSibling(); c != null && !(c instanceof Group); c = c.getNextSibling())
			++count;
		return count;
	}
}
