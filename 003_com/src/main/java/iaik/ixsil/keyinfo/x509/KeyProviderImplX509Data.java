package iaik.ixsil.keyinfo.x509;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.BOOLEAN;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.KeyProviderException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.keyinfo.KeyProviderInterface;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <p>Implementation of the KeyProvider interface for keys contained in
 * X.509 data (formats).</P>
 * <p>Supports the following KeyInfo subelements:</p>
 * &lt;X509Data&gt;<br>
 * &nbsp;&nbsp;(<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;(&lt;X509IssuerSerial&gt;, &lt;X509SKI&gt;?, &lt;X509SubjectName&gt;?)
 * | &lt;X509SKI&gt; | &lt;X509SubjectName&gt; | &lt;X509Certificate&gt;<br>
 * &nbsp;&nbsp;| &lt;X509CRL&gt; <br>
 * &nbsp;&nbsp;)+<br>
 * &nbsp;&nbsp;[... external elements ...]<br>
 * &lt;/X509Data&gt;
 */
public class KeyProviderImplX509Data implements KeyProviderInterface {

  protected Document signatureDOMDoc_;

  /**
   * keeps  X509Data entries
   */
  protected Vector x509Data_;

  /**
   * Trust manager that provides X.509 PKIX services.
   */
  protected X509TrustManagerInterface trustManager_;
  /**
   * JCA certificate type for X.509.
   */
  protected final static String JCA_CERTTYPE_X509_ = "X.509";

  /**
   * Construct a KeyProviderImplX509Data for creating purposes
   *
   * @param signatureDOMDoc Document
   */
  public KeyProviderImplX509Data(Document signatureDOMDoc) {
    // This constructor is for signing, and only instances built with it can use
    // getKeyInfoSubelements.
    Utils.checkArgForNull(signatureDOMDoc, "signatureDOMDoc");
    x509Data_ = new Vector();
    signatureDOMDoc_ = signatureDOMDoc;
  }

  /**
   * Constructs a KeyProviderImplX509Data for verifying purposes
   */
  public KeyProviderImplX509Data() throws KeyProviderException {
    // Verifying instances leave signatureDOMDoc_ null, so getKeyInfoSubelements fails with
    // KeyProvider.12.
    x509Data_ = new Vector();
  }

  /**
   * Sets the trust manager that provides X.509 PKIX services.
   * @param trustManager the trust manager
   */
  public void setTrustManager(X509TrustManagerInterface trustManager) {
    // Setting a trust manager here skips the lazy default lookup in getVerifierKey.
    Utils.checkArgForNull(trustManager, "trustManager");
    trustManager_ = trustManager;
  }

