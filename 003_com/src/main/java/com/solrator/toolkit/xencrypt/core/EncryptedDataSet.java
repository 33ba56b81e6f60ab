/*
 * Collects the EncryptedData items that are encrypted with one shared symmetric algorithm
 * instance, and the EncryptedKey items that carry that algorithm's key to recipients. In
 * encryption mode the set registers itself with its Encryptor. It takes DOM elements, strings or
 * streams through addData and recipients through addCertificate or addSecretKey. Then finish
 * encrypts each pending item and writes the results into the Encryptor's document. In decryption
 * mode it is seeded from one imported EncryptedData and registers with that item's Decryptor.
 * After a successful finish, the finalized flag blocks further data and keys, and the Encryptor's
 * table from source object to EncryptedData has been re-keyed to match.
 */
package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.xencrypt.algorithms.EncryptionAlgorithm;
import com.solrator.toolkit.xencrypt.algorithms.EncryptionAlgorithmFactory;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedDataException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedKeyException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptorException;

import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.exceptions.X509TrustManagerException;
import iaik.ixsil.util.URI;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Groups the EncryptedData objects that share one symmetric encryption
 * algorithm instance together with the EncryptedKey objects that carry
 * its key.
 */

final class EncryptedDataSet {

    /**
     * Exactly one of encryptor and decryptor is set, depending on which constructor built the set;
     * the other stays null.
     */
    private Encryptor encryptor;
    private Decryptor decryptor; 
    // holds currently configured data and key elements
    private Vector dataList = new Vector();    // of type EncryptedData
    private Vector keyList = new Vector();     // of type EncryptedKey
    private EncryptionAlgorithm algorithm;
    
    /**
     * Set only at the end of a successful finish; addData, addCertificate and addSecretKey refuse
     * work once it is true.
     */
    private boolean finalized = false;
    
    /**
     * Builds the algorithm from the Encryptor's symmetric algorithm URI and prepares it for
     * encryption before registering. Any failure, including a malformed URI, becomes
     * EncryptedDataSet.01, and the set is then not registered.
     */
    EncryptedDataSet(Encryptor parent) throws EncryptedDataException {
        encryptor = parent;
        String algorithmURI = encryptor.getSymmetricAlgorithm();
        try {
            URI uri = new URI(algorithmURI);
            algorithm = EncryptionAlgorithmFactory
                .createFactory().createEncryptionAlgorithm(uri);
            algorithm.initEncrypt();
        } catch (Exception ex) {
            throw new EncryptedDataException("EncryptedDataSet.01",ex);
        }
        // Registration happens last, so the Encryptor's reference list only gains sets whose
        // algorithm was created and initialised.
        encryptor.getReferences().addElement(this);
    }
    
    /**
     * Decryption-side constructor: the algorithm is created but initEncrypt is not called, and the
     * imported item becomes the first entry of dataList.
     */
    EncryptedDataSet(EncryptedData data) throws EncryptedDataException {
        // gets the algorithm uri of the imported EncryptedData
        String algorithmUri = data.getEncryptionMethod().getAlgorithmURI();
        try {
            URI uri = new URI(algorithmUri);
            algorithm = EncryptionAlgorithmFactory
                .createFactory().createEncryptionAlgorithm(uri);
        } catch (Exception ex) {
            throw new EncryptedDataException("EncryptedDataSet.01",ex);
        }
        decryptor = data.getDecryptor();
        decryptor.getReferences().addElement(this);
        dataList.addElement(data);
    }
    Encryptor getEncryptor() {
        return encryptor;
    }

    byte[] getEncodedAlgorithm() {
        return algorithm.getEncoded();
    }
    EncryptionAlgorithm getAlgorithm() {
        return algorithm;
    }
    boolean isFinalized() {
        return finalized;
    }

