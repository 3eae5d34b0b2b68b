/* Stand-in for ZK's Padding: only the members this project calls. */
package org.zkoss.zul.impl;

/** The padding above the rows that a live grid loads. */
public interface Padding {
	void setHeight(int height);
}
