// Stand-in for the Facebook SDK's GraphResponse: only error responses exist here (see GraphRequest).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    public String getRawResponse() {
        return null;
    }

    public JSONObject getJSONObject() {
        return null;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: 400, graphObject: null, error: {message: " + error + "}}";
    }
}
