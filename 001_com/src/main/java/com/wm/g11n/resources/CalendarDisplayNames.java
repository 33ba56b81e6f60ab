/*
 * Maps calendar type keys to display labels, each tagged with either Java or ICU.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
* Provide calendar type names for display
*
*/
public class CalendarDisplayNames extends ListResourceBundle {
    protected static final String[][] displayNames = { 
        {"Java",      "Gregorian [Java]"},
        {"Gregorian", "Gregorian [ICU]"},
        {"Arabic",    "Arabic [ICU]"},
        {"Hebrew",    "Hebrew [ICU]"},
        {"Buddhist",  "Buddhist [ICU]"},
        {"Chinese",   "Chinese [ICU]"},
        {"Japanese",  "Japanese [ICU]"},
        {"Islamic",   "Islamic [ICU]"}
    };
    
    protected Object[][] getContents() {
        // A String[][] can be returned as Object[][] because Java arrays are covariant, and since
        // every value is a String, getString works for every key.
        return displayNames;
    }
}
