/*
 * Runs on the websocket handshake request and finds the desktop named by the dtid parameter in the
 * ZK session's desktop cache. For that desktop it stores a WSHandshakeRequest wrapper and the raw
 * response as attributes, which WebSocketEndPoint reads on open. The filter chain continues
 * whether or not a desktop is found.
 */
package org.zkoss.zkmax.au.websocket;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.http.SimpleSession;
import org.zkoss.zk.ui.sys.DesktopCache;

/**
 * Filter to store HandshakeHttpServletRequest to desktop for UiLifeCycle usage
 *
 */

public class WebSocketFilter implements Filter {
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
            throws IOException, ServletException {
        // getSession() without arguments creates an HTTP session if none exists yet.
        final HttpSession httpSession = ((HttpServletRequest) req).getSession();
        Desktop desktop = null;
        if (httpSession != null) {
            final SimpleSession session =
                    (SimpleSession) httpSession.getAttribute("javax.zkoss.zk.ui.Session");
            if (session != null) {
                final DesktopCache desktopCache = session.getDesktopCache();
                if (desktopCache != null) {
                    // An unknown or missing dtid leaves the desktop null, and then no attributes
                    // are stored.
                    desktop = desktopCache.getDesktopIfAny(req.getParameter("dtid"));
                }
            }
        }
        if (desktop != null) {
            desktop.setAttribute(Attributes.WS_HANDSHAKE_REQUEST,
                    new WSHandshakeRequest((HttpServletRequest) req));
            desktop.setAttribute(Attributes.WS_HANDSHAKE_RESPONSE, resp);
        }
        chain.doFilter(req, resp);
    }

    @Override
    public void destroy() {
    }
}
