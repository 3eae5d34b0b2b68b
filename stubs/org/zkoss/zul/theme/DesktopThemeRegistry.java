/* Stand-in for ZK's DesktopThemeRegistry: only the members this project calls. */
package org.zkoss.zul.theme;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zkoss.web.theme.Theme;

/** The standard themes, by name. */
public class DesktopThemeRegistry {
	private final Map<String, Theme> _themes = new LinkedHashMap<String, Theme>();

	public boolean register(Theme theme) {
		_themes.put(theme.getName(), theme);
		return true;
	}

	public boolean deregister(Theme theme) {
		return _themes.remove(theme.getName()) != null;
	}

	public Theme[] getThemes() {
		final Collection<Theme> themes = _themes.values();
		return themes.toArray(new Theme[themes.size()]);
	}

	public boolean hasTheme(String themeName) {
		return _themes.containsKey(themeName);
	}

	public Theme getTheme(String themeName) {
		return _themes.get(themeName);
	}
}
