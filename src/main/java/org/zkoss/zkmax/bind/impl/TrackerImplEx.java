/*
 * Tracks which load bindings depend on which bean property paths, extending the base tracker so
 * the nodes for one path can be shared between components. getOrCreateTrackerNode walks a
 * binding's script series and reuses nodes from _sharableTrackerNodes, keyed by a bean (or
 * Objects.UNKNOWN) plus a dotted path; a target value set through setTargetValue is used by only
 * one lookup. addBeanMap moves shared nodes to a new key when a node's bean changes, and records
 * each node's beans in _nodeMap so they can be unmapped on removal. removeTrackings releases a
 * component's root and tail nodes when no other owner is found; otherwise it strips only that
 * component's bindings. EqualBeansMapEx groups beans by equality and notices beans whose hash code
 * has changed since they were grouped.
 */
package org.zkoss.zkmax.bind.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.zkoss.bind.impl.AllocUtil;
import org.zkoss.bind.impl.WeakIdentityMap;
import org.zkoss.bind.sys.Binding;
import org.zkoss.bind.sys.LoadBinding;
import org.zkoss.bind.sys.ReferenceBinding;
import org.zkoss.bind.sys.tracker.TrackerNode;
import org.zkoss.bind.tracker.impl.TrackerImpl;
import org.zkoss.lang.Objects;
import org.zkoss.lang.Strings;
import org.zkoss.util.IdentityHashSet;
import org.zkoss.util.Pair;
import org.zkoss.zk.ui.Component;

@SuppressWarnings({"unchecked"})
public class TrackerImplEx extends TrackerImpl {
	private static final long serialVersionUID = 20141226171420L;
	// Keys pair a bean, or Objects.UNKNOWN when no bean is known yet, with a path script such as
	// "vm.person.name". Transient, so init rebuilds the map after deserialization.
	private transient Map<Pair<Object, Object>, TrackerNode> _sharableTrackerNodes;
	// Read once by getTargetValueAndReset, which then puts it back to Objects.UNKNOWN.
	private transient Object _targetValue = null;
	// Node to the beans passed for it in addBeanMap; removeAllFromBeanMap uses it to find the
	// _beanMap entries to clean up.
	protected transient Map<TrackerNode, Set<Object>> _nodeMap;
	//tail part for removeTracking
	protected Map<Component, Set<TrackerNode>> _compTailMap = LinkedHashBiMap.create();
	// The transient maps must exist before any tracking, so they are built here and again in
	// readObject.
	public TrackerImplEx() {
		init();
	}
	@Override
	protected EqualBeansMap newEqualBeansMap() {
		return new EqualBeansMapEx();
	}

	// The next node lookup that misses the UNKNOWN key uses this value as the bean half of its
	// key.
	public void setTargetValue(Object target) {
		_targetValue = target;
		init();
	}

	@Override
	protected Map<Component, Map<Object, TrackerNode>> initCompMap() {
		return LinkedHashBiMap.create();
	}

	// Each map is created only when null, so repeated calls keep existing entries.
	private void init() {
		if (_sharableTrackerNodes == null) {
			_sharableTrackerNodes = new LinkedHashMap<Pair<Object, Object>, TrackerNode>();
		}
		if (_nodeMap == null) {
			_nodeMap = new WeakIdentityMap<TrackerNode, Set<Object>>();
		}
	}
	
	@Override
	public void addTracking(Component comp, String[] series, Binding binding) {
		if(!(binding instanceof LoadBinding)) return; //we only track load binding here
		
		final TrackerNode node = getOrCreateTrackerNode(comp, series);
		node.addBinding(binding);
		{// add a tail part for removeTracking
			// Records the node at the end of each series per component, so removeTrackings can
			// find nodes that are not roots in _compMap.
			Set<TrackerNode> set = _compTailMap.get(comp);
			if(set == null){
				set = AllocUtil.inst.addSet(set, node);
				_compTailMap.put(comp, set);
			}else{
				set = AllocUtil.inst.addSet(set, node);
			}
		}
	}

