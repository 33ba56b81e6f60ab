package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.SET;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds X.509 and attribute certificates in insertion order. Duplicates are not removed, and every
 * entry is written out in toASN1Object.
 */
public class CertificateSet
{

  /**
   * The X.509 certificates and attribute certificates of this set.
   */
  private Vector certificates;
  
  /**
   * Creates a new CertificateSet without certificates.
   */
  public CertificateSet() {
    this.certificates = new Vector();
  }

  /**
   * Creates a new CertificateSet and parses the given certificates.
   * If the encoding contains PKCS#6 extended certificates or an
   * unknown context specific tag a {@link CMSParsingException}
   * is thrown.
   * @param encodedCertSet the ASN1 encoded certificates.
   */
  public CertificateSet(InputStream encodedCertSet)
    throws CMSParsingException, IOException
  {
    this();
    this.decode(encodedCertSet);
  }
  
  /**
   * Set the certificates of this set, replacing any certificates
   * contained so far.
   * Only objects of type {@link iaik.x509.X509Certificate} and
   * {@link iaik.x509.attr.AttributeCertificate} are allowed,
   * otherwise an {@link IllegalArgumentException} is thrown.
   * @param certificates the new certificates.
   */
  public void setCertificates(Certificate[] certificates) {
    // remove certificates present
    this.certificates.removeAllElements();
    // and add the new ones:
    this.addCertificates(certificates);
  }
  
  /**
   * Add the given certificates to this set.
   * Only objects of type {@link iaik.x509.X509Certificate} and
   * {@link iaik.x509.attr.AttributeCertificate} are allowed,
   * otherwise an {@link IllegalArgumentException} is thrown.
   * @param certificates the new certificates.
   */
  public void addCertificates(Certificate[] certificates) {
    // A null array throws a NullPointerException. If an element is rejected partway, the elements
    // added before it stay in the set.
    for (int i = 0; i < certificates.length; i++) {
      this.addCertificate(certificates[i]);
    }
  }
  
  /**
   * Add the given certificate to this set.
   * Only objects of type {@link iaik.x509.X509Certificate} and
   * {@link iaik.x509.attr.AttributeCertificate} are allowed,
   * otherwise an {@link IllegalArgumentException} is thrown.
   * @param certificate the new certificate.
   */
  public void addCertificate(Certificate certificate) {
    // A null certificate fails both instanceof tests, so it is rejected with an
    // IllegalArgumentException. This guarantees every stored entry is one of the two accepted
    // types.
    if (!(certificate instanceof X509Certificate) && 
      !(certificate instanceof AttributeCertificate))
    {
      throw new IllegalArgumentException("Only iaik.x509.X509Certificates or iaik.x509.attr.AttributeCertificates are allowed!");
    }
    this.certificates.addElement(certificate);
  }
  
  /**
   * Get the certificates contained in this set.
   * If no certificates are included, <code>null</code> is returned.
   * Note that the returned array may contain object of type
   * {@link iaik.x509.X509Certificate} <em>and</em> {@link iaik.x509.attr.AttributeCertificate}.
   * @return the certificates contained in this set.
   */
  public Certificate[] getCertificates() {
    // An empty set returns null, not an empty array, so callers must check for null.
    Certificate[] certs = null;
		int size = this.certificates.size();
		if (size > 0) {
      certs = new Certificate[size];
      this.certificates.copyInto(certs);
    }
    return certs;
  }
  
  /**
   * Get the X.509 certificate identified by the given identifier.
   * If the specified certificate cannot be found <code>null</code> is returned.
   * @param certRef the information to identify the certificate to be returned.
   * @return the identified certificate.
   */
  public X509Certificate getX509Certificate(CertificateIdentifier certRef) {
    Enumeration en = this.certificates.elements();
    Certificate nextCert = null;
    while (en.hasMoreElements()) {
      nextCert = (Certificate)en.nextElement();
      // Only entries whose type string is "X.509" are passed to certRef, which keeps attribute
      // certificates out of the cast. The first matching entry wins.
      if (nextCert.getType().equalsIgnoreCase("X.509") && 
        certRef.identifiesCert((X509Certificate)nextCert))
      {
        return (X509Certificate)nextCert;
      }
    }
    return null;
  }
  
  /**
   * Get the {@link iaik.x509.X509Certificate}s 
   * contained in this set, if any.
   * If no certificates are included, <code>null</code> is returned.
   * @return the X.509 certificates contained in this set.
   */
  public X509Certificate[] getX509Certificates() {
    Vector localCerts = new Vector();
    Enumeration en = this.certificates.elements();
    Object nextCert;
    while (en.hasMoreElements()) {
      nextCert = en.nextElement();
      if (nextCert instanceof X509Certificate) {
        localCerts.addElement(nextCert);
      }
    }
    // Returns null rather than an empty array when no X.509 certificate is present.
    if (localCerts.isEmpty()) {
      return null;
    }
    X509Certificate[] certs = new X509Certificate[localCerts.size()];
    localCerts.copyInto(certs);
    return certs;
  }
  
  /**
   * Get the {@link iaik.x509.attr.AttributeCertificate}s 
   * contained in this set, if any.
   * If no attribute certificates are included, <code>null</code> is returned.
   * @return the attribute certificates contained in this set.
   */
  public AttributeCertificate[] getAttributeCertificates() {
    Vector localCerts = new Vector();
    Enumeration en = this.certificates.elements();
    Object nextCert;
    while (en.hasMoreElements()) {
      nextCert = en.nextElement();
      if (nextCert instanceof AttributeCertificate) {
        localCerts.addElement(nextCert);
      }
    }
    // Returns null rather than an empty array when no attribute certificate is present.
    if (localCerts.isEmpty()) {
      return null;
    }
    AttributeCertificate[] certs = new AttributeCertificate[localCerts.size()];
    localCerts.copyInto(certs);
    return certs;
  }
  
