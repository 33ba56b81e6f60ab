package iaik.pkcs.pkcs7;

import com.solrator.toolkit.timestamp.TimeStampClient;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.io.IOException;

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

  private TimeStampClient timeStampClient;

  /**
   * Has the signature value stamped by the given time-stamp authority once it is computed; the
   * token becomes the unsigned attribute id-aa-timeStampToken.
   */
  public void requestTimeStamp(TimeStampClient client) {
    timeStampClient = client;
  }

  public ASN1Object toASN1Object() throws CodingException {
    // The first encoding computes the signature value that gets stamped.
    ASN1Object signed = super.toASN1Object();
    if (timeStampClient == null)
      return signed;
    try {
      // The token covers the signature value, so it can only be fetched after signing.
      ASN1Object token = timeStampClient.getTimeStampToken(getSignatureValue());
      // Cleared before re-encoding so the stamp is requested once; a later call returns the
      // stamped form without a new request.
      timeStampClient = null;
      // This replaces any unsigned attributes set before.
      setUnsignedAttributes(new Attribute[] { new Attribute(
          new ObjectID("1.2.840.113549.1.9.16.2.14", "timeStampToken"), new ASN1Object[] { token }) });
    } catch (IOException ex) {
      throw new CodingException("Time stamp failed: " + ex.getMessage());
    }
    // Encoded again so the new unsigned attribute is included.
    return super.toASN1Object();
  }
}
