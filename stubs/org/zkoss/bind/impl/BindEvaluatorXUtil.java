/* Stand-in for ZK's BindEvaluatorXUtil: only the members this project calls. */
package org.zkoss.bind.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.zkoss.bind.sys.BindEvaluatorX;

public class BindEvaluatorXUtil {
	/** Parses the first value of each attribute with a non-null key into an ExpressionX. */
	public static Map<String, Object> parseArgs(BindEvaluatorX evalx, Map<String, String[]> attrs) {
		final Map<String, Object> args = new LinkedHashMap<String, Object>();
		if (attrs != null)
			for (Map.Entry<String, String[]> attr : attrs.entrySet())
				if (attr.getKey() != null && attr.getValue() != null && attr.getValue().length > 0)
					args.put(attr.getKey(), evalx.parseExpressionX(null, attr.getValue()[0], Object.class));
		return args;
	}
}
