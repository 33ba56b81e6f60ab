package iaik.security.ssl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The certificate chain a peer presents (the Certificate handshake message).
 */
public class SSLCertificate extends HandshakeMessage {

  /** The chain, leaf first; null if none. */
  private X509Certificate[] chain;

  /**
   * Creates a Certificate message holding the given chain.
   * @param chain the chain, leaf first; may be null
   */
  public SSLCertificate(X509Certificate[] chain) {
    this.chain = chain;
  }

  /** Reads a Certificate message body. */
  SSLCertificate(HandshakeInput input) throws IOException {
    // Three-byte length of the whole list; each entry is a three-byte length followed by DER.
    int total = input.read24();
    java.util.Vector certs = new java.util.Vector();
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      while (total > 0) {
        byte[] der = input.readBytes(input.read24());
        // Counts the three length bytes as well as the certificate; the loop ends once total
        // reaches zero or less.
        total -= 3 + der.length;
        certs.addElement(cf.generateCertificate(new ByteArrayInputStream(der)));
      }
    } catch (CertificateException e) {
      throw new SSLException("Bad certificate: " + e.getMessage(), e);
    }
    // An empty list gives an empty array; only the public constructor can leave the chain null.
    chain = new X509Certificate[certs.size()];
    certs.copyInto(chain);
  }

  /** @return the chain, leaf first; null if none */
  public X509Certificate[] getCertificateChain() {
    return chain;
  }

  /** @return the number of certificates */
  public int getChainLength() {
    return (chain == null) ? 0 : chain.length;
  }

  int getType() {
    // 11 is the Certificate handshake type.
    return 11;
  }

  byte[] getBody() throws IOException {
    ByteArrayOutputStream certs = new ByteArrayOutputStream();
    try {
      // getChainLength makes a null chain encode as an empty list.
      for (int i = 0; i < getChainLength(); i++) {
        HandshakeMessage.write24(certs, chain[i].getEncoded());
      }
    } catch (java.security.cert.CertificateEncodingException e) {
      throw new SSLException(e.getMessage(), e);
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // The outer three-byte length wraps the list of length-prefixed certificates.
    HandshakeMessage.write24(body, certs.toByteArray());
    return body.toByteArray();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("Certificate chain of " + getChainLength() + " certificates");
    for (int i = 0; i < getChainLength(); i++) {
      sb.append("\n  ").append(chain[i].getSubjectX500Principal());
    }
    return sb.toString();
  }
}
