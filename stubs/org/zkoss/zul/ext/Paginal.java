/* Stand-in for ZK's Paginal: only the members this project calls. */
package org.zkoss.zul.ext;

public interface Paginal {
	int getPageSize();
	int getActivePage();
	void setActivePage(int page);
	int getTotalSize();
	void setTotalSize(int size);
}
