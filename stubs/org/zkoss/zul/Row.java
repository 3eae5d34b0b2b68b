/* Stand-in for ZK's Row: only the members this project calls. */
package org.zkoss.zul;

import java.io.IOException;

import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.impl.XulElement;

/** A row; an unloaded one knows its model index until the grid renders it. */
public class Row extends XulElement {
	int _index = -1;
	boolean _loaded;

	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		renderer.render("index", _index);
	}
}