  /**** (verifying) ****/
  public void setKeyInfoSubelements(Element[] elements) throws KeyProviderException {
    // Each element here is one X509Data and yields exactly one X509Data entry, appended after
    // entries parsed earlier.
    for (int i = 0; i < elements.length; i++) { // for every X509Data element
      // get the first element of the contrent model
      NodeList nl = elements[i].getChildNodes();
      int j = 0;
      // This skips whitespace and comment nodes before the first hint. An X509Data with no child
      // element runs past the end of the NodeList, where item() returns null and the getNodeType
      // call throws a NullPointerException.
      while (nl.item(j).getNodeType() != Node.ELEMENT_NODE) {
        j++;
      }

      Element currentElement = (Element) nl.item(j);
      X509Data x509Data = new X509Data(); // create the current X509Data object
      // ... handle the content (hints) model of the X509Data element:
      int hintCount = 0;
      boolean isLast = false;
      // Hints are stored in document order. Child elements that match none of the five names, such
      // as external elements, store nothing, but they still advance hintCount.
      while (true) {
        boolean isX509CRL = DOMUtils.checkExpandedElementName(currentElement, "http://www.w3.org/2000/09/xmldsig#", "X509CRL");
        boolean isX509Certificate = DOMUtils.checkExpandedElementName(currentElement, "http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
        boolean isX509IssuerSerial = DOMUtils.checkExpandedElementName(currentElement, "http://www.w3.org/2000/09/xmldsig#", "X509IssuerSerial");
        boolean isX509SKI = DOMUtils.checkExpandedElementName(currentElement, "http://www.w3.org/2000/09/xmldsig#", "X509SKI");
        boolean isX509SubjectName = DOMUtils.checkExpandedElementName(currentElement, "http://www.w3.org/2000/09/xmldsig#", "X509SubjectName");

        // the following parsers can already throw KeyProviderExceptions
        if (isX509CRL) {
          X509CRL crl = parseX509CRL(currentElement);
          x509Data.insertHintAt(crl, hintCount);
        } else if (isX509Certificate) {
          X509Certificate cert = parseX509Certificate(currentElement);
          x509Data.insertHintAt(cert, hintCount);
        } else if (isX509IssuerSerial) {
          X509IssuerSerial issuerSerial = parseX509IssuerSerial(currentElement);
          x509Data.insertHintAt(issuerSerial, hintCount);
        } else if (isX509SKI) {
          X509SKI x509SKI = parseX509SKI(currentElement);
          x509Data.insertHintAt(x509SKI, hintCount);
        } else if (isX509SubjectName) {
          X509SubjectName x509SN = parseX509SubjectName(currentElement);
          x509Data.insertHintAt(x509SN, hintCount);
        }
        hintCount++;

        // get next element if there is any
        isLast = true;
        // This looks ahead for the next element sibling. If none remains, isLast stays true and
        // the loop ends.
        while (j < nl.getLength() - 1) {
          j++;
          if (nl.item(j).getNodeType() == Node.ELEMENT_NODE) { // next element
            currentElement = (Element) nl.item(j);
            isLast = false;
            break;
          }
        }
        if (isLast) { // nothing left to do
          break;
        }
      }
      x509Data_.add(x509Data);
    }
  }

  /**** (signing) ****/
  public Element[] getKeyInfoSubelements() throws KeyProviderException {
    // Building elements needs the document that was passed to the creating constructor. An
    // instance made with the verifying constructor cannot produce output.
    if (signatureDOMDoc_ == null) {
      throw new KeyProviderException("KeyProvider.12");
    }
    // An empty list yields null rather than an empty array.
    if (x509Data_.size() == 0) {
      return null;
    }
    Element[] res = new Element[x509Data_.size()];
    for (int i = 0; i < x509Data_.size(); i++) {
      // create the X509Data element for the current x509Data entry
      Element x509Data = signatureDOMDoc_.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                                          IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "X509Data");

      X509Data currX509Data = (X509Data) x509Data_.elementAt(i);
      for (int j = 0; j < currX509Data.getHintNumber(); j++) { // for each hint of the current X509Data entry
        Object hint = currX509Data.getHintAt(j);
        Element hintElem = null;
        if (hint instanceof X509CRL) {
          hintElem = createX509CRLDOMElem((X509CRL) hint);
        } else if (hint instanceof X509Certificate) {
          hintElem = createX509CertificateDOMElem((X509Certificate) hint);
        } else if (hint instanceof X509SKI) {
          hintElem = createX509SKIDOMElem((X509SKI) hint);
        } else if (hint instanceof X509IssuerSerial) {
          hintElem = createX509IssuerSerialDOMElem((X509IssuerSerial) hint);
        } else if (hint instanceof X509SubjectName) {
          hintElem = createX509SubjectNameDOMElem((X509SubjectName) hint);
        } else {
          // The only hint types accepted are the five that setKeyInfoSubelements can produce; any
          // other object stored through X509Data aborts serialization.
          throw new IXSILRuntimeException("IXSILRuntime.01");
        }
        x509Data.appendChild(hintElem); // append to the X509Data element
      }
      res[i] = x509Data;
    }
    return res;
  }

