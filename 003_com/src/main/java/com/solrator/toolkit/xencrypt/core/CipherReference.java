package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.CipherDataException;

import iaik.ixsil.util.ExternalReferenceResolverImpl;
import iaik.ixsil.util.URI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.w3c.dom.Element;

 /** 
 * Model of the xenc:CipherReference element, whose cipher data is
 * fetched from a URI.
 *
 * derivated from CipherDataSource
 */
final class CipherReference extends CipherDataSource {
    /** flag to turn on debugging information */
    protected final static boolean DEBUG = false;


   /** CipherReference element name */
    final static private String cipherReferenceName = "CipherReference";
    /** Cipher uri */
    private String uri = null;


    
    /**
     * Create Cipher reference with URI
     * @param reference cipher data URI
     */     
    CipherReference(final URI reference) {
        // Type 2 marks a CipherReference for CipherData.getType.
        this.uri = reference.toString();
        this.type = 2;
    }
    
    
    
    
    /**
     * New property with DOM
     * @param cipherReference DOM of the cipherReference
     * @throws CipherDataException thrown when Attribute-Node does not exist
     */     
    CipherReference(final Element cipherReference) throws CipherDataException {
        // getAttributeNode returns null when the URI attribute is missing; the resulting
        // NullPointerException ends up as CipherData.02.
        try {
            
            // 1. Attribute-Node for URI
            this.uri = cipherReference.getAttributeNode("URI").getValue();
            this.type = 2;
           
        } catch (Exception e) {
            throw new CipherDataException("CipherData.02");
        }
    }
    
    
    /**
     * retrieves uri and downloads data
     *
     * @throws CipherDataException thrown when data could not be retrieved
     */
    byte [] getData() throws CipherDataException {
        // The URI string is parsed only here, so a malformed URI shows up on retrieval, not on
        // construction.
        byte [] data = null;
        try {
            URI internetUri = new URI(uri);
            ExternalReferenceResolverImpl extRefRes = new ExternalReferenceResolverImpl(internetUri);
            InputStream fileStream = extRefRes.resolve(internetUri);           
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b;
            // Reads byte by byte until end of stream, buffering the whole content in memory.
            while ((b = fileStream.read()) != -1) {
                buffer.write(b);
            }
            data = buffer.toByteArray();
        } catch (Exception e) {
            Object [] args = { uri };
            // Parse, resolve and read failures all become CipherData.03, with the URI as the
            // message argument.
            throw new CipherDataException("CipherData.03", args);
        }
        return data;
    }

    


 /**
     * Append this CipherReference to the given Element as child-Element
     *      
     * @param parent parent element where to append CipherReference 
     */
    void appendTo(final Element parent) {
        final Element cipherReference
            = parent.getOwnerDocument().createElementNS("http://www.w3.org/2001/04/xmlenc#",
                                                        "xenc:" + cipherReferenceName);
        // The null namespace makes URI an unqualified attribute.
        cipherReference.setAttributeNS(null,
                                       "URI",uri);        
        parent.appendChild(cipherReference);      
    }
    
}
