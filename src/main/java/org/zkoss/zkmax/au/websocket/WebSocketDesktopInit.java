/*
 * Registers a one-shot execution listener on each new desktop. On the desktop's first execution,
 * the listener queues a client script that starts the websocket client with the configured URL and
 * whether the request was secure. It then removes itself and sets WebSocketServerPush as the
 * device's server push class.
 */
package org.zkoss.zkmax.au.websocket;

import javax.servlet.http.HttpServletRequest;

import org.zkoss.zk.au.out.AuScript;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.DesktopInit;
import org.zkoss.zk.ui.util.ExecutionInit;

/**
 * DesktopInit sets the pushing mechanism is websocket
 *
 */
public class WebSocketDesktopInit implements DesktopInit {

    /**
     * One listener instance is shared, so removeListener finds the exact object that addListener
     * registered.
     */
    WebSocketExecutionInit _webSocketExecutionInit = new WebSocketExecutionInit();

    @Override
    public void init(Desktop desktop, Object request) throws Exception {
        desktop.addListener(_webSocketExecutionInit);
    }

    private class WebSocketExecutionInit implements ExecutionInit {

        @Override
        public void init(Execution exec, Execution parent) throws Exception {
            WebApp wapp = exec.getDesktop().getWebApp();
            // The websocketUrl web app attribute must be set, because toString is called on it
            // directly.
            Clients.response(new AuScript(null, "zk.afterLoad('zkmax', function(){zWs.start('"
                    + wapp.getAttribute("websocketUrl").toString() + "', "
                    + ((HttpServletRequest) (exec.getNativeRequest())).isSecure() + ")});"));
            final Desktop desktop = exec.getDesktop();
            //only register once
            desktop.removeListener(_webSocketExecutionInit);

            //only set the server push class
            desktop.getDevice().setServerPushClass(WebSocketServerPush.class);
        }
    }

}
