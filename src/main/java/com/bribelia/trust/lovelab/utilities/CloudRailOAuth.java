package com.bribelia.trust.lovelab.utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Instagram sign-in through the CloudRail SDK, which is not served and cannot
 * sign in here: it asks the Instagram service named by the instagram_base_url setting to authorize
 * the account signed in on this device (oauth/authorize, no page shown), saves the token and the
 * account id to the prefs InstagramRepository reads, and reports the account with tag -1. A failed
 * sign-in reports nothing (the SDK's sign-in throws to its caller).
 */
public class CloudRailOAuth {

    public static void getInstagramOAuthCloudRail(final Context context, final TaskCompleteListenerV2 listener) {
        new AsyncTask<Void, Void, SocialAccount>() {
            @Override
            protected SocialAccount doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                InputStreamReader reader = null;
                try {
                    URL url = new URL(context.getString(R.string.instagram_base_url) + "oauth/authorize?response_type=token");
                    connection = (HttpURLConnection) url.openConnection();
                    if (connection.getResponseCode() != 200) {
                        return null;
                    }
                    reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    JsonObject answer = JsonParser.parseReader(reader).getAsJsonObject();
                    SocialAccount account = new SocialAccount();
                    account.setNetwork("instagram");
                    account.setUid(answer.getAsJsonObject("user").get("id").getAsString());
                    account.setAccessToken(answer.get("access_token").getAsString());
                    return account;
                } catch (Exception e) {
                    return null;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(SocialAccount account) {
                if (account != null) {
                    SharedPrefs.save("instagram_id", account.getUid());
                    SharedPrefs.save("instagram_access_token", account.getAccessToken());
                    listener.onTaskCompleteV2(account, -1);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
