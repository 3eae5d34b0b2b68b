/* Stand-in for ZK's Pair: only the members this project calls. */
package org.zkoss.util;

import org.zkoss.lang.Objects;

public class Pair<X, Y> {
	private final X _x;
	private final Y _y;

	public Pair(X x, Y y) {
		_x = x;
		_y = y;
	}

	public X getX() {
		return _x;
	}

	public Y getY() {
		return _y;
	}

	public boolean equals(Object o) {
		return o instanceof Pair && Objects.equals(_x, ((Pair<?, ?>) o)._x)
				&& Objects.equals(_y, ((Pair<?, ?>) o)._y);
	}

	public int hashCode() {
		return java.util.Objects.hash(_x, _y);
	}
}
