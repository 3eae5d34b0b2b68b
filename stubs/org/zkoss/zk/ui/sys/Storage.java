/* Stand-in for ZK's Storage: only the members this project calls. */
package org.zkoss.zk.ui.sys;

public interface Storage {
	<T> T getItem(String key);
	<T> void setItem(String key, T value);
}
