/*
 * Holds the Status enum, whose constants Gson reads and writes as "200", "401" and "500".
 */
package com.bribelia.trust.lovelab.api.model;

import com.google.gson.annotations.SerializedName;

public interface ApiStatus {

    public enum Status {
        @SerializedName("200")
        OK,
        @SerializedName("401")
        UNAUTHORIZED,
        @SerializedName("500")
        INTERNAL_SERVER_ERROR
    }
}
