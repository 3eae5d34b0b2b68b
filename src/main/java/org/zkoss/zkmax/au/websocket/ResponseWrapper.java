/*
 * Collects the headers, cookies, status and locale of one websocket reply in local maps instead of
 * writing them to the wrapped handshake response. WSAuWriter takes the header and general maps and
 * embeds them in the JSON it sends to the client. This is how session cookies and the status reach
 * the browser.
 */
package org.zkoss.zkmax.au.websocket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ResponseWrapper extends HttpServletResponseWrapper {

    private Map<String, Object> _extraHeaders;
    private List<String> _cookies;
    private Map<String, Object> _general;
    private Locale _locale;

    public ResponseWrapper(HttpServletResponse response) {
        super(response);
        _extraHeaders = new HashMap<String, Object>(4);
        _general = new HashMap<String, Object>(4);
    }

    public String encodeURL(String url) {
        return url;
    }

    public String encodeRedirectURL(String url) {
        return url;
    }

    @Override
    public void addCookie(Cookie cookie) {
        // The cookie list is created lazily and registered once under the header key cookie, and
        // later cookies are appended to that same list.
        if (_cookies == null) {
            _cookies = new ArrayList<String>();
            _extraHeaders.put("cookie", _cookies);
        }
        if (cookie.getName() != null) {
            String c = cookie.getName() + "=" + cookie.getValue();
            if (cookie.getPath() != null)
                c += ";path=" + cookie.getPath();
            if (cookie.getDomain() != null)
                c += ";domain=" + cookie.getDomain();
            // A max age of -1 means a browser-session cookie, so the attribute is left out; for
            // example, name a, value b and path / give a=b;path=/.
            if (cookie.getMaxAge() != -1)
                c += ";max-age=" + cookie.getMaxAge();
            if (cookie.getSecure())
                c += ";secure";
            _cookies.add(c);
        }
    }


    @Override
    public void setHeader(String name, String value) {
        _extraHeaders.put(name, value);
    }

    protected Map<String, Object> getExtraHeaders() {
        return _extraHeaders;
    }

    public String getHeader(String name) {
        // The cookie entry is a list, so it is returned in its toString form, and absent names
        // give null.
        return Objects.toString(_extraHeaders.get(name), null);
    }

    public Collection<String> getHeaders(String name) {
        return super.getHeaders(name);
    }

    public Collection<String> getHeaderNames() {
        return _extraHeaders.keySet();
    }

    public void setStatus(int sc) {
        _general.put("status", sc);
    }

    public Map<String, Object> getGeneral() {
        return _general;
    }

    public void setLocale(Locale loc) {
        _locale = loc;
    }

    public Locale getLocale() {
        return _locale;
    }
}
