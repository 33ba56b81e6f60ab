/*
 * Supplies a calendar panel's titles, labels, tool tips, icon paths and size limits; values have
 * mixed types, so the Integer mnemonic and Dimension entries must be read with getObject, and
 * getString on them throws ClassCastException.
 */
package com.wm.g11n.resources;

import java.awt.Dimension;
import java.util.ListResourceBundle;

public class CalendarPanelMessages extends ListResourceBundle {

    /**
     * Icon values are classpath-relative paths with forward slashes. Integer.valueOf('S') widens
     * the char to its code 83. TZName_pattern takes two MessageFormat arguments, so ("Eastern",
     * "EST") gives "Eastern (EST)". The trailing comma after the last row is legal in a Java array
     * initializer.
     */
    static Object[][] contents =
    {
      {"Program_Title",     "Calendar Panel"},
      {"std_world_icon",           "com/wm/g11n/resources/images/World.gif"},
      {"std_calendar_icon",        "com/wm/g11n/resources/images/tn16.Date-Time-a.jpg"},
      {"std_edit_icon",            "com/wm/g11n/resources/images/table_editrow.gif"},
      {"std_datetime_icon",        "com/wm/g11n/resources/images/obj_date_time.gif"},
      {"std_plus_icon",            "com/wm/g11n/resources/images/tree_plus.gif"},
      {"std_minus_icon",           "com/wm/g11n/resources/images/tree_minus.gif"},
      {"std_back_icon",            "com/wm/g11n/resources/images/16.back-a.gif"},
      {"std_forward_icon",         "com/wm/g11n/resources/images/16.forward-a.gif"},
      {"std_timezone_group_icon",  "com/wm/g11n/resources/images/ns_widl.gif"},
      {"std_todo_icon",            "com/wm/g11n/resources/images/16.To do list-a.gif"},
        
      {"timeZoneTree.OtherKey",     "Misc."},
        
      {"TimePanel_Title",   "Select Time"},
      {"DatePanel_Title",   "Select Date"},
        
      {"TimeZone_Panel_Title",    "Time Zone"},
      {"TZName_pattern",          "{0} ({1})"},
      {"TZSetButton_Label",       "Set..."},
      {"TZSetButton_Mnemonic",    Integer.valueOf('S')},
      {"TZSetButton_ToolTip",     "Set the time zone."},
      {"TimeZone_Panel_Tip",      "Set the time zone."},
        
      {"CurrentTZPanel_Title",    "Current Time Zone"},
      {"dateMaxDimension",        new Dimension(500, 250)},
      {"dateTimeMaxDimension",    new Dimension(500, 350)},
      {"ResourceBundleName",      "CalendarPanelMessages"},
    };

    protected Object[][] getContents() {
        return contents;
    }
 }
