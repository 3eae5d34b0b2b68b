/* Stand-in for ZK's ListModel: only the members this project calls. */
package org.zkoss.zul;

public interface ListModel<E> {
	int getSize();
	E getElementAt(int index);
}
