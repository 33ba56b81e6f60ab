/*
 * Represents an XML Encryption EncryptedKey element, either read from a document to recover a key
 * or built to carry one. The decrypting constructor parses the element's Id, ReferenceList,
 * EncryptionMethod and CipherData, picks a private key (RSA) or a key-encryption key found by a
 * base64 CarriedKeyName (key wrap), decrypts the cipher bytes and registers itself in the
 * decryptor's encrypted-key table. The encrypting constructor reserves a unique Id and creates the
 * algorithm. encryptWithCertificate or encryptWithSecretKey then fills CipherData, and
 * createElement or appendTo writes the element into the encryptor's document. Private-key lookup
 * runs resolveDecryptionKey, then findKeyForUsers and findKey, then fallbackDecryptionKey.
 */
package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.util.PEMString;
import com.solrator.toolkit.xencrypt.algorithms.EncryptionAlgorithm;
import com.solrator.toolkit.xencrypt.algorithms.EncryptionAlgorithmFactory;
import com.solrator.toolkit.xencrypt.algorithms.KeyWrapAlgorithm;
import com.solrator.toolkit.xencrypt.exceptions.CipherDataException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedKeyException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptedTypeException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptionAlgorithmException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptionHandlerException;
import com.solrator.toolkit.xencrypt.exceptions.EncryptionMethodException;
import com.solrator.toolkit.xencrypt.exceptions.ReferenceException;
import com.solrator.toolkit.xencrypt.exceptions.ReferenceResolverException;

