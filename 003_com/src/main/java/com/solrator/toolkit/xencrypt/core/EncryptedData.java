/*
 * Models one XML Encryption EncryptedData item for either direction. On the encrypting side it is
 * built around a DOM element, an external URI or an InputStream inside an EncryptedDataSet, and it
 * registers itself in the encryptor's table under that source. It also claims a document-unique
 * Id. encrypt2 turns the source into bytes, encrypts them with the set's algorithm and stores IV
 * plus ciphertext as inline Base64 or under a cipher reference; createElement then builds the
 * xenc:EncryptedData element. On the decrypting side an existing element is parsed, and decrypt2
 * locates an EncryptedKey through KeyInfo, retrieval methods or DataReferences, then splits off
 * the IV and decrypts.
 */
package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.util.PEMString;
import com.solrator.toolkit.xencrypt.exceptions.CipherDataException;
import com.solrator.toolkit.xencrypt.exceptions.DecryptorException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedDataException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedKeyException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedTypeException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptionHandlerException;
import com.solrator.toolkit.xencrypt.exceptions.ReferenceResolverException;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.ExternalReferenceResolverImpl;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The m_-prefixed fields (m_id, m_type, m_element, m_cipherData, m_keyInfo, m_encryptor,
 * m_decryptor and others) are inherited from EncryptedType. Instances made by the first three
 * constructors have an encryptor and no decryptor. The fourth constructor gives the reverse, so
 * each method only works on the side whose collaborator it uses.
 */
final class EncryptedData extends EncryptedType {

    /**
     * Local name only; createElement prefixes it with "xenc:".
     */
    private final static String ELEMENT_NAME = "EncryptedData";

    /**
     * Filled by decrypt2. A non-null value is how hasDecryptedData reports that decryption already
     * ran, which makes decrypt2 a no-op on later calls.
     */
    private byte[] decryptedBinary = null;

    // counter used to build unique ids
    private static int idCounter = 0;
    /**
     * Set only through markProcessed and read only through isProcessed; nothing in this class
     * changes behaviour on it.
     */
    private boolean processed = false;

    // reference at which the cipher text is stored
    private String cipherReference;

    /**
     * Source for the URI constructor; in encrypt2 it is consulted before stream when there is no
     * element.
     */
    private String uri;
    /**
     * Source for the stream constructor, read to its end by encrypt2 through readAll.
     */
    private InputStream stream;

    // Element constructor
    EncryptedData(EncryptedDataSet encrDataSet, Element element) throws EncryptedDataException {
        m_encryptor = encrDataSet.getEncryptor();
        m_encryptedDataSet = encrDataSet;

        // Registered under the element itself, so the encryptor can map the plaintext element back
        // to this object.
        m_encryptor.getEncryptedDataTable().put(element, this);
        m_element = element;
        m_keyInfo = new KeyInfo(this);

        // setType throws when the candidate Id clashes, and m_id stays null, so the loop tries the
        // next counter value until one is accepted. Example: with base "ED", if "ED0" is already
        // taken, "ED1" is tried next. idCounter is static, so numbering continues across all
        // instances.
        while (m_id == null) {
            try {
                setType(m_encryptor.getEncryptedDataBaseID() + Integer.toString(idCounter++));
            } catch (EncryptedTypeException ete) {
            }
        }
    }

    // external resource constructor
    EncryptedData(EncryptedDataSet encrDataSet, String uri) throws EncryptedDataException {
        m_encryptor = encrDataSet.getEncryptor();
        m_encryptedDataSet = encrDataSet;

        // Keyed by the URI string rather than an element.
        m_encryptor.getEncryptedDataTable().put(uri, this);
        this.uri = uri;
        m_keyInfo = new KeyInfo(this);

        while (m_id == null) {
            try {
                setType(m_encryptor.getEncryptedDataBaseID() + Integer.toString(idCounter++));
            } catch (EncryptedTypeException ete) {
            }
        }
    }

    // input stream constructor
    EncryptedData(EncryptedDataSet encrDataSet, InputStream stream) throws EncryptedDataException {
        m_encryptor = encrDataSet.getEncryptor();
        m_encryptedDataSet = encrDataSet;

        // Keyed by the stream object itself.
        m_encryptor.getEncryptedDataTable().put(stream, this);
        this.stream = stream;
        m_keyInfo = new KeyInfo(this);

        while (m_id == null) {
            try {
                setType(m_encryptor.getEncryptedDataBaseID() + Integer.toString(idCounter++));
            } catch (EncryptedTypeException ete) {
            }
        }
    }

