/*
 * Supplies English texts for errors found while checking the subtags of a language tag. It is a
 * ListResourceBundle that pairs each key with its message. Keys have the form subtag.problem. The
 * subtag is lang, extlang, script, region, variant, extension or grandfathered, and the problem is
 * toolong, tooshort, notregistered, illegalcharacters or duplicate. Not every subtag has every
 * problem.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class SubtagErrorMesssages extends ListResourceBundle{

/**
 * The bundle loads this array into its lookup map in array order, so a key listed twice keeps the
 * later value: getString("extension.duplicate") returns "Extension tag already defined". Keys and
 * values must not be null, or building the map throws NullPointerException.
 */
static final Object[][] contents = {

    // errors in the realization of language subtags
    {"lang.toolong", "The value is too long for a language tag (3 characters maximun}"},
    {"lang.tooshort", "The value is too short for a language tag (2 character minimun)"},
    {"lang.notregistered", "The value is not a valid ISO 639 code"},
    {"lang.illegalcharacters", "Language value contains some illegal characters. It should be exclusively composed of letters a thru z"},

    // errors in the realization of extlang subtags
    {"extlang.toolong", "The value is too long for an extension language tag (3 characters maximun}"},
    {"extlang.tooshort", "The value is too short for an extension language tag (3 character minimun)"},
    {"extlang.illegalcharacters", "Extension language tag value contains some illegal characters. It should be exclusively composed of letters a thru z"},
    {"extlang.notregistered", "Extension language is not a registered value"},

    // errors in the realization of script subtags
    {"script.toolong", "The value is too long for a script tag (4 characters maximun}"},
    {"script.tooshort", "The value is too short for a script tag (4 character minimun)"},
    {"script.notregistered", "The value is not a valid ISO 15924 code"},
    {"script.illegalcharacters", "The script tag value contains some illegal characters. It should be exclusively composed of letters a thru z"},

    // errors in the realization of region tags
    {"region.toolong", "The value is too long for a region tag (3 characters maximun}"},
    {"region.tooshort", "The value is too short for a region tag (2 character minimun)"},
    {"region.notregistered", "The value is not a valid ISO 3166 or M49 code"},
    {"region.illegalcharacters", "The region code contains illegal characters. It must either be a 2-letter or 3-digit code."},

    // errors in the realization of variant 
    {"variant.notregistered","The variant value is not IANA registered"},
    {"variant.tooshort", "The variant is too short"},
    {"variant.toolong", "The variant is too long"},
    {"variant.illegalcharacters", "The variant must be exclusively composed of letters or digites"},
    {"extension.duplicate", "Extension already defined"},

    // extensions
    {"extension.toolong", "Extension value is too long (8 characters maximum)"},
    {"extension.tooshort", "Extension value is too short (2 characters minimum)"},
    {"extension.illegalcharacters", "Extension value contains some illegal characters"},
    {"extension.duplicate", "Extension tag already defined"},

    // grandfathered values

    {"grandfathered.notregistered", "Not a grandfathered IANA registered tag"}

    };

/**
 * Returns the shared static array itself; the bundle reads it once, when it first builds its
 * lookup map.
 */
public Object[][] getContents() {return contents;}

}
