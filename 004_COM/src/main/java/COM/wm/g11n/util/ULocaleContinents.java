/*
 * Supplies a fixed table from two-letter country codes to continent names as a ListResourceBundle,
 * which ULocale queries to prefix region sections and to tell known country codes from unknown
 * ones. A code listed with the value "" is still recognised but gets no continent prefix.
 */
package COM.wm.g11n.util;

import java.util.ListResourceBundle;

public class ULocaleContinents extends ListResourceBundle {
   /**
    * Continent names, referenced by index from contents, so reordering this array changes the
    * table.
    */
   private static String[] continents = new String[]{"ASIA", "AFRICA", "AMERICA", "EUROPE", "AUSTRALIA", "ANTARCTICA", "OTHER", "MIDDLE_EAST", "OCEANIA"};
   /**
    * Pairs of country code and continent. Lookup is by exact key, so codes must be upper case, as
    * Locale.getCountry returns them.
    */
   private static Object[][] contents = new Object[][]{{"AE", continents[0]}, {"AL", continents[3]}, {"AR", continents[2]}, {"AT", ""}, {"AU", continents[4]}, {"BE", continents[3]}, {"BG", ""}, {"BH", ""}, {"BO", continents[2]}, {"BR", ""}, {"BY", ""}, {"CA", continents[2]}, {"CH", continents[3]}, {"CL", ""}, {"CN", continents[0]}, {"CO", continents[2]}, {"CR", ""}, {"CZ", continents[3]}, {"DE", continents[3]}, {"DK", continents[3]}, {"DO", ""}, {"DZ", ""}, {"EC", ""}, {"EE", ""}, {"EG", ""}, {"ES", "AMERICA"}, {"FI", continents[3]}, {"FR", continents[3]}, {"GB", continents[3]}, {"GR", continents[3]}, {"GT", ""}, {"HK", continents[0]}, {"HN", ""}, {"HR", continents[3]}, {"HU", continents[3]}, {"IE", continents[3]}, {"IL", continents[7]}, {"IN", continents[0]}, {"IQ", ""}, {"IS", continents[3]}, {"IT", continents[3]}, {"JO", continents[7]}, {"JP", continents[0]}, {"KR", continents[0]}, {"KW", ""}, {"LB", ""}, {"LT", continents[3]}, {"LU", continents[3]}, {"LV", continents[3]}, {"LY", ""}, {"MA", ""}, {"MK", continents[3]}, {"MX", continents[2]}, {"NI", ""}, {"NL", continents[3]}, {"NO", continents[3]}, {"NZ", continents[8]}, {"OM", ""}, {"PA", ""}, {"PE", ""}, {"PL", ""}, {"PR", ""}, {"PT", continents[3]}, {"PY", ""}, {"QA", ""}, {"RO", continents[3]}, {"RU", continents[3]}, {"SA", ""}, {"SD", continents[1]}, {"SE", ""}, {"SI", ""}, {"SK", continents[3]}, {"SV", continents[3]}, {"SY", ""}, {"TH", continents[0]}, {"TN", ""}, {"TR", ""}, {"TW", continents[0]}, {"UA", continents[3]}, {"US", continents[2]}, {"UY", ""}, {"VE", continents[2]}, {"YE", ""}, {"YU", continents[3]}, {"ZA", continents[1]}};

   /**
    * Returns the shared array itself, which ListResourceBundle reads to build its key lookup.
    */
   @Override
   protected Object[][] getContents() {
      return contents;
   }
}
