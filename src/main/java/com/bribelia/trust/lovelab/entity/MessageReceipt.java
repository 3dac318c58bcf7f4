package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The fields are public and also have accessors, so they can be changed through either path.
 */
public class MessageReceipt extends BaseResponse {

    /**
     * Gson parses the three Date fields using the date format of the Gson instance in use. That
     * format must match what the server sends.
     */
    @SerializedName("createdAt")
    public Date createdAt;

    @SerializedName("llId")
    public String llId;

    @SerializedName("sentAt")
    public Date sentAt;

    /**
     * Primitive int: a missing "statusId" reads as 0.
     */
    @SerializedName("statusId")
    public int statusId;

    @SerializedName("to")
    public String to;

    @SerializedName("updatedAt")
    public Date updatedAt;

    /**
     * @return the createdAt
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * @return the llId
     */
    public String getLlId() {
        return llId;
    }

    /**
     * @return the sentAt
     */
    public Date getSentAt() {
        return sentAt;
    }

    /**
     * @return the statusId
     */
    public int getStatusId() {
        return statusId;
    }

    /**
     * @return the to
     */
    public String getTo() {
        return to;
    }

    /**
     * @return the updatedAt
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param createdAt the createdAt to set
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @param llId the llId to set
     */
    public void setLlId(String llId) {
        this.llId = llId;
    }

    /**
     * @param sentAt the sentAt to set
     */
    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    /**
     * @param statusId the statusId to set
     */
    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    /**
     * @param to the to to set
     */
    public void setTo(String to) {
        this.to = to;
    }

    /**
     * @param updatedAt the updatedAt to set
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
