/*
 * Converts between java.util.Locale objects, POSIX locale strings and colon-separated
 * "urn:ulocale" strings. Building a URN yields a vendor section, then a lang section such as
 * "en-US" and a region section of dot groups ending in the country code, prefixed by the continent
 * looked up in cres. Parsing splits on ':', checks the "urn" and "ulocale" sections and passes the
 * remaining sections to helpers that reduce the lang value to the language and pick the country
 * out of the region groups. The cres bundle is loaded once by the static initializer, and every
 * country lookup depends on it.
 */
package COM.wm.g11n.util;

import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ListIterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class ULocale {
   private static final String preamble = "urn:ulocale" + ULocale.sectionSeparator;
   private static final String sectionSeparator = ":";
   private static final String groupSeparator = ".";
   private static final String javaID = "java.sun.com";
   private static final String publicID = "pub";
   private static final String langPfx = "lang=";
   private static final String regionPfx = "region=";
   private static final String variantPfx = "variant=";
   private static final String xopenID = "POSIX";
   private static final String scriptPfx = "script=";
   private static final String collationPfx = "collation=";
   private static final String charsetPfx = "charset=";
   private static final MessageFormat typeFmt = new MessageFormat("{0}={1}");
   /**
    * Positions of the colon-separated sections of a URN, counted from 0; getJavaLocale's switch
    * reads sections 0 to 4 by these same positions and any later section by its prefix.
    */
   private static final int URN_SECTION = 0;
   private static final int ULOCALE_SECTION = 1;
   private static final int VENDOR_SECTION = 2;
   private static final int LANG_SECTION = 3;
   private static final int REGION_SECTION = 4;
   private static final int SCRIPT_SECTION = 5;
   private static final int COLLATION_SECTION = 6;
   private static final int CHARSET_SECTION = 7;
   private static final int VARIANT_SECTION = 8;
   private static final String[] vendors = new String[]{"java.sun.com", "POSIX"};
   /**
    * Country-code to continent table, set once by the static initializer, and left null if the
    * bundle can't be loaded.
    */
   private static ResourceBundle cres;

   /**
    * Builds the lang section value: the language, then '-' and the country when there is one, and
    * '@' plus the variant only for language "no" with variant NY. For example, no_NO_NY gives
    * "no-NO@NY". An empty language gives "", and callers then leave the lang section out.
    */
   private static String calculateLanguage(Locale in) {
      StringBuffer c = new StringBuffer();
      String lang = in.getLanguage();
      String region = in.getCountry();
      String variant = in.getVariant();
      if ((lang.length() == 0) || (lang == null)) {
         return new String("");
      } else {
         c.append(lang);
         if (region.length() > 0) {
            c.append('-');
            c.append(region);
         }

         if (lang.equalsIgnoreCase("no") && variant.equalsIgnoreCase("NY")) {
            c.append("@");
            c.append(variant);
         }

         return c.toString();
      }
   }

   /**
    * Builds the region section value as dot groups ending in the country: the continent from cres
    * if it is non-empty, then "EURO" for a EURO variant, then the code. For example, de_DE_EURO
    * gives "EUROPE.EURO.DE", while a country whose table value is "" (such as AT) gives just "AT".
    * A locale with no country gives "".
    */
   private static String calculateRegion(Locale in) {
      StringBuffer c = new StringBuffer();
      String lang = in.getLanguage();
      String region = in.getCountry();
      String variant = in.getVariant();
      String continent = new String();
      if (region.length() > 0) {
         try {
            continent = cres.getString(region);
         } catch (MissingResourceException mre) {
            continent = "";
         }

         if (continent.length() > 0) {
            c.append(continent);
            c.append(".");
         }

         if (variant.equalsIgnoreCase("EURO")) {
            c.append("EURO");
            c.append(".");
         }
      }

      c.append(region);
      return c.toString();
   }

   /**
    * Picks the country code out of a region value by walking its dot groups from last to first and
    * taking the first that is a key in cres, so "EUROPE.EURO.DE" gives "DE" on the first try. Any
    * key counts, even one whose continent is "". If no group matches, the part of lang after '-'
    * is tried the same way, so lang "en-US" with an empty region gives "US". If nothing matches,
    * the result is "", so an unknown code is dropped.
    */
   private static String buildRegionFromTokens(String lang, String region) {
      String country = new String();
      String alternate = new String();
      if (lang == null) {
         lang = "";
      }

      if (region == null) {
         region = "";
      }

      if (lang.indexOf(45) > 0) {
         alternate = lang.substring(lang.indexOf(45) + 1);
      }

      StringTokenizer tk = new StringTokenizer(region, ".");
      Vector v = new Vector();
      int x;
      while(tk.hasMoreTokens()) {
         v.add(tk.nextToken());
      }

      if (v.size() > 0) {
         // The iterator is moved to the end so that previous() walks the groups backwards.
         ListIterator li = v.listIterator();

         while(li.hasNext()) {
            li.next();
         }

         // x counts misses, so the loop ends once every group has been tried without a match.
         x = 0;

         // walk the region groups backwards until one is a known country code
         while(x < v.size()) {
            try {
               String key = (String)li.previous();
               String continent = cres.getString(key);
               country = key;
               break;
            } catch (MissingResourceException mre) {
               ++x;
            }
         }
      }

      // The fallback is used only when no region group matched and lang had text after a '-' that
      // is not at position 0.
      if (country.length() == 0 && alternate.length() > 0) {
         try {
            String continent = cres.getString(alternate);
            country = alternate;
         } catch (MissingResourceException mre) {
            ;
         }
      }

      return country;
   }

   /**
    * Reduces a lang value to the bare language code. Only the last dot group is returned, and
    * anything from '-' on is cut, so "en-US" gives "en". A value with no group gives "".
    */
   private static String buildLangFromTokens(String lang) {
      StringTokenizer tk = new StringTokenizer(lang, ".");
      Vector v = new Vector();
      while(tk.hasMoreTokens()) {
         v.add(tk.nextToken());
      }

      String[] langs = new String[v.size()];
      v.toArray(langs);

      for(int x = langs.length - 1; x >= 0; --x) {
         if (langs[x].indexOf(45) > 0) {
            langs[x] = langs[x].substring(0, langs[x].indexOf(45));
         }
      }

      return langs.length == 0 ? "" : langs[langs.length - 1];
   }

   /**
    * Reads lang=, region= and variant= sections in any order, matching each prefix without regard
    * to case; a later section of the same kind overwrites an earlier one. Sections with another
    * prefix but containing '=' (charset=, script=) are skipped. A section with no '=' throws a
    * ParseException with offset 0, which callers replace with one carrying the whole URN.
    */
   private static Locale constructLocaleFromArray(String[] in) throws ParseException {
      int langPos = -1;
      int regionPos = -1;
      int variantPos = -1;
      String lang = "";
      String region = "";
      String variant = "";

      for(int s = 0; s < in.length; ++s) {
         if (in[s].regionMatches(true, 0, "lang=", 0, "lang=".length())) {
            langPos = s;
            lang = in[s].substring(in[s].indexOf(61) + 1);
         } else if (in[s].regionMatches(true, 0, "region=", 0, "region=".length())) {
            regionPos = s;
            region = in[s].substring(in[s].indexOf(61) + 1);
         } else if (in[s].regionMatches(true, 0, "variant=", 0, "variant=".length())) {
            variantPos = s;
            variant = in[s].substring(in[s].indexOf(61) + 1);
         } else if (in[s].indexOf(61) < 0) {
            throw new ParseException(in[s], 0);
         }
      }

      region = buildRegionFromTokens(lang, region);
      lang = buildLangFromTokens(lang);
      return new Locale(lang, region, variant);
   }

   /**
    * Scans sections the same way, also reading charset=, and builds lang, then "_" and the region
    * if a country was found, then "." and the charset, then "@" and the variant. For example,
    * lang=en-US, region=AMERICA.US, charset=UTF-8 gives "en_US.UTF-8". The charset part is added
    * only when the charset section's index is above 0. A variant= section adds '@' even when its
    * value is empty.
    */
   private static String constructPosixFromArray(String[] in) throws ParseException {
      int langPos = -1;
      int regionPos = -1;
      int variantPos = -1;
      int charsetPos = -1;
      String lang = "";
      String region = "";
      String variant = "";
      String charset = System.getProperty("file.encoding");

      for(int s = 0; s < in.length; ++s) {
         if (in[s].regionMatches(true, 0, "lang=", 0, "lang=".length())) {
            langPos = s;
            lang = in[s].substring(in[s].indexOf(61) + 1);
         } else if (in[s].regionMatches(true, 0, "region=", 0, "region=".length())) {
            regionPos = s;
            region = in[s].substring(in[s].indexOf(61) + 1);
         } else if (in[s].regionMatches(true, 0, "variant=", 0, "variant=".length())) {
            variantPos = s;
            variant = in[s].substring(in[s].indexOf(61) + 1);
         } else if (in[s].regionMatches(true, 0, "charset=", 0, "charset=".length())) {
            charsetPos = s;
            charset = in[s].substring(in[s].indexOf(61) + 1);
         } else if (in[s].indexOf(61) < 0) {
            throw new ParseException(in[s], 0);
         }
      }

      region = buildRegionFromTokens(lang, region);
      lang = buildLangFromTokens(lang);
      String retVal = lang;
      if (region.length() > 0) {
         retVal = lang + "_" + region;
      }

      if (charsetPos > 0) {
         retVal = retVal + "." + charset;
      }

      if (variantPos >= 0) {
         retVal = retVal + "@" + variant;
      }

      return retVal;
   }

   /**
    * For example, en_US gives "urn:ulocale:pub:lang=en-US:region=AMERICA.US". A locale with a
    * variant uses the vendor java.sun.com and ends with a variant= section. A ':' is added only
    * between sections that are present, so an empty locale gives "urn:ulocale:pub:".
    */
   public static String getULocale(Locale locale) {
      StringBuffer urn = new StringBuffer();
      urn.append("urn:ulocale");
      urn.append(":");
      String lang = calculateLanguage(locale);
      boolean langExists = lang.length() > 0;
      String region = calculateRegion(locale);
      boolean regionExists = region.length() > 0;
      String variant = locale.getVariant();
      boolean variantExists = variant.length() > 0;
      if (variantExists) {
         urn.append("java.sun.com");
         variant = "variant=" + variant;
      } else {
         urn.append("pub");
      }

      urn.append(":");
      if (langExists) {
         urn.append("lang=");
         urn.append(lang);
         if (regionExists || variantExists) {
            urn.append(":");
         }
      }

      if (regionExists) {
         urn.append("region=");
         urn.append(region);
         if (variantExists) {
            urn.append(":");
         }
      }

      if (variantExists) {
         urn.append(variant);
      }

      return urn.toString();
   }

   /**
    * The tokenizer returns the delimiters as tokens, so each '_', '.' or '@' is followed by its
    * value. For example, "de_DE.ISO8859-1@euro" gives lang=de, region=EUROPE.DE, charset=ISO8859-1
    * and variant=euro under the POSIX vendor. An empty string, or one ending in a delimiter, makes
    * nextToken throw NoSuchElementException.
    */
   public static String getULocaleFromPosix(String posix) {
      StringBuffer urn = new StringBuffer();
      urn.append("urn:ulocale");
      urn.append(":");
      urn.append("POSIX");
      urn.append(":");
      StringTokenizer tk = new StringTokenizer(posix, "_.@", true);
      int ntokens = tk.countTokens();
      String lang = tk.nextToken();
      urn.append("lang=");
      urn.append(lang);

      while(tk.hasMoreTokens()) {
         String sep = tk.nextToken();
         urn.append(":");
         if (sep.equals("_")) {
            String region = tk.nextToken();
            urn.append("region=");

            // A country missing from the table is written without a continent group.
            try {
               String continent = cres.getString(region);
               urn.append(continent);
               urn.append(".");
            } catch (MissingResourceException mre) {
               ;
            }

            urn.append(region);
         } else if (sep.equals(".")) {
            urn.append("charset=");
            urn.append(tk.nextToken());
         } else if (sep.equals("@")) {
            urn.append("variant=");
            urn.append(tk.nextToken());
         } else {
            System.out.println("mungled " + tk.nextToken());
         }
      }

      return urn.toString();
   }

   /**
    * The URN needs at least three sections, with "urn" and "ulocale" first (in any case);
    * otherwise a ParseException is thrown with offset -1, 0 or 1. The vendor section is read but
    * not used. For example, "urn:ulocale:POSIX:lang=de:region=EUROPE.DE" gives "de_DE". A bad
    * later section is rethrown with the URN and offset 2.
    */
   public static String getPosixFromULocale(String urn) throws ParseException {
      StringTokenizer stk = new StringTokenizer(urn, ":");
      String vendor = new String();
      String lang = new String();
      String region = new String();
      String variant = new String();
      String script = new String();
      String collation = new String();
      String charset = new String();
      int count = stk.countTokens();
      if (count < 3) {
         throw new ParseException(urn, -1);
      } else if (!stk.nextToken().equalsIgnoreCase("urn")) {
         throw new ParseException(urn, 0);
      } else if (!stk.nextToken().equalsIgnoreCase("ulocale")) {
         throw new ParseException(urn, 1);
      } else {
         vendor = stk.nextToken();
         Vector v = new Vector();

         while(stk.hasMoreTokens()) {
            v.add(stk.nextToken());
         }

         String[] f = new String[v.size()];
         v.toArray(f);

         try {
            return constructPosixFromArray(f);
         } catch (ParseException pe) {
            throw new ParseException(urn, 2);
         }
      }
   }

   /**
    * Sections are read by position: 3 must start with lang= and 4 with region=, and the
    * ParseException offset is the section index. Later sections are matched by prefix, and unknown
    * ones are ignored. No minimum count is checked, so "urn:ulocale" alone gives an empty Locale.
    * For example, "urn:ulocale:java.sun.com:lang=no-NO@NY:region=EUROPE.NO:variant=NY" gives
    * no_NO_NY, because the language is cut at '-' and the region groups yield "NO".
    */
   public static Locale getJavaLocale(String urn) throws ParseException {
      StringTokenizer stk = new StringTokenizer(urn, ":");
      String lang = new String();
      String region = new String();
      String variant = new String();
      String charset = new String();
      String script = new String();
      String collation = new String();
      String vendor = new String();
      boolean posix = false;
      int count = stk.countTokens();

      for(int x = 0; x < count; ++x) {
         String tok = (String)stk.nextElement();
         switch (x) {
            case 0:
               if (!tok.equalsIgnoreCase("urn")) {
                  throw new ParseException(urn, x);
               }
               break;
            case 1:
               if (!tok.equalsIgnoreCase("ulocale")) {
                  throw new ParseException(urn, x);
               }
               break;
            case 2:
               vendor = tok;
               if (vendor.equalsIgnoreCase("POSIX")) {
                  posix = true;
               }
               break;
            case 3:
               if (!tok.toUpperCase().startsWith("LANG=")) {
                  throw new ParseException(urn, x);
               }

               lang = tok.substring(tok.indexOf(61) + 1);
               // Under the POSIX vendor, the languages POSIX and C stand for no language at all.
               if (posix && (lang.equalsIgnoreCase("POSIX") || lang.equalsIgnoreCase("C"))) {
                  lang = "";
               }
               break;
            case 4:
               if (!tok.toUpperCase().startsWith("REGION=")) {
                  throw new ParseException(urn, x);
               }

               region = tok.substring(tok.indexOf(61) + 1);
               break;
            default:
               String tmp = tok.toUpperCase();
               if (tmp.startsWith("variant=".toUpperCase())) {
                  variant = tok.substring(tok.indexOf(61) + 1);
               } else if (tmp.startsWith("charset=".toUpperCase())) {
                  charset = tok.substring(tok.indexOf(61) + 1);
               } else if (tmp.startsWith("collation=".toUpperCase())) {
                  collation = tok.substring(tok.indexOf(61) + 1);
               } else if (tmp.startsWith("script=".toUpperCase())) {
                  script = tok.substring(tok.indexOf(61) + 1);
               }
         }
      }

      region = buildRegionFromTokens(lang, region);
      if (lang.indexOf(45) > 0) {
         lang = lang.substring(0, lang.indexOf(45));
      }

      if (lang.length() == 0) {
         lang = new String("");
      }

      if (region.length() == 0) {
         region = new String("");
      }

      if (variant.length() == 0) {
         variant = new String("");
      }

      return new Locale(lang, region, variant);
   }

   /**
    * Works like the one-locale form, except that the lang section comes from resourceLocale while
    * the region, variant and vendor come from formatLocale. For example, resource fr_FR with
    * format de_DE gives "urn:ulocale:pub:lang=fr-FR:region=EUROPE.DE".
    */
   public static String getULocale(Locale resourceLocale, Locale formatLocale) {
      StringBuffer urn = new StringBuffer();
      urn.append("urn:ulocale");
      urn.append(":");
      String lang = calculateLanguage(resourceLocale);
      boolean langExists = lang.length() > 0;
      String region = calculateRegion(formatLocale);
      boolean regionExists = region.length() > 0;
      String variant = formatLocale.getVariant();
      boolean variantExists = variant.length() > 0;
      if (variantExists) {
         urn.append("java.sun.com");
         variant = "variant=" + variant;
      } else {
         urn.append("pub");
      }

      urn.append(":");
      if (langExists) {
         urn.append("lang=");
         urn.append(lang);
         if (regionExists || variantExists) {
            urn.append(":");
         }
      }

      if (regionExists) {
         urn.append("region=");
         urn.append(region);
         if (variantExists) {
            urn.append(":");
         }
      }

      if (variantExists) {
         urn.append(variant);
      }

      return urn.toString();
   }

   /**
    * Checks the URN like getPosixFromULocale, then builds the Locale from the lang=, region= and
    * variant= sections in any order; a bad section is rethrown with the URN and offset 2. Because
    * the country is taken from the region groups before the lang suffix,
    * "lang=fr-FR:region=EUROPE.DE" gives fr_DE.
    */
   public static Locale getResourceLocale(String urn) throws ParseException {
      Locale l = new Locale("", "");
      StringTokenizer stk = new StringTokenizer(urn, ":");
      String vendor = new String();
      String lang = new String();
      String region = new String();
      String variant = new String();
      int count = stk.countTokens();
      if (count < 3) {
         throw new ParseException(urn, -1);
      } else if (!stk.nextToken().equalsIgnoreCase("urn")) {
         throw new ParseException(urn, 0);
      } else if (!stk.nextToken().equalsIgnoreCase("ulocale")) {
         throw new ParseException(urn, 1);
      } else {
         vendor = stk.nextToken();
         Vector v = new Vector();

         while(stk.hasMoreTokens()) {
            v.add(stk.nextToken());
         }

         String[] f = new String[v.size()];
         v.toArray(f);

         try {
            l = constructLocaleFromArray(f);
            return l;
         } catch (ParseException pe) {
            throw new ParseException(urn, 2);
         }
      }
   }

   /**
    * Delegates to the positional parser in getJavaLocale and rethrows its failure as a new
    * ParseException with the same message (the URN) and offset.
    */
   public static Locale getFormatLocale(String urn) throws ParseException {
      try {
         return getJavaLocale(urn);
      } catch (ParseException pe) {
         throw new ParseException(pe.getMessage(), pe.getErrorOffset());
      }
   }

   static {
      try {
         cres = wmResourceBundleLoader.getBundle("COM.wm.g11n.util.ULocaleContinents");
      } catch (MissingResourceException mre) {
         cres = null;
      }

   }
}
