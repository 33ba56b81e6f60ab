package iaik.cms;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Vector;

/**
 * A SignerInfo of a CMS SignedData. With signed attributes the signature covers them (the
 * content type and message digest attributes are added); without, it covers the content
 * digest. The signature is computed when the SignerInfo is encoded.
 */
public class SignerInfo implements iaik.asn1.ASN1Type {

  /** The SignedData this SignerInfo belongs to. */
  SignedDataStream signedData;

  private int version = 1;
  private CertificateIdentifier sid;
  private AlgorithmID digestAlgorithm;
  private AlgorithmID signatureAlgorithm;
  private Attribute[] signedAttributes;
  private Attribute[] unsignedAttributes;
  private byte[] signature;
  private PrivateKey privateKey;

  public SignerInfo(CertificateIdentifier sid, AlgorithmID digestAlgorithm,
      AlgorithmID signatureAlgorithm, PrivateKey privateKey) {
    this.sid = sid;
    // CMS requires version 3 when the signer is named by subject key identifier and version 1 when
    // it is named by issuer and serial number.
    this.version = (sid instanceof SubjectKeyID) ? 3 : 1;
    this.digestAlgorithm = digestAlgorithm;
    this.signatureAlgorithm = signatureAlgorithm;
    this.privateKey = privateKey;
  }

  public SignerInfo(CertificateIdentifier sid, AlgorithmID digestAlgorithm, PrivateKey key) {
    this(sid, digestAlgorithm, AlgorithmID.rsaEncryption, key);
  }

