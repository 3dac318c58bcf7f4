/*
 * Gson model for one offense entry. The JSON key "Court" fills a CriminalCase object, and
 * "NumberCounts" stays a raw string rather than a number.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

public class Offense extends BaseResponse {

    public Offense() {

    }

    @SerializedName("Court")
    private CriminalCase Court;

    @SerializedName("NumberCounts")
    private String numberCounts;

    public CriminalCase getCourt() {
        return Court;
    }

    public String getNumberCounts() {
        return numberCounts;
    }

    public void setCourt(CriminalCase court) {
        Court = court;
    }

    public void setNumberCounts(String numberCounts) {
        this.numberCounts = numberCounts;
    }

    @Override
    public String toString() {
        // Only the court appears in the text; numberCounts is left out.
        return "Love Lab [Court = " + Court + "]";
    }
}