	@Override
	protected TrackerNode newTrackerNode(Object script) {
		return new TrackerNodeImplEx(AllocUtil.inst.processScript(script));
	}

	// Returns the pending target and resets it. After setTargetValue(b), the first call returns b
	// and the next returns UNKNOWN; a null target also comes back as UNKNOWN.
	protected Object getTargetValueAndReset() {
		Object outOfDate = _targetValue; //a record value for check
		_targetValue = Objects.UNKNOWN;
		return outOfDate == null ? _targetValue : outOfDate;
	}
	
	//re-keys the sharable node under the new bean before delegating to super
	@Override
	protected void addBeanMap(TrackerNode node, Object bean, Object fieldScript) {
		if(!testEqualsBean(node.getBean(), bean)){
			// Rebuilds the node's old shared key: fieldScript "a" with node field "b" gives "a.b",
			// while a bracketed field "[0]" is appended with no dot, giving "a[0]".
			StringBuilder basePathStr = new StringBuilder(!Strings.isEmpty((String)fieldScript) ? ((String) fieldScript) : "");
			String fieldString = (String)node.getFieldScript();
			if (basePathStr.length() != 0 && (!fieldString.startsWith("[") || !fieldString.endsWith("]"))) {
				basePathStr.append(".");
			}
			final String keyScript = basePathStr.append(fieldString).toString();
			final Pair key = new Pair(node.getBean() == null ? Objects.UNKNOWN : node.getBean(), keyScript);
			final TrackerNode trackerNode = _sharableTrackerNodes.remove(key);
			if (trackerNode != null) {
				_sharableTrackerNodes.put(new Pair(bean, keyScript), trackerNode);
			}
		}
		
		super.addBeanMap(node, bean, fieldScript);
		
		// The set helper may hand back a different set, so it is stored again only when its
		// identity changed.
		Set<Object> values = _nodeMap.get(node);
		Set<Object> values0 = AllocUtil.inst.addLinkedHashSet(values, bean);
		if(values != values0){
			_nodeMap.put(node, values0);
		}
	}
	
	@Override
	protected void removeAllFromBeanMap(Collection<TrackerNode> removed) {
		// For each removed node, takes it out of the _beanMap set of every bean it was mapped to.
		// A bean left with no nodes is dropped from both _beanMap and the equal-beans map.
		for(TrackerNode tn: removed){
			Set<Object> beans = _nodeMap.get(tn);
			if(beans == null) continue;
			for(Object o: beans){
				Set<TrackerNode> tns = _beanMap.get(o);
				if(tns == null) continue;
				tns.removeAll(removed);
				if(tns.isEmpty()){
					_beanMap.remove(o);
					_equalBeansMap.remove(o);
				}
			}
		}
		_nodeMap.keySet().removeAll(removed);
	}

