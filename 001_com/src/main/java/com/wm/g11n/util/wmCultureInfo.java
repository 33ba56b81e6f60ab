package com.wm.g11n.util;

import java.util.ResourceBundle;

public class wmCultureInfo {

    /**
     * All three tables stay null if the bundle fails to load, and the lookups below then throw
     * NullPointerException.
     */
    static String[] ms_SupportedLocales = null;
    static String[][] ms_SpecialMappingsCultureInfoTo3066 = null;
    static String[][] ms_SpecialMappings3066toCultureInfo = null;

    static {
        try {
            ResourceBundle bundle = wmResourceBundle.getBundle(
                    "com.wm.g11n.util.data.cultureInfoData");
            // Arrays.binarySearch requires this list sorted and lowercase, because lookups use
            // tag.toLowerCase().
            ms_SupportedLocales = (String[])bundle.getObject("supportedLocales");
            ms_SpecialMappingsCultureInfoTo3066 =
                (String[][])bundle.getObject("specialMappingsCultureInfoTo3066");

            ms_SpecialMappings3066toCultureInfo =
                (String[][])bundle.getObject("specialMappings3066toCultureInfo");
        }
        catch (Exception e) {
            com.wm.g11n.ui.DEBUG.println(
                    "The resource bundle for culture info was not loaded...");
            e.printStackTrace();
        }
    }
    
    public wmCultureInfo() { }

    /**
     * Checks whether the parameter represents a microsoft construction.
     *
     * @param  tag The <code>String</code> to be checked
     *
     * @return true if the tag represents a microsoft locale
     */
    
    public static boolean isMicrosoftSupported(String tag) 
    {
        // Look for the tag in the array:

        return java.util.Arrays.binarySearch(
                ms_SupportedLocales, tag.toLowerCase()) >= 0;
    }

    /**
     * Exact, case-sensitive match on column 0, so callers pass lowercased keys. First match wins,
     * and a null key returns null.
     */
    protected static String getString(String[][] table, String key) 
    {
        if (null != key) {
            for (int i = 0; i < table.length; i++) {
                if (0 == key.compareTo(table[i][0])) {
                    return table[i][1];
                }
            }
        }
        return null;
    }

    /**
     * Converts the Microsoft tag into a proper <code>iContext</code> object using rfc3066bis.
     *
     * @param tag The tag to be converted
     *
     * @return An <code>iContext</code> object representing this tag, or an empty
     * <code>iContext</code> if the tag is empty or not supported by Microsoft
     */
    public static iContext toIContext(String tag)
    {
        // Empty or unsupported input yields an empty context, never null; a special mapping can
        // still yield null through rfc3066bis.
        if (tag == null || tag.length() == 0) {
          return new iContext("");
        }
        if (! isMicrosoftSupported(tag)) {
          return new iContext("");
        }
        // A special mapping takes precedence; otherwise the tag itself is parsed as an RFC 3066bis
        // tag.
        String rfc3066 = getString(ms_SpecialMappingsCultureInfoTo3066,
                tag.toLowerCase());
        if (null != rfc3066) {
            com.wm.g11n.ui.DEBUG.println("wmCultureInfo: Mapping from "+
              tag+" to "+rfc3066);
            return rfc3066bis.toIContext(rfc3066);
        }
        return rfc3066bis.toIContext(tag);
    }


    /**
     * Checks whether an <code>iContext.toString()</code> or rfc3066 or rfc2047 code
     * returns a Microsoft specific Locale
     * 
     * @param tagName an <code>iContext.toString()</code> like name
     * identifying a language
     * 
     * @return a <code>true</code> if tagName is Microsoft specific and is different from Java and IANA established formatting
     *   <code>false</code> if not
     */
    public static boolean isMicrosoftSpecific( String tagName ) {
        // make the check case insensitive
        return getString( ms_SpecialMappingsCultureInfoTo3066, tagName.toLowerCase() ) != null;
    }


    public static String[] getAvailable() 
    {
        return ms_SupportedLocales;
    }


    /** 
     * Returns a microsoft formatted string 
     * 
     * @param tag 
     *
     * @return a non null string
     */
    public static String capitalize(String tag) {
        // Null and empty input both give an empty string, so the result is never null.
        if (tag == null) return "";
        if (tag.equals("")) return "";
        java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(tag, "-");
        String token;
        int pos = 0;
        StringBuffer result = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            // The first subtag is lowercased. Later subtags shorter than four characters are
            // uppercased and longer ones title-cased, e.g. "zh-hant-tw" becomes "zh-Hant-TW".
            if (token.length() == 0) continue;
            if (pos == 0) {
                result.append(token.toLowerCase());
            }
            else {
                result.append('-');
                if (token.length() < 4) {
                    result.append(token.toUpperCase());
                }
                else {
                    result.append(token.toLowerCase());
                    // Replaces the first character of the just-appended lowercase token with its
                    // uppercase form.
                    result.replace(result.length()-token.length(),
                            result.length()-token.length()+1,
                            token.substring(0,1).toUpperCase());
                }
            }
            pos++;
        }
        return result.toString();
    }


    /** 
     * Returns a Microsoft compliant string representing a <code>iContext</code> object
     * or <code>null</code> if this object cannot have a microsoft equivalent
     * 
     * @param ctx The iContext object to translate.
     * 
     * @return the corresponding String or <code>null</code>
     */
    public static String fromIContext(iContext ctx)
    {
         // Null context and unset language give "", but the final fallback gives null, so callers
         // must handle both.
         if (ctx == null) return "";

         StringBuffer sb = new StringBuffer();

         if (! ctx.isLanguageSet()) return "";
         sb.append(ctx.getLanguage());

         if (ctx.isScriptSet()) {
             sb.append('-');
             sb.append(ctx.getScript());
         }
         
         if (ctx.isRegionSet()) {
             sb.append('-');
             sb.append(ctx.getRegion());
         }

         if (ctx.hasVariants()) {
             sb.append('-');
             sb.append(ctx.getVariant());
         }

         String tag = sb.toString();
         com.wm.g11n.ui.DEBUG.println("wmCultureInfo: fromIContext: will test: "+tag);

         // Drops the last subtag until a match is found, e.g. "sr-latn-cs" then "sr-latn" then
         // "sr"; at each level special mappings are checked before the supported list.
         while (tag.length() > 0) {

             String alreadyExists = getString(ms_SpecialMappings3066toCultureInfo,
                     tag.toLowerCase());
             if (alreadyExists != null) {
                 return capitalize(alreadyExists);
             }

             if (isMicrosoftSupported(tag)) {
                 return capitalize(tag);
             }

             int posLast = tag.lastIndexOf("-");
             if (posLast != -1) {
                 tag = tag.substring(0, posLast);
             }
             else {
                 tag = "";
             }
             com.wm.g11n.ui.DEBUG.println("wmCultureInfo: trim "+tag);
         }
         return null;
    }

}
