package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID. Field changes need care when serialized instances
 * already exist.
 */
public class Occupation extends BaseResponse implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 184643180376222030L;

    @SerializedName("details")
    private String details;

    /**
     * Boxed Integer keeps an absent id as null, but the int setters mean that once set, a field
     * cannot be cleared back to null through them.
     */
    @SerializedName("employedTypeId")
    private Integer employedTypeId;

    @SerializedName("yearlyIncomeId")
    private Integer yearlyIncomeId;

    /**
     * @return the details
     */
    public String getDetails() {
        return details;
    }

    /**
     * @return the employedTypeId
     */
    public Integer getEmployedTypeId() {
        return employedTypeId;
    }

    /**
     * @return the yearlyIncomeId
     */
    public Integer getYearlyIncomeId() {
        return yearlyIncomeId;
    }

    /**
     * @param details the details to set
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * @param employedTypeId the employedTypeId to set
     */
    public void setEmployedTypeId(int employedTypeId) {
        this.employedTypeId = employedTypeId;
    }

    /**
     * @param yearlyIncomeId the yearlyIncomeId to set
     */
    public void setYearlyIncomeId(int yearlyIncomeId) {
        this.yearlyIncomeId = yearlyIncomeId;
    }

    @Override
    public String toString() {
        return "Occupation [employedTypeId=" + employedTypeId + ", details=" + details + ", yearlyIncomeId=" + yearlyIncomeId + "]";
    }
}
