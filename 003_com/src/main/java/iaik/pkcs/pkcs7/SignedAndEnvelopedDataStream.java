package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSException;
import iaik.pkcs.PKCSException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

/**
 * The PKCS#7 SignedAndEnvelopedData type: the content is signed, then encrypted for the
 * recipients; each signature is encrypted with the content encryption key too.
 */
public class SignedAndEnvelopedDataStream extends SignedDataStream {

  private final EnvelopedDataStream envelope;

  public SignedAndEnvelopedDataStream(InputStream content, AlgorithmID contentEncryptionAlgorithm,
      int keyLength) throws NoSuchAlgorithmException {
    // The signed stream reads the content itself, so the envelope gets a null stream and only
    // supplies key, algorithm and recipients.
    super(content, IMPLICIT);
    envelope = new EnvelopedDataStream(null, contentEncryptionAlgorithm, keyLength);
  }

  public ObjectID getContentType() {
    return ObjectID.pkcs7_signedAndEnvelopedData;
  }

  public void addRecipientInfo(RecipientInfo recipient) throws PKCSException {
    envelope.addRecipientInfo(recipient);
  }

  public void setBlockSize(int blockSize) {
    super.setBlockSize(blockSize);
    envelope.setBlockSize(blockSize);
  }

  protected ASN1Object toASN1Object(int blockSize) throws CMSException {
    // the signed form gives the signer infos, certificates and digest algorithms
    ASN1Object signed = super.toASN1Object(-1);
    try {
      Cipher c = envelope.contentEncryptionAlgorithm.getCipherInstance();
      SEQUENCE s = new SEQUENCE(blockSize_ > 0);
      // Version 1 of SignedAndEnvelopedData.
      s.addComponent(new INTEGER(1));
      s.addComponent(envelope.recipientInfos());
      // Component 1 of the SignedData is the digest algorithms. Its contentInfo at index 2 is
      // replaced by the encrypted content.
      s.addComponent(signed.getComponentAt(1));
      InputStream content = getInputStream();
      s.addComponent(envelope.encryptedContentInfo(
          content == null ? new ByteArrayInputStream(new byte[0]) : content));
      // Components 3 to the last but one are the optional certificates and CRLs; the last is the
      // signer infos.
      for (int i = 3; i < signed.countComponents() - 1; i++)
        s.addComponent(signed.getComponentAt(i));
      // encrypt each encryptedDigest with the content encryption key (ECB over the IV's cipher)
      ASN1Object infos = signed.getComponentAt(signed.countComponents() - 1);
      for (int i = 0; i < infos.countComponents(); i++) {
        ASN1Object info = infos.getComponentAt(i);
        int last = info.countComponents() - 1;
        // Trailing context-tagged parts, such as unsigned attributes, are skipped so that last
        // points at the signature OCTET STRING.
        while (last >= 0 && info.getComponentAt(last) instanceof CON_SPEC)
          last--;
        // Re-initialised for each signer, so every signature is encrypted from the same starting
        // state with the same parameters.
        c.init(Cipher.ENCRYPT_MODE, envelope.contentEncryptionKey,
            envelope.contentEncryptionAlgorithm.getAlgorithmParameters());
        byte[] sig = (byte[]) info.getComponentAt(last).getValue();
        ((OCTET_STRING) info.getComponentAt(last)).setValue(c.doFinal(sig));
      }
      s.addComponent(infos);
      return s;
    } catch (PKCSException | GeneralSecurityException ex) {
      throw new CMSException("Cannot build SignedAndEnvelopedData: " + ex.getMessage());
    }
  }
}
