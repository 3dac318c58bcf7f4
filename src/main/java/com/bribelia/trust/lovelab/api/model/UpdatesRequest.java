/*
 * Updates-call request body whose only field, limit, MatchApi sets to 40.
 */
package com.bribelia.trust.lovelab.api.model;

import com.google.gson.annotations.SerializedName;

public class UpdatesRequest {

    @SerializedName("limit")
    private Integer limit;

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

}
