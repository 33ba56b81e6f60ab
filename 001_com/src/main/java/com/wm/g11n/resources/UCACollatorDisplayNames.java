/*
 * Supplies English display names for a Unicode Collation Algorithm collator and for its
 * decomposition and strength settings.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class UCACollatorDisplayNames extends ListResourceBundle {

    /**
     * The pattern uses only argument {1}, so formatting it with (x, "Primary") gives "UCA
     * (Primary)" and drops argument 0.
     */
    static Object[][] contents = {
        {"DisplayName" , "Unicode Collation Algorithm" },
        {"decomposition" , "Decomposition" },
        {"canonical" , "Canonical" }, 
        {"none"      , "None" },

        {"strength" , "Strength" },
        {"identical" , "Identical" },
        {"primary"   , "Primary" },
        {"secondary" , "Secondary" },
        {"tertiary"  , "Tertiary" },
        {"quaternary"  , "Quaternary" },
        
        {"displayNamePattern" , "UCA ({1})" },
        {"propertySeparator" , "," } 
    };

	protected Object[][] getContents() {return contents;}

}