import iaik.asn1.structures.Name;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.security.PrivateKey;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class EncryptedKey extends EncryptedType {

	/**
	 * True only for an instance built from an EncryptedDataSet; the decrypting constructor sets it
	 * false and the element-only constructor leaves the default false.
	 */
	private boolean        isEncrypting;
	private static final String ENCRYPTED_KEY_TAG =
		"EncryptedKey";
	/**
	 * Shared by every instance and bumped on each Id attempt, including attempts rejected because
	 * the Id is already in use.
	 */
	private static int keyIdCounter = 0;
	private X509Certificate   certificate = null;
	/**
	 * Key name bytes given to encryptWithSecretKey; once set, a second call is rejected.
	 */
	private byte []           rawKey = null;
	private ReferenceList     referenceList = null;
	private CarriedKeyName    carriedKeyName = null;
	private String            keyNameText = null;
	protected EncryptionAlgorithm m_encryptionAlgorithm = null;
	/**
	 * Set only by the decrypting constructor, and only for an RSA or key-wrap algorithm URI.
	 */
	private byte []            decryptedKey = null;
	
	//-----------------------------------------------------------------
	//                             Constructors
	//-----------------------------------------------------------------
	
	EncryptedKey(Element encryptedKeyElement) {
		// Only the element is stored, so only methods that read m_element, such as readReferences
		// and readKeyInfoName, have what they need.
		m_element = encryptedKeyElement;
	}
	
	EncryptedKey(
		Decryptor m_decryptor,
		Element encryptedKeyElement)
		throws EncryptedKeyException, ReferenceResolverException {

		isEncrypting = false;
		this.m_decryptor = m_decryptor;
		m_element = encryptedKeyElement;
		
		// Each checked failure from the steps below is rethrown as an EncryptedKeyException with
		// its own code. EncryptedKeyException and ReferenceResolverException propagate unchanged.
		try {
			// Determine any attributes on the element
			Attr theAttr;
			theAttr = encryptedKeyElement.getAttributeNode("Id");
			if(theAttr != null) {
				m_id = theAttr.getValue();
			}
			
			// Determine the ReferenceList, if any
			NodeList pList = m_element.getElementsByTagNameNS(
				"http://www.w3.org/2001/04/xmlenc#","ReferenceList"
				);
			if (pList.getLength() > 0) {
				referenceList = new ReferenceList(
					this,
					(Element)pList.item(0)
					);
			}

			// Setup the key's Encryption Method
			m_encryptionMethod = new EncryptionMethod(
				getChildElement("EncryptionMethod")
				);

			// Create the appropriate EncryptionAlgorithm

			URI pURI;
			String pAlgURI;

			pURI = new URI(m_encryptionMethod.getAlgorithmURI());

			m_encryptionAlgorithm =
				EncryptionAlgorithmFactory.createFactory().createEncryptionAlgorithm(
					pURI
					);

			// Decrypt the contents of the CipherData child elements
			m_cipherData = new CipherData(
				getChildElement("CipherData")
				);
				
			// The branch is chosen from the created algorithm's URI, compared as an exact string.
			pAlgURI = m_encryptionAlgorithm.getURI().toString();

			// If we are a public key encrypted message, extract the creds, fetch the private key and decrypt
			if (pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#rsa-1_5") ||
				pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p")) {
				
				// Each user is expected at the same index as its entry in the decryptor's
				// user-name list; resolveDecryptionKey relies on that pairing.
				Vector users = m_decryptor.getUsers();
				if (users == null) {
					throw new EncryptedKeyException("EncryptedKey.16");
				}
	
				// If the KeyName is specified and it identifies one of the users on this cipher,
				// use the matching user's decryption key, otherwise use the default
				// decryption key of the first user.
				PrivateKey key = null;
	
				// Besides returning a key, this sets m_keyInfo from the element's KeyInfo, which
				// findKey reads.
				key = resolveDecryptionKey(users);
				if (key == null) {
					throw new ReferenceResolverException();
				}
	
				m_encryptionAlgorithm.setPrivateKey(key);
				decryptedKey = m_encryptionAlgorithm.decrypt(m_cipherData.getData());
			}
			
			// If we are a symmetric key encrypted message, extract the key name, fetch the
			// shared key and decrypt
			else if (pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-tripledes") ||
					 pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-aes128") ||
					 pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-aes192") ||
					 pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-aes256")) {
 
				// CarriedKeyName is mandatory for key wrap. Its text is the base64 form of the key
				// name, so a three-byte name arrives as four characters.
				carriedKeyName = new CarriedKeyName(
					getChildElement("CarriedKeyName")
					);

				byte[] keyNameEncoded = null;
				byte[] keyName = null;
				
				try {
					// ISO-8859-1 maps each character to one byte, so the base64 text reaches the
					// decoder byte for byte.
					keyNameEncoded = carriedKeyName.getCarriedKeyName().
						getBytes(IXSILConstants.JAVA_ENCODING_ISO88591_);
					keyName = Utils.base64Decode(keyNameEncoded);
				}
				catch (Exception e) {
					throw new EncryptedKeyException(
						"EncryptedKey.20",
						e);
					
				}

				KeyWrapAlgorithm wrapAlg = (KeyWrapAlgorithm)m_encryptionAlgorithm;
				wrapAlg.setSecretKey(m_decryptor.getKeyEncryptionKey(keyName));
				// Follows the order setSecretKey, initDecrypt, decrypt, as encryptWithSecretKey
				// does with initEncrypt.
				wrapAlg.initDecrypt(null,null);

				decryptedKey = wrapAlg.decrypt(m_cipherData.getData());
			}

			// Otherwise the key algorithm is not supported

			else {
				// An unsupported URI is rejected only after EncryptionMethod and CipherData have
				// been parsed.
				Object[] args = { m_encryptionAlgorithm.getURI() };
				throw new EncryptedKeyException(
					"EncryptedType.02",
					args);
			}

			// Record the result
			m_decryptor.getEncryptedKeyTable().put(
				encryptedKeyElement,
				this);
				
			return;
		}
		catch(EncryptionAlgorithmException eae) {
			throw new EncryptedKeyException(
				"EncryptedKey.10", eae);
		}
		catch(CipherDataException cde) {
			throw new EncryptedKeyException(
				"EncryptedKey.11", cde);
		}
		catch(URIException ue) {
			throw new EncryptedKeyException(
				"EncryptedKey.12", ue);
		}
		catch(ReferenceException re) {
			throw new EncryptedKeyException(
				"EncryptedKey.13", re);
		}
		catch(UserNotLoggedInException uue) {
			throw new EncryptedKeyException(
				"EncryptedKey.14", uue);
		}
		catch(EncryptionMethodException eme) {
			throw new EncryptedKeyException(
				"EncryptedKey.15", eme);
		}
		catch(EncryptionHandlerException ehe) {
			throw new EncryptedKeyException(
				"EncryptedKey.24", ehe);
		}
	}

	EncryptedKey(
		EncryptedDataSet encryptedDataSet)
		throws EncryptedKeyException {

		isEncrypting = true;
		m_encryptedDataSet = encryptedDataSet;
		m_encryptor =
			encryptedDataSet.getEncryptor();

		// setType throws when the candidate Id is already present, and the catch lets the loop try
		// the next counter value. For example, with base "EK" and counter 3, if "EK3" is taken the
		// next try is "EK4".
		while(m_id == null) {
			try {
				setType(
					m_encryptor.getEncryptedKeyBaseID() +
					(Integer.toString(keyIdCounter++)));
			} catch(EncryptedTypeException ete) { }
		}

		// Create the appropriate EncryptionAlgorithm

		String pAlgURI = m_encryptor.getEncryptedKeyAlgorithm();
		try {
			URI pURI = new URI(pAlgURI);
			m_encryptionAlgorithm =	EncryptionAlgorithmFactory.createFactory().createEncryptionAlgorithm(pURI
				);

			// Starts with a ReferenceList built from this key rather than parsed from an element.
			referenceList = new ReferenceList(this);	
		}
		catch(Exception ue) {
			throw new EncryptedKeyException(
				"EncryptedKey.05",
				ue);
		}
	}

	//-----------------------------------------------------------------
	//                       Package-Private Methods
	//-----------------------------------------------------------------

	void appendTo(Element parentElement)
		throws EncryptedKeyException {
	
		// Because createElement returns null once m_element exists, repeat calls append nothing.
		Element pEK = createElement();
		if (pEK == null) return;
		parentElement.appendChild(pEK);
	}
	
	Element createElement()
		throws EncryptedKeyException {

		// An element that was parsed or already created is never rebuilt, so each instance yields
		// at most one element.
		if (m_element != null) return null;

		m_element =
			m_encryptor.getDocument().createElementNS(
				"http://www.w3.org/2001/04/xmlenc#",
				"xenc:" + ENCRYPTED_KEY_TAG
				);
		// Declares the xenc prefix; the substring drops the trailing colon from "xenc:", giving
		// the attribute name "xmlns:xenc".
		m_element.setAttributeNS(
			"http://www.w3.org/2000/xmlns/","xmlns:" +
			"xenc:".substring(
				0,"xenc:".length() -1 ),
			"http://www.w3.org/2001/04/xmlenc#"
			);

		// Make sure the appropriate references to the EncryptedKey are stored
		m_encryptor.getEncryptedKeyTable().put(
			m_element,
			this);
		setIdAttribute(m_element);

		// Children are appended in the fixed order EncryptionMethod, KeyInfo, CipherData,
		// EncryptionProperties, ReferenceList, CarriedKeyName, and null ones are skipped.
		if (m_encryptionMethod != null) {
			m_encryptionMethod.appendTo(m_element);
		}

		if (m_keyInfo != null) {
			m_keyInfo.appendTo(m_element);
		}
		
		if (m_cipherData != null) {
			m_cipherData.appendTo(m_element);
		}

		if (m_encryptionProperties != null) {
			m_encryptionProperties.appendTo(m_element);
		}
		
		if (referenceList != null) {
			referenceList.appendTo(m_element);
		}

		if (carriedKeyName != null)	{
			carriedKeyName.appendTo(m_element);
		}

		return m_element;
	}

	EncryptionAlgorithm getEncryptionAlgorithm() {
		return m_encryptionAlgorithm;
	}
	
	byte[] getDecryptedKey() {
		return decryptedKey;
	}

	/**
	 * Accepts only the RSA algorithm URIs. A null or second certificate is rejected, and if
	 * encryption fails the certificate is reset so the call can be retried.
	 */
	void encryptWithCertificate(X509Certificate iCert)
		throws EncryptedKeyException, EncryptionMethodException {

		if (iCert == null) {
			throw new EncryptedKeyException(
				"EncryptedKey.06");
		}
		else if (certificate != null) {
			throw new EncryptedKeyException(
				"EncryptedKey.07");
		}
		certificate = iCert;
		m_encryptionMethod = new EncryptionMethod(this);
		m_keyInfo = new KeyInfo(this);

		m_encryptor.getDocument();

		// Encrypt the key bytes
		
		String pAlgURI = m_encryptionAlgorithm.getURI().toString();
		
		if (pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#rsa-1_5") ||
			pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p")) {
	
			try {			
				m_encryptionAlgorithm.setPublicKey(
					certificate.getPublicKey()
					);
	
				// The data set's encoded-algorithm bytes are encrypted with the certificate's
				// public key, then base64-encoded and wrapped by PEMString to form the CipherData
				// text.
				byte [] pEncryptedData = m_encryptionAlgorithm.encrypt(
					m_encryptedDataSet.getEncodedAlgorithm()
				);
	
				byte [] pBase64Bytes = Util.Base64Encode(pEncryptedData);
	
				PEMString pem = new PEMString(Util.toASCIIString(pBase64Bytes));
	
				m_cipherData = new CipherData(pem.getPemString());
			}
			catch(Exception e) {
				certificate = null;
				throw new EncryptedKeyException(
					"EncryptedKey.08",
					e);
			}
		}
		else if (pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-tripledes") ||
				 pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-aes128") ||
				 pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-aes192") ||
				 pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-aes256")) {
		
			// Key-wrap algorithms must go through encryptWithSecretKey instead.
			throw new EncryptedKeyException(
				"EncryptedKey.26");
		}
		else {
			Object[] args = { m_encryptionAlgorithm.getURI() };
			throw new EncryptedKeyException(
				"EncryptedType.02",
				args);
		}
		
		// Initialise the KeyInfo element
	
		m_keyInfo.setFromCertificate(certificate);
	}

	X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * rawKey serves twice: as the name used to fetch the encryptor's key-encryption key, and in
	 * base64 form as the CarriedKeyName that lets the decrypting constructor fetch the same key.
	 */
	void encryptWithSecretKey(byte[] secretKey)
		throws EncryptedKeyException, EncryptionMethodException {

		if (secretKey == null) {
			throw new EncryptedKeyException(
				"EncryptedKey.21");
		}
		else if (rawKey != null) {
			throw new EncryptedKeyException(
				"EncryptedKey.22");
		}
		// rawKey stays set even if a later step throws, so a second call after a failure is
		// rejected with EncryptedKey.22.
		rawKey = secretKey;
		m_encryptionMethod = new EncryptionMethod(this);
		carriedKeyName = new CarriedKeyName();

		m_encryptor.getDocument();

		// Encrypt the key bytes
		
		String pAlgURI = m_encryptionAlgorithm.getURI().toString();
		
		if (pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#rsa-1_5") ||
			pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p")) {
	
			throw new EncryptedKeyException(
				"EncryptedKey.23");
		}
		else if (pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-tripledes") ||
				 pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-aes128") ||
				 pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-aes192") ||
				 pAlgURI.equals("http://www.w3.org/2001/04/xmlenc#kw-aes256")) {
		
			try {			
				KeyWrapAlgorithm wrapAlg = (KeyWrapAlgorithm)
					m_encryptionAlgorithm;
				wrapAlg.setSecretKey(m_encryptor.getKeyEncryptionKey(rawKey));
				wrapAlg.initEncrypt();
				
				// As in the certificate path, the wrapped bytes are base64-encoded and formatted
				// through PEMString before becoming CipherData.
				byte [] pEncryptedData = wrapAlg.encrypt(
					m_encryptedDataSet.getEncodedAlgorithm()
					);
	
				byte [] pBase64Bytes = Util.Base64Encode(pEncryptedData);
	
				PEMString pem = new PEMString(Util.toASCIIString(pBase64Bytes));
	
				m_cipherData = new CipherData(pem.getPemString());
			}
			catch(Exception e) {
				throw new EncryptedKeyException(
					"EncryptedKey.18",
					e);
			}

			try {
				// The decrypting constructor base64-decodes this text back to the same bytes it
				// passes to getKeyEncryptionKey.
				carriedKeyName.setCarriedKeyName(
					new String(Util.Base64Encode(rawKey),
						IXSILConstants.JAVA_ENCODING_ISO88591_)
					);
			}
			catch(Exception e) {
				throw new EncryptedKeyException(
					"EncryptedKey.24");
				
			}
		}
		else {
			Object[] args = { m_encryptionAlgorithm.getURI() };
			throw new EncryptedKeyException(
				"EncryptedType.02",
				args);
		}
	}

	byte[] getRawKey() {
		return rawKey;
	}

	/**
	 * Returns null when no ReferenceList was parsed or created.
	 */
	KeyReference[] getKeyReferences() {
		if (referenceList != null) {
			return (referenceList.getReferences());
		}
		return null;
	}
	
	/**
	 * Comes from the associated data set rather than the ReferenceList, so m_encryptedDataSet must
	 * already be set.
	 */
	EncryptedData [] getDataReferences() {
		return m_encryptedDataSet.
			getEncryptedDataArray();
	}
	
	/**
	 * Needs carriedKeyName to be set, which the key-wrap decrypting path and encryptWithSecretKey
	 * both do.
	 */
	String getCarriedKeyName() {
		return carriedKeyName.getCarriedKeyName();
	}

	CipherData getCipherData() {
		return m_cipherData;
	}

	void setEncryptedDataSet(
		EncryptedDataSet encryptedDataSet) {
		
		m_encryptedDataSet = encryptedDataSet;	
	}

	/**
	 * Rejects an Id that already resolves to an element. A validated document is searched with
	 * getElementById; otherwise the encryptor's Id resolver is given a fragment-only URI, and a
	 * resolver failure counts as not found.
	 */
	void setType(String type)
		throws EncryptedTypeException {

		Element pEl = null;
		if (m_encryptor.isValidated()) {		
			pEl = m_encryptor.getDocument().
				getElementById(type);
		}
		else {
			try {
				pEl = m_encryptor.getIdResolver().resolve(
					new URI(
						null,
						null,
						"",
						null,
						type)
					);
			}
			catch(ReferenceResolverException rre) {
			}
		}

		if (pEl != null) {
			Object[] args = { type };
			throw new EncryptedTypeException(
				"EncryptedType.14",
				args
				);
		}

		m_id = type;
	}

	/**
	 * Builds a new ReferenceList from the element on each call, separate from the referenceList
	 * field.
	 */
	KeyReference[] readReferences()
		throws EncryptedKeyException {

		try {
			NodeList pList = m_element.getElementsByTagNameNS(
				"http://www.w3.org/2001/04/xmlenc#",
				"ReferenceList"
				);
			if (pList.getLength() > 0) {				
				ReferenceList pRefs = new ReferenceList(
					this,
					(Element)pList.item(0)
					);
				return (pRefs.getReferences());
			}
		}
		catch(Exception e) {
			throw new EncryptedKeyException(
				"EncryptedKey.04",
				e);
		}
		return null;
	}

	/**
	 * Returns null unless exactly one dsig KeyInfo descendant exists.
	 */
	String readKeyInfoName()
		throws EncryptedKeyException {

		try {
			NodeList pList =
				m_element.getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#",
					"KeyInfo"
					);

			if (pList.getLength() != 1) {
				return null;
			}
			
			return KeyInfo.readKeyName(
				(Element) pList.item(0));
		}
		catch(Exception e) {
			throw new EncryptedKeyException(
				"EncryptedKey.04",
				e);
		}
	}

	//-----------------------------------------------------------------
	//                            Key Lookup
	//-----------------------------------------------------------------

    PrivateKey findKey(User user, int index)
    	throws UserNotLoggedInException {
 
		// Compares the KeyInfo issuer and serial number with the issuer and serial arrays of the
		// user at index, pair by pair at the same position. It returns that user's key for the
		// first match, or null. It depends on m_keyInfo having been read first.
		Name cIssuerName;
		String cSerialNumber;
		
	    if(user != null) {
		    cIssuerName = m_keyInfo.getIssuerName();
		    cSerialNumber = m_keyInfo.getSerialNumber();
		    if(cIssuerName != null && cSerialNumber != null) {
		    	Name[] issuerNames = m_decryptor.getUserIssuers(index);
		    	String[] serialNumbers = m_decryptor.getUserSerialNumbers(index);

			    for(int i = 0; i < issuerNames.length; i++) {

			        if(cIssuerName.equals(issuerNames[i])
			        && cSerialNumber.equals(serialNumbers[i]))
			            return user.getDecryptionKey(
			            	issuerNames[i], 
			            	cSerialNumber);
			    }
			}
		}
	    return null;
	}

	/**
	 * Loops over the user-name count, not the users vector, and returns the first key found; the
	 * loop ends with null if none matches.
	 */
	private PrivateKey findKeyForUsers(Vector users)
		throws UserNotLoggedInException {
		
		Vector pUserNames = m_decryptor.getUserNames();
		PrivateKey key = null;
		
		for (int index = 0; index < pUserNames.size(); index++) {
			key = findKey((User) users.elementAt(index),index);
			if (key != null) return key;
		}

		return key;
	}
	
	/**
	 * A KeyName that parses as an RFC 2253 name selects the user whose name equals it, trying that
	 * user's issuer/serial match and then their default key. An absent or unparsable name, or one
	 * matching no user, falls back to the issuer/serial search over all users. When a name matches
	 * no user and that search also fails, the method throws EncryptedKey.01. With no KeyInfo, or a
	 * still-null key, the first user's default key is used.
	 */
	private PrivateKey resolveDecryptionKey(
		Vector users)
		throws
			EncryptedKeyException,
			UserNotLoggedInException,
			ReferenceResolverException {
		
		PrivateKey key = null;
		User candidateUser = null;
		Name candidateName = null;
		Vector pUserNames = m_decryptor.getUserNames();
		
		m_keyInfo = readKeyInfo();
		if (m_keyInfo != null) {
			
			String pKeyName = m_keyInfo.getKeyName();
			
			try {
				if (pKeyName != null) {
					candidateName = (new RFC2253NameParser(pKeyName)).parse();
				}
			}
			catch(RFC2253NameParserException npe) {
				// A name that fails to parse is handled like a missing KeyName.
				candidateName = null;
			}
			
			if (candidateName == null) {
				// If we have no keyname, see if any of our user keys are serial
				// number / issuername pairs as specified by the KeyInfo
				key = findKeyForUsers(users);
			}
			else {
				// Declared outside the loop so the index of the matching name is still available
				// to findKey below.
				int i;
				for (i = 0; i < pUserNames.size(); i++) {
	
					if (candidateName.equals((Name) pUserNames.elementAt(i))) {
							candidateUser = (User) users.elementAt(i);
							break;
					}
				}
				
				if (candidateUser == null) {
					// No user matches the keyname, see if any of our user keys are serial
					// number / issuername pairs as specified by the KeyInfo
					key = findKeyForUsers(users);
					
					if(key == null) {
	
						throw new ReferenceResolverException(
							"EncryptedKey.01");
					}
				}
				else {
					// Find the decryption key for the User
					key = findKey(candidateUser,i);
					if (key == null) {
						key = candidateUser.getDecryptionKey();
					}
				}
			}
		}
		if (key == null) {
			key = fallbackDecryptionKey(users);
		}
		
		return key;
	}

	/**
	 * Returns the first user's default decryption key, or null when the decryptor has no user
	 * names.
	 */
	PrivateKey fallbackDecryptionKey(Vector users)
			throws UserNotLoggedInException {

		PrivateKey key = null;

		// Otherwise just use the first user's decryption key
	
		User thisUser = null;
	
		Vector pUserNames = m_decryptor.getUserNames();
		if (pUserNames != null &&
			pUserNames.size() > 0) {
			
			thisUser = (User) users.elementAt(0);
			key = thisUser.getDecryptionKey();
		}
		return key;
	}

	
	private KeyInfo readKeyInfo()
		throws EncryptedKeyException {

		NodeList pList =
			m_element.getElementsByTagNameNS(
				"http://www.w3.org/2000/09/xmldsig#",
				"KeyInfo"
				);

		// Zero or several KeyInfo descendants are treated as no KeyInfo.
		if (pList.getLength() != 1) {
			return null;
		}
		
		return new KeyInfo(
				this,
				(Element)pList.item(0)
			);
	}
		
	private Element getChildElement(String localName)
		throws EncryptedKeyException {
			
		// Searches all descendants in the xenc namespace and takes the first match.
		NodeList theList = m_element.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", localName);
		
		if (theList.getLength() < 1){
			Object[] args = {localName};
			throw new EncryptedKeyException( "EncryptedKey.25", args);
		}
		return (Element) theList.item(0);
	}
}
