package com.wm.g11n.text.formatter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a SAX handler that finds the text of the trans-unit element whose id equals the
 * territory code.
 */
class TerritoryNameListReader extends DefaultHandler {
    private static final String TRANS_UNIT = "trans-unit";

    private String _terrCode = null;
    private String _foundTerrName = null;

    private boolean _foundTarget = false;
    private String _currentName = null;

    public TerritoryNameListReader(String terrCode, String languageCode) {
        _terrCode = terrCode;
    }

    /**
     * The element name is matched without regard to case, and the id must match exactly.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if (TRANS_UNIT.equalsIgnoreCase(qName)) {
            if (_terrCode.equals(atts.getValue("id"))) {
                _foundTarget = true;
            }
        }
    }

    public void characters(char ch[], int start, int length) {
        // Only the last characters chunk is kept, so text split across several callbacks keeps
        // only its final piece.
        _currentName = new String(ch, start, length);
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
        if (TRANS_UNIT.equalsIgnoreCase(qName)) {
            if (_foundTarget) {
                // After a match, parsing stops by throwing a SAXException that wraps a
                // FoundException, and the caller must treat that as success.
                _foundTerrName = _currentName;
                _foundTarget = false;
                // stop parsing once the territory name is found
                throw new SAXException(new FoundException());
            }
        }
    }

    public String getFoundTerritoryName() {
        return _foundTerrName;
    }
}
