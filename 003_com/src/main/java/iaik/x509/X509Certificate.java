package iaik.x509;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.utils.ASN1InputStream;
import iaik.x509.extensions.AccessDescription;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.KeyUsage;

import java.io.ByteArrayInputStream;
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
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

/**
 * An X.509 certificate parsed with this library's ASN.1 classes. Names are
 * {@link iaik.asn1.structures.Name}s; extensions are available as {@link V3Extension}s.
 */
public class X509Certificate extends java.security.cert.X509Certificate implements ASN1Type {

  private static final long serialVersionUID = 1L;

  /** Results of isIssuer, keyed by the two encodings. */
  private static final Hashtable issuerCache = new Hashtable();

  private byte[] encoded;
  private byte[] tbsEncoded;
  private int version;
  private BigInteger serialNumber;
  private AlgorithmID signatureAlgorithm;
  private Name issuer;
  private Name subject;
  private Date notBefore;
  private Date notAfter;
  private byte[] publicKeyInfo;
  /**
   * Transient; after deserialization it is rebuilt from publicKeyInfo on the next getPublicKey.
   */
  private transient PublicKey publicKey;
  private boolean[] issuerUniqueID;
  private boolean[] subjectUniqueID;
  private X509Extensions extensions = new X509Extensions();
  private byte[] signature;

  public X509Certificate() {
  }

  public X509Certificate(byte[] encoding) throws CertificateException {
    try {
      decode(DerCoder.decode(encoding));
    } catch (CodingException ex) {
      throw new CertificateException("Invalid certificate: " + ex.getMessage());
    }
  }

  /** Reads one certificate, DER or PEM encoded, from the stream. */
  public X509Certificate(InputStream is) throws IOException, CertificateException {
    decode(is);
  }

  public X509Certificate(ASN1Object obj) throws CertificateException {
    try {
      decode(obj);
    } catch (CodingException ex) {
      throw new CertificateException("Invalid certificate: " + ex.getMessage());
    }
  }

  /** Reads one certificate, DER or PEM encoded, from the stream. */
  public void decode(InputStream is) throws IOException, CertificateException {
    InputStream in = is;
    // A DerInputStream is decoded directly. Other streams are peeked at to tell DER (first byte
    // 0x30, SEQUENCE) from PEM.
    if (!(is instanceof DerInputStream)) {
      PushbackInputStream p = new PushbackInputStream(is, 1);
      int first = p.read();
      if (first < 0)
        throw new CertificateException("No certificate data");
      p.unread(first);
      in = (first == 0x30) ? (InputStream) p : new ASN1InputStream(p);
    }
    try {
      decode(DerCoder.decode(in));
    } catch (CodingException ex) {
      throw new CertificateException("Invalid certificate: " + ex.getMessage());
    }
  }

  public void decode(ASN1Object obj) throws CodingException {
    try {
      ASN1Object tbs = obj.getComponentAt(0);
      signatureAlgorithm = new AlgorithmID(obj.getComponentAt(1));
      signature = (byte[]) ((BIT_STRING) obj.getComponentAt(2)).getValue();
      int i = 0;
      version = 1;
      // The version is the optional explicit [0]. It holds version minus one, so INTEGER 2 means
      // version 3, and absence means version 1.
      if (tbs.getComponentAt(0).isA(ASN.CON_SPEC)) {
        CON_SPEC v = (CON_SPEC) tbs.getComponentAt(i++);
        version = ((BigInteger) ((ASN1Object) v.getValue()).getValue()).intValue() + 1;
      }
      serialNumber = (BigInteger) ((INTEGER) tbs.getComponentAt(i++)).getValue();
      AlgorithmID inner = new AlgorithmID(tbs.getComponentAt(i++));
      // The algorithm inside the signed part must equal the outer one, or the certificate is
      // rejected.
      if (!inner.equals(signatureAlgorithm))
        throw new CodingException("Signature algorithms of certificate and TBSCertificate differ");
      issuer = new Name(tbs.getComponentAt(i++));
      ASN1Object validity = tbs.getComponentAt(i++);
      notBefore = new ChoiceOfTime(validity.getComponentAt(0)).getDate();
      notAfter = new ChoiceOfTime(validity.getComponentAt(1)).getDate();
      subject = new Name(tbs.getComponentAt(i++));
      // Only the encoding of the SubjectPublicKeyInfo is kept; the key object is built on first
      // use.
      publicKeyInfo = DerCoder.encode(tbs.getComponentAt(i++));
      // Optional fields are reset so a re-decode does not keep the previous key, unique IDs or
      // extensions.
      publicKey = null;
      issuerUniqueID = null;
      subjectUniqueID = null;
      extensions = new X509Extensions();
      for (; i < tbs.countComponents(); i++) {
        // Every remaining element must be context-specific: [1] issuerUniqueID, [2]
        // subjectUniqueID, [3] extensions. A later element with the same tag overwrites an earlier
        // one.
        CON_SPEC c = (CON_SPEC) tbs.getComponentAt(i);
        switch (c.getAsnType().getTag()) {
          case 1:
            // The unique IDs are implicitly tagged, so the content must be read as a BIT STRING.
            c.forceImplicitlyTagged(ASN.BIT_STRING);
            issuerUniqueID = bits((BIT_STRING) c.getValue());
            break;
          case 2:
            c.forceImplicitlyTagged(ASN.BIT_STRING);
            subjectUniqueID = bits((BIT_STRING) c.getValue());
            break;
          case 3:
            extensions = new X509Extensions((ASN1Object) c.getValue());
            break;
          default:
            throw new CodingException("Invalid TBSCertificate tag " + c.getAsnType().getTag());
        }
      }
      // The signature is checked over this re-encoding of the parsed TBSCertificate, not over the
      // input bytes.
      tbsEncoded = DerCoder.encode(tbs);
      encoded = DerCoder.encode(obj);
    } catch (X509ExtensionException ex) {
      throw new CodingException("Invalid extensions: " + ex.getMessage());
    } catch (ClassCastException | IndexOutOfBoundsException ex) {
      throw new CodingException("Invalid certificate structure: " + ex);
    }
  }

