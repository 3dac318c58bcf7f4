/*
 * Models chat data in the shape Gson maps to and from JSON: a room summary with its latest-message
 * details and its participants, plus two nested message types. SingleChat keeps message fields as
 * primitives, so a missing key reads as 0 or false. ChatMessage repeats the same keys in boxed
 * types. Apart from SingleChat.toString, which renders a message as JSON, each method only gets or
 * sets one field. The nested classes are static, so they can be built or parsed without a ChatRoom
 * instance.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One chat room as a list entry: whether it is active, its id, a summary of its last message, a
 * new-message flag and the people in it. Each key is matched through its annotation, so renaming a
 * Java field does not change the JSON.
 */
@SuppressWarnings("serial")
public class ChatRoom extends BaseResponse {

    /**
     * Primitive, so a body without "active" leaves it false, and a missing flag looks the same as
     * an explicit false.
     */
    @SerializedName("active")
    private boolean active;

    @SerializedName("chatRoomId")
    private String chatRoomId;

    /**
     * Stays 0 when the key is absent, which orders before every positive time if rooms are sorted
     * by it.
     */
    @SerializedName("lastMessageSentAt")
    private long lastMessageSentAt;

    @SerializedName("lastMessageSentBy")
    private String lastMessageSentBy;

    @SerializedName("lastMessageSnippet")
    private String lastMessageSnippet;

    @SerializedName("newMessage")
    private boolean newMessage;

    /**
     * Null, not an empty list, when the key is missing. The getter hands back this list itself, so
     * edits made through it change the room.
     */
    @SerializedName("participants")
    private List<ChatParticipant> participants;

    public String getChatRoomId() {
        return chatRoomId;
    }

    public long getLastMessageSentAt() {
        return lastMessageSentAt;
    }

    public String getLastMessageSentBy() {
        return lastMessageSentBy;
    }

    public String getLastMessageSnippet() {
        return lastMessageSnippet;
    }

