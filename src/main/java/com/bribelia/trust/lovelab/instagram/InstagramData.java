/*
 * Every class here is mapped by Gson from JSON keys named in SerializedName. A media page is read
 * through InstagramResponse, whose data array of InstagramMedia leads through Images and
 * standard_resolution to Image.url, and whose pagination gives next_max_id. InstagramData is the
 * stored result, and BaseResponse supplies its shared response fields.
 */
package com.bribelia.trust.lovelab.instagram;

import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The Instagram photos kept in GsonDataStore under DataType.INSTAGRAMDATAOBJECT (media id to image
 * URL, and the id of the next page), plus the Instagram API response types.
 */
public class InstagramData extends BaseResponse {

    /**
     * Keys are media ids, values are image URLs. It is null when the stored JSON had no such key.
     */
    @SerializedName("instagramPhotoIDUrls")
    private Map<String, String> instagramPhotoIDUrls;

    @SerializedName("nextMaxId")
    private String nextMaxId;

    /**
     * Returns the map itself, so changes made through it show up in this object.
     */
    public Map<String, String> getInstagramPhotoIDUrls() {
        return instagramPhotoIDUrls;
    }

    public String getNextMaxId() {
        return nextMaxId;
    }

    public void setInstagramPhotoIDUrls(Map<String, String> instagramPhotoIDUrls) {
        this.instagramPhotoIDUrls = instagramPhotoIDUrls;
    }

    public void setNextMaxId(String nextMaxId) {
        this.nextMaxId = nextMaxId;
    }

    /**
     * users/self/media/recent: one page of media.
     */
    public static class InstagramResponse {

        /**
         * Null when the JSON has no data key; callers must check before iterating.
         */
        @SerializedName("data")
        private InstagramMedia[] data;

        @SerializedName("pagination")
        private Pagination pagination;

        public InstagramMedia[] getData() {
            return data;
        }

        public Pagination getPagination() {
            return pagination;
        }
    }

    public static class Pagination {

        /**
         * The field and getter keep the JSON key's underscore spelling.
         */
        @SerializedName("next_max_id")
        private String next_max_id;

        public String getNext_max_id() {
            return next_max_id;
        }
    }

    public static class InstagramMedia {

        @SerializedName("id")
        private String id;

        @SerializedName("link")
        private String link;

        @SerializedName("images")
        private Images images;

        public String getId() {
            return id;
        }

        public Images getImages() {
            return images;
        }

        public String getLink() {
            return link;
        }
    }

    public static class Images {

        /**
         * Only this size is mapped; Gson skips the other image sizes in the JSON.
         */
        @SerializedName("standard_resolution")
        private Image standard_resolution;

        public Image getStandard_resolution() {
            return standard_resolution;
        }
    }

    public static class Image {

        /**
         * The image address exactly as the JSON gives it.
         */
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * users/{userId}: nothing of it is read.
     */
    public static class UserResponse {
    }
}
