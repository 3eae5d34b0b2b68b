/* Stand-in for ZK's WebManager: only the members this project calls. */
package org.zkoss.zk.ui.http;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.WebApp;

public class WebManager {
	static final String ATTR_WEBAPP = "javax.zkoss.zk.ui.WebApp";

	public static WebApp getWebAppIfAny(ServletContext ctx) {
		return (WebApp) ctx.getAttribute(ATTR_WEBAPP);
	}

	public static void setDesktop(ServletRequest request, Desktop desktop) {
		request.setAttribute("javax.zkoss.zk.ui.desktop", desktop);
	}
}
