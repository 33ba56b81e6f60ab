package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.security.PrivateKey;

/**
 * A PKCS#7 SignerInfo: the version 1 CMS SignerInfo, whose signed attributes PKCS#7 calls
 * authenticated attributes.
 */
public class SignerInfo extends iaik.cms.SignerInfo {

  public SignerInfo(IssuerAndSerialNumber sid, AlgorithmID digestAlgorithm,
      AlgorithmID digestEncryptionAlgorithm, PrivateKey key) {
    super(sid, digestAlgorithm, digestEncryptionAlgorithm, key);
  }

  public void setAuthenticatedAttributes(Attribute[] attributes) {
    setSignedAttributes(attributes);
  }

  public Attribute[] getAuthenticatedAttributes() {
    return getSignedAttributes();
  }
}
