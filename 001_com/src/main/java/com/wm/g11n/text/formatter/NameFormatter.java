package com.wm.g11n.text.formatter;

import com.wm.g11n.util.iContext;

public class NameFormatter extends StyleEntityFormatter {
    private static final String DEFAULT_STYLECODE = "CONCAT_NAME";

	/**
	 * Constructs a NameFormatter with default values.
	 */
    public NameFormatter() {
        // All null, so the style code falls back to CONCAT_NAME and the locale context has no
        // codes.
        this(null, null,null, null, null, null);
    }

	/**
	 * Constructs a NameFormatter
	 * @param styleEntityType - The entity type that we are trying to format
	 * @param formatTypeCode - Sets the type of format being applied to the entity.
	 * @param styleCode - The style code in which to format the data in. This is optional.
	 * @param formatStyle - String contains formatting values of the String, for example
	 *         in a name format it might be "INITIALS[upper1startAfter=.]"
     * @param context    - An iContext object from which getRfc3066() and getISOCountry()
     *                     are returned for setting ToLocaleLanguageCode and ToLocaleTerritoryCode.
	 */
    public NameFormatter(String styleEntityType,String formatTypeCode,String styleCode,String formatStyle,iContext context) {
        // Throws if context is null; language comes from getRfc3066 and territory from
        // getISOCountry.
        this(styleEntityType,formatTypeCode,styleCode,formatStyle,context.getRfc3066(),context.getISOCountry());
    }

	/**
	 * Constructs a NameFormatter
	 * @param styleEntityType - The entity type that we are trying to format
	 * @param formatTypeCode - Sets the type of format being applied to the entity.
	 * @param styleCode - The style code in which to format the data in. This is optional.
	 * @param formatStyle - String contains formatting values of the String, for example
	 *         in a name format it might be "INITIALS[upper1startAfter=.]"
	 * @param iLanguageCode - The ToLocaleLanguageCode in iso 639 Alpah-2 format.
	 * @param iCountry - The ToLocaleTerritoryCode in iso 3166 Alpha-2 format.
	 */
    public NameFormatter(String styleEntityType,String formatTypeCode,String styleCode,String formatStyle,String iLanguageCode,String iCountry) {
        super(null,styleEntityType,formatTypeCode,styleCode,formatStyle,null);
        // Applied after super, so the default replaces a null style code given to the parent.
        if (styleCode==null) setStyleCode(DEFAULT_STYLECODE);
        // Only the to-language and to-territory are set; the other locale codes stay null.
        setLocaleContext(new StyleFormatLocaleContext(iLanguageCode,null, iCountry, null, null, null));
    }

    /**
     * Sets the ToLocaleLanguageCode and ToLocaleTerritoryCode from
     * an iContext object
     */
    public void setIContext(iContext context) {
        setToLanguageCode(context.getRfc3066());
        setToTerritoryCode(context.getISOCountry());
    }
}
