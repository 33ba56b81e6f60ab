/*
 * Supplies the default-locale error texts for character-encoding parse and surrogate failures,
 * each beginning with a bracketed message code.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class AceMessages extends ListResourceBundle{

    /**
     * Keys are matched case-sensitively, and every value is a String, so getString works for all
     * seven entries.
     */
    private static final Object[][] content = {
  {"overflow","[GLX.001.0001] ParseException: Positioning string overflow."},
  {"base","[GLX.001.0002] ParseException: Base value exceeded allowable range."},
  {"maxint","[GLX.001.0003] ParseException: Value returned exceeded the largest possible Unicode character."},
  {"prange","[GLX.001.0004] ParseException: Input character out of range."},
  {"javaIDFault","[GLX.002.0005] Encoding Error: one of the chars returned isn't a valid Java ID part, which should be impossible."},
  {"surrogateErr","[GLX.001.0005] Encoding Error: Malformed or illegal surrogate sequence."},
  {"range","[GLX.001.0105] ParseException: Tried to insert the decoded character beyond the end of the string."}
    };

    /* (non-Javadoc)
     * @see java.util.ListResourceBundle#getContents()
     */
    protected Object[][] getContents() {
        return content;
    }

};