	// Walks the series from its root and returns the last node. For ["vm","person","name"] the
	// shared keys are "vm", "vm.person" and "vm.person.name". The parents map holds the nodes
	// already on this path.
	protected TrackerNode getOrCreateTrackerNode(Component comp, String[] series) {
		Map<Object, TrackerNode> nodes = _compMap.get(comp);
		Map<TrackerNode, Boolean> parents = new HashMap<TrackerNode, Boolean>(series.length);
		StringBuilder currentSeries = new StringBuilder(32);
		TrackerNode parentNode = null;
		for (String script : series) {
			TrackerNode node = null;
			if (parentNode == null) {
				//at root node
				currentSeries.append(script);
				node = nodes == null ? null : nodes.get(script);
				
				if (node == null) {
					// The UNKNOWN key is tried first. If it hits and a target is pending, the node
					// moves under (target, script); if it misses, (target, script) is tried.
					// Either way the target is used up.
					Pair key = new Pair(Objects.UNKNOWN, script);
					node = _sharableTrackerNodes.get(key);	
					if (node == null) {
						key = new Pair(getTargetValueAndReset(), script);
						node = _sharableTrackerNodes.get(key);	
					} else {
						Object newKey = getTargetValueAndReset();
						if (newKey != Objects.UNKNOWN) {
							_sharableTrackerNodes.remove(key);
							key = new Pair(newKey, script);
							if (node != null)
								AllocUtil.inst.putMap(_sharableTrackerNodes, key, node);
						}
					}

					// A new root is registered under the last key tried, which carries the target
					// or UNKNOWN.
					if (node == null) {
						node = newTrackerNode(script);
						AllocUtil.inst.putMap(_sharableTrackerNodes, key, node);
					}
					// The component's map is put back only when the helper returned a new map
					// instance.
					Map<Object, TrackerNode> nodes0 = AllocUtil.inst.putMap(nodes, script, node);
					if (nodes != nodes0) {
						_compMap.put(comp, nodes0);
					}
				}
			} else {
				//at field node
				String keyScript = null;
				// Index and method scripts drop the '.' added after the previous step, so
				// "vm.list." with "[0]" gives the key "vm.list[0]". A method script's key is the
				// script alone. These never reuse the parent's dependent and always go through the
				// shared map.
				boolean isMethodScript = script.contains("(") && script.contains(")");
				if ((script.startsWith("[") && script.endsWith("]")) || isMethodScript) {
					int currentSeriesStringLength = currentSeries.length();

					if (currentSeriesStringLength > 0) {
						currentSeries.deleteCharAt(currentSeriesStringLength - 1);
					}

					if (isMethodScript) {
						keyScript = script;
					}
					node = null;
				} else {
					node = parentNode.getDependent(script);
				}
				
				if (keyScript == null) {
					keyScript = currentSeries.append(script).toString();
				}
				if (node == null) {
					Pair key = new Pair(Objects.UNKNOWN, keyScript);
					node = _sharableTrackerNodes.get(key);	
					if (node == null) {
						key = new Pair(getTargetValueAndReset(), keyScript);
						node = _sharableTrackerNodes.get(key);	
					} else {
						Object newKey = getTargetValueAndReset();
						if (newKey != Objects.UNKNOWN) {
							_sharableTrackerNodes.remove(key);
							key = new Pair(newKey, keyScript);
							if (node != null)
								AllocUtil.inst.putMap(_sharableTrackerNodes, key, node);
						}
					}

					// A shared node with no bean is replaced by a fresh one. So is a node already
					// used earlier in this series, since reusing it would link the path back to
					// one of its own ancestors.
					if (node == null || node.getBean() == null) {
						node = newTrackerNode(script);
						AllocUtil.inst.putMap(_sharableTrackerNodes, key, node);
					} else if (parents.containsKey(node)) {
						if (key.getX() == Objects.UNKNOWN) {
							key = new Pair(Objects.UNKNOWN, keyScript);
						}
						node = newTrackerNode(script);
						AllocUtil.inst.putMap(_sharableTrackerNodes, key, node);
					}
				}
				// A fresh or shared node is linked under its parent under the raw script, not the
				// full key.
				parentNode.addDependent(script, node);
			}
			parentNode = node;
			parents.put(parentNode, Boolean.TRUE);
			// The separator is added after every step; bracket and method steps remove it again.
			currentSeries.append('.');
		}
		return parentNode;
	}
	
	// For each node, removes one entry of the shared map whose value is that node, then clears the
	// node from the bean and null maps.
	private void removeAllReference(Set<TrackerNode> removed){
		if(!removed.isEmpty()){
			for(TrackerNode node: removed){
				_sharableTrackerNodes.values().remove(node);
			}
			removeAllFromBeanMap(removed);
			removeAllFromNullMap(removed);
		}
	}
	
	public void removeTrackings(Set<Component> comps){
		for(Component comp : comps){
			removeTrackings(comp);
		}
	}
	
