/*
 * Snapshots the wrapped request's headers, parameters and attributes at construction. The header,
 * parameter and attribute accessors answer from these copies, while all other methods still go to
 * the wrapped request. Headers are looked up without regard to case, so "cookie" finds "Cookie".
 * Attribute writes and removals change only the copy.
 */
package org.zkoss.zkmax.au.websocket;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The handshake request of a websocket connection, kept in the desktop by {@link WebSocketFilter}
 * and wrapped for every later message.
 * It keeps its own copy of the headers, parameters and attributes, since the container
 * recycles the handshake request once the connection is upgraded.
 */
public class WSHandshakeRequest extends HttpServletRequestWrapper {

    /**
     * CASE_INSENSITIVE_ORDER makes lookups case-insensitive and lists names sorted. Two names that
     * differ only in case share one entry, and the later put replaces the earlier one.
     */
    private final Map<String, List<String>> _headers =
            new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String[]> _params;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();

    public WSHandshakeRequest(HttpServletRequest request) {
        super(request);
        for (Enumeration<String> en = request.getHeaderNames(); en.hasMoreElements();) {
            final String name = en.nextElement();
            _headers.put(name, Collections.list(request.getHeaders(name)));
        }
        // A new map, but the String[] values are the same arrays as in the original parameter map.
        _params = new HashMap<String, String[]>(request.getParameterMap());
        for (Enumeration<String> en = request.getAttributeNames(); en.hasMoreElements();) {
            final String name = en.nextElement();
            // Attribute values are kept by reference, not cloned.
            _attributes.put(name, request.getAttribute(name));
        }
    }

    @Override
    public String getHeader(String name) {
        final List<String> values = _headers.get(name);
        // Returns the first value, or null for a missing or empty header. A header sent with two
        // values returns the first.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public Enumeration<String> getHeaders(String name) {
        final List<String> values = _headers.get(name);
        // A missing header gives an empty enumeration, not null.
        return Collections.enumeration(values != null ? values : Collections.<String>emptyList());
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        return Collections.enumeration(_headers.keySet());
    }

    @Override
    public String getParameter(String name) {
        final String[] values = _params.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public String[] getParameterValues(String name) {
        // Returns the stored array itself, or null when the parameter is absent.
        return _params.get(name);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(_params);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(_params.keySet());
    }

    @Override
    public Object getAttribute(String name) {
        return _attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(_attributes.keySet());
    }

    @Override
    public void setAttribute(String name, Object o) {
        // Changes only the copy, so the wrapped request never sees the new value.
        _attributes.put(name, o);
    }

    @Override
    public void removeAttribute(String name) {
        _attributes.remove(name);
    }
}
