package iaik.x509;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.asn1.structures.Name;
import iaik.utils.ASN1InputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * An X.509 CRL parsed with this library's ASN.1 classes.
 */
public class X509CRL extends java.security.cert.X509CRL implements ASN1Type {

  private byte[] encoded;
  private byte[] tbsEncoded;
  private int version = 1;
  private AlgorithmID signatureAlgorithm;
  private Name issuer;
  private Date thisUpdate;
  private Date nextUpdate;
  private final Vector revoked = new Vector();
  private final Hashtable bySerial = new Hashtable();
  private X509Extensions extensions = new X509Extensions();
  private byte[] signature;

  public X509CRL() {
  }

  public X509CRL(byte[] encoding) throws CRLException {
    try {
      decode(DerCoder.decode(encoding));
    } catch (CodingException ex) {
      throw new CRLException("Invalid CRL: " + ex.getMessage());
    }
  }

  /** Reads one CRL, DER or PEM encoded, from the stream. */
  public X509CRL(InputStream is) throws IOException, CRLException {
    // One byte is pushed back so the peeked tag byte is not lost to the decoder.
    PushbackInputStream p = new PushbackInputStream(is, 1);
    int first = p.read();
    if (first < 0)
      throw new CRLException("No CRL data");
    p.unread(first);
    // 0x30 is the DER SEQUENCE tag that starts a binary CRL. Any other first byte is handed to
    // ASN1InputStream as PEM.
    InputStream in = (first == 0x30) ? (InputStream) p : new ASN1InputStream(p);
    try {
      decode(DerCoder.decode(in));
    } catch (CodingException ex) {
      throw new CRLException("Invalid CRL: " + ex.getMessage());
    }
  }

  public X509CRL(ASN1Object obj) throws CRLException {
    try {
      decode(obj);
    } catch (CodingException ex) {
      throw new CRLException("Invalid CRL: " + ex.getMessage());
    }
  }

  public void decode(ASN1Object obj) throws CodingException {
    try {
      ASN1Object tbs = obj.getComponentAt(0);
      signatureAlgorithm = new AlgorithmID(obj.getComponentAt(1));
      // Only the bits of the signature are kept; it is verified over tbsEncoded.
      signature = (byte[]) ((BIT_STRING) obj.getComponentAt(2)).getValue();
      int i = 0;
      version = 1;
      // The version INTEGER is optional and absent in v1 CRLs. It holds version minus one, so 1
      // gives version 2.
      if (tbs.getComponentAt(0) instanceof INTEGER)
        version = ((BigInteger) tbs.getComponentAt(i++).getValue()).intValue() + 1;
      AlgorithmID inner = new AlgorithmID(tbs.getComponentAt(i++));
      // The algorithm inside the signed part must equal the outer one, or the CRL is rejected.
      if (!inner.equals(signatureAlgorithm))
        throw new CodingException("Signature algorithms of CRL and TBSCertList differ");
      issuer = new Name(tbs.getComponentAt(i++));
      thisUpdate = new ChoiceOfTime(tbs.getComponentAt(i++)).getDate();
      // Optional fields are reset, so a CRL decoded into this object again keeps nothing from the
      // previous one.
      nextUpdate = null;
      revoked.removeAllElements();
      bySerial.clear();
      extensions = new X509Extensions();
      // nextUpdate is optional and is recognized only by its time tag.
      if (i < tbs.countComponents() && (tbs.getComponentAt(i).isA(ASN.UTCTime)
          || tbs.getComponentAt(i).isA(ASN.GeneralizedTime)))
        nextUpdate = new ChoiceOfTime(tbs.getComponentAt(i++)).getDate();
      // The revoked list is optional, and recognized as the next SEQUENCE.
      if (i < tbs.countComponents() && tbs.getComponentAt(i).isA(ASN.SEQUENCE)) {
        ASN1Object entries = tbs.getComponentAt(i++);
        for (int j = 0; j < entries.countComponents(); j++) {
          RevokedCertificate rc = new RevokedCertificate(entries.getComponentAt(j));
          revoked.addElement(rc);
          // Entries are indexed by serial alone. With duplicate serials the list keeps both, while
          // the lookup holds the later one.
          bySerial.put(rc.getSerialNumber(), rc);
        }
      }
      if (i < tbs.countComponents()) {
        // Only the explicit [0] crlExtensions may follow; another tag, or a non-tagged element, is
        // rejected.
        CON_SPEC c = (CON_SPEC) tbs.getComponentAt(i);
        if (c.getAsnType().getTag() != 0)
          throw new CodingException("Invalid TBSCertList tag " + c.getAsnType().getTag());
        extensions = new X509Extensions((ASN1Object) c.getValue());
      }
      // The signature is checked over this re-encoding of the parsed TBSCertList, not over the
      // input bytes.
      tbsEncoded = DerCoder.encode(tbs);
      encoded = DerCoder.encode(obj);
    } catch (X509ExtensionException ex) {
      throw new CodingException("Invalid CRL extensions: " + ex.getMessage());
    } catch (ClassCastException | IndexOutOfBoundsException ex) {
      throw new CodingException("Invalid CRL structure: " + ex);
    }
  }

