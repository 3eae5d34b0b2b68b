/* Stand-in for ZK's ZKWebSocket: only the members this project calls. */
package org.zkoss.zk.ui.http;

import java.util.List;

import javax.servlet.http.HttpSession;
import javax.websocket.HandshakeResponse;
import javax.websocket.Session;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

import org.zkoss.zk.ui.Desktop;

/** The endpoint configurator: it keeps the ZK session of the HTTP session for the endpoint. */
public class ZKWebSocket extends ServerEndpointConfig.Configurator {
	private static final String ZK_SESSION = "org.zkoss.zk.ui.Session";

	@Override
	public void modifyHandshake(ServerEndpointConfig sec, HandshakeRequest request, HandshakeResponse response) {
		final HttpSession hsess = (HttpSession) request.getHttpSession();
		final Object sess = hsess != null ? hsess.getAttribute("javax.zkoss.zk.ui.Session") : null;
		if (sess != null)
			sec.getUserProperties().put(ZK_SESSION, sess);
	}

	/** Returns the desktop of the "dtid" request parameter, or null. */
	public static Desktop getDesktop(Session wsession) {
		final SimpleSession sess = (SimpleSession) wsession.getUserProperties().get(ZK_SESSION);
		final List<String> dtid = wsession.getRequestParameterMap().get("dtid");
		return sess != null && dtid != null ? sess.getDesktopCache().getDesktopIfAny(dtid.get(0)) : null;
	}
}
