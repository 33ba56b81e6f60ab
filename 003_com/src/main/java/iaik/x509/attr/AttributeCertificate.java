package iaik.x509.attr;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.X509Extensions;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;

/**
 * An attribute certificate (RFC 5755): holder, issuer, serial number, validity, attributes and
 * extensions, signed by the issuer.
 */
public class AttributeCertificate extends java.security.cert.Certificate implements ASN1Type {

  /**
   * Both are set only by decode. infoEncoded holds the signed part, and encoded holds the whole
   * certificate.
   */
  private byte[] encoded;
  private byte[] infoEncoded;
  private int version;
  private Holder holder;
  private ASN1Object issuer;
  private AlgorithmID signatureAlgorithm;
  private BigInteger serialNumber;
  private Date notBefore;
  private Date notAfter;
  private Attribute[] attributes = new Attribute[0];
  private X509Extensions extensions = new X509Extensions();
  private byte[] signature;

  public AttributeCertificate(byte[] encoding) throws CertificateException {
    super("AttributeCertificate");
    try {
      decode(DerCoder.decode(encoding));
    } catch (CodingException ex) {
      throw new CertificateException("Invalid attribute certificate: " + ex.getMessage());
    }
  }

  /** Reads one DER encoded attribute certificate from the stream. */
  public AttributeCertificate(InputStream is) throws IOException, CertificateException {
    super("AttributeCertificate");
    try {
      decode(DerCoder.decode(is));
    } catch (CodingException ex) {
      throw new CertificateException("Invalid attribute certificate: " + ex.getMessage());
    }
  }

  public AttributeCertificate(ASN1Object obj) throws CertificateException {
    super("AttributeCertificate");
    try {
      decode(obj);
    } catch (CodingException ex) {
      throw new CertificateException("Invalid attribute certificate: " + ex.getMessage());
    }
  }

  /**
   * Expects SEQUENCE { info, signatureAlgorithm, BIT STRING signature }. The info fields are read
   * by position.
   */
  public void decode(ASN1Object obj) throws CodingException {
    try {
      ASN1Object info = obj.getComponentAt(0);
      signatureAlgorithm = new AlgorithmID(obj.getComponentAt(1));
      signature = (byte[]) ((BIT_STRING) obj.getComponentAt(2)).getValue();
      int i = 0;
      // The encoded version is zero-based, so an encoded 1 gives version 2.
      version = ((BigInteger) info.getComponentAt(i++).getValue()).intValue() + 1;
      holder = new Holder(info.getComponentAt(i++));
      issuer = info.getComponentAt(i++);
      // Only the outer signatureAlgorithm is kept. verify uses that one.
      i++; // the inner signature algorithm
      serialNumber = (BigInteger) ((INTEGER) info.getComponentAt(i++)).getValue();
      ASN1Object validity = info.getComponentAt(i++);
      notBefore = new ChoiceOfTime(validity.getComponentAt(0)).getDate();
      notAfter = new ChoiceOfTime(validity.getComponentAt(1)).getDate();
      ASN1Object attrs = info.getComponentAt(i++);
      attributes = new Attribute[attrs.countComponents()];
      for (int j = 0; j < attributes.length; j++)
        attributes[j] = new Attribute(attrs.getComponentAt(j));
      extensions = new X509Extensions();
      // Any later SEQUENCE is taken as the extensions, and a later one replaces an earlier one.
      // Components of other types are ignored.
      for (; i < info.countComponents(); i++)
        if (info.getComponentAt(i) instanceof SEQUENCE)
          extensions = new X509Extensions(info.getComponentAt(i));
      // The signature is checked over this re-encoding of info, not over the input bytes.
      infoEncoded = DerCoder.encode(info);
      encoded = DerCoder.encode(obj);
    } catch (X509ExtensionException ex) {
      throw new CodingException("Invalid extensions: " + ex.getMessage());
    } catch (ClassCastException | IndexOutOfBoundsException ex) {
      throw new CodingException("Invalid attribute certificate structure: " + ex);
    }
  }

  public ASN1Object toASN1Object() {
    try {
      // A fresh decode on each call, so callers cannot change the stored encoding.
      return DerCoder.decode(encoded);
    } catch (CodingException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    // Copied so the caller cannot alter the stored bytes.
    return encoded.clone();
  }

  public int getVersion() {
    return version;
  }

  public Holder getHolder() {
    return holder;
  }

  /** Returns the AttCertIssuer in its ASN.1 form. */
  public ASN1Object getIssuer() {
    return issuer;
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  public Date getNotBeforeTime() {
    return notBefore;
  }

  public Date getNotAfterTime() {
    return notAfter;
  }

  public Attribute[] getAttributes() {
    return attributes;
  }

  /** Returns the attribute of the given type, or null. */
  public Attribute getAttribute(ObjectID type) {
    for (int i = 0; i < attributes.length; i++)
      if (attributes[i].getType().equals(type))
        return attributes[i];
    return null;
  }

  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return extensions.getExtension(oid);
  }

  public AlgorithmID getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  /** Attribute certificates carry no public key. */
  public PublicKey getPublicKey() {
    return null;
  }

  /**
   * The Signature comes from the stored outer algorithm, and the key must suit it.
   */
  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    verify(signatureAlgorithm.getSignatureInstance(), key);
  }

  public void verify(PublicKey key, String provider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    verify(signatureAlgorithm.getSignatureInstance(provider), key);
  }

  private void verify(Signature sig, PublicKey key) throws InvalidKeyException,
      SignatureException {
    sig.initVerify(key);
    sig.update(infoEncoded);
    // A mismatch throws instead of returning, so a normal return means the signature verified.
    if (!sig.verify(signature))
      throw new SignatureException("Attribute certificate signature does not verify");
  }

  public String toString() {
    return "Attribute certificate " + serialNumber + ", " + holder + ", valid " + notBefore
        + " - " + notAfter;
  }
}
