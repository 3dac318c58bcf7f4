/*
 * Holds a criminal search result read by Gson: the records under the "Criminal" key as an array,
 * and a message under "errorstr". Either may be null when its key is missing, and the getter
 * returns the array itself, not a copy.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

public class CriminalSearchResponse extends BaseResponse {

    @SerializedName("Criminal")
    private CriminalRecord[] criminals;

    @SerializedName("errorstr")
    private String errorstr;

    public CriminalRecord[] getCriminals() {
        return criminals;
    }

    public String getErrorstr() {
        return errorstr;
    }

    public void setCriminals(final CriminalRecord[] criminals) {
        this.criminals = criminals;
    }

    public void setErrorstr(final String errorstr) {
        this.errorstr = errorstr;
    }
}