    // decrypt constructor
    EncryptedData(Decryptor d, Element element) throws EncryptedDataException {
        // Decryption side: no encryptor or data set is assigned here. m_encryptedDataSet stays
        // unset until decrypt2 attaches this object to a set.
        m_decryptor = d;
        m_element = element;
        m_decryptor.getEncryptedDataTable().put(element, this);
        // parseElement reads Id and Type and builds the CipherData, EncryptionMethod and optional
        // KeyInfo, failing if a mandatory child is missing.
        parseElement();
    }

    Encryptor getEncryptor() {
        return m_encryptor;
    }

    Decryptor getDecryptor() {
        return m_decryptor;
    }

    byte[] getDecryptedData() {
        return decryptedBinary;
    }

    String getUri() {
        return uri;
    }

    InputStream getStream() {
        return stream;
    }

    EncryptedKey[] getEncryptedKeys() {
        // Delegates to the data set, so this only returns keys once a set is assigned (at
        // construction when encrypting, in decrypt2 when decrypting).
        return m_encryptedDataSet.getKeys();
    }

    //
    // set attributes on creation
    //
    void setType(String id) throws EncryptedTypeException {

        // check that there is no other Element with same Id
        Element elem = null;
        // A validated document can answer Id lookups directly; otherwise the encryptor's
        // IdResolver is asked with a fragment-only URI, and a resolver failure is treated as "no
        // element found".
        if (m_encryptor.isValidated()) {
            elem = m_encryptor.getDocument().getElementById(id);
        } else {
            try {
                elem = m_encryptor.getIdResolver().resolve(new URI(null, null, "", null, id));
            } catch (ReferenceResolverException rre) {
            }
        }

        if (elem != null) {
            throw new EncryptedTypeException("EncryptedType.14", new Object[]{id});
        }

        // With no document element there are no DataReferences to scan, so the Id is accepted
        // after the first check alone.
        if (m_encryptor.getDocument().getDocumentElement() == null) {
            this.m_id = id;
            return;
        }

        // check that there is no other Element with same URI in  dataReference
        NodeList dataEncrMethodList = m_encryptor.getDocument().getDocumentElement().getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "DataReference");
        Element dataEncrMethodElem;
        URI uri = null;
        // Fragment-only URI for the candidate Id; each DataReference URI is compared with it by
        // string form, so one that parses to the same fragment counts as a clash.
        URI refUri = new URI(null, null, null, null, id);
        for (int i = 0; i < dataEncrMethodList.getLength(); i++) {
            dataEncrMethodElem = (Element) dataEncrMethodList.item(i);
            uri = null;
            try {
                uri = new URI(dataEncrMethodElem.getAttribute("URI"));
            } catch (URIException urie) {
                // DataReference URIs that cannot be parsed are ignored rather than failing the Id
                // choice.
                continue;
            }
            if (uri.toString().equals(refUri.toString())) {
                throw new EncryptedTypeException("EncryptedType.01", new Object[]{id});
            }
        }

