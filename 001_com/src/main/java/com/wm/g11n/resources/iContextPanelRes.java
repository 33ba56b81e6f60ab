/*
 * Supplies colors, labels, placeholders, dialog introductions, button settings, a fixed size and
 * validation messages for a panel that shows international context settings in a basic and a full
 * mode. Strings sit beside Color, Dimension and Integer values. Those must be fetched with
 * getObject, because getString would throw ClassCastException on them.
 */
package com.wm.g11n.resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

public class iContextPanelRes extends ListResourceBundle { 

  /**
   * Each bundle object builds this array, with its own Integer and Dimension objects, when it is
   * constructed. The bundle hands out the stored objects, and Dimension is mutable, so a change to
   * the result of getObject("forced_size_NXL") shows up in later lookups on the same bundle. Both
   * buttons use VK_A for accelerator and mnemonic. "error_sizepattern" formatted with (2, 8) gives
   * "values should have a length between 2 and 8 characters".
   */
  Object[][] content = {

  { "color_selected_background" , Color.BLUE},
  { "color_selected_foreground" , Color.WHITE },
  { "color_background" , Color.WHITE } ,
  { "color_foreground" , Color.BLACK },
  { "pattern", "{0} ({1})" },
  { "iContextPanelLabel" , "Select international context settings:" },
  { "edcol_width" , new Integer (250)  },
  { "labelcol_width" , new Integer (130) },  
  { "Language" , "Language:" },
  { "Variant" , "IANA Variant:" },
  { "Script"   , "Script:" },

  { "Encoding" , "Encoding:" },
  { "Extensions" , "Extensions and Variants:"},
  
  { "none_region", "[not set]" }, 
  { "none_currency", "[not set]" }, 
  { "none_script", "[not set]" }, 
  { "none_language", "[not set]" }, 
  { "none_extlang", "[not set]" }, 
  { "none_collation", "[not set]" }, 
  { "none_encoding", "[not set]" }, 
  { "none_timezone", "[not set]" }, 
  { "none_calendar", "[not set]" },  
  { "none_variant", "[not set]" }, 
  { "none_extensions", "[not set]" }, 
  { "none_collator", "[not set]" }, 
  
  { "Extlang" , "Extended Language:" },
  { "Region" , "Region:" },
  { "Calendar" , "Calendar:" },
  { "TimeZone" , "Time Zone:" },
  { "Currency"   , "Default Currency:" },
  
  { "Collation" , "Collation Type:" },
  { "collation_type_none_selected", "[not set]"},

  { "Remove", "Remove" }, 
  { "Add", "Add" },

  // messages for the corresponding dialog boxes

  { "variantsIntro"    , "Add or remove items from the list of RFC3066bis variations. Variations " + 
                  "should only be composed of alphanumeric characters." },
  { "extlangIntro"     , "Add or remove extended language values. This field is intended " +
                  "for compatibility with ISO639-3." },
  { "extensionsIntro"  , "Add or remove extensions, including Java Variants. Extensions " +
                  "should only be composed of alphanumeric characters." }, 
  { "openingdlg"       , "..." },
  { "extendedLangButtonLabel" , "" },
  { "list_separator_str" , "-" },
  
  // The complex button in the iContextPanel.java
  { "button_complex_accelerator_key" , new Integer(KeyEvent.VK_A) },
  { "button_complex_mnemonic_key", new Integer(KeyEvent.VK_A) },
  { "button_complex_label" ,  "Show All Fields" },
  { "button_complex_tooltip", "Advanced" },
  
  // The basic button in the iContextPanel.java  
  { "button_simple_accelerator_key" , new Integer(KeyEvent.VK_A) },
  { "button_simple_mnemonic_key", new Integer(KeyEvent.VK_A) },
  { "button_simple_label" ,  "Show Basic Settings Only" },
  { "button_simple_tooltip", "Basic" },
  
  { "forced_size_NXL" , new Dimension(380, 222)} ,
 
  // Error messages, validation
  { "error_alphanumericalvalueexpected" , "Values should only contain ASCII alphanumerical characters ('a'..'z', 'A'..'Z' and '0'..'9')."} ,
  { "error_sizepattern" ,  "values should have a length between {0} and {1} characters" } ,  
  { "error_nonuniquevalue" , "this value already exists" },
  { "error" , "Validation error" },
  
  { "iContextPanelTitle" , "iContext Editor" } ,
  { "iContextPanelError" , "iContext Editor Error" }
  };

  
  /**
   * Returns this instance's array itself, not a copy; the bundle reads it when it first builds its
   * lookup map.
   */
  public Object[][] getContents() {
  		return content;
  	}
}
