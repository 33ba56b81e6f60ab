package iaik.cms;

import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.cert.Certificate;

/**
 * Carries certificates and CRLs inside a SignedData whose encapsulated content type is Data, and
 * is encoded as a ContentInfo. Serialization writes that DER encoding instead of the object
 * fields.
 */
public class CMSCertList implements Serializable
{

  /**
   * The SignedData object.
   */
  private SignedData signedData;

  /**
   * Create a CMSCertList object.
   */
  public CMSCertList() {
    // Starts with an empty SignedData of type Data. Certificates and CRLs are added later through
    // the setters.
    this.signedData = new SignedData(ObjectID.cms_data);
  }

  /**
   * Create a CMSCertList object from encoded input.
   * @param cmsCertList the encoded CMSCertList
   * @throws IOException if error reading input.
   * @throws CMSParsingException if error when parsing input.
   */
  public CMSCertList(InputStream cmsCertList) throws IOException, CMSParsingException {
    // The cast throws a ClassCastException if the ContentInfo carries any content type other than
    // SignedData.
    this.signedData = (SignedData) new ContentInfo(cmsCertList).getContent();
  }

  /**
   * Returns the Certificates contained in this CertList.
   * Note that the returned array may contain object of type
   * {@link iaik.x509.X509Certificate} and/or {@link iaik.x509.attr.AttributeCertificate}.
   * @return the certificates contained in this CertList.
   */
  public Certificate[] getCertificateList() {
    return this.signedData.getCertificates();
  }

  /**
   * Returns the CertificateSet contained in this CertList.
   * Note that this set may contain object of type
   * {@link iaik.x509.X509Certificate} and/or {@link iaik.x509.attr.AttributeCertificate}.
   * @return the certificates contained in this CertList.
   */
  public CertificateSet getCertificateSet() {
    return this.signedData.getCertificateSet();
  }

  /**
   * Returns the attribute certificates contained in this CertList.
   * @return the attribute certificates contained in this CertList.
   */
  public AttributeCertificate[] getAttributeCertificates() {
    return this.signedData.getAttributeCertificates();
  }

  /**
   * Returns the public key certificates (of type iaik.x509.X509Certificate)
   * contained in this CertList.
   * @return the certificates contained in this CertList.
   */
  public X509Certificate[] getX509Certificates() {
    return this.signedData.getX509Certificates();
  }

  /**
   * Returns the CRLs contained in this CertList.
   * @return the CRLs contained in this CertList.
   */
  public X509CRL[] getCRLList() {
    return this.signedData.getCRLs();
  }

  /**
   * Set the list of Certificates contained in this CertList.
   * @param certificates the list of certificates to include.
   */
  public void setCertificateList(Certificate[] certificates) {
    this.signedData.setCertificates(certificates);
  }

  /**
   * Set the set of Certificates contained in this CertList.
   * @param certificates the set of certificates to include.
   */
  public void setCertificateList(CertificateSet certificates) {
    this.signedData.setCertificateSet(certificates);
  }

  /**
   * Set the list of crls that may be contained in the CMSCertList.
   * @param crls the list of crls to be set.
   */
  public void setCRLList(X509CRL[] crls) {
    this.signedData.setCRLs(crls);
  }

  /**
   * Write the encoded CertList to an OutputStream.
   * @param os the stream to write the encoded CertList to.
   * @exception IOException if an error occur while writing to the OutputStream.
   */
  public void writeTo(OutputStream os) throws IOException {
    try {
      ContentInfo ci = new ContentInfo(this.signedData);
      // The SignedData is wrapped in a ContentInfo on every call, so the output always starts with
      // the ContentInfo header.
      DerCoder.encodeTo(ci.toASN1Object(), os);
    }
    catch (CMSException ex) {
      // A CMSException is rethrown as an IOException so the method keeps its stream-style
      // signature. Only the message text of the cause is kept.
      throw new IOException(ex.toString());
    }
  }

  /**
   * Get the encoded CertList.
   * @return the encoded CertList.
   * @throws CMSException if a DER encoding error occurs.
   */
  public byte[] toByteArray() throws CMSException {
    return new ContentInfo(this.signedData).toByteArray();
  }

  /**
   * Writes the raw DER bytes with no length prefix. readObject must therefore parse exactly one
   * ContentInfo from the stream.
   */
  private void writeObject(ObjectOutputStream os) throws IOException {
    try {
      os.write(this.toByteArray());
    }
    catch (CMSException ex) {
      throw new IOException(ex.toString());
    }
  }

  private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
    try {
      // This needs the same SignedData cast as the stream constructor. A different content type
      // fails with a ClassCastException, not an IOException.
      this.signedData = (SignedData) (new ContentInfo(is)).getContent();
    }
    catch (CMSParsingException ex) {
      throw new IOException(ex.toString());
    }
  }

  /**
   * Returns a string representation of this CMSCertList.
   * @return a string representation of this CMSCertList.
   */
  public String toString() {
    return this.signedData.toString();
  }

}