        this.m_id = id;
    }

    void setEncryptionMethod(EncryptionMethod encrMethod) {
        this.m_encryptionMethod = encrMethod;
    }

    /**
     * @param bool true if type contains data, false if element
     */
    void setContent(boolean bool) throws EncryptedDataException {
        // The Type can be chosen only once and only before encryption; true selects the Content
        // URI and false the Element URI, which are the two types encrypt2 accepts for element
        // sources.
        if (!hasCipherData() && m_type == null) {
            m_type = (bool ? "http://www.w3.org/2001/04/xmlenc#Content" : "http://www.w3.org/2001/04/xmlenc#Element");
        } else {
            throw new EncryptedDataException("EncryptedData.02");
        }
    }

    /*
     * This functions sets the type string
     * To be used in the place of application/octet-stream or ...
     */
    void setType2(String encodingType) throws EncryptedDataException {
        // Same once-only, before-encryption rule as setContent, but for a caller-supplied Type
        // string. With an element source encrypt2 rejects any value other than Content or Element.
        if (!hasCipherData() && m_type == null) {
            m_type = encodingType;
        } else {
            throw new EncryptedDataException("EncryptedData.02");
        }
    }

    //
    // encryption specific functions
    //
    void setReference(String uri) throws EncryptedDataException {
        // The storage location is fixed by encrypt2, so changing it afterwards is refused.
        if (hasCipherData()) {
            throw new EncryptedDataException("EncryptedData.02");
        }
        // When non-null, encrypt2 hands the raw ciphertext to the encryptor under this reference
        // and CipherData keeps only the URI.
        cipherReference = uri;
    }

    String getReference() {
        return cipherReference;
    }

    //
    // get encrypted CipherData
    //
    void encrypt2() throws EncryptedDataException {

        // Cipher data already present means encrypt2 ran before; returning keeps a second call
        // from re-encrypting.
        if (hasCipherData()) {
            return;
        }
        // if substituting element, check this is valid request
        Element elem = m_element;
        // Decides at the end whether the ciphertext goes inline or to the cipher reference.
        boolean refElem = (cipherReference == null) ? false : true;

        // determine data to encrypt
        byte[] data;
        if (elem != null) {
            /*
             * Enc of Attributes are not allowed. If Type is neither Element nor Content, throw an Exception
             */
            if ("http://www.w3.org/2001/04/xmlenc#Content".equals(m_type) || "http://www.w3.org/2001/04/xmlenc#Element".equals(m_type)) {
                // Valid. Continue with Enc. If invalid, throw an Exception. Do nothing here.
            } else {
                throw new EncryptedDataException("EncryptedData.03");
            }

            // Content encrypts only the element's children; Element encrypts the whole element
            // including its tags.
            boolean isContent = m_type.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#Content");
            Element parent = null;
            if (elem.getParentNode() instanceof Element) {
                parent = (Element) elem.getParentNode();
            }

            // check not wrapping an encrypted element
            if (parent != null) {
                // The tag names are matched literally with the "xenc:" prefix, so only elements
                // written with that exact prefix are caught.
                if (parent.getTagName().equals("xenc:EncryptedData")
                        || parent.getTagName().equals("xenc:EncryptedKey")) {
                    throw new EncryptedDataException("Encryptor.15");
                }
            }
            // In Content mode the element itself must not be an EncryptedData or EncryptedKey
            // either, since its body would be that element's own structure.
            if (isContent && (elem.getTagName().equals("xenc:EncryptedData")
                    || elem.getTagName().equals("xenc:EncryptedKey"))) {
                throw new EncryptedDataException("Encryptor.15");
            }
            try {
                data = serializeContent(elem, isContent);
            } catch (Exception ex) {
                throw new EncryptedDataException("EncryptedData.15", ex);
            }

            // serializeContent returns null when no body can be cut out, for example for an empty
            // self-closing element.
            if (data == null) {
                throw new EncryptedDataException("EncryptedData.13");
            }
        } else {

            // With neither a URI nor a stream, inStream stays null and readAll reports the read
            // failure as EncryptedData.16.
            InputStream inStream = null;
            if (uri != null) {
                try {
                    URI reqUri = new URI(uri);
                    inStream = new ExternalReferenceResolverImpl(reqUri).resolve(reqUri);
                } catch (Exception e) {
                    throw new EncryptedDataException("EncryptedData.14", new Object[]{uri});
                }
            } else if (stream != null) {
                inStream = stream;
            }

            // Read the input stream and assign to data
            data = readAll(inStream);
        }

        // now we can encrypt the data
        byte[] encrData;
        byte[] iv;
        try {
            try {
                // The IV parameters and the EncryptionMethod are read only after initEncrypt has
                // prepared the algorithm for this run.
                m_encryptedDataSet.getAlgorithm().initEncrypt();

                // create EncryptionMethod
                m_encryptionMethod = new EncryptionMethod(this);

                // construct encrypted data
                iv = Utils.base64Decode(m_encryptedDataSet.getAlgorithm().getIVparameters().getBytes(IXSILConstants.JAVA_ENCODING_ISO88591_));
                byte[] ciphertext = m_encryptedDataSet.getAlgorithm().encrypt(data);
                // Layout is IV followed by ciphertext, e.g. a 16-byte IV and 32 ciphertext bytes
                // give 48 bytes; decrypt2 relies on this prefix to recover the IV.
                encrData = new byte[iv.length + ciphertext.length];
                System.arraycopy(iv, 0, encrData, 0, iv.length);
                System.arraycopy(ciphertext, 0, encrData, iv.length, ciphertext.length);
            } catch (Exception etle) {
                // Failures in setup or encryption are wrapped here and then wrapped again by the
                // outer catch as EncryptedData.05.
                throw new EncryptedDataException("EncryptedData.04", etle);
            }

            // save cipherData as direct child or at given reference
            if (!refElem) {
                // Inline storage: Base64 of IV plus ciphertext, formatted through PEMString before
                // it becomes the CipherValue text.
                byte[] encrypeddataB64Encoded = Util.Base64Encode(encrData);
                PEMString pem = new PEMString(Util.toASCIIString(encrypeddataB64Encoded));
                m_cipherData = new CipherData(pem.getPemString());
            } else {
                // Referenced storage: the raw bytes are stored with the encryptor under the
                // reference, and CipherData records only that URI.
                m_encryptor.setCipherText(cipherReference, encrData);
                m_cipherData = new CipherData(new URI(cipherReference));
            }
        } catch (Exception e) {
            throw new EncryptedDataException("EncryptedData.05", e);
        }
    }

    void markProcessed() {
        processed = true;
    }

    boolean isProcessed() {
        return processed;
    }

    boolean hasDecryptedData() {
        return decryptedBinary != null;
    }

    boolean hasCipherData() {
        return m_cipherData != null;
    }

    //
    // decryption
    //
    void decrypt2() throws EncryptedDataException, EncryptedKeyException, ReferenceResolverException {
        // Plaintext already present means decryption ran; returning avoids decrypting twice.
        if (hasDecryptedData()) {
            return;
        }

        // Searched in order: embedded KeyInfo, then retrieval methods, then document
        // DataReferences; a miss is reported as a resolver error.
        EncryptedKey key = findEncryptedKey();
        if (key == null) {
            throw new ReferenceResolverException("ReferenceResolver.03");
        }

        try {
            // data set holding the key and this encrypted data
            EncryptedDataSet keys = null;

            // A key that has no data set yet gets a new set built around this object. A key that
            // already has one shares it, so several EncryptedData items decrypted with the same
            // key end up in one set.
            if (key.getEncryptedDataSet() == null) {
                m_encryptedDataSet = new EncryptedDataSet(this);
                m_encryptedDataSet.addKey(key);
                keys = m_encryptedDataSet;
            } else {
                keys = key.getEncryptedDataSet();
                keys.addEncryptedData(this);
            }

            // The stored value still carries the IV prefix written by encrypt2.
            byte[] encrData = m_cipherData.getData();

            // IV length depends on the algorithm
            byte[] iv = null;

            // The IV length is chosen by the algorithm URI: 8 bytes for Triple DES CBC, 16 for the
            // three AES CBC variants. Example: a 40-byte AES value gives a 16-byte IV and 24
            // ciphertext bytes. Any other algorithm URI is refused.
            if (keys.getAlgorithm().getURI().toString().equals("http://www.w3.org/2001/04/xmlenc#tripledes-cbc")) {
                iv = new byte[8];
                System.arraycopy(encrData, 0, iv, 0, 8);
            } else if (keys.getAlgorithm().getURI().toString().equals("http://www.w3.org/2001/04/xmlenc#aes128-cbc")
                    || keys.getAlgorithm().getURI().toString().equals("http://www.w3.org/2001/04/xmlenc#aes192-cbc")
                    || keys.getAlgorithm().getURI().toString().equals("http://www.w3.org/2001/04/xmlenc#aes256-cbc")) {
                iv = new byte[16];
                System.arraycopy(encrData, 0, iv, 0, 16);
            } else {
                throw new EncryptedDataException("EncryptedType.02", new Object[]{keys.getAlgorithm().getURI()});
            }

            byte[] encSig = new byte[encrData.length - iv.length];
            System.arraycopy(encrData, iv.length, encSig, 0, encSig.length);
            // The symmetric key comes from the EncryptedKey, which holds it decrypted.
            keys.getAlgorithm().initDecrypt(key.getDecryptedKey(), iv);
            decryptedBinary = keys.getAlgorithm().decrypt(encSig);

            // Only results whose Type is neither Content nor Element are added to the decryptor's
            // shared m_decryptedBinary list; the element types are left out of that list.
            if (!"http://www.w3.org/2001/04/xmlenc#Content".equals(m_type) && !"http://www.w3.org/2001/04/xmlenc#Element".equals(m_type)) {
                m_decryptor.m_decryptedBinary.addElement(decryptedBinary);
            }

        } catch (Exception e) {
            throw new EncryptedDataException("EncryptedData.07", e);
        }
    }

    //
    // create element
    //
    Element createElement() throws EncryptedKeyException {

        Element elem = m_encryptor.getDocument().createElementNS("http://www.w3.org/2001/04/xmlenc#", "xenc:" + ELEMENT_NAME);
        // Strips the trailing colon from "xenc:", giving the declaration name "xmlns:xenc".
        String xmlNsString = "xmlns:" + "xenc:".substring(0, "xenc:".length() - 1);
        elem.setAttributeNS("http://www.w3.org/2000/xmlns/", xmlNsString, "http://www.w3.org/2001/04/xmlenc#");

        // add type
        elem.setAttribute("Type", m_type);

        // add ID
        setIdAttribute(elem);

        // add all params
        if (m_encryptionMethod != null) {
            // Children are appended in the order the XML Encryption EncryptedData schema expects:
            // EncryptionMethod, KeyInfo, CipherData, EncryptionProperties.
            m_encryptionMethod.appendTo(elem);
        }

        // add encrypted keys with this keyInfo
        if (m_keyInfo != null) {
            // Every key of the data set is placed into this KeyInfo before it is written, so
            // recipients can find the wrapped key inside the element.
            m_keyInfo.addEncryptedKeys(m_encryptedDataSet.getKeys());
            m_keyInfo.appendTo(elem);
        }

        // add cipherData
        m_cipherData.appendTo(elem);

        if (m_encryptionProperties != null) {
            m_encryptionProperties.appendTo(elem);
        }

        // From here on m_element is the EncryptedData element, no longer the plaintext source it
        // was built from.
        m_element = elem;
        return elem;
    }

    /**
     * Returns one certificate per key of the data set, in key order, or null when the set reports
     * no keys array.
     */
    X509Certificate[] getCertificates() throws DecryptorException {
        EncryptedKey[] keys = getEncryptedKeys();
        if (keys == null) {
            return null;
        }

        X509Certificate[] certs = new X509Certificate[keys.length];
        for (int i = 0; i < keys.length; i++) {
            certs[i] = keys[i].getCertificate();
        }
        return certs;
    }

    /**
     * Collects the key-info names of every EncryptedKey that applies to this item, without
     * duplicates. It looks at keys reached through retrieval methods and keys whose ReferenceList
     * has a DataReference to this element. Keys that cannot be read are skipped, while a failure
     * in resolution itself is wrapped as EncryptedData.12.
     */
    Vector getRecipients() throws EncryptedDataException {
        Vector names = new Vector();
        Element e;
        try {
            IdResolver idResolver = m_decryptor.getIdResolver();
            Object[] retrs = m_keyInfo.getRetrievalMethods();
            RetrievalMethod r;
            for (int i = 0; i < retrs.length; i++) {
                r = (RetrievalMethod) retrs[i];
                e = idResolver.resolve(new URI(r.getUri()));
                try {
                    EncryptedKey key = new EncryptedKey(e);
                    String rid = key.readKeyInfoName();
                    if (!names.contains(rid)) {
                        names.addElement(rid);
                    }
                } catch (Exception ex) {
                }
            }
            NodeList dataEncrMethodList = m_decryptor.getDocument().getDocumentElement().getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "DataReference");
            Element dataEncrMethodElem;
            for (int i = 0; i < dataEncrMethodList.getLength(); i++) {
                dataEncrMethodElem = (Element) dataEncrMethodList.item(i);
                e = idResolver.resolve(new URI(dataEncrMethodElem.getAttribute("URI")));

                if (e != null && e.equals(m_element)) {
                    // A DataReference sits inside a ReferenceList, so its grandparent is taken as
                    // the EncryptedKey element.
                    e = (Element) dataEncrMethodElem.getParentNode().getParentNode(); // get EncryptedKey
                    try {
                        EncryptedKey key = new EncryptedKey(e);
                        String rid = key.readKeyInfoName();
                        if (!names.contains(rid)) {
                            names.addElement(rid);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            return names;
        } catch (Exception pe) {
            throw new EncryptedDataException("EncryptedData.12", pe);
        }
    }

    /**
     * Returns the stored bytes, which include the IV prefix, or null before any cipher data
     * exists.
     */
    byte[] getCipherValue() throws CipherDataException {
        if (m_cipherData == null) {
            return null;
        }
        return m_cipherData.getData();
    }

    /**
     * Id and Type are optional attributes. At least one direct CipherData child is required and
     * the first is used. Exactly one EncryptionMethod is required, so none or two fail. A KeyInfo
     * is optional, and only the first is used. Every failure is reported as EncryptedData.10.
     */
    private void parseElement() throws EncryptedDataException {
        // get type and ID
        Attr attr = m_element.getAttributeNode("Id");
        if (attr != null) {
            m_id = attr.getValue();
        }
        attr = m_element.getAttributeNode("Type");
        if (attr != null) {
            m_type = attr.getValue();
        }

        try {
            // get cipherData (mandatory)
            Vector elems;
            elems = findChildElements(m_element, "http://www.w3.org/2001/04/xmlenc#", "CipherData");
            if (elems.size() >= 1) {
                m_cipherData = new CipherData((Element) elems.firstElement());
            } else {
                throw new EncryptedDataException("EncryptedData.08");
            }

            // get encryptionMethod (mandatory)
            elems = findChildElements(m_element, "http://www.w3.org/2001/04/xmlenc#", "EncryptionMethod");
            if (elems.size() == 1) {
                m_encryptionMethod = new EncryptionMethod((Element) elems.firstElement());
            } else {
                throw new EncryptedDataException("EncryptedData.09");
            }

            // get keyInfo (optional)
            elems = findChildElements(m_element, "http://www.w3.org/2000/09/xmldsig#", "KeyInfo");
            if (elems.size() > 0) {
                m_keyInfo = new KeyInfo(this, (Element) elems.firstElement());
            }

        } catch (Exception e) {
            throw new EncryptedDataException("EncryptedData.10", e);
        }
    }

    /**
     * get EncryptedKey for this EncrData
     */
    private EncryptedKey findEncryptedKey() throws EncryptedKeyException {
        // The first strategy that yields a key wins; later strategies are not tried.
        EncryptedKey key = null;
        // from keyInfo
        if ((key = findKeyFromKeyInfo()) != null) {
            return key;
        }
        // from retrieval methods, then from data references
        else if ((key = findKeyFromKeyName()) != null) {
            return key;
        } else if ((key = findKeyFromDataReference()) != null) {
            return key;

        }
        return null;
    }

    /**
     * keyInfo
     */
    private EncryptedKey findKeyFromKeyInfo() throws EncryptedKeyException {
        // Both branches inside the loop return, so only a ReferenceResolverException moves on to
        // the next embedded key. A key already known to the decryptor's table is reused instead of
        // being rebuilt.
        EncryptedKey key = null;
        if (m_keyInfo == null) {
            return null;
        }
        EncryptedKey[] keys = m_keyInfo.getEncryptedKeys();

        if (keys.length > 0) {
            for (int i = 0; i < keys.length; i++) {
                try {
                    Element elem = keys[i].m_element;
                    if ((key = (EncryptedKey) m_decryptor.getEncryptedKeyTable().get(elem)) != null) {
                        return key;
                    } else {
                        return new EncryptedKey(m_decryptor, elem);
                    }
                } catch (ReferenceResolverException rre) {
                } // go to next keyInfo
            }
        }
        return key;
    }

    /**
     * retrieval methods
     */
    private EncryptedKey findKeyFromKeyName() throws EncryptedKeyException {
        // Takes the first retrieval method whose URI parses and resolves. An invalid URI or a
        // resolver failure skips to the next one, and null is returned if none succeeds.
        EncryptedKey key = null;
        if (m_keyInfo == null) {
            return null;
        }
        IdResolver idResolver = m_decryptor.getIdResolver();

        Object[] retrs = m_keyInfo.getRetrievalMethods();
        RetrievalMethod rm;
        for (int i = 0; i < retrs.length; i++) {
            rm = (RetrievalMethod) retrs[i];
            try {
                Element e;
                e = idResolver.resolve(new URI(rm.getUri()));
                if ((key = (EncryptedKey) m_decryptor.getEncryptedKeyTable().get(e)) != null) {
                    break;
                } else {
                    key = new EncryptedKey(m_decryptor, e);
                    break;
                }
            } catch (URIException urie) {
            } // invalid URI, go to next
            catch (ReferenceResolverException rre) {
            } // go to next keyInfo
        }

        return key;
    }

    /**
     * Data Reference
     */
    private EncryptedKey findKeyFromDataReference() throws EncryptedKeyException {
        // Scans every DataReference in the whole document and matches by the resolved element
        // being this EncryptedData element, not by comparing Id strings.
        EncryptedKey key = null;
        IdResolver idResolver = m_decryptor.getIdResolver();

        NodeList dataEncrMethodList = m_decryptor.getDocument().getDocumentElement().getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "DataReference");
        Element dataEncrMethodElem;
        for (int i = 0; i < dataEncrMethodList.getLength(); i++) {
            dataEncrMethodElem = (Element) dataEncrMethodList.item(i);
            try {
                Element e;
                e = idResolver.resolve(new URI(dataEncrMethodElem.getAttribute("URI")));
                if (e != null && e.equals(m_element)) {
                    Element e2 = null;
                    e2 = (Element) dataEncrMethodElem.getParentNode().getParentNode(); // get EncryptedKey
                    if ((key = (EncryptedKey) m_decryptor.getEncryptedKeyTable().get(e2)) != null) {
                        return key;
                    } else {
                        return new EncryptedKey(m_decryptor, e2);
                    }
                }
            } catch (URIException urie) {
            } // invalid URI, go to next
            catch (ReferenceResolverException rre) {
            } // go to next keyInfo
        }
        return key;
    }

    /* ---------------------------------------------------------- */
    private Vector findChildElements(Element e, String namespace, String tagname) {
        Element parent = e;
        Vector result = new Vector();
        NodeList elementList = e.getElementsByTagNameNS(namespace, tagname);
        Element e2;
        for (int i = 0; i < elementList.getLength(); i++) {
            e2 = (Element) elementList.item(i);
            if (e2.getParentNode().equals(e)) {
                result.addElement(e2);
            }
        }
        return result;
    }

    /**
     * Requires exactly one direct child with the given name; zero or several throw
     * EncryptedData.11.
     */
    private Node findSingleChild(Element e, String namespace, String tagname) throws EncryptionHandlerException {
        Vector elems = findChildElements(e, namespace, tagname);
        if (elems.size() == 1) {
            return (Node) elems.firstElement();
        } else {
            throw new EncryptedDataException("EncryptedData.11");
        }
    }

    /**
     * Lists EncryptedKey elements at any depth below m_element, or returns null if the lookup
     * throws.
     */
    private NodeList getEncryptedKeyNodes() {
        NodeList list = null;
        try {
            list = m_element.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedKey");
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * Element mode returns the full serialization. Content mode decodes it as UTF-8 and keeps what
     * lies between the first ">" and the last "<". Example: "<a x=\"1\"><b/>t</a>" yields "<b/>t".
     * For "<a/>" the start index 4 exceeds the end index 0, the substring throws, and null is
     * returned.
     */
    private byte[] serializeContent(Element elem, boolean isContent) throws DOMUtilsException, UnsupportedEncodingException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        serializeTo(elem, baos);
        if (!isContent) {
            return baos.toByteArray();
        }
        // get string without enclosing tags
        String plaintext = new String(baos.toByteArray(), "UTF8");
        int bodyStart = plaintext.indexOf(">");
        // remove end tag
        int bodyEnd = plaintext.lastIndexOf("<");

        String elementData;
        try {
            elementData = plaintext.substring(bodyStart + 1, bodyEnd);
        } catch (StringIndexOutOfBoundsException sioobe) {
            return null;
        }

        return elementData.getBytes("UTF8");
    }

    /**
     * Any serializer failure is rewrapped as DOMUtils.03 so callers deal with one exception type.
     */
    private void serializeTo(Element elem, OutputStream out) throws DOMUtilsException {
        try {
            DOMUtils.serializeElement(elem, out);
        } catch (Exception e) {
            throw new DOMUtilsException("DOMUtils.03", e);
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns -1 and does not close the stream. A null or
     * failing stream is reported as EncryptedData.16.
     */
    private byte[] readAll(InputStream stream) throws EncryptedDataException {
        byte[] data;
        try {
            InputStream in = stream;
            // read until the end of the stream, available() may report less than the full content
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            data = out.toByteArray();
        } catch (Exception e) {
            throw new EncryptedDataException("EncryptedData.16", e);
        }
        return data;
    }
}
