package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.EncryptedKeyException;
import com.solrator.toolkit.xencrypt.exceptions.RetrievalMethodException;

import iaik.asn1.structures.Name;
import iaik.ixsil.init.IXSILInit;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class handles parsing and creation of the KeyInfo element. This is a
 * pared-down KeyInfo element.
 */
class KeyInfo
{
  /**The XML element name for the element.*/
  private static final String keyInfoTag = "KeyInfo";
	
  /**
   * Prefix is read from the IXSIL init properties and is expected to end in a separator character,
   * since appendTo strips its last character to form the xmlns declaration name.
   */
  private static final String xmlSigPrefix = IXSILInit.getInitProperty(
                                 "namespacePrefix.XMLSignature");

  //Underlying element
  private Element element;
  //Owner of this object
  private EncryptedType owner = null;
  //EncryptedKeys
  private Vector encryptedKeys = new Vector();
  //RetrievalMethods
  private Vector retrievalMethods = null;
  //Key name or subject DN
  private String keyName;
  //Issuer's distinguished name
  private Name issuerName = null;
  //Certificate serial number
  private String serialNumber = null;

  /**
   * Constructor used when KeyInfo object will be written
   * using appendTo method.
   * @param owner The owning EncryptedType object
   */
  KeyInfo(EncryptedType owner)
  {
    // Only the owner is set here; element, key name and issuer/serial stay unset until
    // setFromCertificate or appendTo fills them.
    this.owner = owner;
  }

  /**
   * Constructor used when parsing KeyInfo element of an encrypted key
   */
  KeyInfo(EncryptedKey owner, Element element)
    throws EncryptedKeyException
  {
    this.element = element;
    this.owner = owner;
	//Try to read KeyName
	keyName = readKeyName(element);

	//Look for X509Data
	NodeList list = element.getElementsByTagNameNS(
						 "http://www.w3.org/2000/09/xmldsig#", "X509Data");
	// Issuer and serial are only read when there is exactly one X509Data element; zero or several
	// leave both null without an error.
	if(list.getLength() != 1)
    {
	  return;
	}

	//Read X509IssuerSerial
	NodeList cList = ((Element)(list.item(0))).getElementsByTagNameNS(
						 "http://www.w3.org/2000/09/xmldsig#", "X509IssuerSerial");
	// Likewise exactly one X509IssuerSerial is required, otherwise the constructor quietly returns
	// with only the key name set.
	if(cList.getLength() != 1)
    {
	  return;
	}

	Element issuerSerial = (Element)cList.item(0);

    NodeList issuers = issuerSerial.getElementsByTagNameNS(
						 "http://www.w3.org/2000/09/xmldsig#", "X509IssuerName");
    NodeList serials = issuerSerial.getElementsByTagNameNS(
						 "http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber");
	if(issuers.getLength() != 1 || serials.getLength() != 1)
    {
	  return;
	}

	// readText returns null for missing or text-free elements, so an empty issuer or serial also
	// leaves both fields unset.
	String issuerreturn = readText(issuers);
	if(issuerreturn == null)
    {
	  return;
	}

	String serialreturn = readText(serials);
	if(serialreturn == null)
    {
      return;
	}

	// Only a malformed issuer DN is treated as an error; serialNumber is assigned after parsing so
	// the pair is set together or not at all.
	try
    {
      RFC2253NameParser parser = new RFC2253NameParser(issuerreturn);
      issuerName = parser.parse();
	}
	catch(RFC2253NameParserException e)
    {
	  throw new EncryptedKeyException("EncryptedKey.27");
	}
	serialNumber = serialreturn.trim();
  }

  /**
   * Constructor used when parsing KeyInfo element of an encrypted data.
   */
  KeyInfo(EncryptedData owner, Element element)
    throws RetrievalMethodException,
           EncryptedKeyException
  {
    this.element = element;
    this.owner = owner;

	// RetrievalMethods are read first, so a bad RetrievalMethod is reported before any
	// EncryptedKey is parsed.
	try
    {
      //Read RetrievalMethods
      NodeList list = element.getElementsByTagNameNS(
		  							"http://www.w3.org/2000/09/xmldsig#",
			                        "RetrievalMethod");
	  // Replaces the null initial value; getRetrievalMethods fails on a KeyInfo built by the
	  // writing constructor, which never sets this vector.
	  retrievalMethods = new Vector(list.getLength());

      for(int i=0; i<list.getLength(); i++)
      {
        Element reference = (Element)(list.item(i));
        retrievalMethods.addElement(new RetrievalMethod(reference));
      }
    }
    catch(Exception e)
    {
      throw new RetrievalMethodException("RetrievalMethod.01");
    }
    try
    {
      //Read EncryptedKeys
      NodeList list = element.getElementsByTagNameNS(
		                                 "http://www.w3.org/2001/04/xmlenc#",
		                                 "EncryptedKey");
      // Replaces the empty vector set at declaration, so keys are only those found under this
      // element.
      encryptedKeys = new Vector(list.getLength());

      for(int i=0; i<list.getLength(); i++)
      {
        Element reference = (Element)(list.item(i));
        encryptedKeys.addElement(new EncryptedKey(reference));
      }
    }
    catch(Exception e)
    {
	  throw new EncryptedKeyException("EncryptedKey.04");
	}
  }

