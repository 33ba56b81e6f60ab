package iaik.cms;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.DerInputStream;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * The EncryptedContentInfo of CMS: content type, content encryption algorithm and the
 * encrypted content ([0] IMPLICIT OCTET STRING). setupCipher prepares encryption of the content
 * (with an algorithm) or decryption of a parsed one (without).
 */
public class EncryptedContentInfoStream {

  protected ObjectID contentType;
  protected AlgorithmID contentEncryptionAlgorithm;
  /** The plain content when encrypting. */
  protected InputStream content;
  /** The encrypted content when decrypting. */
  protected byte[] encryptedContent;
  protected Cipher cipher;
  /**
   * -1 gives definite length encoding; a positive value gives the indefinite length form.
   */
  protected int blockSize = -1;

  protected EncryptedContentInfoStream() {
  }

  public EncryptedContentInfoStream(ObjectID contentType, InputStream content) {
    this.contentType = contentType;
    this.content = content;
  }

  public EncryptedContentInfoStream(DerInputStream is) throws IOException, CMSParsingException {
    decode(is);
  }

  public void decode(DerInputStream is) throws IOException, CMSParsingException {
    DerInputStream seq = is.readSequence();
    contentType = seq.readObjectID();
    contentEncryptionAlgorithm = new AlgorithmID(seq);
    encryptedContent = null;
    // The encrypted content is optional. When it is absent it stays null, and decryption yields
    // empty input.
    if (seq.nextIsContextSpecific()) {
      // The tag number must be 0. The implicitly tagged value is then read as an OCTET STRING.
      if (seq.readContextSpecific(ASN.OCTET_STRING.getTag()) != 0)
        throw new CMSParsingException("Invalid tag for the encrypted content");
      encryptedContent = seq.readOctetString();
    }
  }

  public ObjectID getContentType() {
    return contentType;
  }

  public AlgorithmID getContentEncryptionAlgorithm() {
    return contentEncryptionAlgorithm;
  }

  public void setBlockSize(int blockSize) {
    this.blockSize = blockSize;
  }

  /** Prepares the encryption of the content with the given algorithm and key. */
  public void setupCipher(AlgorithmID algorithm, Key key, AlgorithmParameterSpec params)
      throws NoSuchAlgorithmException, InvalidKeyException {
    contentEncryptionAlgorithm = algorithm;
    try {
      cipher = algorithm.getCipherInstance();
      cipher.init(Cipher.ENCRYPT_MODE, key, params);
    } catch (GeneralSecurityException ex) {
      // Any GeneralSecurityException, including bad parameters, is reported as InvalidKeyException
      // with only the message.
      throw new InvalidKeyException("Cannot set up the cipher: " + ex.getMessage());
    }
    // Parameters are taken from the cipher only when the algorithm has none, so a generated IV
    // reaches the encoding. Full AlgorithmParameters are preferred; a bare IV is written as an
    // OCTET STRING.
    if (algorithm.getParameter() == null) {
      if (cipher.getParameters() != null)
        algorithm.setAlgorithmParameters(cipher.getParameters());
      else if (cipher.getIV() != null)
        algorithm.setParameter(new OCTET_STRING(cipher.getIV()));
    }
  }

  /** Prepares the decryption of the parsed content with the given key. */
  public void setupCipher(Key key, AlgorithmParameterSpec params)
      throws NoSuchAlgorithmException, InvalidKeyException {
    try {
      cipher = contentEncryptionAlgorithm.getCipherInstance();
      // Without explicit params, an OCTET STRING parameter is used as the IV. Any other parameter
      // form leaves params null for init.
      if (params == null && contentEncryptionAlgorithm.getParameter() != null
          && contentEncryptionAlgorithm.getParameter().isA(ASN.OCTET_STRING))
        params = new javax.crypto.spec.IvParameterSpec(
            (byte[]) contentEncryptionAlgorithm.getParameter().getValue());
      cipher.init(Cipher.DECRYPT_MODE, key, params);
    } catch (GeneralSecurityException ex) {
      throw new InvalidKeyException("Cannot set up the cipher: " + ex.getMessage());
    }
  }

  /** Returns the decrypted content of a parsed EncryptedContentInfo, as it is read. */
  public InputStream getInputStream() {
    // Only usable after setupCipher(key, params) on a parsed instance.
    if (cipher == null)
      throw new IllegalStateException("Cipher not set up");
    return new CipherInputStream(new ByteArrayInputStream(encryptedContent == null ? new byte[0]
        : encryptedContent), cipher);
  }

  public ASN1Object toASN1Object() throws CMSException {
    // setupCipher(algorithm, key, params) must come first, or there is nothing to encrypt with.
    if (cipher == null)
      throw new CMSException("Cipher not set up");
    SEQUENCE s = new SEQUENCE(blockSize > 0);
    s.addComponent(contentType);
    s.addComponent(contentEncryptionAlgorithm.toASN1Object());
    // Encryption happens while the OCTET STRING reads this stream, which consumes the plain
    // content.
    InputStream encrypted = new CipherInputStream(content, cipher);
    // The flag marks the tag implicit, matching [0] IMPLICIT OCTET STRING.
    s.addComponent(new CON_SPEC(0, new OCTET_STRING(encrypted, blockSize), true));
    return s;
  }

  public String toString() {
    return "ContentType: " + contentType.getName() + "\nContentEncryptionAlgorithm: "
        + contentEncryptionAlgorithm + "\n";
  }
}
