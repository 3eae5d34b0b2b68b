package org.zkoss.zkmax.zul;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.zkoss.lang.Objects;
import org.zkoss.text.DateFormats;
import org.zkoss.util.Locales;
import org.zkoss.util.TimeZones;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.impl.Utils;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.impl.FormatInputElement;
import org.zkoss.zul.mesg.MZul;

/**
 * An edit box for holding a time.
 *
 */
public class Timepicker extends FormatInputElement {

	/** The default format. */
	/* package */ static final String DEFAULT_FORMAT = "HH:mm";

	private TimeZone _tzone = TimeZones.getCurrent();
	private Locale _locale;
	/**
	 * Created once per class load and shared; the 'z' abbreviation is the one in effect at that
	 * instant, so daylight-saving zones keep that abbreviation.
	 */
	private static Date _dummyDate = new Date(); // for time-zone name 
	private Date _min;
	private Date _max;
	private int _interval;
	
	public Timepicker() {
		setReadonly(true);
		setCols(5);
		// An empty format makes getRealFormat fall back to the locale's medium time format.
		setFormat("");
		// Interval is in seconds (3600 is one hour); set directly, so setInterval's format checks
		// are not applied here.
		_interval = 3600;
	}
	public Timepicker(Date date) throws WrongValueException {
		this();
		setValue(date);
	}

	/* Must overwrite with this tag for using real format info to get timezone suffix.*/
	@Override
	public void setFormat(String format) throws WrongValueException {
		if (!Objects.equals(getFormat(), format)) {
			// Null is stored as an empty format, so null and "" both select the default format.
			super.setFormat(format != null ? format : "");
			String realformat = getRealFormat();
			if (realformat.indexOf("z") != -1) {
				String timezone = getFormattedTimezone();
				smartUpdate("timezoneAbbr", timezone);
			}
		}
	}

	public String getRealFormat() {
		String format = getFormat();
		if (format == null || format.length() == 0) {
			return getDefaultFormat();
		} else {
			int ts = Datebox.toStyle(format);
			// -111 means the format is not a predefined style
			return ts != -111 ? DateFormats
					.getTimeFormat(ts, _locale, DEFAULT_FORMAT) : format;
		}
	}

	/**
	 * Returns the value in java.util.Date
	 */
	public Date getValue() throws WrongValueException {
		return (Date) getTargetValue();
	}

	/**
	 * Validates the value in Date and sets it by {@link #setRawValue}.
	 */
	public void setValue(Date value) throws WrongValueException {
		validate(value);

		setRawValue(value);
	}

	public TimeZone getTimeZone() {
		return _tzone;
	}

	public void setTimeZone(TimeZone tzone) {
		// Compared by reference, so a different TimeZone instance with the same ID still resends
		// the value and zone.
		if (_tzone != tzone) {
			_tzone = tzone;
			smartUpdate("_value", marshall(_value)); // sync its value
			smartUpdate("timezone", _tzone != null ? _tzone.getID() : null);
		}
	}

	public Locale getLocale() {
		return _locale;
	}

	public void setLocale(Locale locale) {
		if (!Objects.equals(_locale, locale)) {
			_locale = locale;
			invalidate();
		}
	}

	public void setLocale(String locale) {
		setLocale((locale != null) && (locale.length() > 0) ? Locales
				.getLocale(locale) : null);
	}

	public Date getMin() {
		return _min;
	}

	public void setMin(Date min) {
		// Compared by reference; changing the same Date instance in place sends no update.
		if (_min != min) {
			_min = min;
			smartUpdate("min", min);
		}
	}

	public Date getMax() {
		return _max;
	}

	public void setMax(Date max) {
		if (_max != max) {
			_max = max;
			smartUpdate("max", max);
		}
	}

	public int getInterval() {
		return _interval;
	}

	public void setInterval(int interval) {
		String format = getRealFormat();
		// Interval is in seconds and checked on every call, even when unchanged; 0 or negative
		// skips both checks. For example, 30 with "HH:mm" fails here and 900 with "HH" fails
		// below.
		if (interval > 0 && interval < 60 && !format.contains("s")) {
			throw new WrongValueException("If the format doesn't contain 'second'," +
													" the interval shouldn't be smaller than 60.");
		}
		if (interval > 0 && interval < 3600 && !format.contains("m")) {
			throw new WrongValueException("If the format doesn't contain 'minute'," +
													" the interval shouldn't be smaller than 3600.");
		}
		
		if (_interval != interval) {
			_interval = interval;
			smartUpdate("interval", interval);
		}
		
	}

