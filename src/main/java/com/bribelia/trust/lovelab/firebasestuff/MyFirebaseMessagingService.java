package com.bribelia.trust.lovelab.firebasestuff;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.MatchRequestsActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the pushes built with PushPayload and shows them: chat messages (1068) and accepted
 * invitations (1070) open the chat list, chat invitations (1071) open the inbox. Also keeps the
 * server's copy of this device's FCM token up to date.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "lovelab_chat";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String tag = data.get("llTag");
        AppLog.m("push received: " + tag);
        RemoteMessage.Notification shown = remoteMessage.getNotification();
        String title = shown != null && shown.getTitle() != null ? shown.getTitle() : getString(R.string.app_name);
        String body = shown != null && shown.getBody() != null ? shown.getBody() : data.get("llMessage");
        Intent main = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if ("lovelabChatInvitation".equals(tag)) {
            Intent[] stack = {main, new Intent(this, MatchRequestsActivity.class)};
            showNotification(1071, title, body, PendingIntent.getActivities(this, 1071, stack, PendingIntent.FLAG_UPDATE_CURRENT));
        } else if ("lovelabChat".equals(tag) || "lovelabAcceptChatInvitation".equals(tag)) {
            // ChatRoomsFragment adds the room with this sender; MainActivity opens the chat list on its next resume.
            SharedPrefs.save("last_person_to_send_you_a_message", data.get("llFrom"));
            SharedPrefs.save("user_notified_open_chat", true);
            int id = "lovelabChat".equals(tag) ? 1068 : 1070;
            showNotification(id, title, body, PendingIntent.getActivity(this, id, main, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private void showNotification(int id, String title, String body, PendingIntent open) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(open)
                .build());
    }

    /**
     * Sends this device's token to the server when the profile holds another one. The upload runs
     * on a fresh copy of the stored profile, since ApiCalls.updateUser clears fields of what it sends.
     */
    public static void registerWithServer(UserProfile user) {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (user == null || StringUtils.isNullOrEmpty(token) || token.equals(user.getFcmId())) {
            return;
        }
        user.setFcmId(token);
        SharedPrefs.save("firebase_chat_token", token);
        GsonDataStore.putGsonData(DataType.USER, user);
        new AsyncTask<UserProfile, Void, UserProfile>() {
            @Override
            protected UserProfile doInBackground(UserProfile... params) {
                try {
                    return ApiCalls.updateUser(params[0]);
                } catch (Exception e) {
                    AppLog.error("fcm token not sent: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(UserProfile result) {
                if (result != null) {
                    GsonDataStore.putGsonData(DataType.USER, result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GsonDataStore.getGsonUserObject());
    }

    /**
     * The server has no account, so no endpoint, for a guest: the token is only made and kept on
     * the device, and registerWithServer sends it once the guest has signed in.
     */
    public static void registerWithServerGuest() {
        AppLog.m("guest token kept on device: " + !StringUtils.isNullOrEmpty(FirebaseInstanceId.getInstance().getToken()));
    }

    public static void clearAllNotifications() {
        ((NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearSingleNotification(NotificationManager notificationManager, int id) {
        notificationManager.cancel(id);
    }
}
