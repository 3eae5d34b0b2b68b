/* Stand-in for ZK's DataLoadingEvent: only the members this project calls. */
package org.zkoss.zul.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class DataLoadingEvent extends Event {
	private final int _offset, _limit;

	public DataLoadingEvent(String name, Component target, int offset, int limit) {
		super(name, target);
		_offset = offset;
		_limit = limit;
	}

	public int getOffset() {
		return _offset;
	}

	public int getLimit() {
		return _limit;
	}
}