    public List<ChatParticipant> getParticipants() {
        return participants;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setLastMessageSentAt(long lastMessageSentAt) {
        this.lastMessageSentAt = lastMessageSentAt;
    }

    public void setLastMessageSentBy(String lastMessageSentBy) {
        this.lastMessageSentBy = lastMessageSentBy;
    }

    public void setLastMessageSnippet(String lastMessageSnippet) {
        this.lastMessageSnippet = lastMessageSnippet;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public void setParticipants(List<ChatParticipant> participants) {
        this.participants = participants;
    }

    /**
     * One person in a room, with four string fields that Gson fills from the keys in their
     * annotations. Unlike the outer class it does not extend BaseResponse, so it inherits nothing
     * from that type.
     */
    public static class ChatParticipant {

        @SerializedName("fcmId")
        private String fcmId;

        @SerializedName("name")
        private String name;

        @SerializedName("profileImageUrl")
        private String profileImageUrl;

        @SerializedName("userId")
        private String userId;

        public String getFcmId() {
            return fcmId;
        }

        public String getName() {
            return name;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }

        public String getUserId() {
            return userId;
        }

        public void setFcmId(String fcmId) {
            this.fcmId = fcmId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProfileImageUrl(String profileImageUrl) {
            this.profileImageUrl = profileImageUrl;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * One message with its text, sender and recipient, optional photo, video and web links, and
     * viewed flags with their times. Each flag and its time are set on their own, so nothing here
     * keeps photoViewed true only when photoViewedAt is non-zero, for instance.
     */
    public static class SingleChat {

        /**
         * A long, so an id missing from the JSON reads as 0 and can't be told apart from an id
         * that really is 0.
         */
        @SerializedName("chatId")
        private long chatId;

        @SerializedName("message")
        private String message;

        @SerializedName("pendingAttachment")
        private boolean pendingAttachment;

        @SerializedName("photoUrl")
        private String photoUrl;

        @SerializedName("photoViewed")
        private boolean photoViewed;

        @SerializedName("photoViewedAt")
        private long photoViewedAt;

        @SerializedName("recipient")
        private String recipient;

        @SerializedName("sender")
        private String sender;

        @SerializedName("sentAt")
        private long sentAt;

        @SerializedName("typing")
        private boolean typing;

        @SerializedName("videoUrl")
        private String videoUrl;

        @SerializedName("videoViewed")
        private boolean videoViewed;

        @SerializedName("videoViewedAt")
        private long videoViewedAt;

        /**
         * Separate from photoViewedAt and videoViewedAt; setting one of the three does not touch
         * the others.
         */
        @SerializedName("viewedAt")
        private long viewedAt;

        @SerializedName("webUrl")
        private String webUrl;

        public long getChatId() {
            return chatId;
        }

        public String getMessage() {
            return message;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public long getPhotoViewedAt() {
            return photoViewedAt;
        }

        public String getRecipient() {
            return recipient;
        }

        public String getSender() {
            return sender;
        }

        public long getSentAt() {
            return sentAt;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public long getVideoViewedAt() {
            return videoViewedAt;
        }

        public long getViewedAt() {
            return viewedAt;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public boolean isPendingAttachment() {
            return pendingAttachment;
        }

        public boolean isPhotoViewed() {
            return photoViewed;
        }

        public boolean isTyping() {
            return typing;
        }

        public boolean isVideoViewed() {
            return videoViewed;
        }

        public void setChatId(long chatId) {
            this.chatId = chatId;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPendingAttachment(boolean pendingAttachment) {
            this.pendingAttachment = pendingAttachment;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public void setPhotoViewed(boolean photoViewed) {
            this.photoViewed = photoViewed;
        }

        public void setPhotoViewedAt(long photoViewedAt) {
            this.photoViewedAt = photoViewedAt;
        }

        public void setRecipient(String recipient) {
            this.recipient = recipient;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setSentAt(long sentAt) {
            this.sentAt = sentAt;
        }

        public void setTyping(boolean typing) {
            this.typing = typing;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public void setVideoViewed(boolean videoViewed) {
            this.videoViewed = videoViewed;
        }

        public void setVideoViewedAt(long videoViewedAt) {
            this.videoViewedAt = videoViewedAt;
        }

        public void setViewedAt(long viewedAt) {
            this.viewedAt = viewedAt;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }

        /**
         * Builds a new Gson on each call and serialises this message with SingleChat as the
         * declared type, so the output is a JSON object keyed by the annotated names. With Gson's
         * defaults, null strings are left out while every primitive is written, for example
         * {"chatId":7,"pendingAttachment":false,...}.
         */
        @Override
        public String toString() {
            final Gson gson = new Gson();
            return gson.toJson(this, SingleChat.class);
        }
    }

    /**
     * One entry of chatMessages/<roomId>/<chatId> in Firebase, field for field like SingleChat but
     * boxed, so an absent key reads as null.
     */
    public static class ChatMessage {

        @SerializedName("chatId")
        private Long chatId;

        @SerializedName("message")
        private String message;

        @SerializedName("pendingAttachment")
        private Boolean pendingAttachment;

        @SerializedName("photoUrl")
        private String photoUrl;

        @SerializedName("photoViewed")
        private Boolean photoViewed;

        @SerializedName("photoViewedAt")
        private Long photoViewedAt;

        @SerializedName("recipient")
        private String recipient;

        @SerializedName("sender")
        private String sender;

        @SerializedName("sentAt")
        private Long sentAt;

        @SerializedName("typing")
        private Boolean typing;

        @SerializedName("videoUrl")
        private String videoUrl;

        @SerializedName("videoViewed")
        private Boolean videoViewed;

        @SerializedName("videoViewedAt")
        private Long videoViewedAt;

        @SerializedName("viewedAt")
        private Long viewedAt;

        @SerializedName("webUrl")
        private String webUrl;

        public Long getChatId() {
            return chatId;
        }

        public String getMessage() {
            return message;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public Long getPhotoViewedAt() {
            return photoViewedAt;
        }

        public String getRecipient() {
            return recipient;
        }

        public String getSender() {
            return sender;
        }

        /**
         * Unboxing this into a long, as in arithmetic or a comparison with <, throws
         * NullPointerException when the key was absent.
         */
        public Long getSentAt() {
            return sentAt;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public Long getVideoViewedAt() {
            return videoViewedAt;
        }

        public Long getViewedAt() {
            return viewedAt;
        }

        public String getWebUrl() {
            return webUrl;
        }

        /**
         * Returns a Boolean that is null when the key was absent. Using it directly in an if or
         * with ! unboxes it and throws NullPointerException in that case, so compare with
         * Boolean.TRUE.equals(...) or check for null first.
         */
        public Boolean isPendingAttachment() {
            return pendingAttachment;
        }

        public Boolean isPhotoViewed() {
            return photoViewed;
        }

        public Boolean isTyping() {
            return typing;
        }

        public Boolean isVideoViewed() {
            return videoViewed;
        }

        /**
         * Setters take null to mark a value as absent. With Gson's default settings a null field
         * is left out of the JSON it writes, so the key disappears rather than being sent as null.
         */
        public void setChatId(Long chatId) {
            this.chatId = chatId;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPendingAttachment(Boolean pendingAttachment) {
            this.pendingAttachment = pendingAttachment;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public void setPhotoViewed(Boolean photoViewed) {
            this.photoViewed = photoViewed;
        }

        public void setPhotoViewedAt(Long photoViewedAt) {
            this.photoViewedAt = photoViewedAt;
        }

        public void setRecipient(String recipient) {
            this.recipient = recipient;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setSentAt(Long sentAt) {
            this.sentAt = sentAt;
        }

        public void setTyping(Boolean typing) {
            this.typing = typing;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public void setVideoViewed(Boolean videoViewed) {
            this.videoViewed = videoViewed;
        }

        public void setVideoViewedAt(Long videoViewedAt) {
            this.videoViewedAt = videoViewedAt;
        }

        public void setViewedAt(Long viewedAt) {
            this.viewedAt = viewedAt;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }
    }
}
