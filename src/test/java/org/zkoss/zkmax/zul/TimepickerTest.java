/*
 * Tests Timepicker. Text should be parsed and formatted in the picker's format, locale and time
 * zone. Bad text and intervals the format cannot show should be refused. redraw should render the
 * zone, interval, limits and localized symbols, sending the symbols once per desktop and locale.
 * The redraw helper writes the component into a string and parses it as a JSON map.
 */
package org.zkoss.zkmax.zul;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zkmax.Host;

public class TimepickerTest {
	private static Map<?, ?> redraw(Timepicker tp) throws Exception {
		StringWriter sw = new StringWriter();
		tp.redraw(sw);
		return (Map<?, ?>) JSONValue.parse(sw.toString());
	}

	@Test
	public void textIsParsedAndFormattedInItsFormatLocaleAndZone() throws Exception {
		Host host = new Host();
		Timepicker tp = new Timepicker();
		host.attach(tp).begin();
		tp.setLocale("de_DE");
		tp.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		tp.setFormat("short");
		tp.setText("10:30");
		// 10:30 in GMT+08:00 is 02:30 UTC on the epoch day: 2.5 hours, or 9,000,000 ms.
		assertEquals(9000000L, tp.getValue().getTime());
		tp.setFormat("HH:mm:ss z");
		assertEquals("10:30:00 GMT+08:00", tp.getText());
		Map<?, ?> props = redraw(tp);
		host.end();
		// No interval was set here, so 3600 is the rendered default.
		assertEquals("GMT+08:00 GMT+08:00 3600", props.get("timezone") + " " + props.get("timezoneAbbr") + " " + props.get("interval"));
		assertEquals("[\"de_DE\",{\"APM\":[\"AM\",\"PM\"]}]", props.get("localizedSymbols").toString());
	}

	@Test
	public void badTextAndIntervalsAreRefused() {
		Timepicker tp = new Timepicker();
		tp.setFormat("HH:mm");
		try {
			tp.setText("noon");
			fail();
		} catch (WrongValueException ex) {
			// The error message is expected to name the format the text failed to match.
			assertTrue(ex.getMessage(), ex.getMessage().contains("HH:mm"));
		}
		tp.setInterval(60);
		// Each pair sets a format and then an interval that format cannot show, 30 with HH:mm and
		// 600 with HH, and both are refused.
		for (Object[] c : new Object[][] {{"HH:mm", 30}, {"HH", 600}})
			try {
				tp.setFormat((String) c[0]);
				tp.setInterval((Integer) c[1]);
				fail();
			} catch (WrongValueException expected) {
			}
		tp.setFormat("HH:mm:ss");
		tp.setInterval(30);
		assertEquals(30, tp.getInterval());
	}

	@Test
	public void symbolsOnceADesktopAndLocaleAndLimitsAreRendered() throws Exception {
		Host host = new Host();
		Timepicker a = new Timepicker(), b = new Timepicker(), c = new Timepicker();
		host.attach(a, b, c);
		a.setLocale("de_DE");
		b.setLocale("de_DE");
		c.setLocale("fr_FR");
		a.setMin(new Date(0));
		a.setMax(new Date(1000));
		Map<?, ?> props = redraw(a);
		assertTrue(props.containsKey("min") && props.containsKey("max"));
		// b shares a's desktop and locale and is drawn after it, so its symbols are null; c has
		// another locale and gets its own.
		assertNull(((List<?>) redraw(b).get("localizedSymbols")).get(1));
		assertNotNull(((List<?>) redraw(c).get("localizedSymbols")).get(1));
	}
}
