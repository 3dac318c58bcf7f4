/*
 * Converts Firebase Realtime Database data (raw maps and lists) into ChatRoom and ChatMessage
 * objects, and writes rooms, participants and messages back under the "chatRooms" and
 * "chatMessages" nodes. Each message is stored under its room id at a key equal to its numeric
 * chatId, so saveMessage, addMessage, markMessageViewed, updateMessage and deleteMessage all reach
 * the same child through that chatId. New chatIds are the last element's chatId in the caller's
 * message list plus one, so that list has to be ordered by chatId. Times are stored in whole
 * seconds. Marking a photo or video as viewed also starts a background task that deletes the
 * uploaded file.
 */
package com.bribelia.trust.lovelab.chatstuff;

import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.api.PushNotificationSender;
import com.bribelia.trust.lovelab.entity.ChatRoom;
import com.bribelia.trust.lovelab.entity.ChatRoom.ChatParticipant;
import com.bribelia.trust.lovelab.firebasestuff.PushPayload;
import com.bribelia.trust.lovelab.fromoldapp.backend.DeletePhotoTask;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFirebase {
	/**
	 * Shared database handle. The static block below sets it before chatRoomsRef and
	 * chatMessagesRef are initialized, because static initializers run in the order they appear in
	 * the source.
	 */
	private static FirebaseDatabase database;

    static {
        // Offline persistence is switched on before the instance is used for any reference, which
        // the library requires.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        database = getDatabase();
    }
	private static DatabaseReference chatRoomsRef = database.getReference().child("chatRooms");
	private static DatabaseReference chatMessagesRef = database.getReference().child("chatMessages");


	/**
	 * Converts to whole seconds by truncating division, and maps negative input to 0. For example,
	 * 1999 gives 1 and -5 gives 0.
	 */
	public static long toSeconds(long timeMs) {
		if (timeMs >= 0){ return timeMs /1000; }
        return 0;
	}

    /**
     * Lazy getter. The static block calls it first, which creates the instance and enables
     * persistence, so every later call just returns the field.
     */
    public static FirebaseDatabase getDatabase(){
        if (database==null){
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            database = FirebaseDatabase.getInstance();
            database.setPersistenceEnabled(true);
        }
        return database;
    }


    /**
     * Reads the snapshot value as a map and delegates to the map overload. A failed cast, such as
     * a non-map value, is swallowed and null is returned.
     */
    public static ChatRoom toChatRoom(DataSnapshot dataSnap) {
        ChatRoom room = null;

        try {
            Map<String, Object> map = (Map<String, Object>) dataSnap.getValue();
            room = toChatRoom(map);
        } catch (Exception e) { }

        return room;
    }


    /**
     * Returns null for a null or empty map, and also when any room field has an unexpected type or
     * "participants" is missing, because the outer catch resets room to null. A participant with a
     * badly typed field is skipped and does not fail the room. If no participant parses,
     * setParticipants is not called and the room keeps ChatRoom's default list.
     */
    public static ChatRoom toChatRoom(Map<String, Object> map) {
        ChatRoom room = null;

        if (map == null) { return room;}
        if (map.isEmpty()) { return room; }

        try {
            room = new ChatRoom();

            Boolean active = (Boolean) map.get("active");
            String lastMessageSnippet = (String) map.get("lastMessageSnippet");
            String chatRoomId = (String) map.get("chatRoomId");
            // Whole numbers read from the database arrive as Long, so the field is cast to Long.
            Long lastMessageSentAt = (Long) map.get("lastMessageSentAt");
            String lastMessageSentBy = (String) map.get("lastMessageSentBy");
            Boolean newMessage = (Boolean) map.get("newMessage");

            room.setActive(active);
            room.setLastMessageSnippet(lastMessageSnippet);
            room.setChatRoomId(chatRoomId);
            room.setLastMessageSentAt(lastMessageSentAt);
            room.setLastMessageSentBy(lastMessageSentBy);
            room.setNewMessage(newMessage);

            List<ChatRoom.ChatParticipant> participants = new ArrayList<>();

            // If this list is null, the loop below throws and the outer catch turns the result
            // into a null room.
            List<Map<String,Object>> pList = (List<Map<String,Object>>) map.get("participants");

            for (Map<String,Object> pMap : pList) {
                ChatRoom.ChatParticipant p = new ChatRoom.ChatParticipant();
                try {
                    String name = (String) pMap.get("name");
                    String profileImageUrl = (String) pMap.get("profileImageUrl");
                    String userId = (String) pMap.get("userId");
                    String fcmId = (String) pMap.get("fcmId");
                    p.setFcmId(fcmId);
                    p.setName(name);
                    p.setProfileImageUrl(profileImageUrl);
                    p.setUserId(userId);
                    participants.add(p);
                } catch (Exception e) { }
            }

            if (!ListUtils.isListNullOrEmpty(participants)) {
                room.setParticipants(participants);
            }

        } catch (Exception e) {
            e.printStackTrace();
            room = null;
        }

        return room;
    }

    /**
     * Sorting the two ids makes the result independent of who sends. Ids "u7" and "u3" give
     * "u3-u7" in either order. Returns null when either id is null or empty. The sort uses
     * case-sensitive natural String order.
     */
    public static String buildChatRoomId(String sender, String recipient) {
        String chatRoomId = null;
        if (!StringUtils.isNullOrEmpty(sender) && !StringUtils.isNullOrEmpty(recipient)) {
            List<String> list = new ArrayList<>();
            list.add(sender);
            list.add(recipient);
            Collections.sort(list);
            chatRoomId = list.get(0) +"-"+ list.get(1);
        }
        return chatRoomId;
    }

    /**
     * A message map with a wrongly typed field, or a null map, is dropped from the result. A null
     * list throws to the caller, and the snapshot overload catches that.
     */
    public static List<ChatRoom.ChatMessage> toMessages(List<Map<String, Object>> messageMaps) {
        List<ChatRoom.ChatMessage> messages = new ArrayList<>();

        for( Map<String, Object> messageMap: messageMaps) {
            ChatRoom.ChatMessage message = new ChatRoom.ChatMessage();

            try {
                Long chatId = (Long) messageMap.get("chatId");
                String chatMessage = (String) messageMap.get("message");
                Long sentAt = (Long) messageMap.get("sentAt");
                String webUrl = (String) messageMap.get("webUrl");
                String photoUrl = (String) messageMap.get("photoUrl");
                Boolean photoViewed = (Boolean) messageMap.get("photoViewed");
                Long photoViewedAt = (Long) messageMap.get("photoViewedAt");
                String videoUrl = (String) messageMap.get("videoUrl");
                Boolean videoViewed = (Boolean) messageMap.get("videoViewed");
                Long videoViewedAt = (Long) messageMap.get("videoViewedAt");
                String recipient = (String) messageMap.get("recipient");
                String sender = (String) messageMap.get("sender");
                Long viewedAt = (Long) messageMap.get("viewedAt");


                message.setChatId(chatId);
                message.setMessage(chatMessage);
                message.setSentAt(sentAt);
                message.setWebUrl(webUrl);
                message.setPhotoUrl(photoUrl);
                message.setPhotoViewed(photoViewed);
                message.setPhotoViewedAt(photoViewedAt);
                message.setVideoUrl(videoUrl);
                message.setVideoViewed(videoViewed);
                message.setVideoViewedAt(videoViewedAt);
                message.setRecipient(recipient);
                message.setSender(sender);
                message.setViewedAt(viewedAt);

                // Read separately so that a badly typed flag only falls back to false and does not
                // drop the whole message.
                try {
                    Boolean pendingAttachment = (Boolean) messageMap.get("pendingAttachment");
                    message.setPendingAttachment(pendingAttachment);
                } catch (Exception e) { message.setPendingAttachment(false); }

                try {
                    Boolean typing = (Boolean) messageMap.get("typing");
                    message.setTyping(typing);
                } catch (Exception e) { message.setTyping(false); }

                messages.add(message);

            } catch (Exception e) { }

        }
        return messages;
    }

    /**
     * Replaces the room whose id matches case-insensitively, otherwise appends it. With several
     * matches, the last one is replaced, and a room with a null id is always appended. A null list
     * is swapped for a new one, so callers must use the returned list. A null room returns the
     * list unchanged, which may be null.
     */
    public static List<ChatRoom> addOrReplaceChatRoom(List<ChatRoom> originalRooms, ChatRoom room) {
        if (room != null) {
            if (originalRooms == null) {
                originalRooms = new ArrayList<>();
            }
            if (originalRooms.size() == 0) {
                originalRooms.add(room);
            }
            else {
                String originalChatroomId = room.getChatRoomId();
                int indexToReplace = -1;
                for (int i = 0; i < originalRooms.size(); i++) {
                    String chatRoomId = originalRooms.get(i).getChatRoomId();
                    if (!StringUtils.isNullOrEmpty(chatRoomId)) {
                        if (chatRoomId.equalsIgnoreCase(originalChatroomId)) {
                            indexToReplace = i;
                        }
                    }
                }

                if (indexToReplace != -1) {
                    originalRooms.set(indexToReplace, room);
                }
                else {
                    originalRooms.add(room);
                }
            }
        }

        return originalRooms;
    }

    public static void saveChatRoom(ChatRoom room) {
        if (room != null) {
            // setValue overwrites the whole room node, participants included, with the object's
            // current fields.
            chatRoomsRef.child(room.getChatRoomId()).setValue(room);
        }
    }


    /**
     * Adds p, or replaces the participant with the same userId (case-insensitive, last match
     * wins). It changes the given room's list in place, then overwrites the room's "participants"
     * node with the full list.
     */
    public static void addParticipant(ChatRoom room, ChatParticipant p) {
        if (room != null && p != null) {
            List<ChatParticipant> participants = room.getParticipants();

            if (ListUtils.isListNullOrEmpty(participants)) {
                // A null list is replaced and attached to the room so the local room also holds
                // the new participant. An empty non-null list is appended to directly.
                if (participants == null) { participants = new ArrayList<>(); room.setParticipants(participants); }
                participants.add(p);
                chatRoomsRef.child(room.getChatRoomId()).child("participants").setValue(participants);
            }
            else {
                String userId = p.getUserId();
                // Null and empty ids are both treated as "", so a participant without an id
                // replaces an existing one that also has no id.
                if (StringUtils.isNullOrEmpty(userId)) { userId = "";}
                int replacementIndex = -1;
                for (int i = 0; i < participants.size(); i++) {
                    String chatParticipantUserId = participants.get(i).getUserId();
                    if (StringUtils.isNullOrEmpty(chatParticipantUserId)) { chatParticipantUserId = "";}
                    if (userId.equalsIgnoreCase(chatParticipantUserId)) {
                        replacementIndex = i;
                    }
                }

                if (replacementIndex != -1) {
                    participants.set(replacementIndex, p);
                }
                else {
                    participants.add(p);
                }

                Map<String, Object> participantMap = new HashMap<>();
                participantMap.put("participants", participants);
                chatRoomsRef.child(room.getChatRoomId()).child("participants").setValue(participants);
            }
        }
    }

    /**
     * Uses updateChildren so that other room fields such as participants stay intact. Setting
     * newMessage to true is what the chat list uses, together with lastMessageSentBy, to highlight
     * the room.
     */
    public static void updateLastMessage(ChatRoom room, ChatRoom.ChatMessage m) {
        if (m != null && room != null) {
            String sender = m.getSender();
            String lastMessageSnippet = m.getMessage();
            if (StringUtils.isNullOrEmpty(lastMessageSnippet)) { lastMessageSnippet = "";}

            // Cuts snippets longer than 28 characters to 28 and adds "...". If the cut text
            // already ended in three dots, the last six characters are all dots and the extra
            // "..." is removed. For example, a 40-character message whose characters 26 to 28 are
            // "..." ends up as just its first 28 characters.
            if (lastMessageSnippet.length() > 28) {
                lastMessageSnippet = lastMessageSnippet.substring(0, 28) + "...";
                try {
                    String temp = lastMessageSnippet.substring(lastMessageSnippet.length()-6, lastMessageSnippet.length());
                    if (temp.equalsIgnoreCase("......")) {
                        lastMessageSnippet = lastMessageSnippet.substring(0, lastMessageSnippet.length()-3);
                    }
                } catch (Exception e) { }
            }

            // Keeps only the first line. "hi\nthere" becomes "hi", and a snippet starting with a
            // newline becomes "".
            String[] parts = lastMessageSnippet.split("\\n");

            if (parts.length > 0) {
                lastMessageSnippet = parts[0];
            }

            AppLog.m("message snippet being set = " + lastMessageSnippet);
            Map<String, Object> map = new HashMap<>();
            map.put("newMessage", true);
            map.put("lastMessageSnippet", lastMessageSnippet);
            map.put("lastMessageSentBy", sender);
            // Stored in seconds, the unit the chat list passes to timeAgo.
            map.put("lastMessageSentAt", nowInSeconds());

            chatRoomsRef.child(room.getChatRoomId()).updateChildren(map);
        }
    }

    /**
     * Finds the recipient's FCM id and name, and the sender's name, among the room's participants.
     * A high-priority push is sent only if the recipient's FCM id, both user ids and the sender's
     * name were all found. The badge is currentCount + 1, and ApiCalls.incrementNotificationCount
     * is called for the recipient just before sending. Any exception is logged and stops the send.
     */
    public static void sendChatPushNotification(ChatRoom room, ChatRoom.ChatMessage m, int currentCount) {
        String recipientFcmId = null;
        AppLog.m("buildAndSendChatPushNotification");
        if (room == null) { return;}
        if (m == null) { return;}

        try {
            boolean canSendMessage = true;
            String recipient = m.getRecipient();
            String sender = m.getSender();
            String nameOfSender = null;
            String nameOfRecipent = null;
            String message = m.getMessage();
            List<ChatParticipant> participants = room.getParticipants();

            for (ChatParticipant p: participants) {
                String userId = p.getUserId();
                if (userId.equals(recipient)) {
                    recipientFcmId = p.getFcmId();
                    nameOfRecipent = p.getName();
                }
                else if (userId.equals(sender)) {
                    nameOfSender = p.getName();
                }

            }

            if (message == null) { message = ""; }

            // A missing value cancels the push. message cannot cause this because it was defaulted
            // to "" above.
            if (StringUtils.anyNullsInStrings(new String[]{recipientFcmId, recipient, sender, message, nameOfSender})) {
                canSendMessage = false;
            }

            if (canSendMessage) {
                // Sent time in seconds, the same unit that nowInSeconds produces.
                long timeStamp = (new Date()).getTime()/1000;
                PushPayload payload = new PushPayload();
                PushPayload.Data data = new PushPayload.Data();
                PushPayload.PushNotification notification = new PushPayload.PushNotification();

                data.setLlMessage(message);
                data.setLlSentAt(timeStamp);
                data.setLlTag("lovelabChat");
                data.setLlFrom(sender);
                data.setLlTo(recipient);

                notification.setSound("default");
                notification.setBody(message);
                notification.setTitle(nameOfSender);
                notification.setBadge(currentCount + 1);

                payload.setTo(recipientFcmId);
                payload.setPriority("high");
                payload.setData(data);
                payload.setNotification(notification);

                ApiCalls.incrementNotificationCount(recipient);
                PushNotificationSender.sendPushNotification(payload);
            }
            else {
                AppLog.m("something was null, NOT sending message");
            }

        } catch (Exception e) {
            AppLog.m("FCM Push notification failed");
            e.printStackTrace();
        }
    }

    /**
     * Sets chatId to lastChatId + 1, or to 0 when lastChatId is negative. It then stamps sentAt
     * and writes the whole message, overwriting any message already stored under that id. A
     * lastChatId of 0 yields chatId 1.
     */
    public static void saveMessage(String chatRoomId, long lastChatId, ChatRoom.ChatMessage m) {
        if (chatRoomId != null && m != null) {

            if (lastChatId < 0) {
                m.setChatId((long) 0);
            }
            else {
                lastChatId += 1;
                m.setChatId(lastChatId);
            }
            m.setSentAt(nowInSeconds());

            // The key is the decimal chatId, so chatId 5 is stored under "5". The mark, update and
            // delete methods rebuild the same key.
            chatMessagesRef.child(chatRoomId).child("" + m.getChatId()).setValue(m);
        }
    }

    /**
     * Only viewedAt is written, and the message's other stored fields are left as they are.
     */
    public static void markMessageViewed(String chatRoomId, ChatRoom.ChatMessage m) {
        if (m != null && chatRoomId!= null) {
            Map<String, Object> map = new HashMap<>();
            map.put("viewedAt", nowInSeconds());

            chatMessagesRef.child(chatRoomId).child("" + m.getChatId()).updateChildren(map);
        }

    }

    /**
     * Takes the next id from the last message in the list. For example, a last chatId of 7 saves
     * the new message as 8. A null or empty list passes 0 to saveMessage, so the first message
     * gets chatId 1.
     */
    public static void appendMessage(String chatRoomId, List<ChatRoom.ChatMessage> originalMessages, ChatRoom.ChatMessage message) {
        if (chatRoomId != null && message != null) {
            if (ListUtils.isListNullOrEmpty(originalMessages)) {
                originalMessages = new ArrayList<>();
            }

            long size = originalMessages.size();
            if(size <= 0) {
                saveMessage(chatRoomId, 0, message);
            }
            else {
                Long currentMaxChatId = originalMessages.get((int) size - 1).getChatId();
                saveMessage(chatRoomId, currentMaxChatId, message);
            }
        }
    }

    public static long nowInSeconds() {
        return toSeconds((new Date()).getTime());
    }

    /**
     * Same id rule as appendMessage, except the first message gets chatId 0. It also flags the
     * message as having a pending attachment and returns the chatId it wrote, or -1 when the room
     * id or message is null, so the caller can address that same message later.
     */
    public static long addMessage(String chatRoomId, List<ChatRoom.ChatMessage> originalMessages, ChatRoom.ChatMessage message) {
        long chatId = -1;

        if (chatRoomId != null && message != null) {
            if (ListUtils.isListNullOrEmpty(originalMessages)) { originalMessages = new ArrayList<>(); }

            long size = originalMessages.size();
            if (size <= 0) {
                chatId = 0;
                message.setChatId(chatId);
            }
            else {
                Long currentMaxChatId = originalMessages.get((int) size - 1).getChatId();
                chatId = currentMaxChatId + 1;
                message.setChatId(chatId);
            }

            message.setPendingAttachment(true);
            message.setSentAt(nowInSeconds());

            chatMessagesRef.child(chatRoomId).child(""+ message.getChatId()).setValue(message);
        }

        return chatId;
    }

    /**
     * Integer message keys let the stored messages come back as a List. If the value is absent, a
     * null list reaches the loop and throws, and this returns null rather than an empty list.
     */
    public static List<ChatRoom.ChatMessage> toMessages(DataSnapshot dataSnapshot) {
        List<ChatRoom.ChatMessage> messages = null;

        try {
            messages = toMessages((List<Map<String, Object>>) dataSnapshot.getValue());
        } catch (Exception e) { }

        return messages;
    }

    /**
     * Clears only the newMessage flag, which turns off the room's highlight in the chat list.
     */
    public static void markChatRoomRead(ChatRoom chatRoom) {
        Map<String, Object> map = new HashMap<>();
        map.put("newMessage", false);
        chatRoomsRef.child(chatRoom.getChatRoomId()).updateChildren(map);
    }

    /**
     * Overwrites the stored message at its chatId with every current field of the object.
     */
    public static void updateMessage(String chatRoomId, ChatRoom.ChatMessage message) {
        if (chatRoomId != null && message != null) {
            long chatId = message.getChatId();
            chatMessagesRef.child(chatRoomId).child(""+ chatId).setValue(message);
        }
    }


    /**
     * Removes the message node. Remaining ids are not renumbered, and new ids still come from the
     * last message in the caller's list.
     */
    public static void deleteMessage(String chatRoomId, ChatRoom.ChatMessage message) {
        if (chatRoomId != null && message != null) {
            long chatId = message.getChatId();
            chatMessagesRef.child(chatRoomId).child(""+ chatId).removeValue();
        }
    }

    /**
     * First records the view, then deletes the uploaded photo on a thread-pool AsyncTask, using
     * the id split off from photoUrl. A failure in the delete step is only printed and does not
     * undo the database update.
     */
    public static void markPhotoViewed(String chatRoomId, ChatRoom.ChatMessage m) {
        if (m != null && chatRoomId!= null) {
            Map<String, Object> map = new HashMap<>();
            map.put("photoViewed", true);
            map.put("photoViewedAt", nowInSeconds());

            chatMessagesRef.child(chatRoomId).child("" + m.getChatId()).updateChildren(map);

            try {
                String cloudinaryFileId = LoveLabUtils.splitOffCloudinaryId(m.getPhotoUrl());
                AppLog.m("Cloudinary File being deleted = " + cloudinaryFileId);
                (new DeletePhotoTask.DeleteCloudinaryImageTask(cloudinaryFileId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) { e.printStackTrace(); }
        }

    }

    /**
     * Same flow as markPhotoViewed, but no delete is attempted when videoUrl is empty.
     */
    public static void markVideoViewed(String chatRoomId, ChatRoom.ChatMessage m) {
        if (m != null && chatRoomId!= null) {
            Map<String, Object> map = new HashMap<>();
            map.put("videoViewed", true);
            map.put("videoViewedAt", nowInSeconds());

            chatMessagesRef.child(chatRoomId).child("" + m.getChatId()).updateChildren(map);

            try {
                String cloudinaryFileId = m.getVideoUrl();
                if (!StringUtils.isNullOrEmpty(cloudinaryFileId)) {
                    cloudinaryFileId = LoveLabUtils.splitOffCloudinaryVideoId(cloudinaryFileId);
                    // The extracted video id has ".mp4" removed before it is passed to the delete
                    // task.
                    cloudinaryFileId = cloudinaryFileId.replace(".mp4", "");
                    AppLog.m("Cloudinary File being deleted = " + cloudinaryFileId);
                    (new DeletePhotoTask.DeleteCloudinaryImageTask(cloudinaryFileId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }


}
