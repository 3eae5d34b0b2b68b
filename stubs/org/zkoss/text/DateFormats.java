/* Stand-in for ZK's DateFormats: only the members this project calls. */
package org.zkoss.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.zkoss.util.Locales;

public class DateFormats {
	/** Returns the JDK's time pattern of the style and locale, else defaultFormat. */
	public static String getTimeFormat(int style, Locale locale, String defaultFormat) {
		final DateFormat df = DateFormat.getTimeInstance(style, locale != null ? locale : Locales.getCurrent());
		return df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : defaultFormat;
	}
}
