package org.zkoss.zkmax.bind.impl;

import java.util.Set;

import org.zkoss.bind.sys.LoadBinding;
import org.zkoss.bind.sys.ReferenceBinding;
import org.zkoss.bind.tracker.impl.TrackerNodeImpl;

/**
 * The tracker node of {@link TrackerImplEx}: it hands out its bindings, so that
 * {@link TrackerImplEx#removeTrackings(org.zkoss.zk.ui.Component)} can clear and prune them.
 */
public class TrackerNodeImplEx extends TrackerNodeImpl {
	private static final long serialVersionUID = 20141226171422L;

	public TrackerNodeImplEx(Object script) {
		super(script);
	}

	/** Returns the live set of the load bindings of this node, never null. */
	public Set<LoadBinding> getLoadBindings() {
		// This is the live set, so changes through it change the node.
		return _loadBindings;
	}

	/** Returns the live set of the reference bindings of this node, never null. */
	public Set<ReferenceBinding> getReferenceBindings() {
		return _refBindings;
	}
}
