/*
 * Holds the algorithm URI and optional IV of an xenc EncryptionMethod element. Encrypting code
 * builds it from an EncryptedKey's algorithm or an EncryptedData's data-set algorithm, and
 * appendTo then writes a new element with that URI. Decrypting code builds it from an existing
 * element, reading the Algorithm attribute and a base64 IV. setAlgorithmURI writes to the current
 * element, so it needs one from parsing or appendTo.
 */
package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.algorithms.EncryptionAlgorithm;
import com.solrator.toolkit.xencrypt.exceptions.EncryptionMethodException;
import com.solrator.toolkit.xencrypt.exceptions.XMLERuntimeException;

import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.Utils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class EncryptionMethod {

	private static final boolean VERBOSE = false;
	private  static final String ELEMENT_NAME = "EncryptionMethod";

    private Element         element;
    private String          algorithmURI = null;
    private String			iv = null;
    private EncryptionAlgorithm algorithm = null;
    
    EncryptionMethod(EncryptedKey m_key)
    	throws EncryptionMethodException {
    		
    	algorithm = m_key.getEncryptionAlgorithm();
    	algorithmURI = algorithm.getURI().toString();
    }
    
    EncryptionMethod(EncryptedData m_data)
    	throws EncryptionMethodException {

    	algorithm = m_data.getEncryptedDataSet().getAlgorithm();
    	algorithmURI = algorithm.getURI().toString();
    }

    EncryptionMethod(Element elem)
	    throws EncryptionMethodException {
	    		
	    try {
	        element = elem;
	
	        // The unqualified attribute is tried first, then the xenc-namespaced one.
	        Attr theAttr  = elem.getAttributeNode("Algorithm");

			if (theAttr == null) {
				theAttr  = elem.getAttributeNodeNS(
					"http://www.w3.org/2001/04/xmlenc#",
					"Algorithm"
					);
			}
	        
	        // If neither attribute exists, theAttr is null and the exception raised here is
	        // rewrapped by the outer catch as EncryptionMethod.02.
	        try {
		        algorithmURI = theAttr.getValue();
	    	}
	    	catch(Exception e) {
	    	    throw new XMLERuntimeException(
		    		"XMLERuntime.03"
		    		);
	    	}
	
			// Matches any descendant named IV without namespace awareness, and the IV is read only
			// when exactly one exists.
			NodeList theList = elem.getElementsByTagName(
				"IV"
				);
			if (theList.getLength() == 1) {
				// The IV must be the element's first child and a text node; anything else fails
				// with EncryptionMethod.01.
				Node theNode = ((Element)theList.item(0)).getFirstChild();
				if (theNode == null ||
					theNode.getNodeType() != Node.TEXT_NODE) {
					throw new EncryptionMethodException(
						"EncryptionMethod.01");
				}
				iv = theNode.getNodeValue();
			}
		
		}
		catch(Exception e) {
			throw new EncryptionMethodException(
				"EncryptionMethod.02",
				e);
		}
    }
    
    EncryptionAlgorithm getAlgorithm() {
    	return algorithm;
    }
    
	void setAlgorithmFrom(
		EncryptionAlgorithm m_algorithm,
		String iv) {

		setAlgorithmURI(
			m_algorithm.getURI().toString()
			);
	}
    
    String getAlgorithmURI() {
        return algorithmURI;
    }

    void setAlgorithmURI(String algURI) {
        element.setAttributeNS(
	        null,
	        "Algorithm",
	        algURI);
	        
        algorithmURI = algURI;
    }

	/**
	 * Decodes the stored base64 IV; any failure, including having no IV, returns null.
	 */
	byte [] getIV() {
		try {
			byte [] ivBytes = iv.getBytes(IXSILConstants.JAVA_ENCODING_ISO88591_);
			return Utils.base64Decode(ivBytes);
		} catch(Exception ex) {
		}
		return null;	
	}

    void appendTo(Element parentElement) {

        Document pDoc = parentElement.getOwnerDocument();
        
        // Each call creates a fresh element and replaces the stored one, so later setAlgorithmURI
        // calls affect the last appended copy.
        element = pDoc.createElementNS(
            "http://www.w3.org/2001/04/xmlenc#",
            "xenc:" +
            ELEMENT_NAME
            );            
	        
        element.setAttributeNS(
	        null,
	        "Algorithm",
	        algorithmURI);
	        
        parentElement.appendChild(element);
    }
}
