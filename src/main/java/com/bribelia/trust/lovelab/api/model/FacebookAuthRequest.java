/*
 * Request body for the auth call, filled by MatchApi.authenticate; the SerializedName annotations
 * give Gson the JSON keys facebook_token and facebook_id.
 */
package com.bribelia.trust.lovelab.api.model;

import com.google.gson.annotations.SerializedName;

public class FacebookAuthRequest {

    @SerializedName("facebook_token")
    private String facebookToken;

    @SerializedName("facebook_id")
    private String facebookId;

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

}
