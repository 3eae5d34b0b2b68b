package org.zkoss.zkmax.au.websocket;

/**
 * Attributes related to the page, session, or request
 *
 */
public class Attributes {
    // desktop attributes
    /** desktop attribute name for the handshake http servlet request object */
    public static final String WS_HANDSHAKE_REQUEST = "org.zkoss.zkmax.ui.websocket.handshakeHttpServletRequest";

    /** desktop attribute name for the handshake http servlet response object */
    public static final String WS_HANDSHAKE_RESPONSE = "org.zkoss.zkmax.ui.websocket.handshakeHttpServletResponse";

    /** desktop storage key for the WebSocketEndPoint instance */
    public static final String WS_EP = "org.zkoss.zkmax.au.websocket.WebSocketServerPush";

    /**
     * Status values written into the "general" map of each websocket reply: 200 on success, 500 on
     * failure.
     */
    public static final int WS_OK_STATUS = 200;
    public static final int WS_SERVER_ERROR_STATUS = 500;
    /**
     * Keep-alive marker: a request carrying this key as true is answered with this same text.
     */
    public static final String WS_ECHO = "$ZKWS_ECHO$";
    
}