  /**
   * Tries to extract the verification key from the internal X509Data vector by using the trust manager.
   * @return the public key of a trusted certificate
   * @throws KeyProviderException if no trusted key could be found
   * @see X509TrustManagerInterface
   */
  public Key getVerifierKey() throws KeyProviderException {
    // The default trust manager is loaded lazily and then kept in trustManager_, so later calls
    // reuse the same instance and any certificates and CRLs already put into it.
    if (trustManager_ == null) {
      // use default implementation
      try {
        trustManager_ = (X509TrustManagerInterface)
                IXSILInit.forName(IXSILInit.getKeyManagerProperty("KeyProviderImplX509Data.X509TrustManagerDefaultImplementingClass")).newInstance();
      } catch (Exception e) {
        throw new KeyProviderException("KeyProvider.05", e);
      }
    }
    // first collect all X509Certificate objects contained in the internal X509Data vector
    Vector certs = new Vector();
    Vector crls = new Vector();
    Vector hints = new Vector();  // will contain all OTHER hints (not certi or crl)
    // Hints from all X509Data entries are pooled together, and each pool keeps document order.
    // Certificates are tried first, in that order, and the remaining hints only afterwards.
    for (int i = 0; i < x509Data_.size(); i++) {  // for all x509Data entries
      X509Data currX509Data = (X509Data) x509Data_.get(i);
      for (int j = 0; j < currX509Data.getHintNumber(); j++) { // for each hint of the current X509Data entry
        Object hint = currX509Data.getHintAt(j);
        if (hint instanceof X509CRL) {
          crls.add(hint);
        } else {
          if (hint instanceof X509Certificate) {
            certs.add(hint);
          } else {
            hints.add(hint);
          }
        }
      }
    }
    try {
      // put all certificates to the trust manager:
      X509Certificate[] certiArray = new X509Certificate[certs.size()];
      for (int i = 0; i < certiArray.length; i++) {
        certiArray[i] = (X509Certificate) certs.get(i);
      }
      // Certificates and CRLs are handed to the trust manager before any isTrusted call, so chain
      // building can use the intermediate certificates and revocation data from the same
      // signature.
      trustManager_.putCertificates(certiArray);
      // put all CRL's
      for (Enumeration crlEnum = crls.elements(); crlEnum.hasMoreElements();) {
        trustManager_.putCRL((X509CRL) crlEnum.nextElement());
      }
      // an end-entity certificate most likely contains the verification key
      for (int i = 0; i < certiArray.length; i++) {
        // A single certificate is tried without the end-entity test. With several certificates,
        // only those that pass isEndEntityCertificate against the whole array are checked for
        // trust.
        if (certiArray.length == 1 || isEndEntityCertificate(certiArray[i], certiArray)) { // possible end-entity certificate
          if (trustManager_.isTrusted(certiArray[i])) { // OK, we succeeded: return the verifier key
            return certiArray[i].getPublicKey();
          }
        }
      }
      // no end-entity certificate found: use the other hints to find a usable trusted certificate:
      for (int i = 0; i < hints.size(); i++) {
        Object hint = hints.get(i);
        if (hint instanceof X509SKI) {
          X509Certificate cert = trustManager_.getCertificate(((X509SKI) hint).getSKIValue());
          if (cert != null && trustManager_.isTrusted(cert)) {
            return cert.getPublicKey();
          }
        } else if (hint instanceof X509IssuerSerial) {
          X509Certificate cert = trustManager_.getCertificate(((X509IssuerSerial) hint).getIssuerName(),
                                                              ((X509IssuerSerial) hint).getSerialNumber());
          if (cert != null && trustManager_.isTrusted(cert)) {
            return cert.getPublicKey();
          }
        } else if (hint instanceof X509SubjectName) {
          X509Certificate certs_[] = trustManager_.getCertificates(((X509SubjectName) hint).getSubjectName());
          // A subject name is used only when it matches exactly one stored certificate; ambiguous
          // matches are skipped rather than guessed.
          if (certs_ != null && certs_.length == 1 && trustManager_.isTrusted(certs_[0])) {
            return certs_[0].getPublicKey();
          }
        }
      }
    } catch (Exception e) {
      throw new KeyProviderException("KeyProvider.15", e);
    }

    // No trusted cert found.
    throw new KeyProviderException("KeyProvider.13");
  }

  /**
   * Inserts some X509Data at a given index.
   * @param x509Data the X509Data object that will be inserted in the vector of X509Data objects.
   * @param index must be >=0 and <= getX509DataNumber()
   * @return the X509Data object or null if the index is out of bounds
   * @throws KeyProviderException if x509Data does not contain any hints
   */
  public X509Data insertX509DataAt(X509Data x509Data, int index) throws KeyProviderException {
    Utils.checkArgForNull(x509Data, "data");
    // The index may equal the current size, which appends at the end. An out-of-range index
    // returns null without throwing.
    if (index < 0 || index > x509Data_.size()) {
      return null;
    }
    // Empty X509Data is rejected because an X509Data element requires at least one hint.
    if (x509Data.getHintNumber() == 0) {
      throw new KeyProviderException("KeyProvider.14");
    }
    x509Data_.insertElementAt(x509Data, index);
    return x509Data;
  }

