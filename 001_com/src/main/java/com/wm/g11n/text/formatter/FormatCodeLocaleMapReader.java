/*
 * SAX handler that picks a style format code for a style code and locale. A FormatStyle element
 * sets the current style and, when it matches the searched style, records its DEFAULT_FORMAT_CODE.
 * The FormatCodeLocale children of that style are then tested in file order, and the first hit is
 * stored before a wrapped FoundException stops the parse.
 */
package com.wm.g11n.text.formatter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
  * This class will read in the contents from an xml file and return the appropriate
  * style format code for a style code and locale
  */

 class FormatCodeLocaleMapReader extends DefaultHandler {
	private static final String FORMAT_STYLE = "FormatStyle";
	private static final String FORMAT_CODE_LOCALE = "FormatCodeLocale";
	private static final String DEFAULT_FORMAT_CODE = "DEFAULT_FORMAT_CODE";
	private static final String TERRITORY_CODE = "TERRITORY_CODE";
	private static final String LANGUAGE_CODE = "LANGUAGE_CODE";
	private static final String STYLE_FORMAT_CODE = "STYLE_FORMAT_CODE";
	private static final String STYLE_CODE = "STYLE_CODE";

	private String _currentStyleCode = null;
	private String _searchStyleCode = null;
	private String _searchLang = null;
	private String _searchTerr = null;
	private String _defaultFormatCode = null;
	private String _foundFormatCode = null;

	protected FormatCodeLocaleMapReader(String styleCode, String lang, String terr) {
		_searchStyleCode = styleCode;
		_searchLang = lang;
		_searchTerr = terr;
	}
	public void startElement(String namespaceURI, String localName, String attrName, Attributes attrs) throws SAXException {
		if (FORMAT_STYLE.equalsIgnoreCase(attrName)) {
			_currentStyleCode = attrs.getValue(STYLE_CODE);
			if (_currentStyleCode != null && _currentStyleCode.equalsIgnoreCase(_searchStyleCode)) {
				_defaultFormatCode = attrs.getValue(DEFAULT_FORMAT_CODE);
			}
		} else if (FORMAT_CODE_LOCALE.equalsIgnoreCase(attrName)) {
			if (_currentStyleCode.equalsIgnoreCase(_searchStyleCode)) {
				String styleFormatCode = attrs.getValue(STYLE_FORMAT_CODE);
				String territoryCode = attrs.getValue(TERRITORY_CODE);
				String languageCode = attrs.getValue(LANGUAGE_CODE);
				// With neither territory nor language given, the first locale entry of the
				// matching style yields the default code.
				if ((_searchTerr == null || _searchTerr.length() == 0) && (_searchLang == null || _searchLang.length() == 0)) {
					_foundFormatCode = _defaultFormatCode;
					throw new SAXException(new FoundException());
				} else if (((_searchTerr == null || _searchTerr.length() == 0) || _searchTerr.equalsIgnoreCase(territoryCode)) &&
				   ((_searchLang == null || _searchLang.length() == 0) || _searchLang.equalsIgnoreCase(languageCode))) {
					// An empty or null search field acts as a wildcard: searching for language en
					// with no territory takes the first entry whose LANGUAGE_CODE is en, whatever
					// its territory.
					_foundFormatCode = styleFormatCode;
					throw new SAXException(new FoundException());
				}
			}
		}
    }
   	public void setLang (String lang) {
		_searchLang = lang;
	}
	public void setTerr (String terr) {
		_searchTerr = terr;
	}
	/**
	 * Stays null when no entry matched, while getDefaultFormatCodeLocale still gives the style's
	 * default.
	 */
	public String getFormatCodeLocale() {
		return _foundFormatCode;
	}
	public String getDefaultFormatCodeLocale() {
		return _defaultFormatCode;
	}
}
