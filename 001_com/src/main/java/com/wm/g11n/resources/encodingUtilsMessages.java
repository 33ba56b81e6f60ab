package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * <code>encodingUtilsMessages</code> contains the messages used by the
 * encoding utilities.
 */

public class encodingUtilsMessages extends ListResourceBundle{

   /**
    * Values starting with a bracketed code such as "[GBL.002.0000]" carry a message identifier
    * that stays the same whatever the text translation.
    */
   static final Object[][] contents = {

      {"fnf.exception",           "[GBL.002.0000] File Not Found."},
      {"security.exception",      "[GBL.002.0001] Security Exception."},
      {"nullpointer.exception",   "[GBL.002.0002] NullPointerException."},
      {"test.exception",          "[GBL.002.0100] Test Exception: "},
      {"bundle.locale",           "null"}

    };
    
    /**
      * Returns the content of the array.
      * Allows you to get the content using the getContents() method. 
      */
    protected Object[][] getContents() {
       // Returns the static final array itself; the rows it holds can still be changed by whoever
       // receives it.
       return contents;
    }

}
