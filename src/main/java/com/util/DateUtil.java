/*
 * Converts between date strings and Date objects using SimpleDateFormat patterns, some of which
 * are held as fields. changeDateFormat turns a weekday-style edition date into a long month form
 * through the private convertDate.
 */
package com.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private String DATEOFWEEK_DAY_MONTH_YEAR = "EEEE, d MMM yyyy";
    public String DATEOFWEEK_MONTH_DAY = "EEEE, MMM d";
    private String DATEOFWEEK_DAY_MONTH = "EEEE, d MMM";
    public String YEAR_MONTH_DAY = "yyyy-MM-dd";

    /**
     * Returns null when the string doesn't match the pattern. English is forced so that weekday
     * and month names don't depend on the device locale.
     */
    public Date convertStringToDate(String dateString, String dateFormat) {
        Date date = null;
        SimpleDateFormat dateFormatDate = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        try {
            date = dateFormatDate.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String convertDateToString(Date date, String dateFormat) {
        SimpleDateFormat dateFormatStr = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        return dateFormatStr.format(date);
    }

    /**
     * Input must match DATEOFWEEK_DAY_MONTH_YEAR. Unlike the public methods, this one uses the
     * default locale, and on any failure it logs the error and returns dateIn unchanged.
     */
    private String convertDate(String dateIn, String dateOut) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat(DATEOFWEEK_DAY_MONTH_YEAR);
            Date date = parser.parse(dateIn);
            SimpleDateFormat formatter = new SimpleDateFormat(dateOut);
            return formatter.format(date);
        } catch (Exception e) {
            Log.e("DATE EXCEPTION", e.getMessage());
            e.printStackTrace();
        }
        return dateIn;
    }

    /**
     * toNyTime is never read. Text in the form "EEEE, d MMM yyyy" comes back as "MMMM d, yyyy",
     * and anything else is returned as given.
     */
    public String changeDateFormat(String editionDate, boolean toNyTime) {
        return convertDate(editionDate, "MMMM d, yyyy");
    }
}
