package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Day, Month and Year are strings with capitalized names to match the JSON keys. No parsing or
 * range check happens here.
 */
public class BirthDate extends BaseResponse {

    @SerializedName("Day")
    private String Day;

    @SerializedName("Month")
    private String Month;

    @SerializedName("Year")
    private String Year;

    /**
     * @return the day
     */
    public String getDay() {
        return Day;
    }

    /**
     * @return the month
     */
    public String getMonth() {
        return Month;
    }

    /**
     * @return the year
     */
    public String getYear() {
        return Year;
    }

    /**
     * @param day the day to set
     */
    public void setDay(String day) {
        Day = day;
    }

    /**
     * @param month the month to set
     */
    public void setMonth(String month) {
        Month = month;
    }

    /**
     * @param year the year to set
     */
    public void setYear(String year) {
        Year = year;
    }

    @Override
    public String toString() {
        // The label reads "Love Lab", and the field order is Year, Day, Month.
        return "Love Lab [Year = " + Year + ", Day = " + Day + ", Month = " + Month + "]";
    }
}
