package iaik.cms;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.util.Vector;

/**
 * The CMS SignedData content type (RFC 5652): digest algorithms, encapsulated content (or
 * none, for a detached signature), certificates, CRLs and SignerInfos. The content is read from
 * an input stream; its digests are computed when signing or verifying.
 */
public class SignedDataStream implements ContentStream, iaik.utils.EOFListener {

  /** The content is included. */
  public static final int IMPLICIT = 1;
  /** The content is not included (detached signature). */
  public static final int EXPLICIT = 2;

  /**
   * Starts at 1. addSignerInfo raises it to 3 for a version 3 SignerInfo and never lowers it.
   */
  protected int version_ = 1;
  protected int mode_ = IMPLICIT;
  protected ObjectID contentType_ = ObjectID.cms_data;
  protected int blockSize_ = -1;
  protected CertificateSet certSet_;
  protected X509CRL[] crls_;
  protected Vector signerInfos_ = new Vector();
  protected InputStream inputStream_;
  /** The contents of the SignedData SEQUENCE while it is parsed. */
  protected DerInputStream thisObject_;
  final Digests digests = new Digests();

  /** The content once read from inputStream_. */
  private byte[] contentBytes;

  protected SignedDataStream() {
  }

  public SignedDataStream(ObjectID contentType) {
    contentType_ = contentType;
  }

  /** Signs the content read from the stream; mode is IMPLICIT or EXPLICIT. */
  public SignedDataStream(InputStream content, int mode) {
    inputStream_ = content;
    mode_ = mode;
  }

  public SignedDataStream(InputStream is) throws CMSParsingException, IOException {
    decode(is);
  }

  public void decode(InputStream is) throws IOException, CMSParsingException {
    if (!(is instanceof DerInputStream))
      is = new DerInputStream(is);
    // Holds the rest of the SEQUENCE until notifyEOF parses the trailing fields. It is then set to
    // null.
    thisObject_ = ((DerInputStream) is).readSequence();
    version_ = thisObject_.readInteger().intValue();
    try {
      // The digest values are reset, and duplicate algorithms are dropped.
      digests.setDigestAlgorithms((AlgorithmID[]) ASN.parseSequenceOf(
          DerCoder.decode(thisObject_), AlgorithmID.class));
    } catch (CodingException ex) {
      throw new CMSParsingException("Error parsing digest algorithms: " + ex.getMessage());
    }
    EncapsulatedContentInfoStream info = new EncapsulatedContentInfoStream(thisObject_);
    contentType_ = info.getContentType();
    // Embedded content is read fully into memory. Its presence decides the mode: content means
    // IMPLICIT, none means EXPLICIT.
    if (info.hasContent()) {
      contentBytes = Utils.readStream(info.getContentInputStream());
      inputStream_ = new ByteArrayInputStream(contentBytes);
      mode_ = IMPLICIT;
    } else {
      mode_ = EXPLICIT;
    }
    // The trailing fields are parsed at once, so every SignerInfo is available when decode
    // returns.
    notifyEOF();
  }

  /**
   * Parses what follows the content: certificates, CRLs and SignerInfos.
   */
  public void notifyEOF() throws IOException {
    // Later calls do nothing, since the stream is cleared once parsing is done.
    if (thisObject_ == null)
      return;
    try {
      // [0] certificates and [1] CRLs are optional and read in whatever order they come. A
      // repeated one replaces the earlier value, and any other tag fails.
      while (thisObject_.nextIsContextSpecific()) {
        int tag = thisObject_.readContextSpecific(ASN.SET.getTag());
        if (tag == 0) {
          certSet_ = new CertificateSet(thisObject_);
        } else if (tag == 1) {
          ASN1Object set = DerCoder.decode(thisObject_);
          crls_ = new X509CRL[set.countComponents()];
          for (int i = 0; i < crls_.length; i++)
            crls_[i] = new X509CRL(set.getComponentAt(i));
        } else {
          throw new IOException("Invalid tag " + tag + " in SignedData");
        }
      }
      ASN1Object infos = DerCoder.decode(thisObject_);
      signerInfos_ = new Vector();
      for (int i = 0; i < infos.countComponents(); i++) {
        SignerInfo si = new SignerInfo(infos.getComponentAt(i));
        // Each SignerInfo is linked back to this SignedData.
        si.signedData = this;
        signerInfos_.addElement(si);
      }
    } catch (CodingException | CRLException | CMSParsingException ex) {
      // All parse errors become IOException, the only checked exception this method declares.
      throw new IOException("Error parsing SignedData: " + ex.getMessage());
    }
    thisObject_ = null;
  }