  /**
   * Get the key name.
   */
  String getKeyName()
  {
    return keyName;
  }

  /**
   * Get the name of the issuer.
   */
  Name getIssuerName()
  {
    return issuerName;
  }

  /**
   * Get the serial number of the key.
   */
  String getSerialNumber()
  {
    return serialNumber;
  }

  /**
   * Get RetrievalMethods
   * @return the RetrievalMethods
   */
  RetrievalMethod[] getRetrievalMethods()
  {
	// Returns a copy, so callers cannot change the stored list through the array.
	RetrievalMethod[] retVal = new RetrievalMethod[retrievalMethods.size()];
	retrievalMethods.copyInto(retVal);
	return retVal;
  }

  /**
   * Get the owning EncryptedType object.
   */
  EncryptedType getOwner()
  {
    return owner;
  }

  /**
   * Get the encrypted keys.
   */
  EncryptedKey[] getEncryptedKeys()
  {
    EncryptedKey[] retval = new EncryptedKey[encryptedKeys.size()];
    encryptedKeys.copyInto(retval);
    return retval;
  }

  /**
   * Add encrypted keys.
   * @param keys The keys to add
   */
  void addEncryptedKeys(EncryptedKey[] keys)
  {
    // A null array is ignored; null entries inside a non-null array are added as they are.
    if(keys == null)
    {
      return;
    }
    for(int i=0; i<keys.length; i++)
    {
      encryptedKeys.addElement(keys[i]);
    }
  }

  /**
   * Build key based on X509 certificate.
   */
  void setFromCertificate(X509Certificate cert)
    throws EncryptedKeyException
  {
	// A null certificate leaves every field unchanged rather than raising an error.
	if(cert == null)
    {
	  return;
    }
	try
    {
      // The subject DN becomes the key name, so it is written as KeyName in appendTo.
      keyName = ((Name)(cert.getSubjectDN())).getRFC2253String();
	}
	catch(RFC2253NameParserException e)
    {
	  throw new EncryptedKeyException("EncryptedKey.28");
	}
	issuerName = (Name)(cert.getIssuerDN());
    serialNumber = cert.getSerialNumber().toString();
  }

  /**
   * Parse DOM element to obtain the keyName/subjectDN.
   */
  static String readKeyName(Element element)
  {
	//Attempt to read KeyName
	String keyName = readText(element.getElementsByTagNameNS(
					 "http://www.w3.org/2000/09/xmldsig#", "KeyName"));
	// KeyName takes precedence; X509SubjectName is only tried when KeyName is missing, repeated or
	// empty.
	if(keyName != null)
    {
	  return keyName;
	}

	//Look for X509Data//X509SubjectName
	NodeList list = element.getElementsByTagNameNS(
						 "http://www.w3.org/2000/09/xmldsig#", "X509Data");
	if(list.getLength() != 1)
    {
	  // keyName is null here, so this returns null just as the branch below does.
	  return keyName;
	}
	list = ((Element)(list.item(0))).getElementsByTagNameNS(
						 "http://www.w3.org/2000/09/xmldsig#", "X509SubjectName");
	if(list.getLength() != 1)
    {
	  return null;
	}

	return readText(list);
  }

  /**
   * Parse DOM element to obtain text
   */
  private static String readText(NodeList list)
  {
	StringBuffer buffer = new StringBuffer();
	try
    {
      // More than one matching element counts as absent, not as the first match.
      if(list.getLength() != 1)
      {
	    return null;
	  }
	  NodeList tList = ((Element)list.item(0)).getChildNodes();
	  // Only direct text children are concatenated; CDATA sections and nested elements are
	  // skipped.
	  for(int j=0; j<tList.getLength(); j++)
      {
        Node node = tList.item(j);
	    if(node.getNodeType() == Node.TEXT_NODE)
        {
		  buffer.append(node.getNodeValue());
        }
      }
	  // Empty text is reported as null so callers can treat it like a missing element.
	  if(buffer.length() == 0)
      {
	    return null;
	  }
	}
	catch(Exception e)
    {
	  return null;
	}
	return new String(buffer);
  }

