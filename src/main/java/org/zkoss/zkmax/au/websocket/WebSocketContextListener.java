package org.zkoss.zkmax.au.websocket;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

import org.zkoss.zk.ui.http.ZKWebSocket;

/**
 * Starts the WebSocket server push: adds {@link WebSocketEndPoint} at {@link #PATH} with
 * ZKWebSocket as its configurator, maps {@link WebSocketFilter} on the handshake, and sets the
 * web-app attribute "websocketUrl" that {@link WebSocketDesktopInit} reads.
 */
public class WebSocketContextListener implements ServletContextListener {

    public static final String PATH = "/zkwm";

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        final ServletContext ctx = sce.getServletContext();
        // The ServerContainer attribute must already be in the context, or the call fails with a
        // NullPointerException.
        try {
            ((ServerContainer) ctx.getAttribute(ServerContainer.class.getName())).addEndpoint(
                    ServerEndpointConfig.Builder.create(WebSocketEndPoint.class, PATH)
                            .configurator(new ZKWebSocket()).build());
        } catch (DeploymentException e) {
            // A deployment failure makes the context start fail.
            throw new IllegalStateException(e);
        }
        // The filter maps only PATH, for request dispatches. false puts it before the filters
        // declared in the descriptor.
        ctx.addFilter("WebSocketFilter", WebSocketFilter.class).addMappingForUrlPatterns(null, false, PATH);
        // The URL includes the context path, so the root context gives "/zkwm", as in the client's
        // zWs.start('/zkwm', false).
        ctx.setAttribute("websocketUrl", ctx.getContextPath() + PATH);
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }
}
