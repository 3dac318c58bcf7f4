/*
 * Sends a push request without blocking the caller. An AsyncTask fetches the fcm config section,
 * then posts the payload as JSON with OkHttp, all on a background thread. Nothing is returned; the
 * outcome, a response code or an exception, reaches only the log.
 */
package com.bribelia.trust.lovelab.api;

import android.os.AsyncTask;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.firebasestuff.PushPayload;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a push message to the push_send_url setting in the background, signed with the server key
 * of the "fcm" admin config section.
 */
public class PushNotificationSender {

    public static void sendPushNotification(final PushPayload payload) {
        // THREAD_POOL_EXECUTOR lets several sends run at once instead of queuing behind other
        // tasks on the serial default executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A blocking network call, allowed here because doInBackground runs off the
                    // main thread; a missing section still sends the request, without a key.
                    Map<String, String> fcm = ApiCalls.getAdminConfigSynchronous("fcm");
                    Request request = new Request.Builder()
                            .url(MyApplication.getAppContext().getString(R.string.push_send_url))
                            .header("Authorization", "key=" + (fcm == null ? "" : fcm.get("key")))
                            .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(payload)))
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    AppLog.log("push sent, code " + response.code() + " " + response.body().string());
                    // Closing hands the connection back to the client.
                    response.close();
                } catch (Exception e) {
                    AppLog.error("push not sent: " + e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
