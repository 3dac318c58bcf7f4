package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson bean for family details. All numeric fields are boxed, so any field absent from the JSON
 * reads back as null rather than 0.
 */
public class Family extends BaseResponse implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 3198463938277562609L;

    /**
     * The setters take int while the fields are Integer. Once a value is set through a setter, the
     * field cannot be put back to null through the setters.
     */
    @SerializedName("brothers")
    private Integer brothers;

    @SerializedName("details")
    private String details;

    @SerializedName("sisters")
    private Integer sisters;

    /**
     * statusId, typeId and valueId hold numeric ids only; this class does not check them against
     * any list.
     */
    @SerializedName("statusId")
    private Integer statusId;

    @SerializedName("typeId")
    private Integer typeId;

    @SerializedName("valueId")
    private Integer valueId;

    /**
     * @return the brothers
     */
    public Integer getBrothers() {
        return brothers;
    }

    /**
     * @return the details
     */
    public String getDetails() {
        return details;
    }

    /**
     * @return the sisters
     */
    public Integer getSisters() {
        return sisters;
    }

    /**
     * @return the statusId
     */
    public Integer getStatusId() {
        return statusId;
    }

    /**
     * @return the typeId
     */
    public Integer getTypeId() {
        return typeId;
    }

    /**
     * @return the valueId
     */
    public Integer getValueId() {
        return valueId;
    }

    /**
     * @param brothers the brothers to set
     */
    public void setBrothers(int brothers) {
        this.brothers = brothers;
    }

    /**
     * @param details the details to set
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * @param sisters the sisters to set
     */
    public void setSisters(int sisters) {
        this.sisters = sisters;
    }

    /**
     * @param statusId the statusId to set
     */
    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    /**
     * @param typeId the typeId to set
     */
    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * @param valueId the valueId to set
     */
    public void setValueId(int valueId) {
        this.valueId = valueId;
    }

    @Override
    public String toString() {
        return "Family [valueId=" + valueId + ", typeId=" + typeId + ", statusId=" + statusId + ", brothers=" + brothers + ", sisters=" + sisters + ", details=" + details + "]";
    }
}
