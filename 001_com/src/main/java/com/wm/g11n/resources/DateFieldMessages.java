/*
 * Holds a date field's parse-error text and its dialog title.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class DateFieldMessages extends ListResourceBundle {

  // This string is for a date parsing error.

    private static Object[][] contents =
    {
        { "date_parse_error", "Invalid Entry: Please enter a date in the format ''{0}''."},
        { "date_parse_error_title", "[GBL.001.0145] Input Error" }
    };
    
    /**
     * The doubled quotes are MessageFormat escapes, so passing "yyyy-MM-dd" as {0} renders it
     * inside single quotes.
     */
    protected Object[][] getContents() { return contents; }
}
