/*
 * Gathers the AU responses for one websocket message into a JSON object holding the command list,
 * response id, header map and general map. On close it sends that object as text through a
 * WebSocketEndPoint. Callers open the writer, write responses, then close it. complete and resend
 * let the UI engine store the serialized bytes and later replay them for a repeated request.
 */
package org.zkoss.zkmax.au.websocket;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.au.AuWriter;
import org.zkoss.zk.au.AuWriters;

/**
 * The au writer that receives response for the AU {@link org.zkoss.zk.au.AuRequest}
 */
public class WSAuWriter implements AuWriter {

    private JSONObject _out; //json object to store cmd, data, status, msg
    private JSONArray _rs; // commands
    private Map<String, Object> _header; // extra header
    private Map<String, Object> _general; // status message
    private WebSocketEndPoint _wsep;
    /**
     * Holds the serialized UTF-8 bytes, set by complete, resend or the first close; while it is
     * non-null, a second complete or resend throws.
     */
    private byte[] _result;

    public void setCompress(boolean compress) {
    }

    public AuWriter open(Object websocketEndpoint, Object response) throws IOException {
        _wsep = (WebSocketEndPoint) websocketEndpoint;

        // for sending the UPDATE piece response
        _out = AuWriters.getJSONOutput(_rs = new JSONArray());

        // for sending response wrapper's attributes (for session cookies)
        if (response != null) {
            // The response's own maps are put into the JSON, so headers and a status set on the
            // response after open, such as ZK-SID, still appear in the sent text.
            _header = ((ResponseWrapper) response).getExtraHeaders();
            _general = ((ResponseWrapper) response).getGeneral();
        } else {
            _header = new HashMap<String, Object>(4);
            _general = new HashMap<String, Object>(4);
        }
        _out.put("header", _header);
        _out.put("general", _general);

        return this;
    }

    public void close(Object websocketEndpoint, Object response) throws IOException {
        // header has to be available no matter success or not, use internal attributes
        if (response == null) {
            // A null response marks an error reply, so the status sent to the client is forced to
            // 500.
            _general.put("status", Attributes.WS_SERVER_ERROR_STATUS);
        }

        _wsep.sendText(_out.toJSONString());

        if (_result == null) {
            _result = _out.toString().getBytes("UTF-8");
            _rs = null;
            _header = null;
        }
        _out = null;
    }
    public Object complete() throws IOException {
        if (_result != null) // already complete, already store
            throw new IllegalStateException();

        // stored for re-send
        _result = _out.toString().getBytes("UTF-8");

        _rs = null;

        return save(_result);
    }

    public void resend(Object prevContent) throws IOException {
        if (prevContent == null)
            throw new IllegalArgumentException();

        // Replay is allowed only before any write and before complete, and the stored bytes come
        // back through restore.
        if (_result == null && _rs.isEmpty()) {
            _result = restore(prevContent);

            _rs = null;
        } else
            throw new IllegalStateException(
                _rs == null || _rs.isEmpty() ? "resend twice or complete?": "write called");
    }
    public void writeResponseId(int resId) throws IOException {
        _out.put("rid", new Integer(resId));
    }
    public void write(AuResponse response) throws IOException {
        _rs.add(AuWriters.toJSON(response));
    }
    public void write(Collection<AuResponse> responses) throws IOException {
        for (final AuResponse response: responses)
            write(response);
    }

    /**
     * restore and save are matching hooks, and by default the byte array itself is the stored
     * content.
     */
    protected byte[] restore(Object data) {
        return (byte[]) data;
    }
    protected Object save(byte[] data) {
        return data;
    }
}
