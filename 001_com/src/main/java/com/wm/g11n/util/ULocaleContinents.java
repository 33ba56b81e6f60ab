/*
 * Supplies the bundle that ULocale loads by name to map a two-letter country code to a continent
 * name, which calculateRegion puts before the country with a dot. For example, US gives
 * AMERICA.US. A country whose value is empty, or that has no key here, gives just the country,
 * such as AT.
 */
package com.wm.g11n.util;

import java.util.ListResourceBundle;

public class ULocaleContinents extends ListResourceBundle {

  /**
   * Rows in contents refer to these names by index, so reordering or inserting a name changes the
   * continent of every country that uses a moved index; for example, index 3 is EUROPE and index 7
   * is MIDDLE_EAST.
   */
  private static String[] continents = {
     "ASIA","AFRICA","AMERICA","EUROPE","AUSTRALIA","ANTARCTICA", "OTHER", "MIDDLE_EAST"};
     
  /**
   * Each country code with its continent name from the array above, or "" for none.
   */
  private static Object[][] contents = {
    {"AE", continents[0]},
    {"AL", continents[3]},
    {"AR", continents[2]},
    {"AT", ""},
    {"AU", continents[4]},
    {"BE", continents[3]},
    {"BG",""},
    {"BH",""},
    {"BO", continents[2]},
    {"BR",""},
    {"BY",""},
    {"CA", continents[2]},
    {"CH", continents[3]},
    {"CL",""},
    {"CN", continents[0]},
    {"CO", continents[2]},
    {"CR",""},
    {"CZ", continents[3]},
    {"DE", continents[3]},
    {"DK", continents[3]},
    {"DO",""},
    {"DZ",""},
    {"EC",""},
    {"EE",""},
    {"EG",""},
    {"ES", continents[3]},
    {"FI", continents[3]},
    {"FR", continents[3]},
    {"GB", continents[3]},
    {"GR", continents[3]},
    {"GT",""},
    {"HK", continents[0]},
    {"HN",""},
    {"HR", continents[3]},
    {"HU", continents[3]},
    {"IE", continents[3]},
    {"IL", continents[7]},
    {"IN", continents[0]},
    {"IQ",""},
    {"IS", continents[3]},
    {"IT", continents[3]},
    {"JO", continents[7]},
    {"JP", continents[0]},
    {"KR", continents[0]},
    {"KW",""},
    {"LB",""},
    {"LT", continents[3]},
    {"LU", continents[3]},
    {"LV", continents[3]},
    {"LY",""},
    {"MA",""},
    {"MK", continents[3]},
    {"MX", continents[2]},
    {"NI",""},
    {"NL", continents[3]},
    {"NO", continents[3]},
    {"NZ", continents[6]},
    {"OM",""},
    {"PA",""},
    {"PE",""},
    {"PL",""},
    {"PR",""},
    {"PT", continents[3]},
    {"PY",""},
    {"QA",""},
    {"RO", continents[3]},
    {"RU", continents[3]},
    {"SA",""},
    {"SD", continents[1]},
    {"SE",""},
    {"SI",""},
    {"SK", continents[3]},
    {"SV", continents[2]},
    {"SY",""},
    {"TH", continents[0]},
    {"TN",""},
    {"TR",""},
    {"TW", continents[0]},
    {"UA", continents[3]},
    {"US", continents[2]},
    {"UY",""},
    {"VE", continents[2]},
    {"YE",""},
    {"YU", continents[3]},
    {"ZA", continents[1]}
    };

  protected Object[][] getContents() {
	// Each value must stay a String, since ULocale reads entries with getString, which casts the
	// stored object.
	return contents;
  } // end getContents

} // end class
