package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID. Changing the fields without changing the UID can
 * break reading previously serialized instances.
 */
public class ChatMessage extends BaseResponse implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 6145706765759034038L;

    /**
     * createdOn is a plain long, unlike the Date fields in MessageReceipt, so the JSON must carry
     * a number here.
     */
    @SerializedName("createdOn")
    private long createdOn;

    /**
     * deviceMsgId is a double here but a String in Message2. Moving a value between the two beans
     * needs an explicit conversion.
     */
    @SerializedName("deviceMsgId")
    private double deviceMsgId;

    @SerializedName("msgTypeId")
    private int msgTypeId;

    @SerializedName("senderId")
    private String senderId;

    @SerializedName("text")
    private String text;

    /**
     * Boxed Boolean: a missing "viewed" stays null, which is distinct from false. Unboxing it
     * without a null check throws.
     */
    @SerializedName("viewed")
    private Boolean viewed;

    /**
     * @return the createdOn
     */
    public long getCreatedOn() {
        return createdOn;
    }

    /**
     * @return the deviceMsgId
     */
    public double getDeviceMsgId() {
        return deviceMsgId;
    }

    /**
     * @return the msgTypeId
     */
    public int getMsgTypeId() {
        return msgTypeId;
    }

    /**
     * @return the senderId
     */
    public String getSenderId() {
        return senderId;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the viewed
     */
    public Boolean getViewed() {
        return viewed;
    }

    /**
     * @param createdOn the createdOn to set
     */
    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * @param deviceMsgId the deviceMsgId to set
     */
    public void setDeviceMsgId(double deviceMsgId) {
        this.deviceMsgId = deviceMsgId;
    }

    /**
     * @param msgTypeId the msgTypeId to set
     */
    public void setMsgTypeId(int msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    /**
     * @param senderId the senderId to set
     */
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param viewed the viewed to set
     */
    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }
}
