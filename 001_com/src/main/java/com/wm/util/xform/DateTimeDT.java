package com.wm.util.xform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date/time data type conversions.
 */
public class DateTimeDT {

    /**
     * @param pattern a SimpleDateFormat pattern.
     * @param timeZone a time zone ID; null for the default zone.
     * @return the date written in the pattern, in the default locale.
     */
    public static String convertDate(Date date, String pattern, String timeZone) {
        return convertDate(date, pattern, timeZone, null);
    }

    /**
     * @param pattern a SimpleDateFormat pattern.
     * @param timeZone a time zone ID; null for the default zone.
     * @param locale the locale of the names in it; null for the default locale.
     * @return the date written in the pattern.
     */
    public static String convertDate(Date date, String pattern, String timeZone, Locale locale) {
        // SimpleDateFormat holds state while formatting, so a new one per call is never shared
        // between threads.
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
        // TimeZone.getTimeZone gives GMT for an ID it does not know, so a misspelt zone formats in
        // GMT without an error.
        if (timeZone != null)
            f.setTimeZone(TimeZone.getTimeZone(timeZone));
        return f.format(date);
    }
}
