/*
 * Holds a flat set of user-related values that Gson maps to and from JSON: ids, contact details,
 * image URLs, a code, invitation fields and a result string, with emails and phones also carried
 * as string arrays. There is no logic beyond get and set. Every field is a reference type, so a
 * key the body lacks stays null and is left out when Gson writes the object with default settings.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

public class UserInfo extends BaseResponse {

    @SerializedName("alb_img_url")
    private String alb_img_url;

    @SerializedName("cam_img_url")
    private String cam_img_url;

    @SerializedName("code")
    private String code;

    @SerializedName("email")
    private String email;

    /**
     * Gson maps the "emails" key to this field, not to the getEmailArray/setEmailArray names,
     * because Gson reads fields and ignores accessor names; renaming the accessors leaves the JSON
     * unchanged.
     */
    @SerializedName("emails")
    private String[] emails;

    @SerializedName("invitedBy")
    private String invitedBy;

    @SerializedName("invitee")
    private String invitee;

    @SerializedName("loveLabId")
    private String loveLabId;

    @SerializedName("otherUserId")
    private String otherUserId;

    @SerializedName("phone")
    private String phone;

    /**
     * Kept apart from the single phone field; setting one does not update the other.
     */
    @SerializedName("phones")
    private String[] phones;

    @SerializedName("photoId")
    private String photoId;

    @SerializedName("result")
    private String result;

    @SerializedName("userId")
    private String userId;

    @SerializedName("userIdToSearch")
    private String userIdToSearch;

    public String getAlb_img_url() {
        return alb_img_url;
    }

    public String getCam_img_url() {
        return cam_img_url;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the held array itself, so writing into it changes this object's emails.
     */
    public String[] getEmailArray() {
        return emails;
    }

    public String getInvitedBy() {
        return invitedBy;
    }

    public String getInvitee() {
        return invitee;
    }

    public String getLoveLabId() {
        return loveLabId;
    }

    public String getOtherUserId() {
        return otherUserId;
    }

    public String getPhone() {
        return phone;
    }

    public String[] getPhoneArray() {
        return phones;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getResult() {
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIdToSearch() {
        return userIdToSearch;
    }

    public void setAlb_img_url(final String alb_img_url) {
        this.alb_img_url = alb_img_url;
    }

    public void setCam_img_url(final String cam_img_url) {
        this.cam_img_url = cam_img_url;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Stores the given array without copying it, so later changes the caller makes to that array
     * show up here.
     */
    public void setEmailArray(final String[] emails) {
        this.emails = emails;
    }

    public void setInvitedBy(final String invitedBy) {
        this.invitedBy = invitedBy;
    }

    public void setInvitee(final String invitee) {
        this.invitee = invitee;
    }

    public void setLoveLabId(final String loveLabId) {
        this.loveLabId = loveLabId;
    }

    public void setOtherUserId(final String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setPhoneArray(final String[] phones) {
        this.phones = phones;
    }

    public void setPhotoId(final String photoId) {
        this.photoId = photoId;
    }

    public void setResult(final String result) {
        this.result = result;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setUserIdToSearch(final String userIdToSearch) {
        this.userIdToSearch = userIdToSearch;
    }

}
