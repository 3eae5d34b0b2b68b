/* Stand-in for ZK's XulElement: only the members this project calls. */
package org.zkoss.zul.impl;

import java.io.IOException;

import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class XulElement extends AbstractComponent {
	protected String _zclass;
	private String _height, _vflex;

	public String getHeight() {
		return _height;
	}

	public void setHeight(String height) {
		_height = height;
		smartUpdate("height", height);
	}

	public String getVflex() {
		return _vflex;
	}

	public void setVflex(String vflex) {
		_vflex = vflex;
		smartUpdate("vflex", vflex);
	}

	/** Returns whether vflex is set to a flex other than "min" or "false". */
	public boolean isVflex() {
		return _vflex != null && !"min".equals(_vflex) && !"false".equals(_vflex);
	}

	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "zclass", _zclass);
		render(renderer, "height", _height);
		render(renderer, "vflex", _vflex);
	}
}
