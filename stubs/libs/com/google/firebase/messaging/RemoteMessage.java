// Stand-in for FCM's RemoteMessage (see FirebaseMessagingService): extras "notification.title" and
// "notification.body" make the shown part, every other extra is a data value (as text).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Every non-null extra is kept as text; FCM's RemoteMessage keeps only String values
            // and drops reserved keys such as from, google.* and gcm.*.
            if (value != null && !key.startsWith("notification.")) data.put(key, String.valueOf(value));
        }
        String title = extras.getString("notification.title"), body = extras.getString("notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