  public SignerInfo(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  public void decode(ASN1Object obj) throws CodingException {
    int i = 0;
    // Components are read in SignerInfo order: version, sid, digest algorithm, optional [0] signed
    // attributes, signature algorithm, signature, optional [1] unsigned attributes. i advances
    // only past components that are present.
    version = ((BigInteger) obj.getComponentAt(i++).getValue()).intValue();
    ASN1Object s = obj.getComponentAt(i++);
    // A context-specific tag here is the [0] subject key identifier. Implicit tagging hides the
    // OCTET STRING type, so it is forced before the bytes are read.
    if (s.isA(ASN.CON_SPEC)) {
      ((CON_SPEC) s).forceImplicitlyTagged(ASN.OCTET_STRING);
      sid = new SubjectKeyID((byte[]) ((ASN1Object) s.getValue()).getValue());
    } else {
      sid = new IssuerAndSerialNumber(s);
    }
    digestAlgorithm = new AlgorithmID(obj.getComponentAt(i++));
    // The optional signed attributes are recognised only by their [0] tag. When they are absent, i
    // stays on the signature algorithm.
    if (obj.getComponentAt(i).isA(ASN.CON_SPEC)) {
      CON_SPEC c = (CON_SPEC) obj.getComponentAt(i++);
      c.forceImplicitlyTagged(ASN.SET);
      signedAttributes = (Attribute[]) ASN.parseSequenceOf((ASN1Object) c.getValue(), Attribute.class);
    }
    signatureAlgorithm = new AlgorithmID(obj.getComponentAt(i++));
    signature = (byte[]) obj.getComponentAt(i++).getValue();
    // Anything after the signature value is taken as the [1] unsigned attributes.
    if (i < obj.countComponents()) {
      CON_SPEC c = (CON_SPEC) obj.getComponentAt(i);
      c.forceImplicitlyTagged(ASN.SET);
      unsignedAttributes = (Attribute[]) ASN.parseSequenceOf((ASN1Object) c.getValue(), Attribute.class);
    }
  }

  public int getVersion() {
    return version;
  }

  public CertificateIdentifier getSignerIdentifier() {
    return sid;
  }

  public AlgorithmID getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public AlgorithmID getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  public byte[] getSignatureValue() {
    return signature;
  }

  public void setSignedAttributes(Attribute[] attributes) {
    signedAttributes = attributes;
    // New signed attributes invalidate the signature, so the next toASN1Object signs again.
    signature = null;
  }

  public Attribute[] getSignedAttributes() {
    return signedAttributes;
  }

  /** Returns the signed attribute of the given type, or null. */
  public Attribute getSignedAttribute(ObjectID type) {
    // Returns the first match only. Returns null when there are no signed attributes.
    if (signedAttributes != null)
      for (int i = 0; i < signedAttributes.length; i++)
        if (signedAttributes[i].getType().equals(type))
          return signedAttributes[i];
    return null;
  }

  public void setUnsignedAttributes(Attribute[] attributes) {
    unsignedAttributes = attributes;
  }

  public Attribute[] getUnsignedAttributes() {
    return unsignedAttributes;
  }

  public boolean isSignerCertificate(X509Certificate cert) {
    return sid.identifiesCert(cert);
  }

  private byte[] contentDigest() throws java.security.NoSuchAlgorithmException {
    // The digest comes from the SignedData, so a SignerInfo that has not been added to one cannot
    // sign or verify.
    if (signedData == null)
      throw new IllegalStateException("SignerInfo not added to a SignedData");
    return signedData.getDigest(digestAlgorithm);
  }

  /** Adds the content type and message digest attributes, then returns the signed DER. */
  private byte[] encodedSignedAttributes(byte[] digest) throws CodingException {
    Vector attrs = new Vector();
    // Caller-supplied content type and message digest attributes are dropped and rebuilt, so they
    // always match the current content. Both inserts go to index 0, which leaves content type
    // first and message digest second.
    for (int i = 0; i < signedAttributes.length; i++)
      if (!signedAttributes[i].getType().equals(ObjectID.contentType)
          && !signedAttributes[i].getType().equals(ObjectID.messageDigest))
        attrs.addElement(signedAttributes[i]);
    attrs.insertElementAt(new Attribute(ObjectID.messageDigest,
        new ASN1Object[] { new OCTET_STRING(digest) }), 0);
    attrs.insertElementAt(new Attribute(ObjectID.contentType,
        new ASN1Object[] { signedData.contentType_ }), 0);
    // The field is replaced, so the [0] set written by toASN1Object is exactly the set that was
    // signed.
    signedAttributes = new Attribute[attrs.size()];
    attrs.copyInto(signedAttributes);
    // The signature input is the DER SET OF with its universal tag, not the [0] implicit tag used
    // in the encoding.
    return DerCoder.encode(ASN.createSetOf(signedAttributes));
  }

  private void sign() throws CMSException {
    if (privateKey == null)
      throw new CMSException("No private key to sign with");
    SecurityProvider provider = SecurityProvider.getSecurityProvider();
    try {
      byte[] digest = contentDigest();
      // With signed attributes, the signature covers their DER set. Without them, it covers the
      // content digest directly.
      if (signedAttributes != null)
        signature = provider.calculateSignatureFromSignedAttributes(signatureAlgorithm,
            digestAlgorithm, privateKey, encodedSignedAttributes(digest));
      else
        signature = provider.calculateSignatureFromHash(signatureAlgorithm, digestAlgorithm,
            privateKey, digest);
    } catch (Exception ex) {
      throw new CMSException("Cannot sign: " + ex);
    }
  }

  /**
   * Verifies the signature with the given key against the content of the SignedData.
   *
   * @exception SignatureException if the signature or the message digest does not match
   */
  public void verify(PublicKey key) throws SignatureException {
    SecurityProvider provider = SecurityProvider.getSecurityProvider();
    boolean ok;
    try {
      byte[] digest = contentDigest();
      // No content means there is nothing to compare the digest against, so verification fails
      // here.
      if (digest == null)
        throw new SignatureException("No content to verify the signature against");
      if (signedAttributes != null) {
        Attribute md = getSignedAttribute(ObjectID.messageDigest);
        // The message digest attribute must be present and equal to the content digest before the
        // signature itself is checked.
        if (md == null || !java.security.MessageDigest.isEqual(digest,
            (byte[]) md.getValue()[0].getValue()))
          throw new SignatureException("Message digest attribute does not match the content");
        // The decoded attributes are encoded again as a DER SET OF, the same form that sign()
        // signs.
        ok = provider.verifySignatureFromSignedAttributes(signatureAlgorithm, digestAlgorithm,
            key, DerCoder.encode(ASN.createSetOf(signedAttributes)), signature);
      } else {
        ok = provider.verifySignatureFromHash(signatureAlgorithm, digestAlgorithm, key, digest,
            signature);
      }
    } catch (SignatureException ex) {
      // Digest mismatches are passed on unwrapped. Only other failures are wrapped below.
      throw ex;
    } catch (Exception ex) {
      throw new SignatureException("Cannot verify: " + ex);
    }
    // Failure is always reported by exception, never by a return value.
    if (!ok)
      throw new SignatureException("Signature does not verify");
  }

  /** Encodes the SignerInfo, signing first if not signed yet. */
  public ASN1Object toASN1Object() throws CodingException {
    // Signing is deferred to encoding. Later encodings reuse the signature until
    // setSignedAttributes clears it. Unsigned attributes are not covered, so changing them keeps
    // it.
    if (signature == null) {
      try {
        sign();
      } catch (CMSException ex) {
        // toASN1Object may only throw CodingException, so the signing failure is carried over as
        // its message.
        throw new CodingException(ex.getMessage());
      }
    }
    {
      SEQUENCE s = new SEQUENCE();
      s.addComponent(new INTEGER(version));
      s.addComponent(sid.toASN1Object());
      s.addComponent(digestAlgorithm.toASN1Object());
      // The order and the implicit [0] and [1] tags mirror what decode expects.
      if (signedAttributes != null)
        s.addComponent(new CON_SPEC(0, ASN.createSetOf(signedAttributes), true));
      s.addComponent(signatureAlgorithm.toASN1Object());
      s.addComponent(new OCTET_STRING(signature));
      if (unsignedAttributes != null)
        s.addComponent(new CON_SPEC(1, ASN.createSetOf(unsignedAttributes), true));
      return s;
    }
  }

  public String toString(boolean verbose) {
    StringBuffer b = new StringBuffer();
    b.append("version: ").append(version).append('\n');
    b.append("signerIdentifier: ").append(sid).append('\n');
    b.append("digestAlgorithm: ").append(digestAlgorithm.getName()).append('\n');
    b.append("signatureAlgorithm: ").append(signatureAlgorithm.getName()).append('\n');
    // Only signed attributes are listed, and only when verbose.
    if (verbose && signedAttributes != null)
      for (int i = 0; i < signedAttributes.length; i++)
        b.append(signedAttributes[i]);
    return b.toString();
  }

  public String toString() {
    return toString(false);
  }
}
