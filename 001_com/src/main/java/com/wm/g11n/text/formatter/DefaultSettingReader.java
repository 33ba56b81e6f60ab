/*
 * SAX handler that scans DefaultSettingEntry elements and keeps the VALUE of three NAME keys: the
 * entity type's default style, REF_LANG and REF_TERR. The results are read through the getters
 * after parsing.
 */
package com.wm.g11n.text.formatter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class DefaultSettingReader extends DefaultHandler {
	private static final String DEFAULT_SETTING_ENTRY_ELEMENT_NAME = "DefaultSettingEntry";
	private String defaultRefLang = null;
	private String defaultRefTerr = null;
	private String defaultStyle= null;
	private String defaultStyleName = null;
	private String entityType = null;

	protected DefaultSettingReader (String type) {
		entityType = type;
		// For type ADDRESS the key becomes DEFAULT_ADDRESS_STYLE.
		defaultStyleName = new StringBuffer().append("DEFAULT_").append(entityType ).append("_STYLE").toString();
	}

	public void startElement(String namespaceURI, String localName, String attrName, Attributes attrs) throws SAXException {
	// The qualified element name arrives in attrName, matching ignores case, and a later entry
	// with the same NAME overwrites an earlier one.
	if (DEFAULT_SETTING_ENTRY_ELEMENT_NAME.equalsIgnoreCase(attrName)) {
		if (defaultStyleName.equalsIgnoreCase(attrs.getValue("NAME")))
				defaultStyle = attrs.getValue("VALUE");
		if ("REF_LANG".equalsIgnoreCase(attrs.getValue("NAME")))
				defaultRefLang = attrs.getValue("VALUE");
		else
		if ("REF_TERR".equalsIgnoreCase(attrs.getValue("NAME")))
				defaultRefTerr = attrs.getValue("VALUE");
	}
	}

   public String getDefaultStyle() {
		return defaultStyle;
	}

	public String getDefaultRefLang () {
		return defaultRefLang;
	}

	public String getDefaultRefTerr () {
		return defaultRefTerr;
	}
}