    Vector getKeyVector() {
        return keyList;
    }
    /**
     * Copies into a fresh array, so callers may change the array without touching keyList; the
     * EncryptedKey objects in it are the same instances.
     */
    EncryptedKey[] getKeys() {
        EncryptedKey[] keys = new EncryptedKey[keyList.size()];
        for (int i = 0; i < keyList.size(); i++)
            keys[i] = (EncryptedKey)keyList.elementAt(i);
        return keys;
    }
    /**
     * Linear search comparing each item's Id with the reference part parsed from uriRef. It
     * returns null when nothing matches or when uriRef cannot be parsed, because a parse failure
     * just skips to the next item.
     */
    EncryptedData findEncryptedData(String uriRef) {
        EncryptedData [] enc = getEncryptedDataArray();
        for (int i = 0; i < enc.length; i++) {
            try {
                URI uri = new URI(uriRef);
                if (enc[i].getId().equals(uri.getReference()))
                    return enc[i];
            } catch (URIException e) {
                continue;
            }
        }
        return null;
    }
    EncryptedData [] getEncryptedDataArray() {
        EncryptedData[] data = new EncryptedData[dataList.size()];
        for (int i = 0; i < dataList.size(); i++)
            data[i] = (EncryptedData)dataList.elementAt(i);
        return data;
    }


    
    /**
     * Accepts an Element, String or InputStream; any other type is rejected with
     * EncryptedDataSet.11.
     */
    void addData(Object data) throws EncryptedDataException, EncryptorException {
        if (finalized)
            throw new EncryptedDataException("EncryptedDataSet.05");
        /* Check whether the data already has an EncryptedData object that
           belongs to an EncryptedDataSet and whether this is the current one.
           The Encryptor keeps every produced EncryptedData object in a table
           keyed by its source data. If the data already belongs to this set,
           no new EncryptedData is constructed.
        */
        EncryptedData encryptedData = (EncryptedData)
            encryptor.getEncryptedDataTable().get(data);
        // A known item that already belongs to this set is a no-op, and one owned by another set
        // is refused with EncryptedDataSet.04. An item with no owning set falls through and gets a
        // new EncryptedData.
        if (encryptedData != null) {
            EncryptedDataSet containingSet = encryptedData.getEncryptedDataSet();
            if (containingSet != null)     
                if (containingSet.equals(this))
                    return;
                else
                    throw new EncryptedDataException("EncryptedDataSet.04");
        }

        if (data instanceof Element) {
            try {
                encryptedData = new EncryptedData(this,(Element)data);
            } catch (Exception ex) {
                throw new EncryptedDataException("EncryptedDataSet.02",ex);
            }
        }
        else
            if (data instanceof String) {
                try {
                    encryptedData = new EncryptedData(this,(String)data);
                } catch (Exception ex) {
                    throw new EncryptedDataException("EncryptedDataSet.12",ex);
                }
            }
            else
                if (data instanceof InputStream) {
                    try {
                        encryptedData = new EncryptedData(this,(InputStream)data);
                    } catch (Exception ex) {
                        throw new EncryptedDataException("EncryptedDataSet.12",ex);
                    }
                } else
                    throw new EncryptedDataException("EncryptedDataSet.11");
                        
        // This method does not touch the Encryptor's table itself; finish re-keys it after
        // encryption.
        dataList.addElement(encryptedData);
    }
    
    /**
     * Adds without checking finalized and without setting a back-reference on the item, unlike
     * addKey.
     */
    void addEncryptedData(EncryptedData encryptedData) {
        if (dataList.contains(encryptedData))
            return;
        dataList.addElement(encryptedData);
    }

    void addKey(EncryptedKey key) {
        if (keyList.contains(key))
            return;
        keyList.addElement(key);
        // Links the key back to this set; duplicates return earlier, so an existing key keeps its
        // link.
        key.setEncryptedDataSet(this);
    }

    void addCertificate(X509Certificate certificate) throws EncryptedDataException {
        if (finalized)
            throw new EncryptedDataException("EncryptedDataSet.06");
        if (certificate == null)
            throw new EncryptedDataException("EncryptedDataSet.07");
        
        // A certificate already covered by a key makes the call a no-op, so adding the same
        // recipient twice yields one EncryptedKey.
        for (int i = 0; i < keyList.size(); i++) {
            if ((((EncryptedKey)keyList.elementAt(i)).getCertificate()).
                equals(certificate))
                return;
        }

        // A trust manager is required before any new recipient is accepted.
        if (encryptor.getTrustmanager() == null)
            throw new EncryptedDataException("EncryptedDataSet.08");
        
        // The untrusted case throws inside this try, so it is caught below and reported as
        // EncryptedDataSet.10, with the inner exception as cause.
        try {
            if (!isTrusted2(certificate))
                throw new EncryptedDataException("EncryptedDataSet.03");
        } catch (Exception e) {
            throw new EncryptedDataException("EncryptedDataSet.10",e);
        }
        
        // The key is appended only after encryptWithCertificate succeeds, so a failure leaves
        // keyList unchanged.
        try {
            EncryptedKey encryptedKey = new EncryptedKey(this);
            encryptedKey.encryptWithCertificate(certificate);
            keyList.addElement(encryptedKey); 
        } catch (Exception ex) {
            throw new EncryptedDataException("EncryptedDataSet.03",ex);
        }
 
    }

    void addSecretKey(byte[] rawKey) throws EncryptedDataException {
        if (finalized)
            throw new EncryptedDataException("EncryptedDataSet.06");
        if (rawKey == null)
            throw new EncryptedDataException("EncryptedDataSet.13");
        
        // Raw keys are compared by content with Arrays.equals, so two distinct arrays holding the
        // same bytes count as one key.
        for (int i = 0; i < keyList.size(); i++) {
            if (Arrays.equals((((EncryptedKey)keyList.elementAt(i)).getRawKey()),
                              rawKey))
                return;
        }

        try {
            EncryptedKey key = new EncryptedKey(this);
            key.encryptWithSecretKey(rawKey);
            keyList.addElement(key);
        } catch (Exception ex) {
            throw new EncryptedDataException("EncryptedDataSet.14",ex);  
        }
    }

