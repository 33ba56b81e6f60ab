package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * String resource values (public constants) for com.wm.app.gui.components.JYearChooser
 *
 * These values are translatable for the end user reading these strings.
 *
 */
public class JYearChooserRes extends ListResourceBundle {

  /**
   * The year bounds are strings, so they must be parsed before use. The lower limit must stay
   * below the upper limit.
   */
  static Object[][] contents = 
  {
    {"LowerLimit",  "1900"},
    {"UpperLimit", "2100"}
  };

  /**
   * The array is shared and returned directly.
   */
  protected Object[][] getContents() {
    return contents;
  }

}