	public void removeTrackings(Component comp) {
		// The component's entry is removed before any owner check, so hasAnotherOwner searches
		// only what remains in _compMap.
		final Map<Object, TrackerNode> nodesMap = _compMap.remove(comp);
		if (nodesMap != null) {
			Set<TrackerNode> removed = new HashSet<TrackerNode>();
			final Collection<TrackerNode> nodes = nodesMap.values();
			for (final TrackerNode node : nodes) {
				if (!hasAnotherOwner(node)) {
					removed.add(node);
					removed.addAll(node.getDependents());					
					if (node instanceof TrackerNodeImplEx) {
						TrackerNodeImplEx tn = (TrackerNodeImplEx) node;
						tn.getLoadBindings().clear();
						tn.getReferenceBindings().clear();
					}	
				} else {
					if (node instanceof TrackerNodeImplEx) {
						TrackerNodeImplEx tn = (TrackerNodeImplEx) node;
						// The node stays, so only the bindings whose component is this one are
						// removed.
						for (Iterator<LoadBinding> it = tn.getLoadBindings().iterator(); it.hasNext();) {
							LoadBinding next = it.next();
							if (comp.equals(next.getComponent())) it.remove();
						}
						for (Iterator<ReferenceBinding> it = tn.getReferenceBindings().iterator(); it.hasNext();) {
							ReferenceBinding next = it.next();
							if (comp.equals(next.getComponent())) it.remove();
						}
					}
				}
			}
			{
				//make a tail list and check if the tail node has another owner
				Set<TrackerNode> tailNodes = _compTailMap.remove(comp);
				// The component's tail set is already gone, so hasAnotherTailOwner looks only at
				// the tails of other components.
				for(TrackerNode node : tailNodes){
					if (!hasAnotherTailOwner(node)) {
						removed.add(node);
						removed.addAll(node.getDependents());					
						if (node instanceof TrackerNodeImplEx) {
							TrackerNodeImplEx tn = (TrackerNodeImplEx) node;
							tn.getLoadBindings().clear();
							tn.getReferenceBindings().clear();
						}	
					} else {
						if (node instanceof TrackerNodeImplEx) {
							TrackerNodeImplEx tn = (TrackerNodeImplEx) node;
							for (Iterator<LoadBinding> it = tn.getLoadBindings().iterator(); it.hasNext();) {
								LoadBinding next = it.next();
								if (comp.equals(next.getComponent())) it.remove();
							}
							for (Iterator<ReferenceBinding> it = tn.getReferenceBindings().iterator(); it.hasNext();) {
								ReferenceBinding next = it.next();
								if (comp.equals(next.getComponent())) it.remove();
							}
						}
					}
				}
			}
			
			// Holds the nodes released by both the root pass and the tail pass, with their
			// dependents.
			removeAllReference(removed);
		}
	}
	
	private boolean hasAnotherOwner(TrackerNode node) {
		return _compMap.containsValue(node);
	}
	private boolean hasAnotherTailOwner(TrackerNode node) {
		return _compTailMap.containsValue(node);
	}
	
	// A lookup key that carries a chosen hash and compares equal to its inner bean. It lets
	// syncInnerMap find and remove a WeakHashMap entry filed under a bean's old hash after that
	// hash has changed.
	private static class ProxyBean {
		private final int _hashCode;
		private final Object _innerBean;
		
		private ProxyBean(final int hashCode, final Object innerBean) {
			this._hashCode = hashCode; 
			this._innerBean = innerBean;
		}

		@Override
		public int hashCode() {
			return _hashCode;
		}

		@Override
		public boolean equals(Object o) {
			return Objects.equals(_innerBean, o);
		}
	}

	// _innerMap groups beans by equals/hashCode, and _identityMap maps each instance to its group.
	// If the equality lookup misses but the identity lookup hits, the bean has changed since it
	// was grouped, so it is resynced and grouped again.
	protected static class EqualBeansMapEx extends EqualBeansMap {
		private transient WeakHashMap<Object, EqualBeans> _innerMap = new WeakHashMap<Object, EqualBeans>();
		private transient WeakIdentityMap<Object, EqualBeans> _identityMap = new WeakIdentityMap<Object, EqualBeans>();
		/**
		 * Removes the group's entry filed under the recorded hash, takes the bean out of the group
		 * and rebuilds the group's key from its remaining members.
		 */
		private void syncInnerMap(EqualBeans equalBeans, Object bean) {
			final int beanHash = equalBeans.getBeanHash();
			final Object fake = new ProxyBean(beanHash, bean);

			_innerMap.remove(fake);
			equalBeans.remove(bean);

			syncEqualBeans(equalBeans);
		}

