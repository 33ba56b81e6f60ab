package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The PKCS#7 EnvelopedData type: the content encrypted with a new content encryption key, which
 * is encrypted for each recipient.
 */
public class EnvelopedDataStream implements ContentStream, ContentInfoStream.Envelope {

  protected final InputStream content;
  protected final AlgorithmID contentEncryptionAlgorithm;
  protected final SecretKey contentEncryptionKey;
  protected final Vector recipients = new Vector();
  protected int blockSize = -1;

  /**
   * @param keyLength the key length in bits, or -1 for the algorithm's default
   */
  public EnvelopedDataStream(InputStream content, AlgorithmID contentEncryptionAlgorithm,
      int keyLength) throws NoSuchAlgorithmException {
    this.content = content;
    // Cloned, since encryptedContentInfo writes the generated IV into this AlgorithmID.
    this.contentEncryptionAlgorithm = (AlgorithmID) contentEncryptionAlgorithm.clone();
    KeyGenerator kg = this.contentEncryptionAlgorithm.getKeyGeneratorInstance();
    // Zero or below keeps the generator's default key size.
    if (keyLength > 0)
      kg.init(keyLength);
    // One content encryption key per stream. Every recipient added later encrypts this same key.
    contentEncryptionKey = kg.generateKey();
  }

  public ObjectID getContentType() {
    return ObjectID.pkcs7_envelopedData;
  }

  public void setBlockSize(int blockSize) {
    this.blockSize = blockSize;
  }

  public int getBlockSize() {
    return blockSize;
  }

  public void addRecipientInfo(RecipientInfo recipient) throws PKCSException {
    // The key is encrypted first, so a recipient whose encryption fails is never listed.
    recipient.encryptKey(contentEncryptionKey);
    recipients.addElement(recipient);
  }

  protected SET recipientInfos() {
    SET s = new SET();
    for (int i = 0; i < recipients.size(); i++)
      s.addComponent(((RecipientInfo) recipients.elementAt(i)).toASN1Object());
    return s;
  }

  /** Encrypts the content and returns the EncryptedContentInfo. */
  protected ASN1Object encryptedContentInfo(InputStream plain) throws PKCSException {
    Cipher c;
    try {
      c = contentEncryptionAlgorithm.getCipherInstance();
      c.init(Cipher.ENCRYPT_MODE, contentEncryptionKey);
    } catch (GeneralSecurityException ex) {
      throw new PKCSException("Cannot set up the content encryption: " + ex.getMessage());
    }
    // Only when the caller gave no parameter is the IV the cipher chose on init recorded. This has
    // to happen before the AlgorithmID is encoded on the next lines, or recipients could not
    // decrypt.
    if (contentEncryptionAlgorithm.getParameter() == null && c.getIV() != null)
      contentEncryptionAlgorithm.setParameter(new OCTET_STRING(c.getIV()));
    SEQUENCE s = new SEQUENCE(blockSize > 0);
    s.addComponent(ObjectID.pkcs7_data);
    s.addComponent(contentEncryptionAlgorithm.toASN1Object());
    // The content is encrypted as the OCTET_STRING reads from the CipherInputStream, in chunks of
    // blockSize.
    s.addComponent(new CON_SPEC(0, new OCTET_STRING(new CipherInputStream(plain, c), blockSize),
        true));
    return s;
  }

  public ASN1Object toASN1Object() throws PKCSException {
    // An envelope without recipients could never be opened, so it is refused.
    if (recipients.isEmpty())
      throw new PKCSException("No recipients");
    SEQUENCE s = new SEQUENCE(blockSize > 0);
    // Version 0.
    s.addComponent(new INTEGER(0));
    s.addComponent(recipientInfos());
    s.addComponent(encryptedContentInfo(content));
    return s;
  }
}
