/* Stand-in for ZK's BindEvaluatorX: only the members this project calls. */
package org.zkoss.bind.sys;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zkoss.bind.BindContext;
import org.zkoss.xel.ExpressionX;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

/** Evaluates plain paths such as "vm.person.name" and "self.cmdArgs['key']"; no EL. */
public class BindEvaluatorX {
	private static final Pattern SEGMENT = Pattern.compile("\\[\\s*['\"]([^'\"]*)['\"]\\s*\\]|[^.\\[\\s]+");

	/**
	 * ctx and expectedType are ignored in this stub, and the trimmed text is kept unparsed; ZK
	 * parses it as an EL expression here, so a syntax error shows up at once rather than when the
	 * expression is evaluated.
	 */
	public ExpressionX parseExpressionX(BindContext ctx, String expr, Class<?> expectedType) {
		return new Expression(expr.trim());
	}

	/** Returns the declared type of the path's last property (the value's class for a single name or a map key). */
	public Class<?> getType(BindContext ctx, Component comp, ExpressionX expr) {
		final List<String> path = split(expr);
		final int last = path.size() - 1;
		if (last > 0 && !path.get(last).startsWith("[")) {
			final Object base = eval(ctx, comp, path.subList(0, last));
			if (base != null)
				return getter(base.getClass(), path.get(last)).getReturnType();
		}
		final Object value = eval(ctx, comp, path);
		return value != null ? value.getClass() : Object.class;
	}

	/** The first name is "self" (the component), an attribute of ctx (such as "event") or of the component. */
	public Object getValue(BindContext ctx, Component comp, ExpressionX expr) {
		return eval(ctx, comp, split(expr));
	}

	private static List<String> split(ExpressionX expr) {
		final List<String> path = new ArrayList<String>();
		for (Matcher m = SEGMENT.matcher(expr.getExpressionString()); m.find();)
			path.add(m.group());
		return path;
	}

	private static Object eval(BindContext ctx, Component comp, List<String> path) {
		Object value = null;
		for (int j = 0; j < path.size(); ++j) {
			final String seg = path.get(j);
			if (j == 0)
				value = "self".equals(seg) ? comp : ctx != null && ctx.getAttribute(seg) != null
						? ctx.getAttribute(seg) : comp.getAttribute(seg, true);
			else if (value == null)
				return null;
			else if (seg.startsWith("["))
				value = ((Map<?, ?>) value).get(seg.replaceAll("^\\[\\s*['\"]|['\"]\\s*\\]$", ""));
			else
				try {
					final Method m = getter(value.getClass(), seg);
					m.setAccessible(true);
					value = m.invoke(value);
				} catch (Exception ex) {
					throw UiException.Aide.wrap(ex);
				}
		}
		return value;
	}

	private static Method getter(Class<?> cls, String name) {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(cls).getPropertyDescriptors())
				if (pd.getName().equals(name) && pd.getReadMethod() != null)
					return pd.getReadMethod();
		} catch (Exception ex) {
			throw UiException.Aide.wrap(ex);
		}
		throw new UiException("No getter of " + name + " in " + cls.getName());
	}

	private static class Expression implements ExpressionX, Serializable {
		private final String _expr;

		private Expression(String expr) {
			_expr = expr;
		}

		public String getExpressionString() {
			return _expr;
		}
	}
}
