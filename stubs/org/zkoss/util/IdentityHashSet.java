/* Stand-in for ZK's IdentityHashSet: only the members this project calls. */
package org.zkoss.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/** A set whose elements are compared by identity. */
public class IdentityHashSet<T> extends AbstractSet<T> {
	private final Set<T> _set = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());

	public IdentityHashSet(Collection<? extends T> c) {
		_set.addAll(c);
	}

	public boolean add(T o) {
		return _set.add(o);
	}

	public Iterator<T> iterator() {
		return _set.iterator();
	}

	public int size() {
		return _set.size();
	}
}
