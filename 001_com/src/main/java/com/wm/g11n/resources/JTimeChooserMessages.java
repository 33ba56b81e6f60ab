/*
 * Separators and the 24-hour label for a time chooser's controls.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class JTimeChooserMessages extends ListResourceBundle {

    /**
     * The two separators are separate entries, so a locale can use different marks between hours
     * and minutes and between minutes and seconds.
     */
    private static Object[][] contents = 
    {
        // The control separators
        {"hourMinuteControlSeparator",       ":"},
        {"minuteSecondsControlSeparator",    ":"},
    
        // The 24 hour label
        {"hourLabel",                        "H:"}
    };//contents 
    
    protected Object[][] getContents(){ return contents; }

}
