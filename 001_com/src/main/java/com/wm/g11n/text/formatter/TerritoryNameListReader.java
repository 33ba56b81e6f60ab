/*
 * Scans an XML document through SAX callbacks for the trans-unit element whose id attribute equals
 * the given territory code. Character data is gathered between element boundaries. When that
 * trans-unit closes, its gathered text is stored as the territory name and parsing is aborted.
 */
package com.wm.g11n.text.formatter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class TerritoryNameListReader extends DefaultHandler {
    private static final String TRANS_UNIT = "trans-unit";

    private String _terrCode = null;
    private String _foundTerrName = null;

    private boolean _foundTarget = false;
    private String _currentName = null;

    public TerritoryNameListReader(String terrCode, String languageCode) {
        _terrCode = terrCode;
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        _currentName = null;
        if (TRANS_UNIT.equalsIgnoreCase(qName)) {
            // The territory code must be non-null. The element name matches without regard to
            // case, but the id must match exactly.
            if (_terrCode.equals(atts.getValue("id"))) {
                _foundTarget = true;
            }
        }
    }

    public void characters(char ch[], int start, int length) {
        // Characters chunks since the last element boundary are joined, so text split across
        // several callbacks is kept whole.
        String chunk = new String(ch, start, length);
        _currentName = (_currentName == null) ? chunk : _currentName + chunk;
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
        if (TRANS_UNIT.equalsIgnoreCase(qName)) {
            if (_foundTarget) {
                // The caller must catch the SAXException wrapping FoundException and then call
                // getFoundTerritoryName. The name stays null if no trans-unit matched.
                _foundTerrName = _currentName;
                _foundTarget = false;
                // stop parsing once the territory name is found
                throw new SAXException(new FoundException());
            }
        }
        _currentName = null;
    }

    public String getFoundTerritoryName() {
        return _foundTerrName;
    }
}
