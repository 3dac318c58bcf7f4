/*
 * Gson turns this object into the JSON body of an FCM send, writing each field under its
 * SerializedName key. Callers fill it only through the setters, since there are no getters. On the
 * device, MyFirebaseMessagingService reads the data block: llTag picks the notification, llFrom is
 * remembered as the last sender, and llMessage is the fallback text.
 */
package com.bribelia.trust.lovelab.firebasestuff;

import com.google.gson.annotations.SerializedName;

/**
 * Body of an FCM send: the recipient's token, the priority, the app's data and the notification
 * shown by the system.
 */
public class PushPayload {

    @SerializedName("to")
    private String to;

    @SerializedName("priority")
    private String priority;

    @SerializedName("data")
    private Data data;

    /**
     * When this block has a title or body, the receiver uses those over the app name and
     * llMessage.
     */
    @SerializedName("notification")
    private PushNotification notification;

    public void setData(Data data) {
        this.data = data;
    }

    public void setNotification(PushNotification notification) {
        this.notification = notification;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * Read by the receiving app. llTag tells the kind of message, e.g. "lovelabChat"; llSentAt is
     * in seconds.
     */
    public static class Data {

        /**
         * The receiver uses this as the notification text only when the notification block has no
         * body.
         */
        @SerializedName("llMessage")
        private String llMessage;

        /**
         * A primitive long, so it is always written, as 0 when never set.
         */
        @SerializedName("llSentAt")
        private long llSentAt;

        /**
         * The receiver acts on "lovelabChat", "lovelabAcceptChatInvitation" and
         * "lovelabChatInvitation". Any other tag, or none, shows no notification.
         */
        @SerializedName("llTag")
        private String llTag;

        /**
         * Stored by the receiver as last_person_to_send_you_a_message for chat and
         * accepted-invitation pushes.
         */
        @SerializedName("llFrom")
        private String llFrom;

        @SerializedName("llTo")
        private String llTo;

        public void setLlFrom(String llFrom) {
            this.llFrom = llFrom;
        }

        public void setLlMessage(String llMessage) {
            this.llMessage = llMessage;
        }

        public void setLlSentAt(long llSentAt) {
            this.llSentAt = llSentAt;
        }

        public void setLlTag(String llTag) {
            this.llTag = llTag;
        }

        public void setLlTo(String llTo) {
            this.llTo = llTo;
        }
    }

    public static class PushNotification {

        @SerializedName("title")
        private String title;

        @SerializedName("body")
        private String body;

        @SerializedName("sound")
        private String sound;

        /**
         * Boxed, so an unset badge stays null, which Gson's default settings leave out of the
         * JSON. setBadge autoboxes its int.
         */
        @SerializedName("badge")
        private Integer badge;

        public void setBadge(int badge) {
            this.badge = badge;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