    /**
     * invokes encryption and finalizes the set
     *
     */
    void finish() throws EncryptedDataException {
        // Returns silently, without finalizing, when there are no keys or no data, so a later call
        // can still complete once both exist.
        if (finalized) 
            return;
        if (keyList.isEmpty())
            return;
        if (dataList.isEmpty())
            return;
        
        try {

            // Encrypt all the EncryptedData objects
            Enumeration _enum = dataList.elements();
            while (_enum.hasMoreElements()) {
                EncryptedData data = (EncryptedData)_enum.nextElement();
                // Items already marked processed, such as those replaced in an earlier call, are
                // skipped.
                if (data.isProcessed())
                    continue;
                data.encrypt2();
                // Content and Element types are XML inside the document and are replaced in place;
                // every other type is treated as external data held by URI or stream.
                if (data.getType() == "http://www.w3.org/2001/04/xmlenc#Content" ||
                    data.getType() == "http://www.w3.org/2001/04/xmlenc#Element") {
                    Element element = data.getElement();
                    Element encryptedDataElem = data.createElement();
                    // The table entry for the original element is dropped, and the EncryptedData
                    // is stored again under what getElement now returns.
                    encryptor.getEncryptedDataTable().remove(element);
                    encryptor.getEncryptedDataTable().put(data.getElement(), data);
                    if (data.getType() == "http://www.w3.org/2001/04/xmlenc#Content") {
                        // Content mode: every child is removed by repeatedly taking item 0, then
                        // the EncryptedData element becomes the only child, so the enclosing
                        // element stays in the tree.
                        while (element.hasChildNodes()) {
                            element.removeChild(element.getChildNodes().item(0));
                        }
                        element.appendChild(encryptedDataElem);
                    }
                    else {
                        // Element mode: the plaintext element itself is swapped out in its parent,
                        // so it must have a parent node.
                        element.getParentNode().replaceChild(encryptedDataElem,element);
                    }
                    data.markProcessed();
                }
                else {
                    String strUri = data.getUri();
                    InputStream ins = data.getStream();
                    Element encryptedDataElem = data.createElement();
                    // External data is re-keyed under its URI when there is one, otherwise under
                    // the stream, and the new element is appended to the document root. If both
                    // are null, the element is created but not attached.
                    if (strUri != null) {
                        encryptor.getEncryptedDataTable().remove(strUri);
                        encryptor.getEncryptedDataTable().put(strUri, data);
                        appendToDocument(encryptedDataElem);
                    } else {
                        if (ins != null) {
                            encryptor.getEncryptedDataTable().remove(ins);
                            encryptor.getEncryptedDataTable().put(ins, data);
                            appendToDocument(encryptedDataElem);
                        }
                    }
                }
            }
            
            // With exactly one data item the keys are not appended here; with two or more, they
            // become direct children of the document root.
            if (dataList.size() != 1) {
                // Append all the EncryptedKeys to the document root
                Element rootElem = encryptor.getDocument().getDocumentElement();
                appendKeys(rootElem);
            }

        } catch (Exception ex) {
            // Any failure aborts the loop with EncryptedDataSet.09; items handled before it stay
            // replaced, and finalized stays false.
            throw new EncryptedDataException("EncryptedDataSet.09",ex);
        } 
        finalized = true;
    }
    
    
    /**
     * Appends each key in insertion order by delegating to EncryptedKey.appendTo.
     */
    void appendKeys(Element rootElement) throws EncryptedKeyException {
        Enumeration enumValue = keyList.elements();
        while (enumValue.hasMoreElements()) {
            EncryptedKey encryptedKey = (EncryptedKey)enumValue.nextElement();
            encryptedKey.appendTo(rootElement);
        }
    }

    private Element[] getKeyElements() throws EncryptedKeyException {
        int count = keyList.size();
        Element[] keyElements = new Element[count];
        for (int i = 0; i < count; i++)
            keyElements[i] = (
                (EncryptedKey)(keyList.elementAt(i))).createElement();
        
        return keyElements;
    }
    
    /**
     * Falls back to the document node itself when there is no root element yet, so the first
     * appended element becomes the root.
     */
    private void appendToDocument(Element elem) {
        Element root = encryptor.getDocument().getDocumentElement();
        if (root != null)
            root.appendChild(elem);
        else
            encryptor.getDocument().appendChild(elem);
    }

    /**
     * Delegates to the Encryptor's trust manager; addCertificate checks first that it is not null.
     */
    private boolean isTrusted2(X509Certificate certificate) throws UserNotLoggedInException, X509TrustManagerException{
        return encryptor.getTrustmanager().isTrusted(certificate);
    }
    
}
