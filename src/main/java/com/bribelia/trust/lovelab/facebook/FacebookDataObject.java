/*
 * Carries the Facebook login and photo state through Gson in both directions: the outer object is
 * written and read as one stored JSON document, while the nested classes only receive Graph API
 * responses. Gson maps each key named in @SerializedName onto its field and leaves a field null
 * when the key is absent. Most members are plain getters and setters that hand out the stored
 * references. The one derived value is getFacebookPhotoParsingData, which rewraps the stored photo
 * list into the array shape that Graph list responses use.
 */
package com.bribelia.trust.lovelab.facebook;

import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Facebook state kept in GsonDataStore under DataType.FACEBOOKDATAOBJECT, plus the Graph API
 * response types parsed by FacebookApi and FacebookManager.
 */
public class FacebookDataObject extends BaseResponse {

    /**
     * The SDK's token object is stored whole, next to facebookAccessToken below, which holds a
     * token as a plain string.
     */
    @SerializedName("accessToken")
    private AccessToken accessToken;

    @SerializedName("facebookAccessToken")
    private String facebookAccessToken;

    @SerializedName("facebookUserId")
    private String facebookUserId;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("deniedPermissions")
    private Set<String> deniedPermissions;

    @SerializedName("loginResult")
    private LoginResult loginResult;

    @SerializedName("facebookUserData")
    private FacebookProfile facebookUserData;

    /**
     * Albums and photos are kept as Lists here, though the Graph response classes below hold
     * arrays.
     */
    @SerializedName("facebookPhotoAlbums")
    private List<FacebookAlbum> facebookPhotoAlbums;

    @SerializedName("facebookPhotoObjects")
    private List<FacebookPhoto> facebookPhotoObjects;

    @SerializedName("facebookPhotoObject")
    private FacebookPhoto facebookPhotoObject;

    @SerializedName("facebookPhotoIDUrls")
    private Map<String, String> facebookPhotoIDUrls;

    @SerializedName("tempAlbumId")
    private String tempAlbumId;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getDeniedPermissions() {
        return deniedPermissions;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public List<FacebookAlbum> getFacebookPhotoAlbums() {
        return facebookPhotoAlbums;
    }

    public Map<String, String> getFacebookPhotoIDUrls() {
        return facebookPhotoIDUrls;
    }

    /**
     * The stored photo list in its Graph wrapper form, or null when no photos are stored.
     */
    public FacebookPhotoParsingData getFacebookPhotoParsingData() {
        // No stored list means no wrapper at all, so callers must check for null; an empty list
        // instead gives a wrapper with an empty array.
        if (facebookPhotoObjects == null) return null;
        FacebookPhotoParsingData parsingData = new FacebookPhotoParsingData();
        // toArray with a zero-length array allocates a new array of the list's size; the
        // FacebookPhoto objects themselves are shared, not copied.
        parsingData.data = facebookPhotoObjects.toArray(new FacebookPhoto[0]);
        return parsingData;
    }

    public FacebookProfile getFacebookUserData() {
        return facebookUserData;
    }

    public String getTempAlbumId() {
        return tempAlbumId;
    }

    public String getUserId() {
        return facebookUserId;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setDeniedPermissions(Set<String> deniedPermissions) {
        this.deniedPermissions = deniedPermissions;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public void setFacebookPhotoAlbums(List<FacebookAlbum> facebookPhotoAlbums) {
        this.facebookPhotoAlbums = facebookPhotoAlbums;
    }

    public void setFacebookPhotoIDUrls(Map<String, String> facebookPhotoIDUrls) {
        this.facebookPhotoIDUrls = facebookPhotoIDUrls;
    }

    public void setFacebookPhotoObject(FacebookPhoto facebookPhotoObject) {
        this.facebookPhotoObject = facebookPhotoObject;
    }

    public void setFacebookPhotoObjects(List<FacebookPhoto> facebookPhotoObjects) {
        this.facebookPhotoObjects = facebookPhotoObjects;
    }

    public void setFacebookUserData(FacebookProfile facebookUserData) {
        this.facebookUserData = facebookUserData;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public void setTempAlbumId(String tempAlbumId) {
        this.tempAlbumId = tempAlbumId;
    }

    /**
     * Graph user: /{user-id}?fields=id,birthday,email,first_name,last_name,gender,...
     */
    public static class FacebookProfile {

        /**
         * Each field matches one Graph field name; any field Graph does not return stays null.
         */
        @SerializedName("id")
        private String id;

        @SerializedName("email")
        private String email;

        @SerializedName("gender")
        private String gender;

        /**
         * Graph uses snake_case keys, mapped here to camelCase fields.
         */
        @SerializedName("first_name")
        private String firstName;

        @SerializedName("last_name")
        private String lastName;

        /**
         * Graph format MM/dd/yyyy.
         */
        @SerializedName("birthday")
        private String birthday;

        public String getBirthday() {
            return birthday;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getGender() {
            return gender;
        }

        public String getId() {
            return id;
        }

        public String getLastName() {
            return lastName;
        }
    }

    /**
     * Graph edge /{user-id}/albums.
     */
    public static class AlbumsResponse {

        /**
         * Graph list responses wrap their items in a data array.
         */
        @SerializedName("data")
        private FacebookAlbum[] data;

        public FacebookAlbum[] getData() {
            return data;
        }
    }

    /**
     * A BaseResponse, so TagClickListener keeps it as currentObject (album tiles, tag 1003).
     */
    public static class FacebookAlbum extends BaseResponse {

        @SerializedName("id")
        private String id;

        /**
         * The Graph key is name; getNameOfAlbum returns it.
         */
        @SerializedName("name")
        private String nameOfAlbum;

        @SerializedName("description")
        private String description;

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getNameOfAlbum() {
            return nameOfAlbum;
        }
    }

    /**
     * Graph photo list: /{album-id}/photos or /{user-id}/photos.
     */
    public static class FacebookPhotoParsingData {

        @SerializedName("data")
        private FacebookPhoto[] data;

        public FacebookPhoto[] getData() {
            return data;
        }
    }

    /**
     * Unlike FacebookAlbum, this is not a BaseResponse. The same class parses a single-photo reply
     * from getOnePhoto and each entry of a photo list.
     */
    public static class FacebookPhoto {

        @SerializedName("id")
        private String id;

        @SerializedName("link")
        private String link;

        /**
         * Graph's source key lands in imageUrl; each FacebookImage below reads the same key into
         * its own source field.
         */
        @SerializedName("source")
        private String imageUrl;

        /**
         * Largest first.
         */
        @SerializedName("images")
        private FacebookImage[] images;

        public String getId() {
            return id;
        }

        /**
         * Returns the stored array itself, which is null when images was not in the response.
         */
        public FacebookImage[] getImages() {
            return images;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * One size of a photo, from its "images" array.
     */
    public static class FacebookImage {

        @SerializedName("source")
        private String source;

        public String getSource() {
            return source;
        }
    }
}