  /**
   * Gets the X509Data object that is present at a given position in the vector of X509Data objects
   * @param index the position of the related X509Data object in the vector
   * @return the related X509Data object which is held by this iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data,
   * or null if the index is out of bounds
   */
  public X509Data getX509DataAt(int index) {
    // An out-of-range index returns null instead of throwing.
    if (index < 0 || index >= x509Data_.size()) {
      return null;
    }
    return (X509Data) x509Data_.elementAt(index);
  }

  /**
   * Removes the X509Data object that is present at a given position in the vector of X509Data objects
   * @param index the position of the X509Data object in the vector
   * @return the related X509Data object which is removed from this iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data,
   * or null if the index is out of bounds
   */
  public X509Data removeX509DataAt(int index) {
    // The vector is left unchanged when the index is out of range.
    if (index < 0 || index >= x509Data_.size()) {
      return null;
    }
    X509Data res = (X509Data) x509Data_.elementAt(index);
    x509Data_.removeElementAt(index);
    return res;
  }

  /**
   * @return the number of X509Data elements managable by this class
   */
  public int getX509DataNumber() {
    return x509Data_.size();
  }

  protected X509CRL parseX509CRL(Element elem) throws KeyProviderException {
    try {
      // The element's first child must be a Text node holding the base64 data. A leading comment
      // or an empty element causes a cast or null failure, and that failure is wrapped as
      // KeyProvider.06.
      Text t = (Text) elem.getFirstChild();
      // decode base64 text
      byte[] dec = Utils.base64Decode(t.getNodeValue().getBytes(IXSILConstants.JAVA_ENCODING_ISO88591_));
      // create CRL
      CertificateFactory certFact = CertificateFactory.getInstance(JCA_CERTTYPE_X509_, "IAIK");
      return (X509CRL) certFact.generateCRL(new ByteArrayInputStream(dec));
    } catch (Exception e) {
      throw new KeyProviderException("KeyProvider.06", e);
    }
  }

  protected X509Certificate parseX509Certificate(Element elem) throws KeyProviderException {
    try {
      // This has the same text-node requirement as parseX509CRL, and its failures are wrapped as
      // KeyProvider.07.
      Text t = (Text) elem.getFirstChild();
      // decode base64 text
      byte[] dec = Utils.base64Decode(t.getNodeValue().getBytes(IXSILConstants.JAVA_ENCODING_ISO88591_));
      // create certificate
      CertificateFactory certFact = CertificateFactory.getInstance(JCA_CERTTYPE_X509_, "IAIK");
      return (X509Certificate) certFact.generateCertificate(new ByteArrayInputStream(dec));
    } catch (Exception e) {
      throw new KeyProviderException("KeyProvider.07", e);
    }
  }

  protected X509IssuerSerial parseX509IssuerSerial(Element elem) throws KeyProviderException {
    try {
      // Only the first X509IssuerName and the first X509SerialNumber child are read.
      Element issNameElem = DOMUtils.getChildElementByTagNameNS(elem,
                                                                "http://www.w3.org/2000/09/xmldsig#", "X509IssuerName", 1);
      Element serialNumElem = DOMUtils.getChildElementByTagNameNS(elem,
                                                                  "http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber", 1);
      Text iss = (Text) issNameElem.getFirstChild();
      // get serial number
      Text ser = (Text) serialNumElem.getFirstChild();
      // Parse serial number
      BigInteger serial = null;
      try {
        // The serial must be a plain decimal string. Surrounding whitespace is trimmed; other
        // malformed text fails and is reported as KeyProvider.11.
        serial = new BigInteger(ser.getNodeValue().trim());
      } catch (Exception e) {
        Object params[] = {"BigInteger", "X509SerialNumber"};
        throw new KeyProviderException("KeyProvider.11", params);
      }
      // parse issuer name:
      try {
        String name = iss.getNodeValue().trim();
        return new X509IssuerSerial(name, serial);
      } catch (Exception e) {
        Object params[] = {"X509IssuerSerial", "X509IssuerName and X509SerialNumber"};
        throw new KeyProviderException("KeyProvider.11", params);
      }
    } catch (Exception e) {
      // Any KeyProviderException raised by the specific checks above is rethrown unchanged, so its
      // detail is not hidden under the generic KeyProvider.08.
      if (e instanceof KeyProviderException) {
        throw (KeyProviderException) e;
      }
      throw new KeyProviderException("KeyProvider.08", e);
    }
  }

