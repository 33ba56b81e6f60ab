package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;
import iaik.x509.X509Certificate;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * A PKCS#7 RecipientInfo: the content encryption key encrypted with the recipient's public key
 * (RSA PKCS#1 v1.5, or RSAES-OAEP with the parameters of the AlgorithmID).
 */
public class RecipientInfo {

  private final X509Certificate recipient;
  private final AlgorithmID keyEncryptionAlgorithm;
  private byte[] encryptedKey;

  public RecipientInfo(X509Certificate recipient, AlgorithmID keyEncryptionAlgorithm) {
    this.recipient = recipient;
    this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
  }

  void encryptKey(SecretKey key) throws PKCSException {
    try {
      Cipher c = keyEncryptionAlgorithm.getCipherInstance();
      // Parameters carried by the AlgorithmID, such as OAEP's, go to the cipher; without them the
      // provider's defaults apply.
      java.security.AlgorithmParameters params = keyEncryptionAlgorithm.getAlgorithmParameters();
      if (params != null)
        c.init(Cipher.ENCRYPT_MODE, recipient.getPublicKey(), params);
      else
        c.init(Cipher.ENCRYPT_MODE, recipient.getPublicKey());
      // The raw encoded bytes of the content key are encrypted.
      encryptedKey = c.doFinal(key.getEncoded());
    } catch (GeneralSecurityException ex) {
      throw new PKCSException("Cannot encrypt the content encryption key: " + ex.getMessage());
    }
  }

  /**
   * Must follow encryptKey, since before it encryptedKey is null.
   */
  ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    // Version 0, with the recipient named by issuer and serial number.
    s.addComponent(new INTEGER(0));
    s.addComponent(new IssuerAndSerialNumber(recipient).toASN1Object());
    s.addComponent(keyEncryptionAlgorithm.toASN1Object());
    s.addComponent(new OCTET_STRING(encryptedKey));
    return s;
  }
}
