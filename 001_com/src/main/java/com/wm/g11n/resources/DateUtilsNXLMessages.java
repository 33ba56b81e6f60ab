/*
 * Provides fixed, non-translated SimpleDateFormat patterns and field-order lists; values mix
 * String and String[], and the arrays are read with getStringArray.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class DateUtilsNXLMessages extends ListResourceBundle {
    /**
     * In these patterns, 'Z' is a quoted literal and z is a zone name. SS prints milliseconds with
     * at least two digits, so 5 ms gives "05" and 123 ms gives "123". Keys "1", "2" and "3" hold
     * the year-month-day, month-day-year and day-month-year orders, each followed by hour through
     * tz.
     */
    private static Object[][] contents = {
        { "invariantGmtDatePatternNXL", "yyyy/MM/dd HH:mm:ss.SS z"},
        { "invariantGmtDateTimePatternNXL", "yyyy/MM/dd HH:mm:ss.SS'Z'"},
        { "invariantGmtPatternsNXL", new String[]{
            "yyyy/MM/dd HH:mm:ss.SS z", "yyyy-MM-dd HH:mm:ss.SS z",
            "yyyy/MM/dd HH:mm:ss z",    "yyyy-MM-dd HH:mm:ss z",
            "yyyy/MM/dd HH:mm:ss",      "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss'Z'"}},
        { "iso8601DatePatternNXL", "yyyy-MM-dd'T'HH:mm:ss.SS'Z'"},
        { "fallback_date_string_ymd", "yyyy-MM-dd" },
                
        { "1", new String[]{"year", "month", "day", "hour", "minute", "sec", "msec", "tz"} },
        { "2", new String[]{"month", "day", "year", "hour", "minute", "sec", "msec", "tz"} },
        { "3", new String[]{"day", "month", "year", "hour", "minute", "sec", "msec", "tz"} }
    };

    protected Object[][] getContents() { return contents; }
}
