/* Stand-in for ZK's Annotation: only the members this project calls. */
package org.zkoss.zk.ui.metainfo;

import java.util.Map;

public class Annotation {
	private final String _name;
	private final Map<String, String[]> _attrs;

	public Annotation(String name, Map<String, String[]> attrs) {
		_name = name;
		_attrs = attrs;
	}

	public String getName() {
		return _name;
	}

	public Map<String, String[]> getAttributes() {
		return _attrs;
	}

	/** Returns the first value of the attribute, or null. */
	public String getAttribute(String name) {
		final String[] vals = _attrs != null ? _attrs.get(name) : null;
		return vals != null && vals.length > 0 ? vals[0] : null;
	}
}
