/*
 * Holds one postal address parsed from JSON by Gson, with each field bound by @SerializedName to a
 * capitalized key such as "City" or "Zip5", so the Java names can differ from the payload. The
 * address arrives both as whole lines (StreetAddress1, StreetAddress2, StateCityZip) and as
 * separate parts (number, name, directions, suffix, unit and zip pieces), and nothing here keeps
 * the two forms in step. Every value is a plain String with no parsing or checks, so a key missing
 * from the JSON leaves its field null and its getter returns null.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Extends BaseResponse, so Gson fills whatever fields that class declares from the same JSON
 * object as the address keys below.
 */
public class AddressInfo extends BaseResponse {

    @SerializedName("City")
    private String city;

    @SerializedName("County")
    private String county;

    @SerializedName("PostalCode")
    private String postalCode;

    /**
     * The field name starts with a capital letter; getState reads it and setState writes it, and
     * the JSON key is "State" either way.
     */
    @SerializedName("State")
    private String State;

    /**
     * Kept as the single string the server sends; it is not built here from state, city and postal
     * code.
     */
    @SerializedName("StateCityZip")
    private String stateCityZip;

    @SerializedName("StreetAddress1")
    private String streetAddress1;

    @SerializedName("StreetAddress2")
    private String streetAddress2;

    @SerializedName("StreetName")
    private String streetName;

    @SerializedName("StreetNumber")
    private String streetNumber;

    @SerializedName("StreetPostDirection")
    private String streetPostDirection;

    @SerializedName("StreetPreDirection")
    private String streetPreDirection;

    @SerializedName("StreetSuffix")
    private String streetSuffix;

    @SerializedName("UnitDesignation")
    private String unitDesignation;

    @SerializedName("UnitNumber")
    private String unitNumber;

    /**
     * The zip parts are stored apart from postalCode and are never combined with it or checked
     * against it.
     */
    @SerializedName("Zip4")
    private String zip4;

    @SerializedName("Zip5")
    private String zip5;

    /**
     * The empty constructor lets Gson create the instance before it sets fields by reflection, so
     * every field starts out null.
     */
    public AddressInfo() {

    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return State;
    }

    public String getStateCityZip() {
        return stateCityZip;
    }

    public String getStreetAddress1() {
        return streetAddress1;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getStreetPostDirection() {
        return streetPostDirection;
    }

    public String getStreetPreDirection() {
        return streetPreDirection;
    }

    public String getStreetSuffix() {
        return streetSuffix;
    }

    public String getUnitDesignation() {
        return unitDesignation;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getZip4() {
        return zip4;
    }

    public String getZip5() {
        return zip5;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        State = state;
    }

    public void setStateCityZip(String stateCityZip) {
        this.stateCityZip = stateCityZip;
    }

    public void setStreetAddress1(String streetAddress1) {
        this.streetAddress1 = streetAddress1;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.streetAddress2 = streetAddress2;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setStreetPostDirection(String streetPostDirection) {
        this.streetPostDirection = streetPostDirection;
    }

    public void setStreetPreDirection(String streetPreDirection) {
        this.streetPreDirection = streetPreDirection;
    }

    public void setStreetSuffix(String streetSuffix) {
        this.streetSuffix = streetSuffix;
    }

    public void setUnitDesignation(String unitDesignation) {
        this.unitDesignation = unitDesignation;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public void setZip4(String zip4) {
        this.zip4 = zip4;
    }

    public void setZip5(String zip5) {
        this.zip5 = zip5;
    }
}
