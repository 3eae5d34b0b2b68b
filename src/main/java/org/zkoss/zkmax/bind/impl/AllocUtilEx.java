package org.zkoss.zkmax.bind.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.zkoss.bind.impl.AllocUtil;
import org.zkoss.bind.impl.WeakIdentityMap;

/**
 * The customized alloc that {@link AnnotateBinderEx} installs as {@link AllocUtil#inst}.
 * <p/>
 * The collections it allocates start small, since most of them hold a few elements only,
 * and the scripts it processes are interned so that the tracker nodes share them.
 */
public class AllocUtilEx extends AllocUtil {
	/**
	 * The initial capacity is 4, since most of these collections hold only a few elements.
	 */
	private static final int INIT_CAPACITY = 4;

	@Override
	public <K, V> Map<K, V> putMap(Map<K, V> map, K key, V value) {
		// A null map is replaced by a new small one before the put. Callers keep the returned map,
		// since it may be the new one.
		return super.putMap(map != null ? map : new HashMap<K, V>(INIT_CAPACITY), key, value);
	}

	@Override
	public <E> Set<E> addSet(Set<E> set, E element) {
		return super.addSet(set != null ? set : new HashSet<E>(INIT_CAPACITY), element);
	}

	@Override
	public <E> Set<E> addLinkedHashSet(Set<E> set, E element) {
		return super.addLinkedHashSet(set != null ? set : new LinkedHashSet<E>(INIT_CAPACITY), element);
	}

	@Override
	public <E> Set<E> addWeakIdentityHashSet(Set<E> set, E element) {
		return super.addWeakIdentityHashSet(set != null ? set
				: Collections.newSetFromMap(new WeakIdentityMap<E, Boolean>(INIT_CAPACITY)), element);
	}

	/**
	 * Returns the interned string of a script string, so that the equal scripts of the
	 * tracker nodes share one instance; any other script as it is.
	 */
	@Override
	public Object processScript(Object script) {
		// Equal script strings share one interned instance. Other scripts go to the superclass.
		return script instanceof String ? ((String) script).intern() : super.processScript(script);
	}
}
