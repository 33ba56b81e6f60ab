/*
 * Supplies the labels, help texts, placeholders and layout values for an editor of international
 * context settings such as language, region, script, collation, time zone and currency. Most
 * values are strings, but key codes and column widths are stored as Integer and the error font as
 * a java.awt.Font. Those must be read with getObject, because getString casts to String and throws
 * ClassCastException on them. Each "none_" key gives the same "[not set]" placeholder for one
 * field.
 */
package com.wm.g11n.resources;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * Keys are case-sensitive and taken literally. "Variant" and "variant" are separate entries, as
 * are "Encoding" and "encoding". "strength:" and "decomposition:" include the colon, and "$null",
 * "$default" and "$user" include the dollar sign.
 */
public class iContextEditPanelRes extends ListResourceBundle { 

  /**
   * An instance field, so each bundle object builds its own array, with new Integer and Font
   * objects, when it is constructed. Pairs enter the lookup map in order, so the second
   * "none_timezone" pair replaces the first with the same text. "pattern" takes two arguments:
   * formatting it with ("Latin", "latn") gives "Latin (latn)". The widths 250 and 130 are plain
   * Integers with no unit set here, and "std_edit_icon" is only a slash-separated path string that
   * the caller resolves.
   */
  Object[][] content = {

  { "std_edit_icon" , "com/wm/g11n/resources/images/table_editrow.gif" } ,
  { "None_selected" , "No timezone selected"},
  { "$null"	, "No Locale Policy" },
  { "$default", "Default Runtime Locale" },
  { "$user", "Default User Locale" },
  { "Language" , "Language:" },
  { "Extlang" , "Extended Language:" },
  { "Extensions" , "Extensions:" },
  { "Region" , "Region:" },
  { "region_mnemonic" , new Integer (KeyEvent.VK_R) },
  { "Calendar" , "Calendar:" },
  { "Variant" , "Variant:" },
  { "TimeZone" , "Time Zone:" },
  { "Script"   , "Script:" },
  { "script_mnemonic" , new Integer (KeyEvent.VK_S) },
  { "default_edit_label" , "..." },
  { "iContext_Editor" , "International Context Settings" },
  { "iContextPanelLabel" , "Select international context settings:" },
  { "Collation" , "Collation Type:" },
  { "collation_type_java", "Java" },
  { "collation_type_uca", "Unicode 3.2" },
  { "collation_type_binary", "Binary" },
  { "strength:", "Collation Strength:" },
  { "primary", "Primary" },
  { "secondary", "Secondary" },
  { "tertiary", "Tertiary" },
  { "quaternary", "Quaternary" },
  { "identical", "Identical" },
  { "decomposition:", "Decomposition:" },
  { "canonical", "Canonical" },
  { "full", "Full" },

  { "Select_Time_Zone" , "Select Time Zone..." },
  { "select_collation_title" , "Collation Properties" },
  { "select_collation_tip", "Set Collation Properties..." }, 
  { "language_mnemonic", new Integer (KeyEvent.VK_L) },
  { "Currency"   , "Default Currency:" },
  { "currency_mnemonic", new Integer(KeyEvent.VK_C) },
  { "pattern", "{0} ({1})" },
  { "none_region", "[not set]" }, 
  { "none_currency", "[not set]" }, 
  { "none_script", "[not set]" }, 
  { "none_language", "[not set]" }, 
  { "none_extlang", "[not set]" }, 
  { "none_collation", "[not set]" }, 
  { "none_encoding", "[not set]" }, 
  { "none_timezone", "[not set]" }, 
  { "none_variant", "[not set]" }, 
  { "none_extensions", "[not set]" }, 
  

  { "collation_type_none_selected", "[not set]"},
   
  { "variant" , "Variant:" },
  { "variant_mnemonic" , new Integer( KeyEvent.VK_V) },
  { "invalid_input_title" , "Invalid Input" },
  {"invalid_input_msg" ,
   "Custom values for language, region, script or variant must contain only alphanumeric ASCII " +
   "characters (\"a\"...\"z\",\"A\"...\"Z\",\"0\"...\"9\"). In most cases they must be at least 3 " +
   "characters long (for conformance with RFC3066)." },
  { "user_defined" , "User Defined" },
  { "none_calendar" , "[not set]" }, 
  { "none_timezone" , "[not set]" },   

  { "encoding" , "Encoding:" },
  { "Encoding" , "Encoding:" }, 
  { "advanced_title" , "Advanced Settings" },
  { "advanced_mnemonic" , new Integer(KeyEvent.VK_A) },
  { "basic_title", "Locale" },
  { "basic_mnemonic", new Integer(KeyEvent.VK_O) },   

  { "error_font" , new Font ("dialog", Font.PLAIN, 12) }, 

  { "languagehelp" , "It is best if the language is represented by the ISO 639 two-letter code of the language"},
  { "regionhelp"   , "It is best if the region is represented by the ISO 3166 two-letter code" },
  { "varianthelp"  , "The variant field accepts any alphanumerical value up to 8 characters" },
  { "scripthelp"   , "The ISO 15924 script code to use." },
  { "encodinghelp" , "Except for creating POSIX locales, the encoding field is largely ignored" },
  { "collationTypeHelp", "The type of collator returned by the CollationFactory. Choices are: standard Java collator, UCA compliant, or binary comparator." },
  { "collationNFhelp", "This parameter allows you to selection how characters are decomposed (Unicode normalized) before the comparison." },     
  { "collationStrengthhelp", "This parameter allows you to select the level of difference that is allowed in two equivalent characters (e.g. casing, accents, etc.). The higher value, the stricter the comparison will be."},
  
  { "calendarhelp" , "Allows you to choose your calendar rules. In most applications only the Gregorian calendar will be supported."},
  { "timezonehelp", "Selects the default time zone."},
  { "currencyhelp" , "Selects an ISO-4217 currency code."},
  { "tips" , "Tips:"},

  { "list_separator_str" , "-"},
  { "none_collator"  , "[not set]" },
  
   { "edcol_width" , new Integer (250)  },
   { "labelcol_width" , new Integer (130) }, 

  };

	/**
	  * Returns the content of the array.
	  * Allows you to get the content using the getContents() method.
	  */

    public Object[][] getContents() {return content;}

}
