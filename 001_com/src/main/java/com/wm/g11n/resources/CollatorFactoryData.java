/*
 * Maps the collator kind keys "java", "uca" and "binary" to fully qualified class names.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class CollatorFactoryData extends ListResourceBundle {

  /**
   * The names are plain strings, so nothing checks them until something resolves them.
   */
  static Object[][] contents = 
  {
  {"java",    "com.wm.g11n.text.JavaCollator"},
  {"uca",     "com.wm.g11n.text.UCACollator"},
  {"binary",  "com.wm.g11n.text.BinaryCollator"},
  };
  
  protected Object[][] getContents(){
    return contents;
  }
}
