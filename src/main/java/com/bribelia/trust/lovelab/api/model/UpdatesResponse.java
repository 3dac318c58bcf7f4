/*
 * Updates-call reply holding the Match list found under the JSON key matches.
 */
package com.bribelia.trust.lovelab.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdatesResponse {

    @SerializedName("matches")
    private List<Match> matches;

    public List<Match> getMatches() {
        return matches;
    }
}
