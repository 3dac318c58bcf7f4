/*
 * Wraps the JSON array under "Offense" as an Offense array for Gson; if the key is absent, the
 * array stays null.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class OffenseRecord extends BaseResponse {

    @SerializedName("Offense")
    private Offense[] Offense;

    public OffenseRecord() {

    }

    public Offense[] getOffense() {
        return Offense;
    }

    public void setOffense(Offense[] offense) {
        Offense = offense;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array; otherwise it calls each Offense's
        // toString.
        return "Love Lab [Offense = " + Arrays.toString(Offense) + "]";
    }
}
