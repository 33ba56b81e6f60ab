/*
 * Labels for a collator settings panel, with "[not set]" stored under key "none".
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class CollatorPanelRes extends ListResourceBundle {

  static Object[][] contents = 
  {{"none",           "[not set]"},
  {"Locale",         "Locale"},
  {"Collatortype",      "Collation Type:"},
  {"properties",      "Collator Properties:"}
  };//contents 
  
  protected Object[][] getContents(){
    return contents;
  }

}
