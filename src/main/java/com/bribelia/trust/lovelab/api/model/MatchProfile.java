package com.bribelia.trust.lovelab.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A person of the match API, as the auth user, a match's person or a recommendation.
 */
public class MatchProfile {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "MatchProfile{_id='" + id + "', name='" + name + "'}";
    }
}
