package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.data.M49Data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Lookup tables over the M49 rows, all built once in the static block below and only read
 * afterwards, so every method sees the same maps.
 */
public class UNM49 {

    /** listByCode - maps from M49 code to default english name
     */
    private static Hashtable listByCode = new Hashtable();

    /** listOf3166A3 - maps from M49code to iso3166 alpha-3 code
     */
    private static Hashtable listOf3166A3 = new Hashtable();

    /** listBy3166A2 - maps from 2 character code for iso3166
     * to m49 code
     */
    private static Hashtable listBy3166A2 = new Hashtable();
    /**
     * Maps an English name back to its M49 code. If two rows share a name, the later row wins.
     */
    private static Hashtable listByName = new Hashtable();

    static {
        // setup listByCode, listByName, listOf3166A3,
        // and using these setup listBy3166A2.
        String[][] countries = M49Data.data;
        String m49, name, a3;

        for (int i=0; i<countries.length; i++) {
            m49  = countries[i][0];
            name = countries[i][1];
            a3   = countries[i][2];
            listByCode.put(m49, name);
            listByName.put(name, m49);
            // Rows with no alpha-3 code get a name but no ISO mapping, so they are never reached
            // through an alpha-2 lookup.
            if (  a3 != null
                  && a3.length()>0)  {
                listOf3166A3.put(m49, a3);
                String a2 = iso3166.getCode(a3);
                if (  a2 != null
                      && a2.length()==2 ) {
                    // Only a two-character result counts as an alpha-2 code. If two M49 codes map
                    // to the same alpha-2 code, the later row wins.
                    listBy3166A2.put(a2, m49);
                }
            }
        }
    }

    /** Get a list of all M49 numerical codes of all entities.
     */
    public static Enumeration getCodes() {
        return(listByCode.keys());
    }

  /** Used to check if a code is a valid UN M49 numerical code.
    */
    public static boolean valid(String code)
    {
	if ( code == null ) return false;

	try {
	    // The code must parse as an int before the map lookup. A numeric string that is not in the
	    // data still returns false.
	    Integer.parseInt(code);
	} catch ( NumberFormatException e ) {
	    return false;
	}

	if ( listByCode.containsKey(code) ) return true;
	return false;
    }

    public static boolean isValidRfcCode(String code) {
        if (!valid(code)) {
            return(false);
        } 
        // Linear scan of the RFC list on every call.
        Iterator i = M49Data.validRfcCodes();
        while (i.hasNext()) {
            String t = (String) i.next();
            if (t.equals(code)) {
                return(true);
            }
        }
        return(false);
    }

    public static Iterator getValidRfcCodes() {
        return(M49Data.validRfcCodes());
    }

    public static String getCorrectCode(String code) {
        // 1. check to see if it is a valid numerical code
        if (valid(code)) {
            if (isValidRfcCode(code)) {
                return(code);
            }
            // 2. otherwise it is not a valid RFC code. Find a valid RFC code for this string.
            return(iso3166.getCode(((String) listOf3166A3.get(code))));
        }

        // 2. If it is not valid, check to see if it is a valid ISO-3166 alpha-2 code, and if so find
        //    an M49 code. Whether or not a valid m49 code is found, return it.
        String code2 = iso3166.getCode(code);
        // An empty result means the input is neither a known M49 code nor a recognized ISO code.
        if (code2.equals("")) {
            // not valid on either criterion
            return("");
        }
        if (listBy3166A2.containsKey(code2)) {
            String code3 = (String) (listBy3166A2.get(code2));
            // The M49 code is returned only if RFC allows it; otherwise the alpha-2 code is
            // returned.
            if (UNM49.isValidRfcCode(code3))
                return(code3);
            else
                // otherwise return the a2 code.
                return(code2);
        }

        // Give up, just return the code as it came in.
        return(code);
    }

    public static String getDisplayName(String code, Locale locale) {
        if (valid(code)) {
            try {
                return(wmResourceBundleLoader.getBundle(
                                            "com.wm.g11n.resources.UNM49DisplayNames",
                                            locale).getString(code));
            } catch (MissingResourceException e) {
                // When the bundle has no entry, the ISO display name is used for codes that have
                // an alpha-3 code. Other codes fall through to the raw English name.
                if (UNM49.listOf3166A3.containsKey(code)) {
                    String a3 = (String) (UNM49.listOf3166A3.get(code));
                    DEBUG.println(a3 + " " + iso3166.getDisplayName(a3, locale));
                    return(iso3166.getDisplayName(a3, locale));
                }
            }
        }
        // otherwise just return display name in the locale of the
        // raw data.
        return getName(code);
    }

    /** Get the name of the country which matches the M49 numeric code
     *  passed in, as given in the raw data.
     */
    public static String getName(String code)
    {
        if (valid(code)) {
            return((String) listByCode.get(code));
        } else {
            return("");
        }
    }

    public static int getCode(String code) {
        if (valid(code)) {
            try{
                // valid() has already parsed this string, so the catch below is not expected to
                // run.
                return(Integer.parseInt(code));
            } catch (NumberFormatException e) {
                // don't think we'll reach here
                // because we do a valid check, above.
                return(-1);
            }
        }
        return(-1);
    }

}
