package com.wm.g11n.util;

import com.wm.g11n.util.data.ianaNames;

/**
 * Offers static methods with
 * the goal of mapping RFC3066bis codes to <code>iContext</code> objects and vice versa.
 */
public class rfc3066bis {
    public static final String keyTZ = "TZ";
    public static final String keyCURRENCY = "CUR";
    public static final String keyENCODING = "ENC";
    public static final String keyCALENDAR = "CAL";
    public static final String keyCOLLATOR = "COL";
    public static final String keyEXTENSION = "EXT";
    public static final String keyCOLPROP = "WMCOL";
    public static final String keyIANA = "IANA";

    /**
     * Stays null when the resource is missing or fails to load, so any reader of it must handle a
     * null table.
     */
    private static java.util.Properties registry;
    static {
        try {
            // Uses the system class loader, so the properties file must be on the application
            // class path and not only visible to a child loader.
            java.io.InputStream istream = ClassLoader.getSystemResourceAsStream("com/wm/g11n/util/data/ianareg.properties");
            if (istream != null) {
                registry = new java.util.Properties();
                registry.load(istream);
                // The stream is closed only after a successful load; if load throws, the exception
                // skips this line.
                istream.close();
            }
        } 
        catch (java.io.IOException ioe) {
            com.wm.g11n.ui.DEBUG.println("rfc3066bis: (static): cannot load registry resources");
        }

    }

    /** 
     * Runs the mapping table looking for grandfathered tags
     * 
     * @param tag The tag to verify
     * @return a valid <code>iContext object</code> or <code>null</code> if nothing found
     */
    protected static iContext getGrandfather(String tag)
    {
        return ianaNames.mapGrandfatheredTag(tag);
    }


    /**
     * @param tag
     *            The tag to check
     * 
     * @return <code>true</code> if the locale tag is a grandfathered
     *         tag, <code>false</code> otherwise
     * 
     */
    public static boolean isGrandfatheredTag(String tag)
    {
        // Null is not grandfathered, and the table lookup is never reached with null.
        if (tag == null) {
            return false;
        }
        else {
            return ianaNames.grandfatherTag(tag);
        }
    }

    /** 
     * @param tag The tag to look for in the registry
     * 
     * @return <code>true</code> if the language tag is stored in the 
     * IANA registry
     */
    public static boolean isIanaRegisteredTag(String tag)
    {
        if (tag == null) return false;
        // Linear, case-insensitive scan over every registered code on each call, so the cost grows
        // with the registry size.
        for (java.util.Iterator it = com.wm.g11n.util.data.ianaNames.getValidCodeIterator(); it.hasNext();) {
            if (tag.compareToIgnoreCase((String)it.next()) == 0) return true;
        }
        return false;
    }

    /** 
     * @param tag the string to look for in the registry
     * 
     * @return <code>true</code> if the tag is stored as IANA language
     */
    public static boolean isIanaSubLang(String tag)
    {
        // Null and the empty string count as a valid sublanguage, so a missing sublanguage never
        // fails validation.
        if (tag == null) return true;
        if (tag.equals("")) return true;
        for (java.util.Iterator it = com.wm.g11n.util.data.ianaNames.getIanaSublangsIterator(); it.hasNext();) {
            if (tag.compareToIgnoreCase((String)it.next()) == 0) return true;
        }
        return false;
    }

    /** 
     * @param tag the string to look for in the registry
     * 
     * @return <code>true</code> if the tag is stored as IANA variant
     */
    public static boolean isIanaVariant(String tag)
    {
        // Null counts as a valid variant, matching how isIanaSubLang treats a missing part.
        if (tag == null) return true;
        // Only the first character and the length are checked, so "xabcd" passes and "xab" falls
        // through to the registry scan.
        if (tag.toLowerCase().startsWith("x") && tag.length() > 4) return true; // any string longer than four characters starting with x or X will be considered as valid private variant
        for (java.util.Iterator it = com.wm.g11n.util.data.ianaNames.getIanaVariantIterator(); it.hasNext();) {
            if (tag.compareToIgnoreCase((String)it.next()) == 0) return true;
        }
        return false;
    }
    
    
    /** 
     * Parse the string and return the iContext object
     * 
     * @param language 
     * 
     * @return iContext object
     * @throws ParseException on error
     */
    protected static iContext parse(String language) throws java.text.ParseException  {
        // Any parse failure surfaces as ParseException; toIContext turns it into null.
        return new LanguageTag(language).toIContext();
    }

