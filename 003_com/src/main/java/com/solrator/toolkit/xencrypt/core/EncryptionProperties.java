package com.solrator.toolkit.xencrypt.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model of the xenc:EncryptionProperties element: the xenc:EncryptionProperty elements of an
 * EncryptedData or EncryptedKey.
 */
class EncryptionProperties {
    private final Element[] properties;

    /** @param properties the xenc:EncryptionProperty elements */
    EncryptionProperties(Element[] properties) {
        this.properties = properties;
    }

    /** Appends an EncryptionProperties element holding copies of the properties to the parent. */
    void appendTo(Element parent) {
        Document doc = parent.getOwnerDocument();
        Element e = doc.createElementNS("http://www.w3.org/2001/04/xmlenc#",
                                        "xenc:EncryptionProperties");
        // importNode with deep set copies each property into the parent's document, so properties
        // from another document can be appended and the originals stay in place.
        for (int i = 0; i < properties.length; i++)
            e.appendChild(doc.importNode(properties[i], true));
        parent.appendChild(e);
    }
}
