package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.EncryptedKeyException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedTypeException;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.util.DOMUtils;

import org.w3c.dom.Element;

/** 
 * Model of xenc:EncryptedType,
 * superclass of EncryptedData & EncryptedKey
 */
abstract class EncryptedType {
    /** flag to turn on debugging information */
    protected final static boolean DEBUG = false;
    /** dom element */
    protected Element m_element;
    /** encryptor that created the EncryptedData object */
    protected Encryptor m_encryptor;
    /** decryptor used to decrypt the EncryptedData object (decryption mode) */
    protected Decryptor m_decryptor;
    /** Contains Vector of encrypted Datas with the same symmetric key */
    protected EncryptedDataSet m_encryptedDataSet = null;
    /** Id attribute value */
    protected String m_id = null;
    /** Type attribute */
    protected String m_type = null;
    /** Encryption method contains encryptor algorithm */
    protected EncryptionMethod m_encryptionMethod;
    /** KeyInfo information for the EncryptedType */
    protected KeyInfo m_keyInfo = null;
    /** Encrypted - Encoded Data */
    protected CipherData m_cipherData = null;
    /** Encryption Properties */
    protected EncryptionProperties m_encryptionProperties = null;
    
    

  /**
     * Returns the DOM-Element of the EncryptedType
     *
     * @return element - DOM-Element of the EncryptedData
     */
    Element getElement() {
        return m_element;
    }

   /**
     * get the EncryptedDataSet of the EncryptedType
     *
     * @return EncryptedDataSet
     */
    EncryptedDataSet getEncryptedDataSet() {
        // Null until a set is assigned; EncryptedDataSet.addData treats data whose EncryptedData
        // has no set as not yet added.
        return m_encryptedDataSet;
    }



 /**
     * Returns the type attribute <code>String</code>
     *
     * @return type value of the Type-Attribute <code>String</code>
     */
    String getType() {
        return m_type;
    }



    /**
     * Returns the id attribute <code>String</code>
     *
     * @return value of the Id-Attribute <code>String</code>
     */
    String getId() {
        return m_id;
    }


   
    
     /**
     * Returns the EncryptionMethod of the EncryptedType
     *
     * @return EncryptionMethod
     */
    EncryptionMethod getEncryptionMethod() {
        return m_encryptionMethod;
    }

    
     /**
     * Returns the encryptionProperties element of the EncryptedData
     *
     * @return type value of the encryptionProperties
     */
    EncryptionProperties getEncryptionProperties() {
        return m_encryptionProperties;
    }

    
       
    /**
     * Sets the encryptionProperties property
     *
     * @param value encryptionProperties of the EncryptedType
     */
    void setEncryptionProperties(EncryptionProperties value) {
        m_encryptionProperties = value;
    }


/**
 * Subclasses build the element in the XML Encryption namespace from the fields above.
 */
abstract Element createElement() throws EncryptedKeyException;
abstract void setType(String type) throws EncryptedTypeException;




/**
     * Sets the Id property for the element.
     *
     * @param element Element to contain the Id
     */
    void setIdAttribute(Element element) {
        // Check whether there is an id attribute at all
        if (m_id == null) {
            // Without an Id the element is neither registered nor given an Id attribute.
            return;
        }

        // register id attribute
        try {
            // Registration uses the encryptor's document, so m_encryptor must be set whenever an
            // Id is present; a DOMUtilsException is ignored, and the Id attribute is set either
            // way.
            DOMUtils.registerID(m_encryptor.getDocument(),
                                element, m_id);
        } catch (DOMUtilsException ex) {
            // registration failure is ignored, the attribute is set anyway
        }

        // always set id-attribute
        element.setAttribute("Id", m_id);
    }


}
