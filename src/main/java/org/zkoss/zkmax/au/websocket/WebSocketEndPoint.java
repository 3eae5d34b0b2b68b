/*
 * Serves one websocket connection bound to a desktop. On open it looks up the desktop for the
 * socket, restores the handshake request and response saved by WebSocketFilter, links itself to
 * the desktop's WebSocketServerPush and installs a text handler. Each message is parsed from JSON
 * into AU requests and run by the UI engine in an execution built over wrapped handshake objects.
 * The reply goes back over the same socket through a WSAuWriter. sendText serializes writes on
 * this instance, and onClose stops and detaches the server push.
 */
package org.zkoss.zkmax.au.websocket;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.lang.Exceptions;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.RequestOutOfSequenceException;
import org.zkoss.zk.au.out.AuAlert;
import org.zkoss.zk.ui.ActivationTimeoutException;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.http.I18Ns;
import org.zkoss.zk.ui.http.SimpleSession;
import org.zkoss.zk.ui.http.WebManager;
import org.zkoss.zk.ui.http.ZKWebSocket;
import org.zkoss.zk.ui.impl.DesktopImpl;
import org.zkoss.zk.ui.sys.SessionsCtrl;
import org.zkoss.zk.ui.sys.WebAppCtrl;
import org.zkoss.zk.ui.util.Configuration;

/**
 * Websocket Endpoint
 *
 */
public class WebSocketEndPoint extends Endpoint {

    private static final Logger log = LoggerFactory.getLogger(WebSocketEndPoint.class);

    private HttpSession _httpSession;
    private HttpServletRequest _httpServletRequest;
    private HttpServletResponse _httpServletResponse;
    private WebSocketServerPush _wssp;
    private Session _wsession;
    private org.zkoss.zk.ui.Session _session;

    /**
     * Holds the session timeout in seconds, read at open; it is reapplied on every message so
     * client activity keeps the HTTP session alive.
     */
    private int _maxInactiveInterval;
    private ServletContext _ctx;
    private Desktop _desktop;

    @Override
    public void onOpen(Session wsession, EndpointConfig config) {
        org.zkoss.zkex.rt.Runtime.init(this);

        final Desktop desktop = ZKWebSocket.getDesktop(wsession);
        if (desktop != null) {
            _desktop = desktop;
            _wsession = wsession;
            _session = desktop.getSession();

            _httpServletRequest = (HttpServletRequest) desktop.getAttribute(
                    Attributes.WS_HANDSHAKE_REQUEST);

            _httpServletResponse = (HttpServletResponse) desktop.getAttribute(
                    Attributes.WS_HANDSHAKE_RESPONSE);

            _httpSession = (HttpSession) _session.getNativeSession();
            _ctx = _httpSession.getServletContext();
            _maxInactiveInterval = _httpSession.getMaxInactiveInterval();
            // Servlet intervals are in seconds and websocket idle timeouts in milliseconds, so
            // 1800 becomes 1800000, while -1, meaning no timeout, passes through unchanged.
            wsession.setMaxIdleTimeout(_maxInactiveInterval == -1 ? -1 : _maxInactiveInterval * 1000);

            // The cast relies on WebSocketDesktopInit having set WebSocketServerPush as the push
            // class; when there is no push, no binding is made.
            _wssp = (WebSocketServerPush) ((DesktopImpl) desktop).getServerPush();
            if (_wssp != null) {
                _wssp.setWebSocketConnectionInfos(this, _httpServletRequest);
            }
            // Stored so that code holding the desktop can reach this endpoint under
            // Attributes.WS_EP.
            desktop.getStorage().setItem(Attributes.WS_EP, this);

            wsession.addMessageHandler(new MessageHandler.Whole<String>() {
                public void onMessage(String message) {
                    try {
                        process(wsession, message);
                    } catch (Exception e) {
                        // Checked exceptions from processing are rethrown unchecked because the
                        // handler method declares none.
                        throw new UiException(e);
                    }
                }
            });
        } else {
            // Without a desktop for the socket there is nothing to serve, so the connection is
            // closed at once.
            try {
                wsession.close();
            } catch (IOException e) {
                log.warn("SERVER ERROR", e);
            }
        }

    }

