/*
 * Carries the chat payloads that Gson reads from or writes to JSON: one room or a list of rooms, a
 * room id, one message or a list of messages, and a video URI string, each under the key named in
 * its annotation. There is no logic beyond get and set. Any key a given JSON body lacks leaves its
 * field null, so a caller must check the field it expects before using it.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("serial")
public class ChatData extends BaseResponse {

    @SerializedName("chatRoom")
    private ChatRoom chatRoom;

    @SerializedName("chatRoomId")
    private String chatRoomId;

    @SerializedName("chatRooms")
    private List<ChatRoom> chatRooms;

    @SerializedName("singleChat")
    private ChatRoom.SingleChat singleChat;

    @SerializedName("singleChats")
    private List<ChatRoom.SingleChat> singleChats;

    @SerializedName("videoUriString")
    private String videoUriString;

    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    /**
     * Returns the held list itself rather than a copy, so changes made through it show up in this
     * object.
     */
    public List<ChatRoom> getChatRooms() {
        return chatRooms;
    }

    public ChatRoom.SingleChat getSingleChat() {
        return singleChat;
    }

    public List<ChatRoom.SingleChat> getSingleChats() {
        return singleChats;
    }

    public String getVideoUriString() {
        return videoUriString;
    }

    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setChatRooms(List<ChatRoom> chatRooms) {
        this.chatRooms = chatRooms;
    }

    public void setSingleChat(ChatRoom.SingleChat singleChat) {
        this.singleChat = singleChat;
    }

    public void setSingleChats(List<ChatRoom.SingleChat> singleChats) {
        this.singleChats = singleChats;
    }

    public void setVideoUriString(String videoUriString) {
        this.videoUriString = videoUriString;
    }
}
