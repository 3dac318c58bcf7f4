package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

/**
 * All four fields are strings. messageTypeId and deviceMsgId must be converted when copied from
 * ChatMessage's int and double fields.
 */
public class Message2 extends BaseResponse {

    @SerializedName("toUserId")
    private String toUserId;

    @SerializedName("message")
    private String message;

    @SerializedName("messageTypeId")
    private String messageTypeId;

    @SerializedName("deviceMsgId")
    private String deviceMsgId;

    /**
     * @return the deviceMsgId
     */
    public String getDeviceMsgId() {
        return deviceMsgId;
    }

    /**
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the messageTypeId
     */
    public String getMessageTypeId() {
        return messageTypeId;
    }

    /**
     * @return the toUserId
     */
    public String getToUserId() {
        return toUserId;
    }

    /**
     * @param deviceMsgId the deviceMsgId to set
     */
    public void setDeviceMsgId(String deviceMsgId) {
        this.deviceMsgId = deviceMsgId;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param messageTypeId the messageTypeId to set
     */
    public void setMessageTypeId(String messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    /**
     * @param toUserId the toUserId to set
     */
    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    @Override
    public String toString() {
        // Labelled "Message", not the class name.
        return "Message [toUserId=" + toUserId + ", message=" + message + ", messageTypeId=" + messageTypeId + ", deviceMsgId=" + deviceMsgId + "]";
    }
}