  public ObjectID getContentType() {
    // Always signedData; the signed content's own type is getEncapsulatedContentType.
    return ObjectID.cms_signedData;
  }

  /** Returns the type of the signed content. */
  public ObjectID getEncapsulatedContentType() {
    return contentType_;
  }

  public int getVersion() {
    return version_;
  }

  public int getMode() {
    return mode_;
  }

  public void setBlockSize(int blockSize) {
    blockSize_ = blockSize;
  }

  public int getBlockSize() {
    return blockSize_;
  }

  /** Sets the content of a detached signature, for verifying. */
  public void setInputStream(InputStream is) {
    inputStream_ = is;
    // The kept bytes and all digest values are dropped; the algorithm list is kept.
    contentBytes = null;
    digests.setDigestAlgorithms(digests.getDigestAlgorithms());
  }

  /**
   * Returns the content. Content still to be read from the content stream is read through the
   * returned stream and kept for the digests and the encoding.
   */
  public InputStream getInputStream() {
    // The first call returns a recording stream. contentBytes is set only when its reader reaches
    // end of input, and until then further calls return null.
    if (contentBytes == null && inputStream_ != null) {
      final java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
      InputStream source = inputStream_;
      inputStream_ = null;
      return new java.io.FilterInputStream(source) {
        public int read() throws IOException {
          int b = super.read();
          if (b < 0)
            contentBytes = seen.toByteArray();
          else
            seen.write(b);
          return b;
        }

        public int read(byte[] b, int off, int len) throws IOException {
          int n = super.read(b, off, len);
          if (n < 0)
            contentBytes = seen.toByteArray();
          else
            seen.write(b, off, n);
          return n;
        }
      };
    }
    // Once the content is known, each call returns a fresh stream over the same bytes.
    byte[] c = content();
    return (c == null) ? null : new ByteArrayInputStream(c);
  }

  private byte[] content() {
    // Reads whatever remains in the stream. An IOException becomes IllegalStateException.
    if (contentBytes == null && inputStream_ != null) {
      try {
        contentBytes = Utils.readStream(inputStream_);
      } catch (IOException ex) {
        throw new IllegalStateException("Cannot read the content: " + ex.getMessage());
      }
    }
    return contentBytes;
  }

  /** Returns the digest of the content for the algorithm, computing it if needed. */
  byte[] getDigest(AlgorithmID algorithm) throws NoSuchAlgorithmException {
    // A cached digest is reused, so each algorithm is computed at most once per content.
    byte[] d = digests.getDigestValue(algorithm);
    if (d == null) {
      // On the first call this is the recording stream. Reading it to the end here also sets
      // contentBytes.
      InputStream in = getInputStream();
      // Null when there is no content, as with a detached signature before setInputStream.
      if (in == null)
        return null;
      MessageDigest md = SecurityProvider.getSecurityProvider().getMessageDigest(algorithm);
      try {
        d = md.digest(Utils.readStream(in));
      } catch (IOException ex) {
        throw new IllegalStateException(ex.getMessage());
      }
      digests.setDigestValue(algorithm, d);
    }
    return d;
  }

  /** Returns the digest of the content computed with the given algorithm. */
  public byte[] getMessageDigest(AlgorithmID algorithm) throws NoSuchAlgorithmException {
    return getDigest(algorithm);
  }

