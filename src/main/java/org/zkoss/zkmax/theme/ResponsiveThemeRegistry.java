package org.zkoss.zkmax.theme;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.lang.Library;
import org.zkoss.web.fn.ServletFns;
import org.zkoss.web.servlet.Servlets;
import org.zkoss.web.theme.StandardTheme;
import org.zkoss.web.theme.Theme;
import org.zkoss.zul.theme.DesktopThemeRegistry;

/**
 * An extension of {@link DesktopThemeRegistry} which manages
 * standard and tablet themes depending on the client's browser.
 */
public class ResponsiveThemeRegistry extends DesktopThemeRegistry {

	/**
	 * Tablet themes only, keyed by name without the "tablet:" prefix. Standard themes stay in the
	 * superclass registry.
	 */
	private Map<String, Theme> _registry;
	
	public static final String TABLET_PREFIX = "tablet:";
	private static final int TABLET_PREFIX_LENGTH = TABLET_PREFIX.length();

	/** Library property key indicating if the support of using "tablet-theme" is disabled. */
	private static final String TABLET_THEME_DISABLED_KEY = "org.zkoss.zkmax.tablet.theme.disabled";
	/**
	 * Library property key indicating if the support of the Tablet ZK UI, which uses tablet theme, is disabled.
	 */
	private static final String TABLET_UI_DISABLED_KEY = "org.zkoss.zkmax.tablet.ui.disabled";
	
	public ResponsiveThemeRegistry() {
		super();
		// put plain theme into registry by default
		_registry = new HashMap<String, Theme>();
		// "iceblue" is present from the start, so tablet lookups of it succeed even when no tablet
		// theme was registered.
		_registry.put("iceblue", new StandardTheme());
	}
	
	/**
	 * Override this method to support register a responsive theme.
	 * <p>
	 * If a {@link Theme} has name starts with prefix ("tablet:"), it is registered as a tablet theme
	 * under its name without the prefix.
	 */
	@Override
	public boolean register(Theme theme) {
		boolean success = false;
		String themeName = theme.getName();
		// The length check sends a bare "tablet:" to the superclass as an ordinary theme name.
		if (themeName.startsWith(TABLET_PREFIX) && themeName.length() > TABLET_PREFIX_LENGTH) {
			themeName = themeName.substring(TABLET_PREFIX_LENGTH);
			// Renames the theme object itself. For example, "tablet:iceblue" becomes "iceblue" and
			// replaces any tablet theme already stored under that name.
			theme.setName(themeName);
			_registry.put(themeName, theme);
			success = true;
		} else {
			success = super.register(theme);
		}
		return success;
	}
	
	/**
	 * Override this method to support un-register/de-register a responsive theme.
	 * <p>
	 * If a {@link Theme} has name starts with prefix ("tablet:"), it is removed from the tablet themes.
	 */
	@Override
	public boolean deregister(Theme theme) {
		boolean success = false;
		String themeName = theme.getName();
		if (themeName.startsWith(TABLET_PREFIX) && themeName.length() > TABLET_PREFIX_LENGTH) {
			themeName = themeName.substring(TABLET_PREFIX_LENGTH);
			// Reports true even when no theme was stored under that name.
			_registry.remove(themeName);
			success = true;
		} else {
			success = super.deregister(theme);
		}
		return success;
	}
	
	/**
	 * Return true if client's browser is mobile.
	 * @return true if client's browser is mobile.
	 */
	private boolean isMobile(){
		final Double number = Servlets.getBrowser(ServletFns.getCurrentRequest(), "mobile");
		// A null version means the browser is not mobile. Any positive version counts as mobile.
		return number != null && number > 0;
	}
	
	/**
	 * Return true if the tablet theme is supported;
	 * thus the tablet themes are used when rendering a page.
	 *
	 * <p>Default: it is a tablet only if {@link #TABLET_UI_DISABLED_KEY} is "false" (or not set) and {@link #isMobile()} returns true.
	 */
	private boolean isTabletThemeSupported() {
		// Only the exact string "false" enables tablet themes, and it is the default when the
		// property is unset. Any other value, such as "FALSE", disables them.
		return isMobile() && "false".equals(Library.getProperty(TABLET_UI_DISABLED_KEY, "false"));
	}
	
	
	
	/**
	 * Returns the tablet themes if the tablet theme is supported, otherwise the standard themes.
	 */
	@Override
	public Theme[] getThemes() {
		// Decided again on each call from the current request, so different clients can get
		// different theme sets.
		if (isTabletThemeSupported()) {
			Collection<Theme> themes = _registry.values();
			return themes.toArray(new Theme[themes.size()]);
		} else {
			return super.getThemes();
		}
	}

	/**
	 * Override this method to check if a theme is defined or not (depends on client's browser)
	 * @param themeName the theme name
	 */
	@Override
	public boolean hasTheme(String themeName) {
		// A null name is never a theme, in either registry.
		if (themeName == null)
			return false;
		if (isTabletThemeSupported()) {
			return _registry.containsKey(themeName);
		} else {
			return super.hasTheme(themeName);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Theme getTheme(String themeName) {
		if (isTabletThemeSupported()) {
			return _registry.get(themeName);
		} else {
			return super.getTheme(themeName);
		}
	}
	
}
