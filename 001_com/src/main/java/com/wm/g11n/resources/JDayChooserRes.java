package com.wm.g11n.resources;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ListResourceBundle;

/**
 * String resource values (public constants) for com.wm.app.gui.components.JDayChooser.
 *  Use for all static values related to GUI or String output from JDayChooser.
 *  These values are translatable for the end user reading these strings.
 *
 */
public class JDayChooserRes extends ListResourceBundle {
  /**
   * Most values are java.awt.Color or Dimension objects, read with getObject. HighlightedDays is
   * kept as a String, so whoever reads it must parse it as a number. The "Orig" colors are a
   * swapped pair of the selected-day colors.
   */
  static Object[][] contents =
  {
    {"HighlightedDays",         "17"},//set the max date for the current month.(this will hihhlight only while the curr month is same as when the code was executed.)
    {"WeekEndDayNameFontColor", Color.white}, //set the font color for week end day name
    {"WeekDaysDayNameFontColor",Color.white}, //set the font color for week days day name
    {"WeekEndDayNameBckgColor", Color.green}, //set the background color for week end day names
    {"WeekDaysDayNameBckgColor",Color.blue}, //set the background color for week days day names

    
    {"SelectedBckgColor",       Color.blue},//for nonodd background color for selected day
    {"SelectedFontColor",        Color.white},//for nonodd foreground color font color for selected day

    {"OrigSelectedBckgColor",   Color.white},//for odd background color for selected day
    {"OrigSelectedFontColor",  Color.blue},//for odd foreground color font color for selected day

    {"WeekDaysBckgColor",       new Color(200,200,255)},//for non-present days..color for normal days background
    {"WeekEndBckgColor",        new Color(200,255,200)},//for non-present days..color for week end days background
    {"WeekDaysFontColor",       Color.black},//for non-present days..color for normal days font color
    {"WeekEndFontColor",        Color.black},//for non-present days..color for weekend days foregorund color

    {"PreferredPanelSize",      new Dimension(300,200)},//set the windows size
    {"Resource",                "JDayChooserRes"}//set the resource file name

  };//contents

  /**
   * The array is returned directly.
   */
  protected Object[][] getContents(){
    return contents;
  }

}