	protected String getDefaultFormat() {
		return DateFormats.getTimeFormat(DateFormat.MEDIUM, _locale, DEFAULT_FORMAT);
	}

	/**
	 * Converts the string to value Java object when {@link #getRawValue} is
	 * called.
	 * 
	 * @param value
	 *            the value; null or empty gives null.
	 * @exception WrongValueException
	 *                if value is wrong
	 * @return the value instantiated from {@link java.util.Date}
	 */
	protected Object coerceFromString(String value)
			throws WrongValueException {
		if (value == null || value.length() == 0)
			return null;

		String fmt = getRealFormat();
		// A new format is built on every call, so locale and zone changes apply at once.
		final DateFormat df = getDateFormat(fmt);
		
		Date date;
		try {
			// Only time fields are parsed, so the date part falls on the epoch day in this
			// component's zone.
			date = df.parse(value);
		} catch (ParseException ex) {
			throw showCustomError(new WrongValueException(this, MZul.DATE_REQUIRED, new Object[] {value, fmt}));
		}
		return date;
	}

	/**
	 * Coerces value of the given value to string.
	 * 
	 * <p>
	 * It is designed to override. But, you are unlikely to need to override it
	 * by yourself. You can override {@link #coerceFromString} and specify the
	 * format by {@link #setFormat}.
	 */
	protected String coerceToString(Object value) {
		final DateFormat df = getDateFormat(getRealFormat());
		return value != null ? df.format((Date)value) : "";
	}

	/**
	 * Returns the date format used to parse and format value of this component.
	 */
	protected DateFormat getDateFormat(String fmt) {
		final DateFormat df = 
			new SimpleDateFormat(fmt, _locale != null ? _locale: Locales.getCurrent());
		final TimeZone tz = _tzone != null ? _tzone: TimeZones.getCurrent();
		df.setTimeZone(tz);
		return df;
	}

	/** Returns the locale name and the localized AM/PM symbols as an array.
	 * @return a two-element array of
	 * [0]: locale name; [1]: map("APM", localized AM/PM symbols), or null if
	 * already sent to the client of this desktop
	 */
	private Object[] getRealSymbols() {
		if (_locale != null) {
			String localeName = _locale.toString();
			// True only the first time this class-plus-locale key is marked in the desktop, so the
			// AM/PM symbols are sent once per locale per desktop.
			if (Utils.markClientInfoPerDesktop(getDesktop(), this.getClass().getName() + localeName)) {
				Map<String, String[]> map = new HashMap<String, String[]>(2);
				Calendar cal = Calendar.getInstance(_locale);
				SimpleDateFormat df = new SimpleDateFormat("a", _locale);
				// Hours 3 and 15 are used only to obtain the locale's AM and PM symbols.
				cal.set(Calendar.HOUR_OF_DAY, 3);
				String[] ampm = new String[2];
				ampm[0] = df.format(cal.getTime());
				cal.set(Calendar.HOUR_OF_DAY, 15);
				ampm[1] = df.format(cal.getTime());
				map.put("APM", ampm);

				return new Object[] { localeName, map };
			} else {
				return new Object[] { localeName, null };
			}
		}
		return null;
	}

	public String getZclass() {
		return _zclass == null ? "z-timepicker" : _zclass;
	}

	// -- super --//
	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		String realformat = getRealFormat();
		if (realformat.indexOf("z") != -1) {
			String timezone = getFormattedTimezone();
			renderer.render("timezoneAbbr", timezone);
		}
		if (_tzone != null)
			renderer.render("timezone", _tzone.getID());
		if (_locale != null) {
			renderer.render("localizedSymbols", getRealSymbols());
		}
		if (_min != null)
			renderer.render("min", _min);
		if (_max != null)
			renderer.render("max", _max);
		// An interval of 0 is never rendered.
		if (_interval != 0)
			renderer.render("interval", _interval);
	}
	
	private String getFormattedTimezone() {
		// Uses the component's locale and zone, so the abbreviation follows setLocale and
		// setTimeZone.
		return getDateFormat("z").format(_dummyDate);
	}
}
