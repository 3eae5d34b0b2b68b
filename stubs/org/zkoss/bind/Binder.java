/* Stand-in for ZK's Binder: only the members this project calls. */
package org.zkoss.bind;

import java.util.Map;

import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.zk.ui.Component;

public interface Binder {
	/** Takes off the command bindings of the component's event. */
	void removeBindings(Component comp, String evtnm);

	/** Adds a listener of the event that calls the view model's command with the args (ExpressionX values). */
	void addCommandBinding(Component comp, String evtnm, String commandExpr, Map<String, Object> args);

	BindEvaluatorX getEvaluatorX();
}
