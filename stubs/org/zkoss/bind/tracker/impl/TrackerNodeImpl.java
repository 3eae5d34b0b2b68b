/* Stand-in for ZK's TrackerNodeImpl: only the members this project calls. */
package org.zkoss.bind.tracker.impl;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.zkoss.bind.sys.Binding;
import org.zkoss.bind.sys.LoadBinding;
import org.zkoss.bind.sys.ReferenceBinding;
import org.zkoss.bind.sys.tracker.TrackerNode;

public class TrackerNodeImpl implements TrackerNode, Serializable {
	private final Object _script;
	private Object _bean;
	private final Map<Object, TrackerNode> _dependents = new LinkedHashMap<Object, TrackerNode>();
	protected final Set<LoadBinding> _loadBindings = new LinkedHashSet<LoadBinding>();
	protected final Set<ReferenceBinding> _refBindings = new LinkedHashSet<ReferenceBinding>();

	public TrackerNodeImpl(Object script) {
		_script = script;
	}

	/** Keeps a load binding in _loadBindings, a reference binding in _refBindings. */
	public void addBinding(Binding binding) {
		if (binding instanceof LoadBinding)
			_loadBindings.add((LoadBinding) binding);
		if (binding instanceof ReferenceBinding)
			_refBindings.add((ReferenceBinding) binding);
	}

	public TrackerNode getDependent(Object script) {
		return _dependents.get(script);
	}

	public void addDependent(Object script, TrackerNode node) {
		_dependents.put(script, node);
	}

	public Set<TrackerNode> getDependents() {
		final Set<TrackerNode> all = new LinkedHashSet<TrackerNode>();
		addDependents(all);
		return all;
	}

	private void addDependents(Set<TrackerNode> all) {
		for (TrackerNode node : _dependents.values())
			if (all.add(node) && node instanceof TrackerNodeImpl)
				((TrackerNodeImpl) node).addDependents(all);
	}

	public Object getBean() {
		return _bean;
	}

	public void setBean(Object bean) {
		_bean = bean;
	}

	public Object getFieldScript() {
		return _script;
	}
}