  /**
   * Append yourself to a KeyInfo element.
   * Used if creating KeyInfo object by hand.
   * @param parent The parent of KeyInfo element.
   */
  void appendTo(Element parent) throws EncryptedKeyException
  {
	Document doc = parent.getOwnerDocument();
	if(owner instanceof EncryptedKey)
    {
      //Create keyinfo element
      element = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                    xmlSigPrefix + keyInfoTag);
      // The declaration name is the prefix without its last character, for example "ds:" becomes
      // "xmlns:ds".
      element.setAttributeNS("http://www.w3.org/2000/xmlns/",
                             "xmlns:" + xmlSigPrefix.substring(0,
                             xmlSigPrefix.length()-1),
                             "http://www.w3.org/2000/09/xmldsig#");
   
	  //Append key name, if set
	  if(keyName != null)
      {
	    Element elKeyName = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
		  										xmlSigPrefix +
                                                "KeyName");
        elKeyName.appendChild(doc.createTextNode(keyName));
	    element.appendChild(elKeyName);
	  }

	  //Append Issuer and Serial number, if both are set
      if(issuerName != null && serialNumber != null)
      {
	    //Create X509Data element
	    Element x509Data = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
		  									   xmlSigPrefix +
                                               "X509Data");
 
	    //Create X509IssuerSerial element
	    Element x509IssuerSerial =
              doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
		                          xmlSigPrefix +
                                  "X509IssuerSerial");

	    //Create X509IssuerName element
	    Element x509IssuerName = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
		  											 xmlSigPrefix +
                                                     "X509IssuerName");

	    //Create X509SerialNumber element
	    Element x509SerialNumber =
             doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                 xmlSigPrefix +
                                 "X509SerialNumber");

	    //Create issuer name element and stick it under X509IssuerName
	    Text issEl;
	    try
        {
          issEl = doc.createTextNode(issuerName.getRFC2253String());
	    }
	    catch(RFC2253NameParserException e)
        {
	      throw new EncryptedKeyException("EncryptedKey.28");
	    }
	    x509IssuerName.appendChild(issEl);
	    //Append X509IssuerName
	    x509IssuerSerial.appendChild(x509IssuerName);

	    //Create serial number element and stick it under X509SerialNumber
	    Text serEl = doc.createTextNode(serialNumber);
	    x509SerialNumber.appendChild(serEl);
	    //Append X509SerialNumber
	    x509IssuerSerial.appendChild(x509SerialNumber);

	    //Append X509IssuerSerial
	    x509Data.appendChild(x509IssuerSerial);

	    //Append X509Data
	    element.appendChild(x509Data);
	  }   
      parent.appendChild(element);
	}
	else if(owner instanceof EncryptedData)
    {
      Element keyInfo = null;
      // Only keys that carry an Id are referenced, because RetrievalMethod builds its URI from
      // that Id.
      EncryptedKey[] keys = owner.getEncryptedDataSet().getKeys();
	  for(int i=0; i<keys.length; i++)
      {
        if(keys[i].getId() != null)
        {
          // The KeyInfo element is created lazily, so no empty KeyInfo is appended when no key has
          // an Id.
          if(keyInfo == null)
          {
            keyInfo = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                          xmlSigPrefix + keyInfoTag);
            keyInfo.setAttributeNS("http://www.w3.org/2000/xmlns/",
                                    "xmlns:" +
                                    xmlSigPrefix.substring(0,
                                      xmlSigPrefix.length()-1),
                                    "http://www.w3.org/2000/09/xmldsig#");
          }
          //Put key in-line if this is the only data that uses it
          if(owner.getEncryptedDataSet().getEncryptedDataArray().length == 1)
          {
            // A key shared by several EncryptedData elements is written elsewhere and only
            // referenced here.
            keys[i].appendTo(keyInfo);
          }
		  //Append RetrievalMethod
          RetrievalMethod m = new RetrievalMethod(keys[i]);
          m.appendTo(keyInfo);
        }
      }

      if(keyInfo != null)
      {
        element = keyInfo;
        parent.appendChild(element);
      } 
    }
  }
}
