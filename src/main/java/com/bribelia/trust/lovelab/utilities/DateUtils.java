package com.bribelia.trust.lovelab.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** Month, day, year with two-digit month and day, e.g. 05/03/1990 (Facebook birthdays). */
    public static final int FORMAT_MONTH_DAY_YEAR = 200;
    /** Month, day, year as the date picker writes it, e.g. 5/3/1990. */
    public static final int FORMAT_MONTH_DAY_YEAR_SHORT = 201;

    private static SimpleDateFormat buildFormat(int format, String separator, Locale locale) {
        String pattern;
        switch (format) {
            case FORMAT_MONTH_DAY_YEAR:
                pattern = "MM'" + separator + "'dd'" + separator + "'yyyy";
                break;
            case FORMAT_MONTH_DAY_YEAR_SHORT:
                pattern = "M'" + separator + "'d'" + separator + "'yyyy";
                break;
            default:
                throw new IllegalArgumentException("unknown date format " + format);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        dateFormat.setLenient(false);
        return dateFormat;
    }

    public static String convertDateToString(Date date, int format, String separator, Locale locale) {
        return buildFormat(format, separator, locale).format(date);
    }

    /**
     * Throws IllegalArgumentException when the text is not a date in the given format.
     */
    public static Date convertStringToDate(String text, int format, String separator, Locale locale) {
        try {
            return buildFormat(format, separator, locale).parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /**
     * Whole years from the date of birth to today; 0 for a missing date.
     */
    public static int getAge(Date dob) {
        if (dob == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(dob);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int monthDiff = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (monthDiff < 0 || (monthDiff == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** Now, in milliseconds since the epoch. */
    public static long getCurrentDateLong() {
        return new Date().getTime();
    }
}
