/*
 * Labels, patterns and an icon path for a locale selection combo box, covering the locale policy
 * choices and custom entries.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class LocaleComboRes extends ListResourceBundle {

  /**
   * "pattern" and "cell_renderer_pattern" take the same two arguments in opposite order, so
   * ("French", "fr") gives "French (fr)" and "[fr] French".
   */
  static final Object[][] contents = {

    {"neutral",                   "No Locale Policy"},
    {"server",                    "Default Runtime Locale"},
    {"userspecified",             "Default User Locale"},
    {"custom",                    "Custom: {0}"},
    {"root",                      "[root locale]"},
    {"invariant",                 "[invariant culture]"},
    {"rootRfcName",               "*"},
    {"pattern",                   "{0} ({1})"},
    {"cell_renderer_pattern",     "[{1}] {0}"},

    {"separator",                 ", "},
    {"iContext_Editor",           "Define Custom Locale"},
    {"std_edit_icon",             "com/wm/g11n/resources/images/table_editrow.gif"},
    {"opencstdlg",                "Open locale editor..."}

  };

  public Object[][] getContents(){
    return contents;
  }

}
