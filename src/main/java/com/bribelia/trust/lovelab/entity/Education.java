/*
 * Holds an education entry, free-text details plus an integer level id, mapped by Gson and also
 * Java-serialisable under a fixed version id. A missing "educationLevelId" key leaves the id at 0.
 * toString prints both fields, for example Education [details=null, educationLevelId=0] for an
 * empty object.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Education extends BaseResponse implements Serializable {

    private static final long serialVersionUID = -6543659563979664986L;

    @SerializedName("details")
    private String details;

    @SerializedName("educationLevelId")
    private int educationLevelId;

    public String getDetails() {
        return details;
    }

    public int getEducationLevelId() {
        return educationLevelId;
    }

    public void setDetails(final String details) {
        this.details = details;
    }

    public void setEducationLevelId(final int educationLevelId) {
        this.educationLevelId = educationLevelId;
    }

    @Override
    public String toString() {
        return "Education [details=" + details + ", educationLevelId=" + educationLevelId + "]";
    }

}
