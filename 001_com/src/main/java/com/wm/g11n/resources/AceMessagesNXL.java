package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * The default strings used for ACE. Anything in here is NOT for translation.
 */
public class AceMessagesNXL extends ListResourceBundle {

    
     /**
      * Values here are not all strings. The delimiters are Characters, so read them with
      * getObject, because getString would throw ClassCastException.
      */
     Object[][] content = {
           {"unencoded.characters","abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" },
           {"punycode.delimiter",new Character('-')},
           {"punycode.javaDelimiter",new Character('_')},
           {"punycode.signature","pq__"},
           {"dude.signature","dq__"}
        };
    
    
    
    /**
     * A new array is built for each bundle instance, so the lookup never sees another instance's
     * entries.
     */
    protected Object[][] getContents() {
      return content;
    }
    

}
