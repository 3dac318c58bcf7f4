// Stand-in for the Facebook SDK's GraphResponse: the status and body of a Graph request (see GraphRequest); an
// error answer or a body that is not a JSON object is an error response, as the SDK has it.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final int code;
    private final String raw;
    private final JSONObject json;
    private final String error;

    GraphResponse(int code, String raw, String error) {
        JSONObject parsed = null;
        try {
            parsed = raw == null ? null : new JSONObject(raw);
        } catch (Exception e) {
            if (error == null) error = "Response is not a JSON object";
        }
        if (error == null && code >= 400) {
            JSONObject e = parsed == null ? null : parsed.optJSONObject("error");
            error = e == null ? "HTTP " + code : e.optString("message");
            parsed = null;
        }
        this.code = code;
        this.raw = raw;
        this.json = error == null ? parsed : null;
        this.error = error;
    }

    public String getRawResponse() {
        return raw;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? code : 400) + ", graphObject: " + json
                + ", error: " + (error == null ? "null" : "{message: " + error + "}") + "}";
    }
}
