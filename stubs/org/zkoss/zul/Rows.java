/* Stand-in for ZK's Rows: only the members this project calls. */
package org.zkoss.zul;

import org.zkoss.zul.impl.XulElement;

public class Rows extends XulElement {
}
