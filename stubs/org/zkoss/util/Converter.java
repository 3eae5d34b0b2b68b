/* Stand-in for ZK's Converter: only the members this project calls. */
package org.zkoss.util;

public interface Converter<F, T> {
	T convert(F from);
}
