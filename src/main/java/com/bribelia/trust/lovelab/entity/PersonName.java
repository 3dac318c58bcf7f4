package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Field names are capitalized to match the JSON keys First, Last and Middle. Any of them is null
 * when absent.
 */
public class PersonName extends BaseResponse {

    @SerializedName("First")
    private String First;

    @SerializedName("Last")
    private String Last;

    @SerializedName("Middle")
    private String Middle;

    /**
     * @return the first
     */
    public String getFirst() {
        return First;
    }

    /**
     * @return the last
     */
    public String getLast() {
        return Last;
    }

    /**
     * @return the middle
     */
    public String getMiddle() {
        return Middle;
    }

    /**
     * @param first the first to set
     */
    public void setFirst(String first) {
        First = first;
    }

    /**
     * @param last the last to set
     */
    public void setLast(String last) {
        Last = last;
    }

    /**
     * @param middle the middle to set
     */
    public void setMiddle(String middle) {
        Middle = middle;
    }

    @Override
    public String toString() {
        // The label reads "Love Lab", and the order is Last, Middle, First.
        return "Love Lab [Last = " + Last + ", Middle = " + Middle + ", First = " + First + "]";
    }
}
