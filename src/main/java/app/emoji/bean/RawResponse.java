/*
 * A reply's code, message, request id and JSON payload; code starts at -1.
 */
package app.emoji.bean;

import org.json.JSONObject;

public class RawResponse {
    public int code = -1;
    public String message = null;
    public String requestId = null;
    public JSONObject payload = null;
}
