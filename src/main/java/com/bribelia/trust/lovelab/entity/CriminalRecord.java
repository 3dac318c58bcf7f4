/*
 * Holds one criminal-record entry as Gson maps it from JSON: identity details, physical
 * description, birth date, address, case data and offenses, each under the key named in its
 * annotation. Apart from plain accessors, two methods do work. setDOB stores a fixed masked date
 * in place of the one passed in. toString renders the whole record as JSON, falling back to a
 * class-and-hash string if that fails.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CriminalRecord extends BaseResponse {

    @SerializedName("Address")
    private AddressInfo Address;

    @SerializedName("CaseFilingDate")
    private BirthDate CaseFilingDate;

    @SerializedName("CaseNumber")
    private String CaseNumber;

    @SerializedName("CaseTypeDescription")
    private String CaseTypeDescription;

    @SerializedName("CountyOfOrigin")
    private String CountyOfOrigin;

    @SerializedName("DOB")
    private BirthDate DOB;

    @SerializedName("DataSource")
    private String DataSource;

    @SerializedName("Eyes")
    private String eyes;

    @SerializedName("Hair")
    private String hair;

    @SerializedName("Height")
    private String height;

    /**
     * A PersonName object, not a string, so Gson output nests its fields under "Name".
     */
    @SerializedName("Name")
    private PersonName Name;

    @SerializedName("OffenderId")
    private String OffenderId;

    /**
     * A single OffenseRecord object rather than an array, so the "Offenses" key is expected to
     * hold one JSON object.
     */
    @SerializedName("Offenses")
    private OffenseRecord Offenses;

    @SerializedName("Race")
    private String race;

    @SerializedName("SSN")
    private String SSN;

    @SerializedName("Sex")
    private String sex;

    @SerializedName("Skin")
    private String skin;

    @SerializedName("StateOfBirth")
    private String StateOfBirth;

    @SerializedName("StateOfOrigin")
    private String StateOfOrigin;

    @SerializedName("Status")
    private String status;

    @SerializedName("UniqueId")
    private String UniqueId;

    @SerializedName("Weight")
    private String weight;

    public AddressInfo getAddress() {
        return Address;
    }

    public BirthDate getCaseFilingDate() {
        return CaseFilingDate;
    }

    public String getCaseNumber() {
        return CaseNumber;
    }

    public String getCaseTypeDescription() {
        return CaseTypeDescription;
    }

    public String getCountyOfOrigin() {
        return CountyOfOrigin;
    }

    public BirthDate getDOB() {
        return DOB;
    }

    public String getDataSource() {
        return DataSource;
    }

    public String getEyes() {
        return eyes;
    }

    public String getHair() {
        return hair;
    }

    public String getHeight() {
        return height;
    }

    public PersonName getName() {
        return Name;
    }

    public String getOffenderId() {
        return OffenderId;
    }

    public OffenseRecord getOffenses() {
        return Offenses;
    }

    public String getRace() {
        return race;
    }

    public String getSSN() {
        return SSN;
    }

    public String getSex() {
        return sex;
    }

    public String getSkin() {
        return skin;
    }

    public String getStateOfBirth() {
        return StateOfBirth;
    }

    public String getStateOfOrigin() {
        return StateOfOrigin;
    }

    public String getStatus() {
        return status;
    }

    public String getUniqueId() {
        return UniqueId;
    }

    public String getWeight() {
        return weight;
    }

    public void setAddress(final AddressInfo address) {
        Address = address;
    }

    public void setCaseFilingDate(final BirthDate caseFilingDate) {
        CaseFilingDate = caseFilingDate;
    }

    public void setCaseNumber(final String caseNumber) {
        CaseNumber = caseNumber;
    }

    public void setCaseTypeDescription(final String caseTypeDescription) {
        CaseTypeDescription = caseTypeDescription;
    }

    public void setCountyOfOrigin(final String countyOfOrigin) {
        CountyOfOrigin = countyOfOrigin;
    }

    // The given date is ignored; the birth date is always stored masked.
    public void setDOB(final BirthDate dOB) {
        // Gson fills fields by reflection and does not call setters, so a DOB read from JSON keeps
        // its parsed value; only code that calls this method gets the masked date.
        BirthDate birthdate;
        birthdate = new BirthDate();
        // The mask is stored as the strings "XXXX", "XX" and "XX" in the year, month and day
        // parts, so code that parses those parts as numbers must handle non-digit text.
        birthdate.setYear("XXXX");
        birthdate.setMonth("XX");
        birthdate.setDay("XX");
        DOB = birthdate;
    }

    public void setDataSource(final String dataSource) {
        DataSource = dataSource;
    }

    public void setEyes(final String eyes) {
        this.eyes = eyes;
    }

    public void setHair(final String hair) {
        this.hair = hair;
    }

    public void setHeight(final String height) {
        this.height = height;
    }

    public void setName(final PersonName name) {
        Name = name;
    }

    public void setOffenderId(final String offenderId) {
        OffenderId = offenderId;
    }

    public void setOffenses(final OffenseRecord offenses) {
        Offenses = offenses;
    }

    public void setRace(final String race) {
        this.race = race;
    }

    public void setSSN(final String sSN) {
        SSN = sSN;
    }

    public void setSex(final String sex) {
        this.sex = sex;
    }

    public void setSkin(final String skin) {
        this.skin = skin;
    }

    public void setStateOfBirth(final String stateOfBirth) {
        StateOfBirth = stateOfBirth;
    }

    public void setStateOfOrigin(final String stateOfOrigin) {
        StateOfOrigin = stateOfOrigin;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setUniqueId(final String uniqueId) {
        UniqueId = uniqueId;
    }

    public void setWeight(final String weight) {
        this.weight = weight;
    }

    /**
     * Serialises every field with a new Gson instance, including SSN and the nested address, name,
     * date and offense objects, so the string carries the record's full contents. With Gson's
     * defaults, null fields are left out of the output.
     */
    @Override
    public String toString() {
        final Gson gson = new Gson();
        String json;
        try {
            json = gson.toJson(this, CriminalRecord.class);
        } catch (final Exception ex) {
            // Any exception from serialisation is caught and replaced by the same
            // class-name@hex-identity-hash form that Object.toString uses, so an exception thrown
            // by Gson does not escape toString.
            json = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
        }
        return json;
    }
}
