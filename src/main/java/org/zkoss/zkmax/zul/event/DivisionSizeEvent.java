/*
 * Builds an event from a client request that carries a vertical flag and a "sizes" JSON array, and
 * exposes the sizes either as the raw int array or as a comma-joined string.
 */
package org.zkoss.zkmax.zul.event;

import java.util.Map;

import org.zkoss.json.JSONArray;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuRequests;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class DivisionSizeEvent extends Event {
	private final boolean _isVertical;
	private final int[] _sizes;

	public static final DivisionSizeEvent getDivisionSizeEvent(AuRequest request) {
		Map data = request.getData();
		JSONArray sizes = (JSONArray) data.get("sizes");
		// Only the first two entries of "sizes" are read, and each is cast to Integer, so the
		// client must send whole numbers there.
		int[] sizesArr = new int[] { (Integer) sizes.get(0), (Integer) sizes.get(1) };
		return new DivisionSizeEvent(request.getCommand(), request.getComponent(),
				AuRequests.getBoolean(data, "isVertical"), sizesArr);
	}

	public DivisionSizeEvent(String name, Component target, boolean isVertical, int[] sizes) {
		super(name, target);
		_isVertical = isVertical;
		_sizes = sizes;
	}

	public boolean isVertical() {
		return _isVertical;
	}

	public int[] getSizesArray() {
		return _sizes;
	}

	public String getSizes() {
		String sz = "";
		if (_sizes != null) {
			// Joins indexes 0 and 1 only, so sizes {120, 80} give "120,80"; a null array gives an
			// empty string.
			sz = _sizes[0] + "," + _sizes[1];
		}
		return sz;
	}
}
