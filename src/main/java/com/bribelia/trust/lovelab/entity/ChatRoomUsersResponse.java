/*
 * Wraps the list of chat-list entries that Gson reads from the "chatRoomUsers" key. The list is
 * null when the key is absent, and the getter returns the held list itself rather than a copy.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatRoomUsersResponse extends BaseResponse {

    @SerializedName("chatRoomUsers")
    private List<ChatRoomUser> chatRoomUsers;

    /**
     * @return the chatRoomUsers
     */
    public List<ChatRoomUser> getChatRoomUsers() {
        return chatRoomUsers;
    }

    /**
     * @param chatRoomUsers
     *            the chatRoomUsers to set
     */
    public void setChatRoomUsers(final List<ChatRoomUser> chatRoomUsers) {
        this.chatRoomUsers = chatRoomUsers;
    }

}
