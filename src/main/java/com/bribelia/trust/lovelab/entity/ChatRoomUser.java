/*
 * Describes one entry of a chat list: an id, created and updated times, an unread count, the other
 * user's profile and the last message, all mapped by Gson to the keys in their annotations. It
 * also supports Java serialization with a fixed version id. toString builds a compact debug string
 * from whichever fields hold values.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatRoomUser extends BaseResponse implements Serializable {

    /**
     * Keeps instances serialised earlier readable after compatible changes to the class. Changing
     * this value makes those stored forms fail to deserialise with InvalidClassException.
     */
    private static final long serialVersionUID = 5120097243500124304L;

    @SerializedName("createdOn")
    private long createdOn;

    @SerializedName("id")
    private String id;

    @SerializedName("lastMsg")
    private ChatMessage lastMsg;
    @SerializedName("participant")
    private UserProfile participant;
    @SerializedName("unreadMsgCount")
    private int unreadMsgCount;
    @SerializedName("updatedOn")
    private long updatedOn;

    /**
     * @return the createdOn
     */
    public long getCreatedOn() {
        return createdOn;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the lastmsg
     */
    public ChatMessage getLastmsg() {
        return lastMsg;
    }

    /**
     * @return the participant
     */
    public UserProfile getParticipant() {
        return participant;
    }

    /**
     * @return the unreadMsgCount
     */
    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    /**
     * @return the updatedOn
     */
    public long getUpdatedOn() {
        return updatedOn;
    }

    /**
     * @param createdOn
     *            the createdOn to set
     */
    public void setCreatedOn(final long createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @param lastmsg
     *            the lastmsg to set
     */
    public void setLastmsg(final ChatMessage lastmsg) {
        lastMsg = lastmsg;
    }

    /**
     * @param participant
     *            the participant to set
     */
    public void setParticipant(final UserProfile participant) {
        this.participant = participant;
    }

    /**
     * @param unreadMsgCount
     *            the unreadMsgCount to set
     */
    public void setUnreadMsgCount(final int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    /**
     * @param updatedOn
     *            the updatedOn to set
     */
    public void setUpdatedOn(final long updatedOn) {
        this.updatedOn = updatedOn;
    }

    @Override
    public String toString() {
        // Parts are appended in a fixed order with no separator. For example, id "r1" with
        // createdOn 5, unreadMsgCount 2 and updatedOn 9 gives
        // "id:r1createdOn:5unreadMsgCount:2updatedOn:9", followed by the participant and the
        // last-message text when those are non-null.
        final StringBuilder str = new StringBuilder();
        if (id != null) {
            str.append("id:" + id);
        }
        // Only -1 is skipped for the three numbers; a value left at its default of 0 is still
        // printed.
        if (createdOn != -1) {
            str.append("createdOn:" + createdOn);
        }
        if (unreadMsgCount != -1) {
            str.append("unreadMsgCount:" + unreadMsgCount);
        }
        if (updatedOn != -1) {
            str.append("updatedOn:" + updatedOn);
        }
        if (participant != null) {
            str.append("participant(user):" + participant.toString());
        }
        if (lastMsg != null) {
            str.append("lastMsg:" + lastMsg.getText());
        }
        return str.toString();
    }
}
