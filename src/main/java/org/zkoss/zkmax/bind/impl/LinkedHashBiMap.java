package org.zkoss.zkmax.bind.impl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An insertion-ordered map whose {@link #containsValue(Object)} also looks inside the values:
 * a value is contained when it is a value of the map, an element of a value that is a
 * {@link Collection}, or a value of a value that is a {@link Map}.
 * <p/>
 * The values are looked into at each call, so the values may grow in place after they are put.
 * @param <K> the type of the keys.
 * @param <V> the type of the values.
 */
public class LinkedHashBiMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 20141226171421L;

	/** Returns a new empty map. */
	public static <K, V> LinkedHashBiMap<K, V> create() {
		return new LinkedHashBiMap<K, V>();
	}

	@Override
	public boolean containsValue(Object value) {
		// A direct value is checked first, which is the usual case.
		if (super.containsValue(value)) {
			return true;
		}
		// Values are looked into only one level deep, and every call scans all values.
		for (V v : values()) {
			if ((v instanceof Collection && ((Collection<?>) v).contains(value))
					|| (v instanceof Map && ((Map<?, ?>) v).containsValue(value))) {
				return true;
			}
		}
		return false;
	}
}