  private static boolean[] bits(BIT_STRING b) {
    // One boolean per bit, first bit first: "101" gives {true, false, true}.
    String s = b.getBinaryString();
    boolean[] r = new boolean[s.length()];
    for (int i = 0; i < r.length; i++)
      r[i] = s.charAt(i) == '1';
    return r;
  }

  public ASN1Object toASN1Object() {
    try {
      return DerCoder.decode(encoded);
    } catch (CodingException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public byte[] toByteArray() {
    return encoded.clone();
  }

  public void writeTo(OutputStream os) throws IOException {
    os.write(encoded);
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    if (encoded == null)
      throw new CertificateEncodingException("Certificate not set");
    return encoded.clone();
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    checkValidity(new Date());
  }

  public void checkValidity(Date date)
      throws CertificateExpiredException, CertificateNotYetValidException {
    // Both bounds are inclusive: a date equal to notBefore or notAfter is valid.
    if (date.after(notAfter))
      throw new CertificateExpiredException("Certificate expired on " + notAfter);
    if (date.before(notBefore))
      throw new CertificateNotYetValidException("Certificate not valid before " + notBefore);
  }

  public int getVersion() {
    return version;
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  public Principal getIssuerDN() {
    return issuer;
  }

  public Principal getSubjectDN() {
    return subject;
  }

  public javax.security.auth.x500.X500Principal getIssuerX500Principal() {
    return new javax.security.auth.x500.X500Principal(issuer.getEncoded());
  }

  public javax.security.auth.x500.X500Principal getSubjectX500Principal() {
    return new javax.security.auth.x500.X500Principal(subject.getEncoded());
  }

  public Date getNotBefore() {
    return notBefore;
  }

  public Date getNotAfter() {
    return notAfter;
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return tbsEncoded.clone();
  }

  public byte[] getSignature() {
    return signature.clone();
  }

  public AlgorithmID getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  public String getSigAlgName() {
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
    return (p == null || p.isA(ASN.NULL)) ? null : DerCoder.encode(p);
  }

  public boolean[] getIssuerUniqueID() {
    return issuerUniqueID;
  }

  public boolean[] getSubjectUniqueID() {
    return subjectUniqueID;
  }

  public PublicKey getPublicKey() {
    // PublicKey decoding is lazy and cached. A bad key surfaces as IllegalStateException because
    // this method declares no checked exception.
    if (publicKey == null) {
      try {
        publicKey = PublicKeyInfo.getPublicKey(publicKeyInfo);
      } catch (InvalidKeyException ex) {
        throw new IllegalStateException("Cannot decode the public key: " + ex.getMessage());
      }
    }
    return publicKey;
  }

  /** Returns the extension of the given type, or null. */
  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return extensions.getExtension(oid);
  }

  public boolean hasExtensions() {
    return extensions.hasExtensions();
  }

  public java.util.Enumeration listExtensions() {
    return extensions.listExtensions();
  }

  /** Returns the KeyUsage extension, or null if there is none or it cannot be read. */
  public KeyUsage getKeyUsageExtension() {
    try {
      return (KeyUsage) getExtension(KeyUsage.oid);
    } catch (X509ExtensionInitException ex) {
      // An extension that cannot be parsed is treated as absent.
      return null;
    }
  }

  public boolean[] getKeyUsage() {
    KeyUsage ku = getKeyUsageExtension();
    return (ku == null) ? null : ku.getBooleanArray();
  }

  public int getBasicConstraints() {
    try {
      BasicConstraints bc = (BasicConstraints) getExtension(BasicConstraints.oid);
      // -1 means not a CA: no extension, cA false, or an unreadable extension.
      if (bc == null || !bc.ca())
        return -1;
      // A CA without a path length gives Integer.MAX_VALUE, meaning no limit.
      return (bc.getPathLenConstraint() < 0) ? Integer.MAX_VALUE : bc.getPathLenConstraint();
    } catch (X509ExtensionInitException ex) {
      return -1;
    }
  }

  /**
   * Returns the access locations of the given access method in the given access extension
   * (AuthorityInfoAccess or SubjectInfoAccess), or null if there are none or the extension
   * cannot be read.
   */
  public GeneralNames getExtensionLocations(ObjectID accessMethod, ObjectID extension) {
    V3Extension ext;
    try {
      ext = getExtension(extension);
    } catch (X509ExtensionInitException ex) {
      return null;
    }
    // The extension must be implemented as AuthorityInfoAccess; anything else, including absence,
    // gives null.
    if (!(ext instanceof AuthorityInfoAccess))
      return null;
    GeneralNames locations = new GeneralNames();
    for (java.util.Enumeration e = ((AuthorityInfoAccess) ext).getAccessDescriptions();
        e.hasMoreElements();) {
      AccessDescription d = (AccessDescription) e.nextElement();
      if (d.getAccessMethod().equals(accessMethod))
        locations.addName(d.getAccessLocation());
    }
    // Null rather than an empty GeneralNames when no location matches.
    return (locations.size() == 0) ? null : locations;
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

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    verify(signatureAlgorithm.getSignatureInstance(), key);
  }

  /** Verifies the signature with the certificate's own public key (a self-signed certificate). */
  public void verify() throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
      NoSuchProviderException, SignatureException {
    verify(getPublicKey());
  }

  public void verify(PublicKey key, String provider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    verify(signatureAlgorithm.getSignatureInstance(provider), key);
  }

  private void verify(Signature sig, PublicKey key) throws InvalidKeyException,
      SignatureException {
    sig.initVerify(key);
    sig.update(tbsEncoded);
    if (!sig.verify(signature))
      throw new SignatureException("Certificate signature does not verify");
  }

  /** Returns whether issuer and subject are the same name. */
  public boolean isSelfIssued() {
    // Uses Name equality on the two names.
    return issuer.equals(subject);
  }

  /** Returns whether the certificate is self issued and verifies with its own key. */
  public boolean isSelfSigned() {
    // Goes through isIssuer, so the result is cached like any issuer check.
    return isSelfIssued() && isIssuer(this, this);
  }

  /**
   * Returns whether issuer is the issuer of cert: its subject is the issuer of cert and its key
   * verifies the signature of cert. Results are cached.
   */
  public static boolean isIssuer(java.security.cert.X509Certificate issuer,
      java.security.cert.X509Certificate cert) {
    if (issuer == null || cert == null)
      return false;
    String key;
    try {
      // The cache key is built from the hash codes of both encodings plus the serial of cert.
      key = java.util.Arrays.hashCode(issuer.getEncoded()) + "/"
          + java.util.Arrays.hashCode(cert.getEncoded()) + "/" + cert.getSerialNumber();
    } catch (CertificateEncodingException ex) {
      return false;
    }
    Boolean cached = (Boolean) issuerCache.get(key);
    if (cached != null)
      return cached.booleanValue();
    boolean result;
    try {
      // Names are compared as Names decoded from the DER, not as principal strings.
      Name issuerSubject = new Name(issuer.getSubjectX500Principal().getEncoded());
      Name certIssuer = new Name(cert.getIssuerX500Principal().getEncoded());
      result = issuerSubject.equals(certIssuer);
      if (result) {
        // verify throws on a bad signature; every exception here makes the result false.
        cert.verify(issuer.getPublicKey());
      }
    } catch (Exception ex) {
      result = false;
    }
    issuerCache.put(key, Boolean.valueOf(result));
    return result;
  }

  /** Empties the cache of isIssuer. */
  public static void clearIssuerCache() {
    issuerCache.clear();
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    b.append("Version: ").append(version).append('\n');
    b.append("Serial number: ").append(serialNumber).append('\n');
    b.append("Signature algorithm: ").append(signatureAlgorithm.getName()).append('\n');
    b.append("Issuer: ").append(issuer).append('\n');
    b.append("Valid not before: ").append(notBefore).append('\n');
    b.append("      not after: ").append(notAfter).append('\n');
    b.append("Subject: ").append(subject).append('\n');
    if (extensions.hasExtensions())
      b.append("Extensions:\n").append(extensions);
    return b.toString();
  }
}
