/* Stand-in for ZK's Servlets: only the members this project calls. */
package org.zkoss.web.servlet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class Servlets {
	private static final Pattern MOBILE = Pattern.compile("Mobile|Android|iPhone|iPad|iPod|Tablet");
	private static final Pattern MSIE = Pattern.compile("MSIE ([0-9.]+)|Trident/.*rv:([0-9.]+)");

	/** Returns the version of the browser type ("mobile" or "ie") that the User-Agent shows, else null. */
	public static Double getBrowser(ServletRequest request, String type) {
		final String agent = request instanceof HttpServletRequest
				? ((HttpServletRequest) request).getHeader("User-Agent") : null;
		if (agent == null)
			return null;
		if ("mobile".equals(type))
			return MOBILE.matcher(agent).find() ? 1.0 : null;
		final Matcher m = MSIE.matcher(agent);
		if ("ie".equals(type) && m.find())
			return Double.valueOf(m.group(1) != null ? m.group(1) : m.group(2));
		return null;
	}
}
