package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.ChoiceOfTime;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.util.Date;
import java.util.Set;

/**
 * An entry of a CRL: serial number, revocation date and entry extensions.
 */
public class RevokedCertificate extends java.security.cert.X509CRLEntry {

  private BigInteger serialNumber;
  private Date revocationDate;
  /**
   * This is empty rather than null, so every extension query works on an entry without extensions.
   */
  private X509Extensions extensions = new X509Extensions();

  public RevokedCertificate(BigInteger serialNumber, Date revocationDate) {
    this.serialNumber = serialNumber;
    this.revocationDate = revocationDate;
  }

  public RevokedCertificate(java.security.cert.X509Certificate cert, Date revocationDate) {
    // Only the serial number of the certificate is used; its issuer is not recorded.
    this(cert.getSerialNumber(), revocationDate);
  }

  public RevokedCertificate(ASN1Object obj) throws CodingException {
    try {
      // A component of the wrong type raises ClassCastException, which is turned into a
      // CodingException below.
      serialNumber = (BigInteger) ((INTEGER) obj.getComponentAt(0)).getValue();
      revocationDate = new ChoiceOfTime(obj.getComponentAt(1)).getDate();
      // The extensions are the optional third element; without it the entry keeps the empty set.
      if (obj.countComponents() > 2)
        extensions = new X509Extensions(obj.getComponentAt(2));
    } catch (X509ExtensionException | ClassCastException ex) {
      throw new CodingException("Invalid CRL entry: " + ex.getMessage());
    }
  }

  public void addExtension(V3Extension extension) throws X509ExtensionException {
    extensions.addExtension(extension);
  }

  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return extensions.getExtension(oid);
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  public Date getRevocationDate() {
    return revocationDate;
  }

  public boolean hasExtensions() {
    return extensions.hasExtensions();
  }

  public Set getCriticalExtensionOIDs() {
    // Returns null rather than an empty set when there are no extensions.
    return extensions.hasExtensions() ? extensions.getCriticalExtensionOIDs() : null;
  }

  public Set getNonCriticalExtensionOIDs() {
    return extensions.hasExtensions() ? extensions.getNonCriticalExtensionOIDs() : null;
  }

  public boolean hasUnsupportedCriticalExtension() {
    return extensions.hasUnsupportedCriticalExtension();
  }

  public byte[] getExtensionValue(String oid) {
    return extensions.getExtensionValue(oid);
  }

  public ASN1Object toASN1Object() throws X509ExtensionException {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(new INTEGER(serialNumber));
    s.addComponent(new ChoiceOfTime(revocationDate).toASN1Object());
    // Empty extensions are left out, giving a two-element SEQUENCE.
    if (extensions.hasExtensions())
      s.addComponent(extensions.toASN1Object());
    return s;
  }

  public byte[] getEncoded() throws CRLException {
    try {
      // The encoding is rebuilt on every call from the current fields.
      return DerCoder.encode(toASN1Object());
    } catch (X509ExtensionException ex) {
      throw new CRLException(ex.getMessage());
    }
  }

  public String toString() {
    return "Serial number: " + serialNumber + ", revoked: " + revocationDate;
  }
}
