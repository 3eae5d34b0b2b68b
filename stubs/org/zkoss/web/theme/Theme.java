/* Stand-in for ZK's Theme: only the members this project calls. */
package org.zkoss.web.theme;

public class Theme {
	private String _name;

	public Theme(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
}