    @Override
    public void onClose(Session wsession, CloseReason closeReason) {
        //check and stop thread impl
        if (_wssp != null) {
            //serverpush stop
            _wssp.stop();
            // release websocket connection info
            _wssp.setWebSocketConnectionInfos(null, null);
            _wssp = null;
        }

    }

    @Override
    public void onError(Session wsession, Throwable throwable) {
        final WSAuWriter out = new WSAuWriter();

        // A timeout invalidates the whole ZK session, not just the socket.
        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
            _desktop.getSession().invalidate();
            log.info("WebSocket Timeout");
        } else if (!(throwable instanceof IOException)) {
            // Other errors that are not IO errors send the client a reply with status 500 and no
            // commands.
            try {
                out.open(this, null);
                out.close(this, null);
            } catch (IOException e) {
                throw new UiException(e);
            } finally {
                log.warn("SERVER ERROR", throwable);
            }
        }
        //the throwable of IOException must be ignored at this time
        //it means user might close the browser before the browser receiving server response
    }

    /**
     * Processes an Ajax update (AU) request received over the websocket.
     */
    private void process(Session wsession, String message) throws IOException {
        //check the SERVER_PUSH_READY trigger
        if ("$ZKWS_READY$".equals(message)) {
            // The client signals that it is ready for server push with this marker, which carries
            // no AU commands.
            _wssp.setReady(true);
            return;
        }

        //check the desktop is still alive
        final Desktop desktop = ZKWebSocket.getDesktop(wsession);
        // The desktop is looked up again for each message because it may have been destroyed since
        // open.
        if (desktop == null) {
            log.warn("Desktop already destroyed");
            return;
        }

        //session timeout must refresh when invoke event from client.
        _httpSession.setMaxInactiveInterval(_maxInactiveInterval);

        //parse the cmds for the later AuRequest;
        final JSONObject req;
        final List<AuRequest> aureqs;
        try {
            req = (JSONObject) JSONValue.parse(message);

            //check WS_ECHO and reply ASAP for the ws idle timeout prevention
            if (Boolean.TRUE.equals(req.get(Attributes.WS_ECHO))) {
                // An echo request is answered with the bare marker and no AU processing, which
                // keeps the socket from reaching its idle timeout.
                sendText(Attributes.WS_ECHO);
                return;
            }

            JSONObject reqParams = (JSONObject) req.get("content");
            aureqs = new LinkedList<AuRequest>();
            // Commands arrive as content keys cmd_0, uuid_0, data_0, cmd_1 and so on, and the loop
            // stops at the first missing cmd index; for example, keys cmd_0 and cmd_2 yield one
            // request.
            for (int j = 0; ; ++j) {
                String cmdId = (String) reqParams.get("cmd_" + j);
                if (cmdId == null) break;

                String uuid = (String) reqParams.get("uuid_" + j);
                String data = (String) reqParams.get("data_" + j);
                Map<String, Object> decData = (Map<String, Object>) JSONValue.parse(data);
                // An empty or missing uuid makes a request without a target component.
                aureqs.add(uuid == null || uuid.length() == 0 ?
                        new AuRequest(desktop, cmdId, decData) :
                        new AuRequest(desktop, uuid, cmdId, decData));
            }
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
            responseError(Exceptions.getMessage(e));
            return;
        }

        // A new wrapper per message gives each execution its own attributes over the shared
        // handshake request.
        final RequestWrapper request = new RequestWrapper(_httpServletRequest); //full params
        //Set header for 'Cookie'
        Object header = req.get("header");
        if (header != null) {
            // Headers sent by the client, such as the current Cookie value, replace the handshake
            // headers for this message.
            request.setHeaders((Map<String, String>) header);
        }
        WebManager.setDesktop(request, desktop);

        // The sid must parse as an int, and a non-numeric value gets an error alert instead of
        // execution.
        final String sid = req.get("sid").toString();
        try {
            Integer.parseInt(sid);
        } catch (NumberFormatException e) {
            responseError("Illegal message");
            return;
        }

        final WebApp wapp = desktop.getWebApp();
        final Configuration config = wapp.getConfiguration();
        boolean keepAlive = false;
        try {
            final boolean timerKeepAlive = config.isTimerKeepAlive();
            for (Iterator<AuRequest> it = aureqs.iterator(); it.hasNext(); ) {
                final AuRequest aureq = it.next();
                final String cmdId = aureq.getCommand();
                // keepAlive becomes true at the first command that is not dummy and, unless timer
                // keep-alive is on, not onTimer; with only onTimer commands and timer keep-alive
                // off, false goes to notifyClientRequest.
                if (keepAlive = (timerKeepAlive || !"onTimer".equals(cmdId)) && !"dummy".equals(cmdId))
                    break;
            }
        } catch (Throwable ex) {
            log.warn("", ex);
            responseError(Exceptions.getMessage(ex));
            return;
        }
        //echo error message back to client
        if (aureqs.isEmpty()) {
            // An empty command list is reported to the client as an alert rather than executed.
            final String errmsg = "Illegal request: cmd required";
            log.debug("Illegal request: cmd required");
            responseError(errmsg);
            return;
        }

        Object old = null;
        try {
            ((SimpleSession) _session).notifyClientRequest(keepAlive);

            final WSAuWriter out = new WSAuWriter();
            final ResponseWrapper response = new ResponseWrapper(_httpServletResponse);
            // The value returned here is passed back to I18Ns.cleanup in the outer finally block.
            old = I18Ns.setup(_session, request, response, "UTF-8");

            final ExecutionImpl exec =
                    new ExecutionImpl(_ctx, request, response, desktop, null);
            exec.setRequestId(sid);

            // The ZK session is bound to this thread for the execution and cleared in the outer
            // finally, even on failure.
            SessionsCtrl.setCurrent(_session);
            try {
                out.open(this, response);
                response.setHeader("ZK-SID", sid);
                response.setStatus(Attributes.WS_OK_STATUS);

                ((WebAppCtrl) wapp).getUiEngine().execUpdate(exec, aureqs, out); // will JSON out
            } catch (ActivationTimeoutException ex) {
                log.warn(ex.getMessage());
                // On an activation timeout or out-of-sequence request nothing is rethrown, and the
                // inner finally still closes the writer and sends whatever was written.
                response.setIntHeader("ZK-Error", 5502);
                //any UI update will be sent to the next request
            } catch (RequestOutOfSequenceException ex) {
                log.warn(ex.getMessage());
                response.setIntHeader("ZK-Error", 5501);
            } catch (Exception e) {
                log.warn("", e);
                // Any other failure sets status 500 in the general map before the reply is sent.
                response.setStatus(Attributes.WS_SERVER_ERROR_STATUS);
            } finally {
                // Closing sends the JSON in every case, so the client gets a reply even when
                // execution fails.
                out.close(this, response); // write and send out, final piece of JSON
            }
        } finally {
            SessionsCtrl.setCurrent((org.zkoss.zk.ui.Session) null);
            // If processing invalidated the ZK session, the socket is closed with GOING_AWAY.
            if (((SimpleSession) _session).isInvalidated()) {
                wsession.close(new CloseReason(CloseReason.CloseCodes.GOING_AWAY, "Idle Timeout"));
            }
            I18Ns.cleanup(request, old);
        }
    }

    /**
     * Echoes an error message back to the client.
     *
     * @param errmsg message to client
     * @throws IOException
     */
    private void responseError(String errmsg) throws IOException {
        //Response error message
        final WSAuWriter out = new WSAuWriter();
        // Opening with a null response makes close add status 500 to this alert reply.
        out.open(this, null);
        out.write(new AuAlert(errmsg, true));
        out.close(this, null);
    }

    protected void sendText(String text) throws IOException {
        // Sends are serialized on this endpoint because the basic remote does not accept
        // concurrent sends, and text for a closed session is dropped.
        synchronized (this) {
            if (_wsession.isOpen()) {
                _wsession.getBasicRemote().sendText(text);
            }
        }
    }

    /**
     * Set {@link WebSocketServerPush} to keep reference for the websocket disconnection notification
     *
     * @param wssp
     */
    protected void setWebSocketServerPush(WebSocketServerPush wssp) {
        this._wssp = wssp;
    }
}
