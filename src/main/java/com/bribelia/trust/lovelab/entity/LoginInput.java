package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginInput extends BaseResponse implements Serializable {
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -3696897317959526044L;

    /**
     * Enum for Login Network
     */
    public enum Network {

        /**
         * Each string is the lowercase value written to "network". Changing one changes what is
         * sent.
         */
        FACEBOOK("facebook"), GOOGLEPLUS("googleplus"), INSTAGRAM("instagram"), TWITTER("twitter"), LINKEDIN("linkedin"), LOCAL("local");

        private String name;

        private Network(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Fields not set stay null.
     */
    @SerializedName("access_token")
    private String access_token;

    @SerializedName("email")
    private String email;

    @SerializedName("network")
    private String network;

    @SerializedName("oauth_token")
    private String oauth_token;

    @SerializedName("oauth_token_secret")
    private String oauth_token_secret;

    @SerializedName("passKey")
    private String passKey;

    @SerializedName("refresh_token")
    private String refresh_token;

    @SerializedName("socialMediaAccessToken")
    private String socialMediaAccessToken;

    @SerializedName("socialMediaUserId")
    private String socialMediaUserId;

    @SerializedName("user_id")
    private String user_id;

    /**
     * @return the access_token
     */
    public String getAccess_token() {
        return access_token;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the network
     */
    public String getNetwork() {
        return network;
    }

    /**
     * @return the oauth_token
     */
    public String getOauth_token() {
        return oauth_token;
    }

    /**
     * @return the oauth_token_secret
     */
    public String getOauth_token_secret() {
        return oauth_token_secret;
    }

    /**
     * @return the passKey
     */
    public String getPassKey() {
        return passKey;
    }

    /**
     * @return the refresh_token
     */
    public String getRefresh_token() {
        return refresh_token;
    }

    /**
     * @return the socialMediaAccessToken
     */
    public String getSocialMediaAccessToken() {
        return socialMediaAccessToken;
    }

    /**
     * @return the socialMediaUserId
     */
    public String getSocialMediaUserId() {
        return socialMediaUserId;
    }

    /**
     * @return the user_id
     */
    public String getUser_id() {
        return user_id;
    }

    /**
     * @param access_token the access_token to set
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @param network the network to set
     */
    public void setNetwork(Network network) {
        switch (network) {
            case FACEBOOK:
            case TWITTER:
            case INSTAGRAM:
            case GOOGLEPLUS:
            case LINKEDIN:
            case LOCAL:
                this.network = network.getName();
                break;
            default:
                this.network = Network.LOCAL.getName();
                break;
        }
    }

    /**
     * @param network the network to set
     */
    public void setNetwork(String network) {
        this.network = network;
    }

    /**
     * @param oauth_token the oauth_token to set
     */
    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    /**
     * @param oauth_token_secret the oauth_token_secret to set
     */
    public void setOauth_token_secret(String oauth_token_secret) {
        this.oauth_token_secret = oauth_token_secret;
    }

    /**
     * @param passKey the passKey to set
     */
    public void setPassKey(String passKey) {
        this.passKey = passKey;
    }

    /**
     * @param refresh_token the refresh_token to set
     */
    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    /**
     * @param socialMediaAccessToken the socialMediaAccessToken to set
     */
    public void setSocialMediaAccessToken(String socialMediaAccessToken) {
        this.socialMediaAccessToken = socialMediaAccessToken;
    }

    /**
     * @param socialMediaUserId the socialMediaUserId to set
     */
    public void setSocialMediaUserId(String socialMediaUserId) {
        this.socialMediaUserId = socialMediaUserId;
    }

    /**
     * @param user_id the user_id to set
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        // socialMediaAccessToken and socialMediaUserId are not included in this string.
        return "LoginInput [network=" + network + ", email=" + email + ", passKey=" + passKey + ", access_token=" + access_token + ", refresh_token="
                + refresh_token + ", oauth_token=" + oauth_token + ", oauth_token_secret=" + oauth_token_secret + ", user_id=" + user_id + "]";
    }
}
