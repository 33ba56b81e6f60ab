/*
 * Display strings for the Java collator: its name, the decomposition and strength property names,
 * and each of their values.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class JavaCollatorDisplayNames extends ListResourceBundle {

    /**
     * displayNamePattern uses only {1}, so the caller's argument 0 is dropped; for example, ("x",
     * "Tertiary") gives "Java (Tertiary)".
     */
    static Object[][] contents = 
    {
        {"DisplayName",     "Java Collator"},

        {"decomposition",   "Decomposition"},
         {"canonical",   "Canonical"},
         {"full",        "Full"},
         {"none",        "None"},

         {"strength",    "Strength"},
         {"identical",  "Identical"},
         {"primary",     "Primary"},
         {"secondary",   "Secondary"},
         {"tertiary",    "Tertiary"},

        {"displayNamePattern",    "Java ({1})"},
        {"propertySeparator",     ","}

    };//contents 
  
    protected Object[][] getContents()
    { return contents; }

}