  public ASN1Object toASN1Object() {
    try {
      // Every call returns a freshly decoded copy.
      return DerCoder.decode(encoded);
    } catch (CodingException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public byte[] toByteArray() {
    return encoded.clone();
  }

  public void writeTo(OutputStream os) throws IOException {
    // Writes the stored array directly; the object must have been decoded first.
    os.write(encoded);
  }

  public byte[] getEncoded() throws CRLException {
    if (encoded == null)
      throw new CRLException("CRL not set");
    return encoded.clone();
  }

  public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    verify(signatureAlgorithm.getSignatureInstance(), key);
  }

  public void verify(PublicKey key, String provider) throws CRLException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    verify(signatureAlgorithm.getSignatureInstance(provider), key);
  }

  private void verify(Signature sig, PublicKey key) throws InvalidKeyException,
      SignatureException {
    sig.initVerify(key);
    sig.update(tbsEncoded);
    // A mismatch raises an exception rather than returning false.
    if (!sig.verify(signature))
      throw new SignatureException("CRL signature does not verify");
  }

  public int getVersion() {
    return version;
  }

  public Principal getIssuerDN() {
    return issuer;
  }

  public javax.security.auth.x500.X500Principal getIssuerX500Principal() {
    return new javax.security.auth.x500.X500Principal(issuer.getEncoded());
  }

  public Date getThisUpdate() {
    return thisUpdate;
  }

  public Date getNextUpdate() {
    return nextUpdate;
  }

  public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
    return (X509CRLEntry) bySerial.get(serialNumber);
  }

  public Set getRevokedCertificates() {
    // Returns null for a CRL without entries, and a new set otherwise.
    return revoked.isEmpty() ? null : new HashSet(revoked);
  }

  public byte[] getTBSCertList() throws CRLException {
    return tbsEncoded.clone();
  }

  public byte[] getSignature() {
    return signature.clone();
  }

  public AlgorithmID getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  public String getSigAlgName() {
    // The provider's algorithm name is used when a Signature is available; otherwise the
    // AlgorithmID name is used.
    try {
      return signatureAlgorithm.getSignatureInstance().getAlgorithm();
    } catch (NoSuchAlgorithmException ex) {
      return signatureAlgorithm.getName();
    }
  }

  public String getSigAlgOID() {
    return signatureAlgorithm.getAlgorithm().getID();
  }

  public byte[] getSigAlgParams() {
    ASN1Object p = signatureAlgorithm.getParameter();
    // Absent and ASN.1 NULL parameters both give null.
    return (p == null || p.isA(ASN.NULL)) ? null : DerCoder.encode(p);
  }

  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return extensions.getExtension(oid);
  }

  public boolean hasExtensions() {
    return extensions.hasExtensions();
  }

  public Set getCriticalExtensionOIDs() {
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

  public boolean isRevoked(Certificate cert) {
    // Only the serial number is compared; the certificate's issuer is not checked against the CRL
    // issuer. A certificate that is not X.509 is never revoked.
    return (cert instanceof java.security.cert.X509Certificate)
        && bySerial.containsKey(((java.security.cert.X509Certificate) cert).getSerialNumber());
  }

  public String toString() {
    return "Issuer: " + issuer + "\nThis update: " + thisUpdate + "\nNext update: " + nextUpdate
        + "\nRevoked certificates: " + revoked.size() + "\n";
  }
}