  protected X509SKI parseX509SKI(Element elem) throws KeyProviderException {
    try {
      Text t = (Text) elem.getFirstChild();
      // decode base64 text, create X509SKI
      byte[] dec = Utils.base64Decode(t.getNodeValue().getBytes(IXSILConstants.JAVA_ENCODING_ISO88591_));
      return new X509SKI(dec);
    } catch (Exception e) {
      throw new KeyProviderException("KeyProvider.09", e);
    }
  }

  protected X509SubjectName parseX509SubjectName(Element elem) throws KeyProviderException {
    try {
      X509SubjectName x509SubjectName = null;
      try {
        // Surrounding whitespace is trimmed before the name is parsed. An element with no child
        // fails here and is reported as KeyProvider.11.
        String name = elem.getFirstChild().getNodeValue().trim();
        x509SubjectName = new X509SubjectName(name);
      } catch (Exception e) {
        Object params[] = {"X509 name", "X509SubjectName"};
        throw new KeyProviderException("KeyProvider.11", params, e);
      }
      return x509SubjectName;
    } catch (Exception e) {
      // This keeps the specific KeyProvider.11 rather than replacing it with KeyProvider.10.
      if (e instanceof KeyProviderException) {
        throw (KeyProviderException) e;
      }
      throw new KeyProviderException("KeyProvider.10", e);
    }
  }

