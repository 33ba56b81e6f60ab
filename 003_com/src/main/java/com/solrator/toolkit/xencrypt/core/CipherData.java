package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.CipherDataException;

import iaik.ixsil.util.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

 /**
 * Model of the xenc:CipherData element, holding either a CipherValue
 * or a CipherReference.
 *
 * getter-methods for data stored in the encrypted data tree
 */
final class CipherData {
    /** CipherData element name */
    private final static String cipherDataName = "CipherData";
    /** EncryptedData tree */
    protected Document m_document = null;
    /** Model of the data stored in a the CipherData element */
    CipherDataSource dataSource = null;


/**
     * CipherData from base64 encoded string
     *
     * @param cipherValue base64 encoded cipher value as string
     */
    CipherData(final String cipherValue) {
        this.dataSource = new CipherValue(cipherValue); 
    }


/**
     * CipherData from URI
     *
     * @param cipherURI uri of CipherReference
     */
    CipherData(final URI cipherURI) {
        this.dataSource = new CipherReference(cipherURI); 
    }
    

/**
     * CipherData from Dom
     *
     * @param cipherData cipherData
     * @throws CipherDataException thrown when neither CipherValue nor CipherReference is available
     *         or one of them cannot be read
     */
    CipherData(final Element cipherData) throws CipherDataException {
        // save EncryptedKey document
        m_document = cipherData.getOwnerDocument();
        // Every CipherDataException raised below, including a missing child or an unreadable
        // CipherValue or CipherReference, reaches the caller as CipherData.05.
        try {
            // 1. search for CipherValue in encrypted key
            final Element cipherDataElement = cipherData;
            // getElementsByTagNameNS searches all descendants in document order, not only direct
            // children; CipherValue is tried first, so when both are present the CipherReference
            // is ignored.
            NodeList cipherValues = cipherDataElement.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#",
                                                                             "CipherValue");
            if (cipherValues.getLength() > 0) {
                // Only the first match is used; further CipherValue elements are ignored.
                dataSource = new CipherValue((Element) cipherValues.item(0));
            } else {
                // 2. search for CipherReference in encrypted key
                NodeList cipherReferences 
                    = cipherDataElement.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#",
                                                               "CipherReference");
                if (cipherReferences.getLength() > 0) {
                    dataSource = new CipherReference((Element) cipherReferences.item(0));
                } else {
                    // 3. no CipherValue, no CipherReference -> error
                    throw new CipherDataException("CipherData.04");
                }
            }
        } catch (CipherDataException de) {
            throw new CipherDataException("CipherData.05");
        }
    }


/**
     * Get decoded cipher data
     *
     * @return the cipher data
     */
    byte [] getData() throws CipherDataException {
        // The constructors shown always set a data source or throw, so null is returned only when
        // dataSource was cleared from outside.
        return dataSource != null ? dataSource.getData() : null;
    }


/**
     * Type of the CipherData
     *
     * @return 1 for a CipherValue, 2 for a CipherReference, -1 if there is no data
     */
    int getType() {
        // The codes come from the sources' constructors: CipherValue sets 1, CipherReference sets
        // 2.
        return dataSource != null ? dataSource.getType() : -1;
    }


 /**
     * Append this CipherData to the given Element as child-Element
     *      
     * @param parent parent element where to append CipherData 
     */
    void appendTo(final Element parent) {      
        // The element is created in the parent's own document so it can be appended without
        // importing; the namespace comes from createElementNS, and "xenc:" is only the prefix.
        final Element cipherData
            = parent.getOwnerDocument().createElementNS("http://www.w3.org/2001/04/xmlenc#",
                                                        "xenc:"
                                                        + cipherDataName);
        // Without a data source the new element is dropped, so the parent never gets an empty
        // CipherData.
        if (dataSource != null) {
            dataSource.appendTo(cipherData);
            parent.appendChild(cipherData);      
        }
    }
    
}
