/* Stand-in for ZK's FormatInputElement: only the members this project calls. */
package org.zkoss.zul.impl;

import java.io.IOException;

import org.zkoss.lang.Objects;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.sys.ContentRenderer;

/** A text box with a value in a format; the text goes through coerceFromString and coerceToString. */
public abstract class FormatInputElement extends XulElement {
	protected Object _value;
	private String _format;
	private boolean _readonly;
	private int _cols;

	public String getFormat() {
		return _format;
	}

	public void setFormat(String format) throws WrongValueException {
		if (!Objects.equals(_format, format)) {
			_format = format;
			smartUpdate("format", getRealFormat());
		}
	}

	public String getRealFormat() {
		return _format;
	}

	public void setReadonly(boolean readonly) {
		_readonly = readonly;
		smartUpdate("readonly", readonly);
	}

	public void setCols(int cols) {
		_cols = cols;
		smartUpdate("cols", cols);
	}

	public String getText() {
		return coerceToString(_value);
	}

	public void setText(String text) throws WrongValueException {
		final Object value = coerceFromString(text);
		validate(value);
		setRawValue(value);
	}

	protected void setRawValue(Object value) {
		if (!Objects.equals(_value, value)) {
			_value = value;
			smartUpdate("_value", marshall(value));
		}
	}

	protected Object getTargetValue() throws WrongValueException {
		return _value;
	}

	/** Validates the value; there is no constraint here. */
	protected void validate(Object value) throws WrongValueException {
	}

	protected Object marshall(Object value) {
		return value;
	}

	protected WrongValueException showCustomError(WrongValueException ex) {
		return ex;
	}

	/** Takes the text of the client's onChange, then posts the event. */
	public void service(AuRequest request, boolean everError) {
		if ("onChange".equals(request.getCommand()))
			setText((String) request.getData().get("value"));
		super.service(request, everError);
	}

	protected abstract Object coerceFromString(String value) throws WrongValueException;

	protected abstract String coerceToString(Object value);

	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "_value", marshall(_value));
		render(renderer, "format", getRealFormat());
		if (_readonly)
			renderer.render("readonly", true);
		if (_cols > 0)
			renderer.render("cols", _cols);
	}
}
