/*
 * Holds a match outcome read by Gson: an integer score under "match_score" and a matched flag. The
 * two are set independently, so nothing here derives matched from the score. Absent keys leave 0
 * and false.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

public class MatchResult extends BaseResponse {

    @SerializedName("match_score")
    private int match_score;

    @SerializedName("matched")
    private boolean matched;

    public int getMatch_score() {
        return match_score;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatch_score(final int match_score) {
        this.match_score = match_score;
    }

    public void setMatched(final boolean matched) {
        this.matched = matched;
    }

}
