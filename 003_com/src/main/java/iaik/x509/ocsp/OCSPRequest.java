package iaik.x509.ocsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.X509Extensions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

/** An OCSP request (RFC 6960), optionally signed. */
public class OCSPRequest {

  private GeneralName requestorName;
  /**
   * Starts empty, so tbsRequest() can encode an empty request list without a null check.
   */
  private Request[] requestList = new Request[0];
  private X509Extensions extensions = new X509Extensions();
  private AlgorithmID signatureAlgorithm;
  private byte[] signature;
  private X509Certificate[] certificates;

  public OCSPRequest() {
  }

  /**
   * A CodingException from decoding becomes an OCSPException, while I/O errors pass through
   * unchanged.
   */
  public OCSPRequest(InputStream is) throws IOException, OCSPException {
    try {
      decode(DerCoder.decode(is));
    } catch (CodingException ex) {
      throw new OCSPException("Invalid OCSP request: " + ex.getMessage());
    }
  }

  private void decode(ASN1Object obj) throws CodingException, OCSPException {
    ASN1Object tbs = obj.getComponentAt(0);
    int i = 0;
    // The leading context-tagged fields are the optional version [0] and requestorName [1], and
    // only the name is kept. The loop stops at the request list, a plain SEQUENCE.
    while (tbs.getComponentAt(i) instanceof CON_SPEC) {
      CON_SPEC c = (CON_SPEC) tbs.getComponentAt(i++);
      if (c.getAsnType().getTag() == 1)
        requestorName = new GeneralName((ASN1Object) c.getValue());
    }
    ASN1Object list = tbs.getComponentAt(i++);
    requestList = new Request[list.countComponents()];
    for (int j = 0; j < requestList.length; j++)
      requestList[j] = new Request(list.getComponentAt(j));
    // Anything after the request list is taken as the [2] request extensions.
    if (i < tbs.countComponents()) {
      try {
        extensions = new X509Extensions((ASN1Object) ((CON_SPEC) tbs.getComponentAt(i)).getValue());
      } catch (X509ExtensionException ex) {
        throw new OCSPException(ex.getMessage());
      }
    }
    // An optionalSignature [0] follows tbsRequest only in signed requests. Otherwise signature
    // stays null and isSigned() returns false.
    if (obj.countComponents() > 1) {
      ASN1Object sig = (ASN1Object) ((CON_SPEC) obj.getComponentAt(1)).getValue();
      signatureAlgorithm = new AlgorithmID(sig.getComponentAt(0));
      signature = (byte[]) ((BIT_STRING) sig.getComponentAt(1)).getValue();
      if (sig.countComponents() > 2) {
        ASN1Object certs = (ASN1Object) ((CON_SPEC) sig.getComponentAt(2)).getValue();
        certificates = new X509Certificate[certs.countComponents()];
        for (int j = 0; j < certificates.length; j++) {
          try {
            // Each certificate is re-encoded and parsed again from its bytes.
            certificates[j] = new X509Certificate(DerCoder.encode(certs.getComponentAt(j)));
          } catch (CertificateException ex) {
            throw new OCSPException(ex.getMessage());
          }
        }
      }
    }
  }

  public void setRequestorName(GeneralName name) {
    requestorName = name;
  }

  public GeneralName getRequestorName() {
    return requestorName;
  }

  public void setRequestList(Request[] requests) {
    requestList = requests;
  }

  public Request[] getRequestList() {
    return requestList;
  }

  public void addExtension(V3Extension extension) throws X509ExtensionException {
    extensions.addExtension(extension);
  }

  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return extensions.getExtension(oid);
  }

  /** Sets the certificates sent with a signed request. */
  public void setCertificates(X509Certificate[] certs) {
    certificates = certs;
  }

  /**
   * Built anew on each call from the current fields. The version is never written, so the default
   * version is implied.
   */
  private ASN1Object tbsRequest() throws OCSPException {
    SEQUENCE tbs = new SEQUENCE();
    try {
      if (requestorName != null)
        tbs.addComponent(new CON_SPEC(1, requestorName.toASN1Object()));
      SEQUENCE list = new SEQUENCE();
      for (int i = 0; i < requestList.length; i++)
        list.addComponent(requestList[i].toASN1Object());
      tbs.addComponent(list);
      if (extensions.hasExtensions())
        tbs.addComponent(new CON_SPEC(2, extensions.toASN1Object()));
    } catch (CodingException | X509ExtensionException ex) {
      throw new OCSPException("Cannot encode the request: " + ex.getMessage());
    }
    return tbs;
  }

  /** Signs the request with the given algorithm and key, using the given provider if any. */
  public void sign(AlgorithmID algorithm, PrivateKey key, String provider)
      throws NoSuchAlgorithmException, InvalidKeyException, OCSPException {
    // An unknown provider retries with the default provider. The signature and algorithm are set
    // only after signing succeeds, so a failure leaves any earlier signature in place.
    try {
      Signature sig = (provider == null) ? algorithm.getSignatureInstance()
          : algorithm.getSignatureInstance(provider);
      sig.initSign(key);
      // The signature covers tbsRequest as encoded at this moment. Changing the name, the requests
      // or the extensions afterwards leaves it signing the old content.
      sig.update(DerCoder.encode(tbsRequest()));
      signature = sig.sign();
      signatureAlgorithm = algorithm;
    } catch (NoSuchProviderException ex) {
      sign(algorithm, key, null);
    } catch (SignatureException ex) {
      throw new OCSPException("Cannot sign the request: " + ex.getMessage());
    }
  }

  public void sign(AlgorithmID algorithm, PrivateKey key)
      throws NoSuchAlgorithmException, InvalidKeyException, OCSPException {
    sign(algorithm, key, null);
  }

  public boolean isSigned() {
    return signature != null;
  }

  public ASN1Object toASN1Object() throws OCSPException {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(tbsRequest());
    // Certificates are written only inside a signature and only when non-empty. setCertificates()
    // on an unsigned request does not change the encoding.
    if (signature != null) {
      SEQUENCE sig = new SEQUENCE();
      sig.addComponent(signatureAlgorithm.toASN1Object());
      sig.addComponent(new BIT_STRING(signature));
      if (certificates != null && certificates.length > 0) {
        SEQUENCE certs = new SEQUENCE();
        for (int i = 0; i < certificates.length; i++)
          certs.addComponent(certificates[i].toASN1Object());
        sig.addComponent(new CON_SPEC(0, certs));
      }
      s.addComponent(new CON_SPEC(0, sig));
    }
    return s;
  }

  public byte[] getEncoded() throws OCSPException {
    return DerCoder.encode(toASN1Object());
  }

  /**
   * An encoding failure is reported as IOException carrying only its message.
   */
  public void writeTo(OutputStream os) throws IOException {
    try {
      os.write(getEncoded());
    } catch (OCSPException ex) {
      throw new IOException(ex.getMessage());
    }
  }
}
