/*
 * Tests that the responsive theme registry and the standard theme provider switch to tablet themes
 * and CSS only while the current execution comes from a phone. A system property can disable the
 * switch. The constructor registers a normal theme "blue" and a prefixed theme "tablet:dark".
 * phone() sets a phone user agent and begins an execution on the Host, which each test ends in
 * finally.
 */
package org.zkoss.zkmax.theme;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.zkoss.web.theme.Theme;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zkmax.Host;

public class ResponsiveThemesTest {
	/**
	 * Any value but "false" disables the tablet themes, per the second test, which clears it in
	 * finally.
	 */
	private static final String KEY = "org.zkoss.zkmax.tablet.ui.disabled";
	private final Host host = new Host();
	private final ResponsiveThemeRegistry registry = new ResponsiveThemeRegistry();

	public ResponsiveThemesTest() {
		registry.register(new Theme("blue"));
		registry.register(new Theme("tablet:dark"));
	}

	private Execution phone() {
		host.headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0) Mobile/15E148");
		return host.begin();
	}

	private List<String> names() {
		final List<String> names = new ArrayList<String>();
		for (Theme theme : registry.getThemes())
			names.add(theme.getName());
		Collections.sort(names);
		return names;
	}

	private static List<Object> uris(Execution exec) {
		// Passes a one-element list holding "a.css" and copies the result into a list so it
		// compares by equals.
		return new ArrayList<Object>(new StandardThemeProvider().getThemeURIs(exec, new ArrayList<Object>(Arrays.asList("a.css"))));
	}

	@Test
	public void phoneGetsTabletCssAndThemes() {
		final Execution exec = phone();
		try {
			// For a phone, tablet.css.dsp goes after zk.wcs and ahead of the given CSS. The theme
			// list shows the tablet theme without its prefix, plus iceblue instead of blue.
			assertEquals(Arrays.asList("~./zul/css/zk.wcs", "~./zkmax/css/tablet.css.dsp", "a.css"), uris(exec));
			assertEquals(Arrays.asList("dark", "iceblue"), names());
			assertEquals("dark", registry.getTheme("dark").getName());
		} finally {
			host.end();
		}
	}

	@Test
	public void standardUnlessPhoneAndEnabled() {
		// Without any execution the registry shows only the standard themes.
		assertEquals(Arrays.asList("blue"), names()); // no execution
		host.headers.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120.0");
		Execution exec = host.begin();
		assertEquals(Arrays.asList("~./zul/css/zk.wcs", "a.css"), uris(exec));
		assertEquals(Arrays.asList("blue"), names());
		host.end();
		System.setProperty(KEY, "yes"); // any value but "false" disables
		try {
			exec = phone();
			assertEquals(Arrays.asList("~./zul/css/zk.wcs", "a.css"), uris(exec));
			assertEquals(Arrays.asList("blue"), names());
			assertFalse(registry.hasTheme("iceblue"));
			assertNull(registry.getTheme("dark"));
		} finally {
			host.end();
			System.clearProperty(KEY);
		}
	}

	@Test
	public void tabletPrefixRegistersApart() {
		// A theme named just "tablet:" is expected to stay among the standard themes under its
		// full name, as the last assertion shows.
		registry.register(new Theme("tablet:"));
		phone();
		try {
			assertTrue(registry.hasTheme("dark"));
			// On a phone, a standard theme name, null and the empty name are all unknown.
			assertFalse(registry.hasTheme("blue") || registry.hasTheme(null) || registry.hasTheme(""));
			// Deregistering by the full prefixed name removes the tablet theme, leaving only
			// iceblue in the phone's view.
			assertTrue(registry.deregister(new Theme("tablet:dark")));
			assertEquals(Arrays.asList("iceblue"), names());
		} finally {
			host.end();
		}
		assertTrue(registry.deregister(new Theme("blue")));
		assertEquals(Arrays.asList("tablet:"), names());
	}
}
