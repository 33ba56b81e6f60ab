package com.wm.g11n.resources;

import java.awt.Dimension;
import java.util.ListResourceBundle;

/**
 * The patterns are for MessageFormat. GMTOffsetPattern takes {0} as hours and {1} as minutes, and
 * the sign comes from the plus or minus entry. Mnemonics are Integer char codes, read with
 * getObject.
 */
public class JTimeZoneChooserRes extends ListResourceBundle {

  /**
   * Key names are matched exactly as spelled, including TimeZomePanel_Title, so their spelling
   * must not be corrected here alone.
   */
  static Object[][] contents = 
  {
    {"TimeZomePanel_Title",         "Time Zone:"},
    
    // pattern for teh time zone display base name, arg0 is the display name
    {"DisplayNamePattern",         "({0})"},
    
    {"TimeZonePattern",         "[{0}] {1} {2}"},
    {"DialogTitle",             "Select Time Zone"},
    {"ChangeButton",            "..."},
    
    {"GMTOffsetPattern",       "GMT{0}:{1}"},
    
    {"TimeZoneInfoTitle",        "Current time zone"},
    {"TimeZoneSelectionTitle",   "Select time zone:"},
    {"TimeZoneInfoPanelTitle",   "Current Time Zone Info:"},
    
    {"TimeZoneIDLabel",         "Time Zone ID"},
    {"TimeZoneNameLabel",        "Short Java Name"},
    {"TimeZoneLongNameLabel",   "Long Java Name"},
    {"TimeZoneOffsetLabel",     "GMT Offset"},
    {"TimeZoneDayLightLabel",   "Uses daylight saving time"},
    
    {"maxDateDimension",        new Dimension(550,275)},
    
    // the update time to match check box
    {"UpdateDateTime_CheckBox",  "Modify time to match selection?"},
    {"UpdateDateTimeMnemonic",   Integer.valueOf('M')},
    
    {"styleByID_label", "ID"},
    {"styleByIDMnemonic",   Integer.valueOf('I')},
    
    {"ListTZBy",       "Group time zones by: "}, // grouping label
    {"styleByOffset_label",     "GMT Offset"},
    {"styleByOffsetMnemonic",   Integer.valueOf('O')},
    
    // time zone picker patern arg0 is eithe raid or offest, pattern
    // arg1 is just the name from the date time display string or short tz name
    {"tzcombo_pattern",         "{0} ({1})"},

    // these must be translatable
    {"Yes",                     "yes"},
    {"No",                      "no"},
    
    {"plus",                    "+"},
    {"minus",                   "-"},

    // set ui label, mnemonic, and icon
    {"TZClearButtonLabel",     "Clear Time Zone"},
    {"TZClearButtonMnemonic",  Integer.valueOf('C')},
    {"TZClearButtonIcon",      "com/wm/g11n/resources/images/16.delete.gif"}

  };//contents 
  
  /**
   * The array is returned as is.
   */
  protected Object[][] getContents()
  { return contents; }

}
