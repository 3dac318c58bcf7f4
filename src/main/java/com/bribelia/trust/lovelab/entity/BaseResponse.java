package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Every entity extends this class, so "err" and "statusCode" are read from any response body.
 */
public class BaseResponse {

    // Common properties shared by all beans here

    /**
     * Error value returned by the server.
     */
    @SerializedName("err")
    private String err;

    /**
     * Status Code
     */
    @SerializedName("statusCode")
    private Integer statusCode;

    /**
     * @return the err if set, otherwise, 'null'
     */
    public String getErr() {
        return err;
    }

    /**
     * @return the statusCode, or -1 if not set
     */
    public int getStatusCode() {
        // -1 stands for an absent code. A server value of -1 therefore looks the same as no code
        // at all.
        return statusCode == null ? -1 : statusCode;
    }

    /**
     * @param err the err to set
     */
    public void setErr(String err) {
        this.err = err;
    }

    /**
     * @param statusCode the statusCode to set
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
