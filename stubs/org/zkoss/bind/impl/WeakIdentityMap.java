/* Stand-in for ZK's WeakIdentityMap: only the members this project calls. */
package org.zkoss.bind.impl;

import java.util.IdentityHashMap;

/** A map by key identity; the keys are held strongly here. */
public class WeakIdentityMap<K, V> extends IdentityHashMap<K, V> {
	public WeakIdentityMap() {
	}

	public WeakIdentityMap(int expectedMaxSize) {
		super(expectedMaxSize);
	}
}
