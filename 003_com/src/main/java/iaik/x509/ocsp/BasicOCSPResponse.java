package iaik.x509.ocsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.X509Extensions;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Date;

/** The basic OCSP response type (id-pkix-ocsp-basic). */
public class BasicOCSPResponse {

  /**
   * A single shared constant: every instance returns it, and OCSPResponse.getResponse() compares
   * the response type against it.
   */
  public static final ObjectID responseType = new ObjectID("1.3.6.1.5.5.7.48.1.1", "id-pkix-ocsp-basic");

  private byte[] tbsEncoded;
  private ASN1Object responderID;
  private Date producedAt;
  private SingleResponse[] responses;
  private X509Extensions extensions = new X509Extensions();
  private AlgorithmID signatureAlgorithm;
  private byte[] signature;
  private X509Certificate[] certificates;

  public BasicOCSPResponse(byte[] encoding) throws CodingException {
    ASN1Object obj = DerCoder.decode(encoding);
    try {
      ASN1Object tbs = obj.getComponentAt(0);
      // Re-encoded from the decoded tree and kept, because verify() checks the signature over
      // exactly these tbsResponseData bytes.
      tbsEncoded = DerCoder.encode(tbs);
      int i = 0;
      // The optional version [0] and the responderID ([1] or [2]) are both context-specific, so
      // this cast holds either way. Only tag 0 is skipped as the version.
      CON_SPEC first = (CON_SPEC) tbs.getComponentAt(0);
      if (first.getAsnType().getTag() == 0)
        i++; // version
      // Fixed order after the version: responderID, producedAt, the responses, then the optional
      // extensions.
      responderID = tbs.getComponentAt(i++);
      producedAt = new ChoiceOfTime(tbs.getComponentAt(i++)).getDate();
      ASN1Object list = tbs.getComponentAt(i++);
      responses = new SingleResponse[list.countComponents()];
      for (int j = 0; j < responses.length; j++)
        responses[j] = new SingleResponse(list.getComponentAt(j));
      // Extensions are the only field after the responses. Without them, the empty X509Extensions
      // from the field initializer stays.
      if (i < tbs.countComponents())
        extensions = new X509Extensions((ASN1Object) ((CON_SPEC) tbs.getComponentAt(i)).getValue());
      signatureAlgorithm = new AlgorithmID(obj.getComponentAt(1));
      signature = (byte[]) ((BIT_STRING) obj.getComponentAt(2)).getValue();
      // The certificates are an optional [0] after the signature. Without it, certificates stays
      // null.
      if (obj.countComponents() > 3) {
        ASN1Object certs = (ASN1Object) ((CON_SPEC) obj.getComponentAt(3)).getValue();
        certificates = new X509Certificate[certs.countComponents()];
        for (int j = 0; j < certificates.length; j++)
          certificates[j] = new X509Certificate(certs.getComponentAt(j));
      }
    } catch (X509ExtensionException | CertificateException | ClassCastException ex) {
      // A structure of unexpected types shows up as ClassCastException and is reported as
      // CodingException, like the other decoding failures.
      throw new CodingException("Invalid BasicOCSPResponse: " + ex.getMessage());
    }
  }

  public ObjectID getResponseType() {
    return responseType;
  }

  /** Returns the ResponderID in its ASN.1 form ([1] Name or [2] key hash). */
  public ASN1Object getResponderID() {
    return responderID;
  }

  public Date getProducedAt() {
    return producedAt;
  }

  public SingleResponse[] getSingleResponses() {
    return responses;
  }

  /**
   * Returns the single response for the given certificate issued by the given issuer.
   *
   * @exception OCSPException if the response has none for it
   */
  public SingleResponse getSingleResponse(java.security.cert.X509Certificate cert,
      java.security.cert.X509Certificate issuer) throws OCSPException {
    // For each response, a CertID is rebuilt from the issuer and serial using that response's own
    // hash algorithm, so responses hashed with different algorithms can still match.
    for (int i = 0; i < responses.length; i++) {
      CertID id = responses[i].getCertID();
      try {
        if (id.equals(new CertID(id.getHashAlgorithm(), issuer, cert.getSerialNumber())))
          return responses[i];
      } catch (NoSuchAlgorithmException | IllegalArgumentException ex) {
        // A null issuer, an unreadable issuer key or an unavailable hash ends the search with
        // OCSPException rather than skipping to the next response.
        throw new OCSPException("Cannot compute the CertID: " + ex.getMessage());
      }
    }
    throw new OCSPException("No response for certificate " + cert.getSerialNumber());
  }

  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return extensions.getExtension(oid);
  }

  /** Returns the certificates sent with the response, or null. */
  public X509Certificate[] getCertificates() {
    return certificates;
  }

  public AlgorithmID getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  /**
   * A null provider uses the default lookup. An unknown provider name also falls back to the
   * default instead of failing.
   */
  public void verify(PublicKey key, String provider)
      throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
    Signature sig;
    try {
      sig = (provider == null) ? signatureAlgorithm.getSignatureInstance()
          : signatureAlgorithm.getSignatureInstance(provider);
    } catch (NoSuchProviderException ex) {
      sig = signatureAlgorithm.getSignatureInstance();
    }
    sig.initVerify(key);
    // The signature covers the tbs bytes captured at decode time, not a fresh encoding.
    sig.update(tbsEncoded);
    if (!sig.verify(signature))
      throw new SignatureException("OCSP response signature does not verify");
  }

  public void verify(PublicKey key)
      throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
    verify(key, null);
  }

  public String toString() {
    StringBuffer b = new StringBuffer("Produced at: ").append(producedAt).append('\n');
    for (int i = 0; i < responses.length; i++)
      b.append(responses[i]).append('\n');
    return b.toString();
  }
}
