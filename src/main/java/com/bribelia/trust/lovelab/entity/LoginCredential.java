package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds an id and two keys exactly as read from the JSON. All three are null when the response
 * omits them.
 */
public class LoginCredential extends BaseResponse implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -3317588161631397860L;

    @SerializedName("id")
    private String id;

    @SerializedName("authorizeKey")
    private String authorizeKey;

    @SerializedName("chatAuthKey")
    private String chatAuthKey;

    /**
     * @return the authorizeKey
     */
    public String getAuthorizeKey() {
        return authorizeKey;
    }

    /**
     * @return the chatAuthKey
     */
    public String getChatAuthKey() {
        return chatAuthKey;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param authorizeKey the authorizeKey to set
     */
    public void setAuthorizeKey(String authorizeKey) {
        this.authorizeKey = authorizeKey;
    }

    /**
     * @param chatAuthKey the chatAuthKey to set
     */
    public void setChatAuthKey(String chatAuthKey) {
        this.chatAuthKey = chatAuthKey;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Both keys appear in full in this string.
        return "LoginCredential [id=" + id + ", authorizeKey=" + authorizeKey + ", chatAuthKey=" + chatAuthKey + "]";
    }
}