    /** 
     * Returns the iContext object derived from the string tagLanguage
     * 
     * @param tag a string representing a tag to convert
     * 
     * @return the corresponding iContext object handling this tag if it can be computed
     * or <code>null</code> if there is no corresponding iContext
     */
    public static iContext toIContext(String tag)
    {
        try {
            return parse(tag);
        }
        catch (java.text.ParseException pe) {
            // The error offset is logged to locate where in the tag parsing stopped.
            com.wm.g11n.ui.DEBUG.println(pe.getMessage());
            com.wm.g11n.ui.DEBUG.println("@"+pe.getErrorOffset());
            return null;
        }
    }


    /**
     * Tells if a language tag is valid.
     *
     * Considers grandfathered tags and variable and private tags
     * 
     * @param tag
     *            The string test
     * 
     * @return <code>true</code> if the string represents a valid tag 
     *   or <code>false</code> if not.
     */
    public static boolean isValid(String tag)
    {
      // Null is reported valid, although toIContext(null) itself is never tried.
      if (tag == null) return true;
      return toIContext(tag) != null;
    }

    /**
     * Returns an rfc3066 string representing this <code>iContext</code>
     * 
     * This is equivalent to <code>String fromIContext(context, false)</code>
     * 
     * @param context 
     * 
     * @return A valid primary or extended RFC3066 lang tag
     */
    public static String fromIContext(iContext context) 
    {
        return fromIContext(context, false);
    }


    /** 
     * Returns an rfc3066 string representing this <code>iContext</code>
     * 
     * @param context 
     * @param useExtendedLanguageTag not used
     * 
     * @return the correponding rfc3066 lang tag, either primary or extended according to the
     * <code>iContext</code> characteristics.
     */
    public static String fromIContext(iContext context,
                                      boolean         useExtendedLanguageTag)
    {
        // The flag is ignored; the primary or extended form depends only on the context.
        return LanguageTag.fromIContext(context).toString();
    }

    /**
     * Extract the RFC3066 from a <code>iContext</code> object
     * 
     * @param context The iContext object to translate
     * @param withPrivateUse return the whole tag if true, otherwise the tag
     * without its "-x" private use part
     * 
     * @return the equivalent rfc3066 string
     */
    public static String getRfc3066bis(iContext context, boolean withPrivateUse)
    {

        if (withPrivateUse) {
            return fromIContext(context);
        }
        else {
            String rfcLang = fromIContext(context);
            // Finds the first "-x" anywhere, so a subtag merely starting with x also cuts the tag
            // there, e.g. "en-xyz-US" becomes "en".
            int extendedLang = rfcLang.indexOf("-x");
            // Greater than zero, not -1, so a tag that starts with "-x" is returned whole.
            if (extendedLang > 0) {
                return rfcLang.substring(0, extendedLang);
            }
            else {
                return rfcLang;
            }
        }
    }


    /**
     * Normalizes the language and region tag according to the
     * following rules.
     *    <ul>
     * <li> Language tags and variant strings are case interchangeable
     * <li> ISO country code letters are represented in uppercase
     * <li> ISO country code codes in Unicode CLDR are represented as numbers
     * <li> All other attributes are represented in lowercase
     * </ul>
     *
     * @param localeTag
     *
     * @return A String containing the normalized language and region
     * tag, the original localeTag if this is a grandfathered tag, or
     * a private tag "x-" followed by localeTag if it cannot be normalized
     */
    
    public static String normalizeLangTag(String localeTag)
    {
        // Grandfathered tags are returned exactly as given, with no case change.
        if (ianaNames.grandfatherTag(localeTag)) return localeTag;
        String result = com.wm.g11n.util.rfc3066.normalizePrimaryTag(localeTag);
        // An empty result means normalization failed; the input is wrapped as a private-use tag,
        // e.g. "foo" becomes "x-foo".
        if (result.length() == 0) {
            // we can create a private tag
            return ("x-"+localeTag);
        }

        return result;
    }
}