		/**
		 * The bean is removed from its old group and syncInnerMap runs before the recursive put,
		 * so the second call takes the equality path and does not loop.
		 */
		public void put(Object bean) {
			EqualBeans equalBeans = _innerMap.get(bean);
			if (equalBeans == null) {
				equalBeans = _identityMap.remove(bean);
				if(equalBeans != null){
					syncInnerMap(equalBeans, bean);
					put(bean);
					return;
				}
				equalBeans = new EqualBeans(bean);
				_innerMap.put(bean, equalBeans);
			} else {
				equalBeans.add(bean);
			}

			_identityMap.put(bean, equalBeans);
		}

		@Override
		public void remove(Object bean) {
			EqualBeans equalBeans = _innerMap.remove(bean);
			if (equalBeans == null) {
				equalBeans = _identityMap.remove(bean);
				if(equalBeans != null){
					syncInnerMap(equalBeans, bean);
				}
			} else {
				_identityMap.remove(bean);
				equalBeans.remove(bean);

				syncEqualBeans(equalBeans);
			}
		}

		/**
		 * Collections are looked up by identity first, because a collection's equals and hashCode
		 * follow its contents.
		 */
		public Set<Object> getEqualBeans(Object bean) {
			Map<Object, EqualBeans> checkMap1 = _innerMap;
			Map<Object, EqualBeans> checkMap2 = _identityMap;
			if (bean instanceof Collection<?>) {
				checkMap1 = _identityMap;
				checkMap2 = _innerMap;
			}
			EqualBeans equalBeans = checkMap1.get(bean);
			if (equalBeans == null) {
				equalBeans = checkMap2.remove(bean);
				if(equalBeans != null){
					syncInnerMap(equalBeans, bean);
					put(bean);
					// put just filed the bean again, so the group is read from checkMap2 again.
					equalBeans = checkMap2.get(bean);
				}
			}
			return equalBeans == null? Collections.emptySet(): equalBeans.getBeans();
		}

		public int size() {
			return _innerMap.size();
		}
		
		/**
		 * Members whose current hash differs from the recorded one are moved to their own group.
		 * The first member that still matches becomes the group's key in _innerMap again. getBeans
		 * returns a copy, so removing during the loop is fine.
		 */
		private void syncEqualBeans(EqualBeans equalBeans) {
			final int beanHash = equalBeans.getBeanHash();
			
			boolean proxied = false;
			for (Object proxy : equalBeans.getBeans()) {
				if(proxy.hashCode() != beanHash){
					equalBeans.remove(proxy);
					_identityMap.remove(proxy);
					put(proxy);
				} else if(!proxied){
					proxied = true;
					_innerMap.put(proxy, equalBeans);
				}
			}
		}
	}

	// The hash is captured from the first bean when the group is created; a null bean gives 0.
	private static class EqualBeans {
		private transient int _beanHash;
		private transient Set<Object> _beanSet;

		public EqualBeans(Object value) {
			_beanHash = (value == null ? 0 : value.hashCode());
			add(value);
		}

		public void add(Object value) {
			_beanSet = AllocUtil.inst.addWeakIdentityHashSet(_beanSet, value);
		}

		public Set<Object> getBeans() {
			// Returns a new identity set, so callers may change the group while iterating it.
			return _beanSet != null ? (Set<Object>) new IdentityHashSet(_beanSet) : Collections.emptySet();
		}

		public boolean remove(Object value) {
			if(_beanSet == null) return false;
			boolean result = _beanSet.remove(value);
			// An emptied set is dropped to null, which getBeans reports as an empty set.
			if (_beanSet.isEmpty()) {
				_beanSet = null;
			}
			return result;
		}

		public int getBeanHash() {
			return _beanHash;
		}
	}
	// Restores the transient maps, which come back empty.
	private void readObject(java.io.ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		init();
	}
}
