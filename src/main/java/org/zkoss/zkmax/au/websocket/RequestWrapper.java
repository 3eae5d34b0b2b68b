/*
 * Presents the stored websocket handshake request as a fresh GET request for each websocket
 * message. It lays a per-message attribute map and an optional header map over that request.
 * Attribute writes and removals touch only the local map, while reads fall back to the wrapped
 * request.
 */
package org.zkoss.zkmax.au.websocket;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps the handshake request for the websocket messages.
 *
 */
public class RequestWrapper extends HttpServletRequestWrapper {

    private Map<String, Object> _attributes;
    private Map<String, String> _extraHeaders;

    public RequestWrapper(HttpServletRequest request) {
        super(request);
        _attributes = new HashMap<String, Object>(4);
    }

    public void setHeaders(Map<String, String> headers) {
        _extraHeaders = headers;
    }

    @Override
    public String getHeader(String name) {
        String value;
        // Once a header map is set, lookups use only that map, so a name absent from it returns
        // null rather than the handshake value.
        if (_extraHeaders != null) {
            value = _extraHeaders.get(name);
        } else
            value = super.getHeader(name);
        return value;
    }

    @Override
    public Object getAttribute(String name) {
        Object attr = _attributes.get(name);
        return attr == null ? super.getAttribute(name) : attr;
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        Set<String> set = new HashSet<String>();
        set.addAll(_attributes.keySet());
        // Local names and wrapped-request names are merged in a set, so a name present in both
        // appears once.
        set.addAll(Collections.<String>list(super.getAttributeNames()));
        return Collections.enumeration(set);
    }

    @Override
    public void setAttribute(String name, Object o) {
        _attributes.put(name, o);
    }

    @Override
    public void removeAttribute(String name) {
        _attributes.remove(name);
    }

    protected void removeAllAttributes() {
        _attributes.clear();
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
