/* Stand-in for ZK's StandardTheme: only the members this project calls. */
package org.zkoss.web.theme;

/** The default theme, named "iceblue". */
public class StandardTheme extends Theme {
	public StandardTheme() {
		super("iceblue");
	}
}
