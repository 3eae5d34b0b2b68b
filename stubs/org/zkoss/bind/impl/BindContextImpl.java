/* Stand-in for ZK's BindContextImpl: only the members this project calls. */
package org.zkoss.bind.impl;

import java.util.Map;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Binder;
import org.zkoss.bind.sys.Binding;
import org.zkoss.zk.ui.Component;

/** Keeps the component and the attributes; the other arguments are not used here. */
public class BindContextImpl implements BindContext {
	private final Component _comp;
	private final Map<String, Object> _attrs;

	public BindContextImpl(Binder binder, Binding binding, boolean save, String command, Component comp,
			Map<String, Object> attrs) {
		_comp = comp;
		_attrs = attrs;
	}

	public Component getComponent() {
		return _comp;
	}

	public Object getAttribute(String name) {
		return _attrs != null ? _attrs.get(name) : null;
	}
}
