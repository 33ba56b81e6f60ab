/*
 * Holds the default-locale messages for the three ways a Base32 string can be rejected:
 * non-canonical length, non-canonical trailing bits, or an invalid character.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class Base32Messages extends ListResourceBundle {

    private static final Object[][] content = {
        {"errorCanonicalLength","[GLX.001.0200] Non-canonical Base32 string length."},
        {"errorCanonicalEnd","[GLX.001.0201] Non-canonical bits at end of Base32 string."},
        {"errorInvalidChar","[GLX.001.0202] Invalid character in Base32 string."}


    };

    /* (non-Javadoc)
     * @see java.util.ListResourceBundle#getContents()
     */
    @Override
    protected Object[][] getContents() {
        // Returns the shared static table itself, not a copy.
        return content;
    }

}