  public void addSignerInfo(SignerInfo info) throws NoSuchAlgorithmException {
    info.signedData = this;
    // Registers the algorithm with no value so it appears in the encoded digest algorithms. An
    // already computed digest is kept.
    if (!digests.containsDigestAlgorithm(info.getDigestAlgorithm()))
      digests.setDigestValue(info.getDigestAlgorithm(), null);
    signerInfos_.addElement(info);
    if (info.getVersion() == 3)
      version_ = 3;
  }

  public SignerInfo[] getSignerInfos() {
    SignerInfo[] s = new SignerInfo[signerInfos_.size()];
    signerInfos_.copyInto(s);
    return s;
  }

  public void setCertificates(Certificate[] certificates) {
    certSet_ = new CertificateSet();
    if (certificates != null)
      certSet_.setCertificates(certificates);
  }

  public void setCertificateSet(CertificateSet set) {
    certSet_ = set;
  }

  public CertificateSet getCertificateSet() {
    return certSet_;
  }

  /** Returns the certificates (X.509 and attribute certificates), or null. */
  public Certificate[] getCertificates() {
    return (certSet_ == null) ? null : certSet_.getCertificates();
  }

  public X509Certificate[] getX509Certificates() {
    return (certSet_ == null) ? null : certSet_.getX509Certificates();
  }

  public AttributeCertificate[] getAttributeCertificates() {
    return (certSet_ == null) ? null : certSet_.getAttributeCertificates();
  }

  public void setCRLs(X509CRL[] crls) {
    crls_ = crls;
  }

  public X509CRL[] getCRLs() {
    return crls_;
  }

  /**
   * Verifies the signature of SignerInfo index with the signer certificate found among the
   * certificates of this SignedData, and returns that certificate.
   */
  public X509Certificate verify(int index) throws SignatureException {
    SignerInfo info = (SignerInfo) signerInfos_.elementAt(index);
    X509Certificate cert = (certSet_ == null) ? null
        : certSet_.getX509Certificate(info.getSignerIdentifier());
    if (cert == null)
      throw new SignatureException("Signer certificate not included");
    info.verify(cert.getPublicKey());
    return cert;
  }

  /** Verifies the signature of SignerInfo index with the given key. */
  public void verify(PublicKey key, int index) throws SignatureException {
    ((SignerInfo) signerInfos_.elementAt(index)).verify(key);
  }

  public ASN1Object toASN1Object() throws CMSException {
    return toASN1Object(-1);
  }

  protected ASN1Object toASN1Object(int blockSize) throws CMSException {
    // A negative argument falls back to the configured block size; the default -1 gives definite
    // length.
    int size = (blockSize < 0) ? blockSize_ : blockSize;
    byte[] content = content();
    // content() runs even in EXPLICIT mode; the bytes are then kept but not encoded.
    EncapsulatedContentInfo info = (mode_ == IMPLICIT && content != null)
        ? new EncapsulatedContentInfo(content, contentType_)
        : new EncapsulatedContentInfo(contentType_);
    info.setBlockSize(size);
    SEQUENCE s = new SEQUENCE(size > 0);
    try {
      s.addComponent(new INTEGER(version_));
      s.addComponent(ASN.createSetOf(digests.getDigestAlgorithms()));
      s.addComponent(info.toASN1Object());
      // An empty certificate set is left out, as the field is optional.
      if (certSet_ != null && !certSet_.isEmpty())
        s.addComponent(new CON_SPEC(0, certSet_.toASN1Object(), true));
      if (crls_ != null)
        s.addComponent(new CON_SPEC(1, ASN.createSetOf(crls_), true));
      // SignerInfos are encoded in the order they were added.
      s.addComponent(ASN.createSetOf(signerInfos_));
    } catch (CodingException ex) {
      throw new CMSException(ex.getMessage());
    }
    return s;
  }

  public void writeTo(OutputStream os) throws IOException {
    try {
      DerCoder.encodeTo(toASN1Object(), os);
    } catch (CMSException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  public String toString(boolean verbose) {
    return "SignedData: version " + version_ + ", " + signerInfos_.size() + " signer(s)";
  }

  public String toString() {
    return toString(false);
  }
}
