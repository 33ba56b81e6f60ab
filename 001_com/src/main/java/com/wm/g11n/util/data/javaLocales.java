package com.wm.g11n.util.data;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.ListResourceBundle;
import java.util.Locale;

/**
 * The Locales supported by the Java Runtime Environment.  Also,
 * mappings from Java locales to 3066 locales and the reverse
 * mapping.
 */
public class javaLocales extends ListResourceBundle
{
    // Mapping from Java locales we support to
    // string versions of ISO3066 locales.
    static final Object[][] specialMappingsJavaTo3066 =
    {
        { new Locale("iw", ""), "he" },
        { new Locale("iw", "IL"), "he_IL" },
        { new Locale("no", "NO"), "nb_NO" },
        { new Locale("no", "NO", "NY"), "nn_NO" }
    };

    // Mapping from ISO3066 locales we support to
    // Java versions of locales.
    static final Object[][] specialMappings3066toJava =
    {
        { "he", new Locale("iw", "") },
        { "he_IL", new Locale("iw", "IL") },
        { "nb_NO", new Locale("no", "NO") },
        { "nn_NO", new Locale("no", "NO", "NY") }
    };

    // The locales supported by Java, plus one for
    // the Locale("","",""), sorted.
    static final String[] supportedLocales = init();
    /**
     * Returns the toString of each runtime locale plus "" for the root locale, sorted. Nothing
     * removes duplicates, so "" appears twice if the runtime also lists a locale whose toString is
     * empty.
     */
    private static String[] init()
    {
        Locale[] allLocales = Locale.getAvailableLocales();
     
        // plus one for the Locale("","","").
        String[] returnLocales = new String[allLocales.length + 1];
        // Placed at index 0 only to fill the extra slot; the sort below still leaves it at index
        // 0, since "" precedes every other string.
        returnLocales[0] = "";
        for(int i = 0; i < allLocales.length; i++)
        {
            returnLocales[i + 1] = allLocales[i].toString();
        }
            
        // Compares by UTF-16 code units, so "en" comes before "en_US", which comes before "fr".
        Arrays.sort(returnLocales);
    
        return returnLocales;
    }

    // localetable - a hashtable hashed first by language, then country, then
    // variant, that returns a java Locale
    static final Hashtable localeTable = init2();

    /**
     * Creates and stores an empty nested table on first use, so callers can add into it directly.
     * A null lookup key makes Hashtable throw; Locale getters return "", never null, for an absent
     * part.
     */
    private static Hashtable retrieve(Hashtable table, String lookup)
    {
        // Look up a hashtable in a hashtable enter it if necessary.
        // Returns the hashtable stored under the lookup key in the
        // passed hashtable.
        
        if (table.containsKey(lookup))
            return (Hashtable)table.get(lookup);
        Hashtable rf = new Hashtable();
        table.put(lookup,rf);
        return rf;
    }
        
    /**
     * A later call with the same language, country and variant replaces the Locale stored earlier.
     */
    private static void placeLocale(Hashtable table, String lang, String country, String var, Locale locale)
    {
        // start with the first one...
        Hashtable first = retrieve(table,lang);
        // then country...
        Hashtable second = retrieve(first,country);
        // then variant.
        second.put(var,locale);
    }
    
    /**
     * Lookups go by language, then country, then variant. For example, get("he").get("IL").get("")
     * gives Locale("iw","IL"). The fixed entries are placed after the runtime ones, so they
     * replace any runtime locale with the same three codes.
     */
    private static Hashtable init2()
    {
        // initialize the hash table
        Hashtable _mylocaletable = new Hashtable();
        
        // pick up the SUN locales.
        Locale[] sunLocales = Locale.getAvailableLocales();
        for(int i=0; i < sunLocales.length; i++)
            placeLocale(_mylocaletable,sunLocales[i].getLanguage(),
                sunLocales[i].getCountry(),
                sunLocales[i].getVariant(),sunLocales[i]);
        
        // Entries whose codes differ from the Java locale codes.
        placeLocale(_mylocaletable,"","","",new Locale("","",""));
        // Java uses "iw" for Hebrew.
        placeLocale(_mylocaletable,"he","","",new Locale("iw",""));
        placeLocale(_mylocaletable,"he","IL","",new Locale("iw","IL"));
        // And Norwegian too.
        placeLocale(_mylocaletable,"nb","NO","",new Locale("no","NO"));
        placeLocale(_mylocaletable,"nn","NO","",new Locale("no","NO","NY"));
        // SR is also unique.
        placeLocale(_mylocaletable,"sr","891","",new Locale("sr","YU",""));

        return _mylocaletable;
    }        

    // Generate content from the supported locales array and the hash table.
    static final Object[][] contents =
    {
        { "supportedLocales",                 supportedLocales},
        { "specialMappingsJavaTo3066",        specialMappingsJavaTo3066},
        { "specialMappings3066toJava",        specialMappings3066toJava},
        { "localeTable",                      localeTable}
    };


    protected Object[][] getContents()
    {
        return contents;
    }
}
