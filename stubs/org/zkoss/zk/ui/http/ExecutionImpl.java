/* Stand-in for ZK's ExecutionImpl: only the members this project calls. */
package org.zkoss.zk.ui.http;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zkoss.web.servlet.Servlets;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Page;

/** An execution of a servlet request on a desktop; it keeps the responses and events of its update. */
public class ExecutionImpl implements Execution {
	private final HttpServletRequest _request;
	private final HttpServletResponse _response;
	private final Desktop _desktop;
	private final List<AuResponse> _responses = new ArrayList<AuResponse>();
	private final List<String> _events = new ArrayList<String>();
	private String _requestId;

	public ExecutionImpl(ServletContext ctx, HttpServletRequest request, HttpServletResponse response,
			Desktop desktop, Page creating) {
		_request = request;
		_response = response;
		_desktop = desktop;
	}

	public Desktop getDesktop() {
		return _desktop;
	}

	public Object getNativeRequest() {
		return _request;
	}

	public Object getNativeResponse() {
		return _response;
	}

	public Double getBrowser(String type) {
		return Servlets.getBrowser(_request, type);
	}

	/**
	 * Returns the path unchanged in this stub; ZK resolves it, for example "~./" and
	 * locale-specific paths.
	 */
	public String locate(String path) {
		return path;
	}

	public void setRequestId(String requestId) {
		_requestId = requestId;
	}

	public void addAuResponse(AuResponse response) {
		_responses.add(response);
	}

	public List<AuResponse> getResponses() {
		return _responses;
	}

	/** Records the name of an event that reached a listener. */
	public void addEventName(String name) {
		_events.add(name);
	}

	public List<String> getEventNames() {
		return _events;
	}
}
