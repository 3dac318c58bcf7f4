// Stand-in for the Facebook SDK's GraphRequest: a GET of the Graph API (FacebookSdk.getGraphBaseUrl(), here the
// stand-in server's Graph part) with the token, on a worker thread; the response reaches the callback on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * The httpMethod argument is ignored here, so every request is sent as a GET, unlike the
     * Facebook SDK, which sends the method it is given.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        new Thread(new Runnable() {
            public void run() {
                final GraphResponse response = executeAndWait();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (callback != null) callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    /** Sends the request on this thread. */
    public GraphResponse executeAndWait() {
        if (accessToken == null) return new GraphResponse(0, null, "An active access token must be used to query " + graphPath);
        try {
            Uri.Builder uri = Uri.parse(FacebookSdk.getGraphBaseUrl() + graphPath.replaceFirst("^/", "")).buildUpon();
            if (parameters != null) for (String k : parameters.keySet()) uri.appendQueryParameter(k, parameters.getString(k));
            uri.appendQueryParameter("access_token", accessToken.getToken());
            HttpURLConnection c = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return new GraphResponse(code, body.toString("UTF-8"), null);
        } catch (Exception e) {
            return new GraphResponse(0, null, String.valueOf(e));
        }
    }
}
