package org.zkoss.zkmax.theme;

import java.util.Collection;
import java.util.List;

import org.zkoss.lang.Library;
import org.zkoss.web.fn.ServletFns;
import org.zkoss.zk.ui.Execution;

/**
 * An extension of {@link org.zkoss.zkex.theme.StandardThemeProvider} which manages
 * standard and tablet themes depending on the client's browser.
 */
public class StandardThemeProvider extends org.zkoss.zkex.theme.StandardThemeProvider {

	/**
	 * Library property key indicating if the support of using "tablet-theme" is disabled.
	 */
	public static final String TABLET_THEME_DISABLED_KEY = "org.zkoss.zkmax.tablet.theme.disabled";
	/**
	 * Library property key indicating if the support of the Tablet ZK UI, which uses tablet theme, is disabled.
	 */
	private static final String TABLET_UI_DISABLED_KEY = "org.zkoss.zkmax.tablet.ui.disabled";
	/**
	 * The URI of the default tablet-theme CSS.
	 */
	public static final String DEFAULT_TABLET_CSS = "~./zkmax/css/tablet.css.dsp";

	/**
	 * Return true if client's browser is mobile.
	 * @return true if client's browser is mobile.
	 */
	private boolean isMobile(Execution exec) {
		final Double number = exec.getBrowser("mobile");
		return number != null && number > 0;
	}
	private boolean isTabletThemeSupported(Execution exec) {
		// Same rule as ResponsiveThemeRegistry: mobile browser, and the tablet UI property unset
		// or exactly "false".
		return isMobile(exec) && "false".equals(Library.getProperty(TABLET_UI_DISABLED_KEY, "false"));
	}
	
	/**
	 * Returns the URIs of CSS to load.
	 * @see org.zkoss.zkex.theme.StandardThemeProvider#getThemeURIs(org.zkoss.zk.ui.Execution, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Collection<Object> getThemeURIs(Execution exec, List<Object> uris) {
		// Relies on the superclass returning a mutable List.
		final List<Object> list = (List<Object>)super.getThemeURIs(exec, uris);
		if (isTabletThemeSupported(exec)) {
			// Index 1 puts the tablet CSS after the first URI and before the rest. The list must
			// hold at least one entry, or add throws IndexOutOfBoundsException.
			list.add(1, ServletFns.resolveThemeURL(DEFAULT_TABLET_CSS));
		}
		return list;
	}

	@Override
	public String beforeWidgetCSS(Execution exec, String uri) {
		// zkmax CSS and JS resources are resolved straight to theme URLs and skip the superclass
		// handling.
		if (uri.startsWith("~./zkmax/css/") || uri.startsWith("~./js/zkmax/")) {
			uri = ServletFns.resolveThemeURL(uri);
		} else {
			uri = super.beforeWidgetCSS(exec, uri);
		}
		return uri;
	}
}
