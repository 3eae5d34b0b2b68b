/* Stand-in for ZK's Pageable: only the members this project calls. */
package org.zkoss.zul.ext;

/** A model that knows its active page. */
public interface Pageable {
	int getActivePage();
	void setActivePage(int page);
	int getPageCount();
}
