/*
 * Tests the extended dependency tracker. Components tracking the same expression series should
 * share tracker nodes, and a node should keep bindings until its last component is removed. Only
 * load bindings should create tail entries, a bean set as target value should let a later
 * component join an existing node, and the equal-beans map should move a bean whose hash changed.
 * The track helper registers "vm" and "vm.name" for one component and reads its tail nodes from
 * _compTailMap.
 */
package org.zkoss.zkmax.bind.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.zkoss.bind.sys.Binding;
import org.zkoss.bind.sys.LoadBinding;
import org.zkoss.bind.sys.tracker.TrackerNode;
import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zk.ui.Component;

public class TrackerImplExTest {
	/**
	 * ROOT tracks the view model itself and SERIES its name property, so tracking both gives each
	 * component two tail nodes.
	 */
	private static final String[] ROOT = {"vm"}, SERIES = {"vm", "name"};
	private final TrackerImplEx _tracker = new TrackerImplEx();

	@Test
	public void testComponentsShareNodesUntilTheLastIsRemoved() {
		final Component c1 = new AbstractComponent(), c2 = new AbstractComponent();
		final LoadBinding b1 = () -> c1, b2 = () -> c2;
		final Set<TrackerNode> nodes = track(c1, b1);
		assertEquals(2, nodes.size());
		assertEquals(nodes, track(c2, b2));
		// Removing c1 should leave both shared nodes holding only b2's binding, and tracking c1
		// again should reuse them.
		_tracker.removeTrackings(c1);
		for (TrackerNode node : nodes)
			assertEquals(Collections.singleton(b2), ((TrackerNodeImplEx) node).getLoadBindings());
		assertEquals(nodes, track(c1, b1));
		// Once both components are removed the nodes are empty, and tracking c1 afresh yields
		// nodes disjoint from the old ones.
		_tracker.removeTrackings(new HashSet<Component>(Arrays.asList(c1, c2)));
		for (TrackerNode node : nodes)
			assertTrue(((TrackerNodeImplEx) node).getLoadBindings().isEmpty());
		assertTrue(Collections.disjoint(nodes, track(c1, b1)));
	}

	@Test
	public void testLoadBindingsOnlyAndBeanRekeysNode() {
		final Component c1 = new AbstractComponent(), c2 = new AbstractComponent(), c3 = new AbstractComponent();
		_tracker.addTracking(c1, ROOT, (LoadBinding) () -> c1);
		// A plain Binding, not a LoadBinding, is expected to leave no tail entry for c2.
		_tracker.addTracking(c2, ROOT, (Binding) () -> c2);
		assertNull(_tracker._compTailMap.get(c2));
		final Object bean = new Object();
		// Tying bean to c1's tail node and making it the target value lets c2's next load binding
		// land on that same node. c3, tracked afterwards, is expected to get a different node.
		_tracker.addBeanMap(tail(c1), bean, null);
		_tracker.setTargetValue(bean);
		_tracker.addTracking(c2, ROOT, (LoadBinding) () -> c2);
		assertSame(tail(c1), tail(c2));
		_tracker.addTracking(c3, ROOT, (LoadBinding) () -> c3);
		assertNotSame(tail(c1), tail(c3));
	}

	@Test
	public void testEqualBeansMapMovesBeanWhoseHashChanged() {
		final TrackerImplEx.EqualBeansMapEx map = new TrackerImplEx.EqualBeansMapEx();
		final Point a1 = new Point(), a2 = new Point();
		// Two equal points share one key, so size is 1 and a lookup by any equal point returns
		// both.
		map.put(a1);
		map.put(a2);
		assertEquals(1, map.size());
		assertEquals(2, map.getEqualBeans(new Point()).size());
		// Changing a1.x changes its equals and hash; the lookups then separate a1 from a2, leaving
		// two keys.
		a1.x = 1;
		assertEquals(Collections.singleton(a1), map.getEqualBeans(a1));
		assertEquals(Collections.singleton(a2), map.getEqualBeans(a2));
		assertEquals(2, map.size());
	}

	/** Tracks "vm" and "vm.name"; returns the nodes holding the component's bindings. */
	private Set<TrackerNode> track(Component comp, LoadBinding binding) {
		_tracker.addTracking(comp, ROOT, binding);
		_tracker.addTracking(comp, SERIES, binding);
		return new HashSet<TrackerNode>(_tracker._compTailMap.get(comp));
	}

	private TrackerNodeImplEx tail(Component comp) {
		return (TrackerNodeImplEx) _tracker._compTailMap.get(comp).iterator().next();
	}
}
