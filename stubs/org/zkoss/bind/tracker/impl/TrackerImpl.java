/* Stand-in for ZK's TrackerImpl: only the members this project calls. */
package org.zkoss.bind.tracker.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.zkoss.bind.impl.WeakIdentityMap;
import org.zkoss.bind.sys.Binding;
import org.zkoss.bind.sys.tracker.TrackerNode;
import org.zkoss.util.IdentityHashSet;
import org.zkoss.zk.ui.Component;

/** Keeps the tracker nodes by component and by bean; it loads nothing. */
public class TrackerImpl implements Serializable {
	protected final Map<Component, Map<Object, TrackerNode>> _compMap;
	protected final Map<Object, Set<TrackerNode>> _beanMap = new WeakIdentityMap<Object, Set<TrackerNode>>();
	protected final Map<TrackerNode, Object> _nullMap = new HashMap<TrackerNode, Object>();
	protected final EqualBeansMap _equalBeansMap;

	public TrackerImpl() {
		_compMap = initCompMap();
		_equalBeansMap = newEqualBeansMap();
	}

	protected Map<Component, Map<Object, TrackerNode>> initCompMap() {
		return new HashMap<Component, Map<Object, TrackerNode>>();
	}

	protected EqualBeansMap newEqualBeansMap() {
		return new EqualBeansMap();
	}

	protected TrackerNode newTrackerNode(Object script) {
		return new TrackerNodeImpl(script);
	}

	/** Walks (making what is missing) the nodes of the series under the component; the last gets the binding. */
	public void addTracking(Component comp, String[] series, Binding binding) {
		Map<Object, TrackerNode> nodes = _compMap.get(comp);
		if (nodes == null)
			_compMap.put(comp, nodes = new HashMap<Object, TrackerNode>());
		TrackerNode node = null;
		for (String script : series) {
			TrackerNode next = node == null ? nodes.get(script) : node.getDependent(script);
			if (next == null) {
				next = newTrackerNode(script);
				if (node == null)
					nodes.put(script, next);
				else
					node.addDependent(script, next);
			}
			node = next;
		}
		if (node != null)
			node.addBinding(binding);
	}

	/** Sets the node's bean and records the node under it (in _nullMap for null); the bean goes in _equalBeansMap. */
	protected void addBeanMap(TrackerNode node, Object bean, Object fieldScript) {
		node.setBean(bean);
		if (bean == null) {
			_nullMap.put(node, fieldScript);
			return;
		}
		Set<TrackerNode> nodes = _beanMap.get(bean);
		if (nodes == null)
			_beanMap.put(bean, nodes = new HashSet<TrackerNode>());
		nodes.add(node);
		_equalBeansMap.put(bean);
	}

	protected void removeAllFromBeanMap(Collection<TrackerNode> removed) {
		for (Iterator<Map.Entry<Object, Set<TrackerNode>>> it = _beanMap.entrySet().iterator(); it.hasNext();) {
			final Map.Entry<Object, Set<TrackerNode>> entry = it.next();
			entry.getValue().removeAll(removed);
			if (entry.getValue().isEmpty()) {
				_equalBeansMap.remove(entry.getKey());
				it.remove();
			}
		}
	}

	protected void removeAllFromNullMap(Collection<TrackerNode> removed) {
		_nullMap.keySet().removeAll(removed);
	}

	/** Null-safe equals; the same object is always equal. */
	protected boolean testEqualsBean(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	/** The beans by equality, each with the (identical) beans equal to it. */
	protected static class EqualBeansMap implements Serializable {
		private final Map<Object, Set<Object>> _beans = new HashMap<Object, Set<Object>>();

		public void put(Object bean) {
			Set<Object> beans = _beans.get(bean);
			if (beans == null)
				_beans.put(bean, beans = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
			beans.add(bean);
		}

		public void remove(Object bean) {
			final Set<Object> beans = _beans.get(bean);
			if (beans != null && beans.remove(bean) && beans.isEmpty())
				_beans.remove(bean);
		}

		public Set<Object> getEqualBeans(Object bean) {
			final Set<Object> beans = _beans.get(bean);
			return beans != null ? new IdentityHashSet<Object>(beans) : Collections.emptySet();
		}

		public int size() {
			return _beans.size();
		}
	}
}
