/*
 * Holds a fixed table of ISO 15924 script rows and builds a sorted set of their four-letter codes
 * once, in a static initializer, when the class loads. The two accessors expose that one shared
 * set, so lookups and iteration never touch the table itself. Each row holds six strings in a
 * fixed column order: four-letter code, numeric code, English name, French name, Unicode property
 * value alias, and date of last change. The alias column is the empty string where a script has
 * none, such as "Bali".
 */
package com.wm.g11n.util.data;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * ISO 15924 script codes.
 */
public class iso15924 {

    /**
     * Sorted by natural String order, which is case-sensitive. Static initializers run in textual
     * order, so this field must stay declared above the static block that fills it. Its only
     * writer in this class is that block.
     */
    private static TreeSet set = new TreeSet();

    /**
     * The numeric column is kept as text so leading zeros survive. For example, "Xsux" maps to
     * "020", which parsing as an int would turn into 20. The array reference is final but its rows
     * are not, and the set is filled from it only once at class load. A later change to a row's
     * first column is therefore not reflected in getCodesAsSet or iterator.
     */
    public static final String[][] codes = {

    {
			// code
			"Arab",
			// number
			"160",
			// English name
			"Arabic",
			// French name
			"arabe",
			// Unicode property value alias
			"Arabic",
			// date of last change
			"2004-05-01" },

    { "Armn", "230", "Armenian", "arm\u00e9nien", "Armenian", "2004-05-01" },
	{ "Bali", "360", "Balinese", "balinais", "", "2004-05-21" },
	{ "Batk", "365", "Batak", "batak", "", "2004-05-01" },
	{ "Beng", "325", "Bengali", "bengal\u00ee", "Bengali", "2004-05-01" },
	{ "Blis", "550", "Blissymbols", "symboles Bliss", "", "2004-05-01" },
	{ "Bopo", "285", "Bopomofo", "bopomofo", "Bopomofo", "2004-05-01" },
	{ "Brah", "300", "Brahmi", "br\u00e2hm\u00ee", "", "2004-05-01" },
	{ "Brai", "570", "Braille", "braille", "Braille", "2004-05-01" },
	{ "Bugi", "367", "Buginese", "bouguis", "", "2004-05-01" },
	{ "Buhd", "372", "Buhid", "bouhide", "Buhid", "2004-05-01" },
    {
			"Cans",
			"440",
			"Unified Canadian Aboriginal Syllabics",
			"syllabaire autochtone canadien unifi\u00e9",
			"Canadian_Aboriginal", "2004-05-21" },
	{ "Cham", "358", "Cham", "cham (\u010dam, tcham)", "", "2004-05-01" },
	{ "Cher", "445", "Cherokee", "tch\u00e9rok\u00ee", "Cherokee", "2004-05-01" },
	{ "Cirt", "291", "Cirth", "cirth", "", "2004-05-01" },
	{ "Copt", "204", "Coptic", "copte", "", "2004-05-21" },
	{ "Cprt", "403", "Cypriot", "syllabaire chypriote", "Cypriot",
			"2004-05-01" },
	{ "Cyrl", "220", "Cyrillic", "cyrillique", "Cyrillic", "2004-05-01" },
    {
			"Cyrs",
			"221",
			"Cyrillic (Old Church Slavonic variant)",
			"cyrillique (variante slavonne)",
			"",
			"2004-05-01" },
	{ "Deva", "315", "Devanagari (Nagari)", "d\u00e9van\u00e2gar\u00ee", "Devanagari",
			"2004-05-01" },
	{ "Dsrt", "250", "Deseret (Mormon)", "d\u00e9seret (mormon)", "Deseret",
			"2004-05-01" },
	{ "Egyd", "070", "Egyptian demotic", "d\u00e9motique \u00e9gyptien", "",
			"2004-05-01" },
	{ "Egyh", "060", "Egyptian hieratic", "hi\u00e9ratique \u00e9gyptien", "",
			"2004-05-01" },
	{ "Egyp", "050", "Egyptian hieroglyphs", "hi\u00e9roglyphes \u00e9gyptiens", "",
			"2004-05-01" },
    {
			"Ethi",
			"430",
			"Ethiopic (Ge\u2018ez)",
			"\u00e9thiopique (\u00e9thiopien, ge\u2018ez)",
			"Ethiopic",
			"2004-05-01" },
    {
			"Geor",
			"240",
			"Georgian (Mkhedruli)",
			"g\u00e9orgien (mkh\u00e9drouli)",
			"Georgian",
			"2004-05-21" },
	{ "Glag", "225", "Glagolitic", "glagolitique", "", "2004-05-01" },
	{ "Goth", "206", "Gothic", "gotique", "Gothic", "2004-05-01" },
	{ "Grek", "200", "Greek", "grec", "Greek", "2004-05-01" },
	{ "Gujr", "320", "Gujarati", "goudjar\u00e2t\u00ee (gujr\u00e2t\u00ee)", "Gujarati",
			"2004-05-01" },
	{ "Guru", "310", "Gurmukhi", "gourmoukh\u00ee", "Gurmukhi", "2004-05-01" },
    {
			"Hang",
			"286",
			"Hangul (Hang\u016dl, Hangeul)",
			"hang\u00fbl (hang\u016dl, hangeul)",
			"Hangul",
			"2004-05-21" },
    { "Hani", "500", "Han (Hanzi, Kanji, Hanja)",
			"id\u00e9ogrammes han", "Han", "2004-05-01" },
    { "Hano", "371", "Hanunoo (Hanun\u00f3o)",
			"hanoun\u00f3o", "Hanunoo", "2004-05-21" },
    {
			"Hans",
			"501",
			"Han (Simplified variant)",
			"id\u00e9ogrammes han (variante simplifi\u00e9e)",
			"",
			"2004-05-21" },
    {
			"Hant",
			"502",
			"Han (Traditional variant)",
			"id\u00e9ogrammes han (variante traditionelle)",
			"",
			"2004-05-21" },
	{ "Hebr", "125", "Hebrew", "h\u00e9breu", "Hebrew", "2004-05-01" },
	{ "Hira", "410", "Hiragana", "hiragana", "Hiragana", "2004-05-01" },
	{ "Hmng", "450", "Pahawh Hmong", "pahawh hmong", "", "2004-05-01" },
    {
			"Hrkt",
			"412",
			"(alias for Hiragana + Katakana)",
			"(alias pour hiragana + katakana)",
			"Katakana_Or_Hiragana",
			"2004-05-01" },
	{ "Hung", "176", "Old Hungarian", "ancien hongrois", "", "2004-05-01" },
	{ "Inds", "610", "Indus (Harappan)", "indus", "", "2004-05-01" },
    {
			"Ital",
			"210",
			"Old Italic (Etruscan, Oscan, etc.)",
			"ancien italique (\u00e9trusque, osque, etc.)",
			"Old_Italic",
			"2004-05-21" },
	{ "Java", "361", "Javanese", "javanais", "", "2004-05-21" },
	{ "Kali", "357", "Kayah Li", "kayah li", "", "2004-05-01" },
	{ "Kana", "411", "Katakana", "katakana", "Katakana", "2004-05-01" },
	{ "Khar", "305", "Kharoshthi", "kharochth\u00ee", "", "2004-05-21" },
	{ "Khmr", "355", "Khmer", "khmer", "Khmer", "2004-05-21" },
	{ "Knda", "345", "Kannada", "kannara (canara)", "Kannada",
			"2004-05-21" },
	{ "Laoo", "356", "Lao", "laotien", "Lao", "2004-05-01" },
	{ "Latf", "217", "Latin (Fraktur variant)", "latin (variante bris\u00e9e)",
			"", "2004-05-01" },
	{ "Latg", "216", "Latin (Gaelic variant)",
			"latin (variante ga\u00e9lique)", "", "2004-05-01" },
	{ "Latn", "215", "Latin", "latin", "Latin", "2004-05-01" },
	{ "Lepc", "335", "Lepcha (R\u00f3ng)", "lepcha (r\u00f3ng)", "", "2004-05-01" },
	{ "Limb", "336", "Limbu", "limbou", "Limbu", "2004-05-21" },
	{ "Lina", "400", "Linear A", "lin\u00e9aire A", "", "2004-05-01" },
	{ "Linb", "401", "Linear B", "lin\u00e9aire B", "Linear_B", "2004-05-21" },
	{ "Mand", "140", "Mandaean", "mand\u00e9en", "", "2004-05-21" },
	{ "Maya", "090", "Mayan hieroglyphs", "hi\u00e9roglyphes mayas", "",
			"2004-05-01" },
	{ "Mero", "100", "Meroitic", "m\u00e9ro\u00eftique", "", "2004-05-01" },
	{ "Mlym", "347", "Malayalam", "malay\u00e2lam", "Malayalam", "2004-05-01" },
	{ "Mong", "145", "Mongolian", "mongol", "Mongolian", "2004-05-01" },
    {
			"Mymr",
			"350",
			"Myanmar (Burmese)",
			"birman",
			"Myanmar",
			"2004-05-01" },
	{ "Ogam", "212", "Ogham", "ogam", "Ogham", "2004-05-01" },
	{ "Orkh", "175", "Orkhon", "orkhon", "", "2004-05-01" },
	{ "Orya", "327", "Oriya", "oriy\u00e2", "Oriya", "2004-05-01" },
	{ "Osma", "260", "Osmanya", "osmanais", "Osmanya", "2004-05-01" },
	{ "Perm", "227", "Old Permic", "ancien permien", "", "2004-05-01" },
	{ "Phag", "331", "Phags-pa", "\u2019phags pa", "", "2004-05-21" },
	{ "Phnx", "115", "Phoenician", "ph\u00e9nicien", "", "2004-05-01" },
	{ "Plrd", "282", "Pollard Phonetic", "phon\u00e9tique de Pollard", "",
			"2004-05-01" },
    {
			"Qaaa",
			"900",
			"Reserved for private use (start)",
			"r\u00e9serv\u00e9 \u00e0 l\u2019usage priv\u00e9 (d\u00e9but)",
			"",
			"2004-05-21" },
    {
			"Qabx",
			"949",
			"Reserved for private use (end)",
			"r\u00e9serv\u00e9 \u00e0 l\u2019usage priv\u00e9 (fin)",
			"",
			"2004-05-21" },
	{ "Roro", "620", "Rongorongo", "rongorongo", "", "2004-05-01" },
	{ "Runr", "211", "Runic", "runique", "Runic", "2004-05-01" },
	{ "Sara", "292", "Sarati", "sarati", "", "2004-05-21" },
	{ "Shaw", "281", "Shavian (Shaw)", "shavien (Shaw)", "Shavian",
			"2004-05-01" },
	{ "Sinh", "348", "Sinhala", "singhalais", "Sinhala", "2004-05-01" },
	{ "Sylo", "316", "Syloti Nagri", "sylot\u00ee n\u00e2gr\u00ee", "", "2004-05-21" },
	{ "Syrc", "135", "Syriac", "syriaque", "Syriac", "2004-05-01" },
    {
			"Syre",
			"138",
			"Syriac (Estrangelo variant)",
			"syriaque (variante estrangh\u00e9lo)",
			"",
			"2004-05-01" },
    {
			"Syrj",
			"137",
			"Syriac (Western variant)",
			"syriaque (variante occidentale)",
			"",
			"2004-05-01" },
    {
			"Syrn",
			"136",
			"Syriac (Eastern variant)",
			"syriaque (variante orientale)",
			"",
			"2004-05-01" },
	{ "Tagb", "373", "Tagbanwa", "tagbanoua", "Tagbanwa", "2004-05-01" },
	{ "Tale", "353", "Tai Le", "ta\u00ef le", "Tai_Le", "2004-05-21" },
	{ "Talu", "354", "Tai Lue", "ta\u00ef lue", "", "2004-05-21" },
	{ "Taml", "346", "Tamil", "tamoul", "Tamil", "2004-05-01" },
	{ "Telu", "340", "Telugu", "t\u00e9lougou", "Telugu", "2004-05-01" },
	{ "Teng", "290", "Tengwar", "tengwar", "", "2004-05-01" },
    {
			"Tfng",
			"120",
			"Tifinagh (Berber)",
			"tifinagh (berb\u00e8re)",
			"",
			"2004-05-01" },
	{ "Tglg", "370", "Tagalog", "tagal", "Tagalog", "2004-05-01" },
	{ "Thaa", "170", "Thaana", "th\u00e2na", "Thaana", "2004-05-01" },
	{ "Thai", "352", "Thai", "tha\u00ef", "Thai", "2004-05-01" },
	{ "Tibt", "330", "Tibetan", "tib\u00e9tain", "Tibetan", "2004-05-01" },
	{ "Ugar", "040", "Ugaritic", "ougaritique", "Ugaritic", "2004-05-01" },
	{ "Vaii", "470", "Vai", "va\u00ef", "", "2004-05-01" },
	{ "Visp", "280", "Visible Speech", "parole visible", "", "2004-05-01" },
	{ "Xpeo", "030", "Old Persian", "cun\u00e9iforme pers\u00e9politain", "",
			"2004-05-01" },
	{ "Xsux", "020", "Cuneiform, Sumero-Akkadian",
			"cun\u00e9iforme sum\u00e9ro-akkadien", "", "2004-05-01" },
	{ "Yiii", "460", "Yi", "yi", "Yi", "2004-05-01" },
    {
			"Zxxx",
			"997",
			"Code for unwritten languages",
			"codet pour les langues non \u00e9crites",
			"",
			"2004-05-01" },
    {
			"Zyyy",
			"998",
			"Code for undetermined script",
			"codet pour \u00e9criture ind\u00e9termin\u00e9e",
			"Common",
			"2004-05-21" },
    {
			"Zzzz",
			"999",
			"Code for uncoded script",
			"codet pour \u00e9criture non cod\u00e9e",
			"",
			"2004-05-01" }

    }; // end codes

    static {
        // Only column 0 goes into the set; names, numbers, aliases and dates stay reachable only
        // through codes. Because the target is a set, a code repeated in two rows would appear
        // once.
        for (int i = 0; i < codes.length; i++) {
            // For example, the row beginning "Hrkt" contributes just "Hrkt". Its alias
            // "Katakana_Or_Hiragana" is not added.
            set.add(codes[i][0]);
        }
    }

    /**
     * Returns the shared set itself, not a copy. A caller that adds or removes codes changes what
     * every later caller and iterator() sees.
     */
    public static Set getCodesAsSet() {
        return set;
    }

    /**
     * Walks the codes in ascending string order, starting at "Arab", then "Armn", and ending at
     * "Zzzz". The iterator comes from the shared set, so its remove alters that set for all
     * callers. Changing the set by other means while iterating makes the next step throw
     * ConcurrentModificationException, since TreeSet iterators fail fast.
     */
    public static Iterator iterator() {
        return set.iterator();
    }
}