  private int countX509Certificates() {
    int count = 0;
    Enumeration en = this.certificates.elements();
    while (en.hasMoreElements()) {
      if (en.nextElement() instanceof X509Certificate) {
        count++;
      }
    }
    return count;
  }
  
  /**
   * Used by toString to report how many attribute certificates the set holds.
   */
  private int countAttributeCertificates() {
    int count = 0;
    Enumeration en = this.certificates.elements();
    while (en.hasMoreElements()) {
      if (en.nextElement() instanceof AttributeCertificate) {
        count++;
      }
    }
    return count;
  }
    
  /**
   * Test whether this certificate set is empty.
   * @return <code>true</code> if this certificate set is empty,
   * <code>false</code> else.
   */
  public boolean isEmpty() {
    return this.certificates.isEmpty();
  }
  
  /**
   * Check whether this CertificateSet contains attribute certificates.
   * @return <code>true</code> if there are contained attribute certificates,
   * <code>false</code> else.
   */
  public boolean containsAttributeCertificates() {
    Enumeration en = this.certificates.elements();
    while (en.hasMoreElements()) {
      if (en.nextElement() instanceof AttributeCertificate) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Check whether this CertificateSet contains public key certificates.
   * @return <code>true</code> if there are contained X509 certificates,
   * <code>false</code> else.
   */
  public boolean containsX509Certificates() {
    Enumeration en = this.certificates.elements();
    while (en.hasMoreElements()) {
      if (en.nextElement() instanceof X509Certificate) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Remove all certificates from this CertificateSet.
   */
  public void removeAllCertificates() {
    this.certificates.removeAllElements();
  }
  
  /**
   * Decodes the given certificate set and adds the certificates
   * to this set. No previously contained certificates are removed.
   * @param encodedCertSet the ASN1 encoded certificates.
   * @exception IOException if an error while reading the encoded certificates occurs.
   * @exception CMSParsingException if a parsing error occurs.
   */
  public void decode(InputStream encodedCertSet) 
    throws IOException, CMSParsingException 
  {
    DerInputStream derInputStream;
    // An existing DerInputStream is reused so that reading continues at its current position
    // instead of wrapping it again.
    if (!(encodedCertSet instanceof DerInputStream)) {
      derInputStream = new DerInputStream(encodedCertSet);
    } else {
      derInputStream = (DerInputStream)encodedCertSet;
    }
    // now read the enclosed set of certificates
    DerInputStream certStream = derInputStream.readSet();
    try {
      // nextTag returns -1 once the SET is exhausted, so every element of the SET is consumed.
      while (certStream.nextTag() > -1) {
        // Tagged elements are the alternative CertificateChoices. An untagged element is parsed as
        // a plain X.509 certificate SEQUENCE.
        if (certStream.nextIsContextSpecific()) {
          // 16: universal tag of the implicitly tagged SEQUENCE
          int certType = certStream.readContextSpecific(16);
          switch (certType) {
            case 0:
              // extended certificate
              throw new CMSParsingException("PKCS#6 extended certificates are obsolete and therefore not supported!");
            case 1:
              // attribute certificate
              this.certificates.addElement(new AttributeCertificate(certStream));
              break;
            default:
              // Any tag other than [0] or [1] aborts decoding. Certificates parsed before that
              // point remain in the set.
              throw new CMSParsingException("Invalid implicit tag " + certType + " for CertificateChoices!");
          }
        } else {
          this.certificates.addElement(new X509Certificate(certStream));
        }
      }
    }
    catch (CertificateException ex) {
      // Only the message of the CertificateException is carried over into the CMSParsingException.
      throw new CMSParsingException(ex.getMessage());
    }
  }
  
  /**
   * Get this certificate set wrapped as an ASN1 object.
   * @return the ASN1 version of this certificate set.
   * @exception CodingException if an error occurs during encoding.
   */
  public ASN1Object toASN1Object() throws CodingException
  {
    SET certSet = new SET();
    Certificate nextCert;
    Enumeration en = this.certificates.elements();
    while (en.hasMoreElements()) {
      nextCert = (Certificate)en.nextElement();
      // Anything that is not of type "X.509" is treated as an AttributeCertificate. addCertificate
      // and decode admit no other type.
      if (nextCert.getType().equalsIgnoreCase("X.509")) {
        certSet.addComponent(((X509Certificate)nextCert).toASN1Object());
      } else {
        // attribute certificates are implicitly tagged with [1]
        certSet.addComponent(new CON_SPEC(1, ((AttributeCertificate)nextCert).toASN1Object(), true));
      }
    }
    return certSet;
  }

  /**
   * Encode this certificate set and write the encoding to the given OutputStream.
   * @param out the stream to write the encoded data to.
   * @exception IOException if a DER encoding error occurs.
   * @see #toASN1Object
   */
  public void writeTo(OutputStream out) throws IOException {
    try {
      DerCoder.encodeTo(toASN1Object(), out);
    }
    catch (CodingException ex) {
      throw new IOException(ex.toString());
    }
  }
  
  /**
   * Create a string representation of this CertificateSet object.
   * @return a string representation of this CertificateSet object.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("Certificates: " + this.certificates.size());
    // The count of X.509 certificates is not shown separately; it is the total minus this number.
    buf.append(" -- " + this.countAttributeCertificates() + " attribute certificate(s)\n");
    return buf.toString();
  }
  
}
