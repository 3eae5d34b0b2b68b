/* Stand-in for ZK's RowRenderer: only the members this project calls. */
package org.zkoss.zul;

public interface RowRenderer<T> {
	void render(Row row, T data, int index) throws Exception;
}
