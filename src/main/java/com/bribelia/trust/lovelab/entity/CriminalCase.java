/*
 * Holds one court case as Gson maps it from JSON: case number, disposition and its date, level,
 * offenses as a string array, and statute. Several fields are named with a leading capital to
 * match the JSON key's spelling, but only the annotation decides which key each field reads. The
 * case of a Java field name therefore has no effect on mapping.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class CriminalCase extends BaseResponse {

    @SerializedName("CaseNumber")
    private String CaseNumber;

    @SerializedName("Disposition")
    private String Disposition;

    @SerializedName("DispositionDate")
    private BirthDate DispositionDate;

    @SerializedName("Level")
    private String Level;

    @SerializedName("Offense")
    private String[] Offense;

    @SerializedName("Statute")
    private String statute;

    public String getCaseNumber() {
        return CaseNumber;
    }

    public String getDisposition() {
        return Disposition;
    }

    public BirthDate getDispositionDate() {
        return DispositionDate;
    }

    public String getLevel() {
        return Level;
    }

    public String[] getOffense() {
        return Offense;
    }

    public String getStatute() {
        return statute;
    }

    public void setCaseNumber(final String caseNumber) {
        CaseNumber = caseNumber;
    }

    public void setDisposition(final String disposition) {
        Disposition = disposition;
    }

    public void setDispositionDate(final BirthDate dispositionDate) {
        DispositionDate = dispositionDate;
    }

    public void setLevel(final String level) {
        Level = level;
    }

    public void setOffense(final String[] offense) {
        Offense = offense;
    }

    public void setStatute(final String statute) {
        this.statute = statute;
    }

    /**
     * Names five of the six fields; statute is not in the string. The offense array goes through
     * Arrays.toString, which prints "null" for a null array and "[a, b]" for two entries. The date
     * is printed through BirthDate's own toString, or as "null" when absent.
     */
    @Override
    public String toString() {
        return "Love Lab [DispositionDate = " + DispositionDate + ", Disposition = " + Disposition + ", Level = "
                + Level + ", Offense = " + Arrays.toString(Offense) + ", CaseNumber = " + CaseNumber + "]";
    }
}
