/* Stand-in for ZK PE's StandardThemeProvider: only the members this project calls. */
package org.zkoss.zkex.theme;

import java.util.Collection;
import java.util.List;

import org.zkoss.zk.ui.Execution;

public class StandardThemeProvider {
	/** The standard theme's stylesheet. */
	public static final String STANDARD_CSS = "~./zul/css/zk.wcs";

	/** Puts the standard theme's stylesheet first. */
	public Collection<Object> getThemeURIs(Execution exec, List<Object> uris) {
		uris.add(0, STANDARD_CSS);
		return uris;
	}

	public String beforeWidgetCSS(Execution exec, String uri) {
		return uri;
	}
}
