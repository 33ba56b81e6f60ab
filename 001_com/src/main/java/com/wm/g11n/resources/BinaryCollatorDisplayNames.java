/*
 * Display strings for the binary collator's name and its case options.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class BinaryCollatorDisplayNames extends ListResourceBundle{
    /**
     * The display pattern uses only argument {1}, so MessageFormat with ("x", "Case Sensitive")
     * yields "Binary (Case Sensitive)" and argument 0 is ignored.
     */
    static Object[][] contents = 
  {{"DisplayName",   "Simple Binary Compare"},
  {"case",           "Case Sensitive"},
  {"insensitive",    "Case Insensitive"},
  {"sensitive",      "Case Sensitive"},

  {"displayNamePattern",      "Binary ({1})"},
  {"propertySeparator",       ","}

  };//contents 
  
  protected Object[][] getContents(){
    return contents;
  }

}