  protected Element createX509CRLDOMElem(X509CRL x509CRL) {
    Element x509CRLElem = signatureDOMDoc_.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                                           IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "X509CRL");
    byte[] bytes;
    String base64Text;
    try {
      bytes = x509CRL.getEncoded();
      // The base64 output is ASCII, so decoding it as ISO-8859-1 maps each byte to one character
      // unchanged.
      base64Text = new String(Utils.base64Encode(bytes), IXSILConstants.JAVA_ENCODING_ISO88591_);
      x509CRLElem.appendChild(signatureDOMDoc_.createTextNode(base64Text));
    } catch (Exception e) {
      // Encoding failures are turned into unchecked IXSILRuntimeExceptions, so callers of
      // getKeyInfoSubelements see them without a declared exception.
      throw new IXSILRuntimeException("IXSILRuntime.01", e);
    }
    return x509CRLElem;
  }

  protected Element createX509CertificateDOMElem(X509Certificate x509Cert) {
    Element x509CertiElem = signatureDOMDoc_.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                                             IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "X509Certificate");
    byte[] bytes;
    String base64Text;
    try {
      bytes = x509Cert.getEncoded();
      base64Text = new String(Utils.base64Encode(bytes), IXSILConstants.JAVA_ENCODING_ISO88591_);
      x509CertiElem.appendChild(signatureDOMDoc_.createTextNode(base64Text));
    } catch (Exception e) {
      throw new IXSILRuntimeException("IXSILRuntime.01", e);
    }
    return x509CertiElem;
  }

  protected Element createX509SKIDOMElem(X509SKI x509SKI) {
    Element x509SKIElem = signatureDOMDoc_.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                                           IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "X509SKI");
    byte[] bytes;
    String base64Text;
    try {
      bytes = x509SKI.getSKIValue();
      base64Text = new String(Utils.base64Encode(bytes), IXSILConstants.JAVA_ENCODING_ISO88591_);
      x509SKIElem.appendChild(signatureDOMDoc_.createTextNode(base64Text));
    } catch (Exception e) {
      throw new IXSILRuntimeException("IXSILRuntime.01", e);
    }
    return x509SKIElem;
  }

  protected Element createX509IssuerSerialDOMElem(X509IssuerSerial x509IssuerSerial) {
    // Child order matters here: the issuer name is appended before the serial number, which is the
    // order parseX509IssuerSerial reads them back by name.
    Element x509IssuerSerialElem = signatureDOMDoc_.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                                                     IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "X509IssuerSerial");
    // create X509IssuerName element
    Element x509IssuerNameElem = signatureDOMDoc_.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                                                  IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "X509IssuerName");
    x509IssuerSerialElem.appendChild(x509IssuerNameElem);
    x509IssuerNameElem.appendChild(
        signatureDOMDoc_.createTextNode(x509IssuerSerial.getIssuerNameString()));
    // create X509SerialNumber element
    Element x509SerialNumberElem = signatureDOMDoc_.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                                                    IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "X509SerialNumber");
    x509IssuerSerialElem.appendChild(x509SerialNumberElem);
    // The serial is written in decimal, which matches the new BigInteger(String) parse used on the
    // reading side.
    x509SerialNumberElem.appendChild(signatureDOMDoc_.createTextNode(x509IssuerSerial.getSerialNumber().toString()));
    return x509IssuerSerialElem;
  }

  protected Element createX509SubjectNameDOMElem(X509SubjectName x509SubjectName) {
    Element x509SubjectNameElem = signatureDOMDoc_.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                                                   IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "X509SubjectName");
    Text x509SubjectNameText = signatureDOMDoc_.createTextNode(x509SubjectName.getSubjectNameString());
    x509SubjectNameElem.appendChild(x509SubjectNameText);
    return x509SubjectNameElem;
  }

  /**
   * Check if a certificate is an end-entity certificate
   * @param cert X509Certificate
   * @param trusteds X509Certificate[]
   */
  public boolean isEndEntityCertificate(X509Certificate cert, X509Certificate[] trusteds) throws KeyProviderException {
    try {
      // check basic constraints extension of certificate
      byte[] extValue = cert.getExtensionValue("2.5.29.19");
      if (extValue != null) {
        // The extension value may arrive still wrapped in an OCTET STRING. If the decoded object
        // is not already a SEQUENCE, its raw content is decoded again to reach the inner
        // structure.
        ASN1Object asn1 = DerCoder.decode(extValue);
        SEQUENCE seq = null;
        if (asn1 instanceof SEQUENCE) {
          seq = (SEQUENCE) asn1;
        } else {
          seq = (SEQUENCE) DerCoder.decode((byte[]) asn1.getValue());
        }
        // empty sequence => cA defaults to false => endentity cert
        if (seq.countComponents() == 0) {
          return true;
        }
        ASN1Object obj = seq.getComponentAt(0);
        // first is a bitstring => no CA cert => endentity cert
        if (obj.getAsnType().equals(ASN.BIT_STRING)) {
          return true;
        }
        // first is false => no CA cert => endentity cert
        return !((Boolean) ((BOOLEAN) obj).getValue()).booleanValue();
      }
      // check key usage extension
      extValue = cert.getExtensionValue("2.5.29.15");
      if (extValue != null) {
        // check bit 5, keyCertSign
        ASN1Object asn1 = DerCoder.decode(extValue);
        BIT_STRING bstr = null;
        if (asn1 instanceof BIT_STRING) {
          bstr = (BIT_STRING) asn1;
        } else {
          bstr = (BIT_STRING) DerCoder.decode((byte[]) asn1.getValue());
        }
        String bit = bstr.getBinaryString();
        // Only an explicitly set bit is taken as a CA mark. A shorter bit string, or bit 5 equal
        // to '0', falls through to the signature check below instead of deciding end-entity.
        if (bit.length() >= 6) {
          // bit 5 is true => CA
          if (bit.charAt(5) == '1') {
            return false;
          }
          // proceed with next check
        }
      }
      // no basic constraints and no keyCertSign usage => check signature validity
      if (trusteds != null) {
        for (int i = 0; i < trusteds.length; i++) {
          // End entity certs can't issue other certs, so if we find (at least 
          // one) trusted cert that is signed by cert, then this can't be 
          // an end entity cert
          if (cert.getSubjectDN().equals(trusteds[i].getIssuerDN())) {
            try {
              trusteds[i].verify(cert.getPublicKey());
              return false;
            } catch (SignatureException e) {
              // no, it was not created by this trusted cert
            }
          }
        }
      }
      // seems to be a endentity cert
      return true;
    } catch (Exception e) {
      throw new KeyProviderException("KeyProvider.19", e);
    }
  }
}
