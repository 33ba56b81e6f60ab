/*
 * Holds one non-translated Integer, 420, under "minimum.size"; it must be read with getObject
 * because getString would throw ClassCastException.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class LineBreakTextAreaMessagesNXL extends ListResourceBundle{
    Object[][] content = {
    {"minimum.size",new Integer(420)}
    };
    
    
    protected Object[][] getContents() {
        return content;
    }
    

}
