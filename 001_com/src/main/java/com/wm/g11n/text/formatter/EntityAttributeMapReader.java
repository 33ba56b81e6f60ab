/*
 * SAX handler that gathers the NAME of every EntityAttribute inside the EntityAttributeList whose
 * STYLE_ENTITY_CODE matches the searched code, ignoring case. Names are pushed on a stack while
 * that list is open and moved to the result vector when it closes. After that, the next end tag
 * stops the parse.
 */
package com.wm.g11n.text.formatter;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
  * This class will read in the contents from an xml file and return the
  * attribute names of the requested style entity
  */

 class EntityAttributeMapReader extends DefaultHandler {
	private static final String ENTITY_ATTRIBUTE_LIST = "EntityAttributeList";
	private static final String ENTITY_ATTRIBUTE = "EntityAttribute";
	private String currentStyleEntityCode = null;
	private String searchStyleEntityCode = null;
	private Stack attrStack = null;
	private Vector styleEntityAttributes = null;

	protected EntityAttributeMapReader(String searchStyleEntityCode) {
		this.searchStyleEntityCode = searchStyleEntityCode;
		attrStack = new Stack();
		styleEntityAttributes = new Vector();
	}
	public void startElement(String namespaceURI, String localName, String attrName, Attributes attrs) throws SAXException {
		if (ENTITY_ATTRIBUTE_LIST.equalsIgnoreCase(attrName)) {
			currentStyleEntityCode = attrs.getValue("STYLE_ENTITY_CODE");
		} else if (ENTITY_ATTRIBUTE.equalsIgnoreCase(attrName)) {
			if (searchStyleEntityCode!=null && currentStyleEntityCode!=null &&
				searchStyleEntityCode.equalsIgnoreCase(currentStyleEntityCode)) {
				attrStack.push(attrs.getValue("NAME"));
			}
    	}
	}
    public void endElement (String uri, String localName, String qName) throws SAXException {
		if (ENTITY_ATTRIBUTE_LIST.equalsIgnoreCase(qName) && searchStyleEntityCode!=null && currentStyleEntityCode!=null && searchStyleEntityCode.equalsIgnoreCase(currentStyleEntityCode)) {
			// Popping reverses the order: names A, B, C in the file end up in the vector as C, B,
			// A.
			while (attrStack.size()>0) {
				styleEntityAttributes.addElement(attrStack.pop());
			}
			currentStyleEntityCode = null;
		} else {
			if (!(searchStyleEntityCode.equals(currentStyleEntityCode))) {
				if (styleEntityAttributes.size() > 0) {
					// Once results exist and the current list no longer matches, for example after
					// the matched list's code was cleared, throwing out of the handler aborts the
					// SAX parse, and the wrapped FoundException marks the stop as a success.
					throw new SAXException(new FoundException());
				}
			}
		}
    }
    public void setStyleEntityCode (String code) {
		searchStyleEntityCode = code;
	}
    public Vector getStyleEntityAttributes() {
		return styleEntityAttributes;
	}
}
