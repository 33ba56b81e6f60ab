package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.CipherDataException;

import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

 /** Model of the xenc:CipherValue element */
final class CipherValue extends CipherDataSource {
    /** CipherValue element name */
    private static final String cipherValueName = "CipherValue";
    /** Base64 encoded cipher value */
    private String value = null;


/**
     * New property with base64 encoded value string
     *
     * @param propertyValue string of property value
     */
    CipherValue(final String propertyValue) {
        this.value = propertyValue;
        // Type 1 marks a CipherValue for CipherData.getType.
        this.type = 1;
    }

    
    /**
     * New property with DOM
     *
     * @param cipherValue DOM of the CipherValue to be decoded
     * @throws CipherDataException thrown when Text-Node does not exist
     */
    CipherValue(final Element cipherValue) throws CipherDataException {
        // 1. extract Text-Node which contains the base64 encoded value
        final Node textNode = cipherValue.getFirstChild();
        // Only the first child is taken as the value; a missing child or a non-text first child,
        // such as an element, raises CipherData.01.
        if (textNode != null && textNode.getNodeType() == Node.TEXT_NODE) {
            this.value = textNode.getNodeValue();
            this.type = 1;
            
        } else {
            throw new CipherDataException("CipherData.01");
        }
    }

    

    /**
     * return decoded byte array
     *
     * @return decoded bytes of the base64 encoded property value, or null if decoding fails
     */
    byte [] getData() throws CipherDataException {
        try {
            // ISO-8859-1 maps every character below 256 to exactly one byte, so the base64 text
            // converts one character to one byte.
            return Utils.base64Decode(value.getBytes(IXSILConstants.JAVA_ENCODING_ISO88591_)); 
        } catch (Exception e) {
            // decoding failed, no data
        }
        // A decode failure, or a null value, gives null instead of an exception, so callers must
        // check for null.
        return null;
    }


    
    /**
     * Set base64 encoded value
     */
    void setValue(final String value) {
        // The type stays 1; only the encoded text changes.
        this.value = value;
    }



   
/**
     * Append this CipherValue to the given Element as child-Element
     *      
     * @param parent parent element where to append CipherValue 
     */
    void appendTo(final Element parent) {
        final Document document = parent.getOwnerDocument();
      
        final Element cipherValue
            = document.createElementNS("http://www.w3.org/2001/04/xmlenc#",
                                       "xenc:"
                                       + cipherValueName);
        cipherValue.appendChild(document.createTextNode(value));
        parent.appendChild(cipherValue);
    }
    
   
}
