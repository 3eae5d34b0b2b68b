/* Stand-in for ZK's AnnotateBinder: only the members this project calls. */
package org.zkoss.bind;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.GlobalCommand;
import org.zkoss.bind.impl.BindContextImpl;
import org.zkoss.bind.impl.BindEvaluatorXUtil;
import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.xel.ExpressionX;
import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.metainfo.Annotation;

/** Keeps the view model and binds the annotated commands; the queue is not used here. */
public class AnnotateBinder implements Binder, Serializable {
	private static final BindEvaluatorX _evalx = new BindEvaluatorX();

	private Component _rootComp;
	private Object _vm;
	private final List<CommandListener> _cmdListeners = new ArrayList<CommandListener>();

	/**
	 * Both arguments are ignored in this stub, while ZK's AnnotateBinder uses them as the name and
	 * scope of the binder's event queue.
	 */
	public AnnotateBinder(String qname, String qscope) {
	}

	public void init(Component comp, Object viewModel) {
		_rootComp = comp;
		_vm = createViewModelProxyIfEnabled(viewModel);
		comp.setAttribute("$BINDER$", this);
		comp.setAttribute("$VM$", _vm);
		comp.setAttribute("$VM_ID$", "vm");
		comp.setAttribute("vm", _vm);
	}

	public Object createViewModelProxyIfEnabled(Object vm) {
		return vm;
	}

	public BindEvaluatorX getEvaluatorX() {
		return _evalx;
	}

	/** Adds a command binding for every "command" or "global-command" annotation of an "on..." property. */
	public void initAnnotatedBindings() {
		initAnnotatedBindings(_rootComp);
	}

	private void initAnnotatedBindings(Component comp) {
		if (comp instanceof AbstractComponent) {
			final AbstractComponent ac = (AbstractComponent) comp;
			for (String prop : ac.getAnnotatedProperties())
				if (prop.startsWith("on"))
					for (Annotation annot : ac.getAnnotations(prop))
						if ("command".equals(annot.getName()) || "global-command".equals(annot.getName()))
							addCommandBinding(comp, prop, annot.getAttribute(null),
									BindEvaluatorXUtil.parseArgs(_evalx, annot.getAttributes()));
		}
		for (Component child : new ArrayList<Component>(comp.getChildren()))
			initAnnotatedBindings(child);
	}

	public void addCommandBinding(Component comp, String evtnm, String commandExpr, Map<String, Object> args) {
		final CommandListener listener = new CommandListener(comp, evtnm,
				commandExpr.replaceAll("^['\"]|['\"]$", ""), args);
		_cmdListeners.add(listener);
		comp.addEventListener(evtnm, listener);
	}

	public void removeBindings(Component comp, String evtnm) {
		for (Iterator<CommandListener> it = _cmdListeners.iterator(); it.hasNext();) {
			final CommandListener listener = it.next();
			if (listener._comp == comp && listener._evtnm.equals(evtnm)) {
				comp.removeEventListener(evtnm, listener);
				it.remove();
			}
		}
	}

	/** Calls the view model's public @Command or @GlobalCommand method of the name, with the args if it takes one. */
	private void invokeCommand(String command, Map<String, Object> args) throws Exception {
		for (Class<?> cls = _vm.getClass(); cls != null; cls = cls.getSuperclass())
			for (Method m : cls.getDeclaredMethods())
				if (Modifier.isPublic(m.getModifiers()) && isCommand(m, command)) {
					m.setAccessible(true);
					m.invoke(_vm, m.getParameterTypes().length == 0 ? new Object[0] : new Object[] {args});
					return;
				}
		throw new UiException("No command " + command + " in " + _vm.getClass().getName());
	}

	private static boolean isCommand(Method m, String command) {
		final Command cmd = m.getAnnotation(Command.class);
		final GlobalCommand gcmd = m.getAnnotation(GlobalCommand.class);
		final String[] names = cmd != null ? cmd.value() : gcmd != null ? gcmd.value() : null;
		return names != null && (names.length == 0 ? m.getName().equals(command) : Arrays.asList(names).contains(command));
	}

	private class CommandListener implements EventListener<Event>, Serializable {
		private final Component _comp;
		private final String _evtnm, _command;
		private final Map<String, Object> _args;

		private CommandListener(Component comp, String evtnm, String command, Map<String, Object> args) {
			_comp = comp;
			_evtnm = evtnm;
			_command = command;
			_args = args != null ? args : Collections.<String, Object>emptyMap();
		}

		/** Evaluates the args against the component and the event ("self", "event"), then calls the command. */
		public void onEvent(Event event) throws Exception {
			final BindContext ctx = new BindContextImpl(AnnotateBinder.this, null, false, _command, _comp,
					Collections.<String, Object>singletonMap("event", event));
			final Map<String, Object> args = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> arg : _args.entrySet())
				args.put(arg.getKey(), arg.getValue() instanceof ExpressionX
						? _evalx.getValue(ctx, _comp, (ExpressionX) arg.getValue()) : arg.getValue());
			invokeCommand(_command, args);
		}
	}
}
