/* Stand-in for ZK's AllocUtil: only the members this project calls. */
package org.zkoss.bind.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Allocates a collection when it is null, adds to it and returns it. */
public class AllocUtil {
	public static AllocUtil inst = new AllocUtil();

	public <K, V> Map<K, V> putMap(Map<K, V> map, K key, V value) {
		if (map == null)
			map = new HashMap<K, V>();
		map.put(key, value);
		return map;
	}

	public <E> Set<E> addSet(Set<E> set, E element) {
		return add(set != null ? set : new HashSet<E>(), element);
	}

	public <E> Set<E> addLinkedHashSet(Set<E> set, E element) {
		return add(set != null ? set : new LinkedHashSet<E>(), element);
	}

	public <E> Set<E> addWeakIdentityHashSet(Set<E> set, E element) {
		return add(set != null ? set : Collections.newSetFromMap(new WeakIdentityMap<E, Boolean>()), element);
	}

	private static <E> Set<E> add(Set<E> set, E element) {
		set.add(element);
		return set;
	}

	public Object processScript(Object script) {
		return script;
	}
}
