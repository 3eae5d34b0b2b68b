/* Stand-in for ZK's ListDataEvent: only the members this project calls. */
package org.zkoss.zul.event;

import org.zkoss.zul.ListModel;

public class ListDataEvent {
	public static final int CONTENTS_CHANGED = 0, INTERVAL_ADDED = 1, INTERVAL_REMOVED = 2, STRUCTURE_CHANGED = 7;

	private final ListModel<?> _model;
	private final int _type, _index0, _index1;

	public ListDataEvent(ListModel<?> model, int type, int index0, int index1) {
		_model = model;
		_type = type;
		_index0 = index0;
		_index1 = index1;
	}

	public ListModel<?> getModel() {
		return _model;
	}

	public int getType() {
		return _type;
	}

	public int getIndex0() {
		return _index0;
	}

	public int getIndex1() {
		return _index1;
	}
}
