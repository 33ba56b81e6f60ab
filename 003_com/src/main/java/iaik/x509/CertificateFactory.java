package iaik.x509;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The X.509 CertificateFactory of the IAIK provider: makes {@link X509Certificate}s and
 * {@link X509CRL}s from DER or PEM data.
 */
public class CertificateFactory extends CertificateFactorySpi {

  /**
   * Only the message of the IOException is passed on; the cause is not attached.
   */
  public Certificate engineGenerateCertificate(InputStream is) throws CertificateException {
    try {
      return new X509Certificate(is);
    } catch (IOException ex) {
      throw new CertificateException(ex.getMessage());
    }
  }

  /**
   * Reads certificates until only white space is left, so a trailing newline after the last PEM
   * block does not start another parse. An empty stream gives an empty collection.
   */
  public Collection engineGenerateCertificates(InputStream is) throws CertificateException {
    BufferedInputStream in = new BufferedInputStream(is);
    ArrayList certs = new ArrayList();
    try {
      // hasMore must see the same buffered stream the parser reads from, since it pushes its
      // peeked byte back through mark and reset.
      while (hasMore(in))
        certs.add(new X509Certificate(in));
    } catch (IOException ex) {
      throw new CertificateException(ex.getMessage());
    }
    return certs;
  }

  public CRL engineGenerateCRL(InputStream is) throws CRLException {
    try {
      return new X509CRL(is);
    } catch (IOException ex) {
      throw new CRLException(ex.getMessage());
    }
  }

  /**
   * Same loop as for certificates: CRLs follow each other until only white space remains, and an
   * empty stream gives an empty list.
   */
  public Collection engineGenerateCRLs(InputStream is) throws CRLException {
    BufferedInputStream in = new BufferedInputStream(is);
    ArrayList crls = new ArrayList();
    try {
      while (hasMore(in))
        crls.add(new X509CRL(in));
    } catch (IOException ex) {
      throw new CRLException(ex.getMessage());
    }
    return crls;
  }

  /** The certification path of the given certificates, as the JDK's PKIX validation asks for it. */
  public CertPath engineGenerateCertPath(List certificates) throws CertificateException {
    try {
      // Delegates to the SUN provider. Where that provider is not installed, the
      // NoSuchProviderException becomes a CertificateException.
      return java.security.cert.CertificateFactory.getInstance("X.509", "SUN").generateCertPath(certificates);
    } catch (NoSuchProviderException ex) {
      throw new CertificateException(ex.getMessage());
    }
  }

  /** Skips white space between PEM blocks and tells whether data follows. */
  private static boolean hasMore(BufferedInputStream in) throws IOException {
    while (true) {
      // A mark of one byte is enough because only the single byte just read is ever reset.
      in.mark(1);
      int c = in.read();
      if (c < 0)
        return false;
      // Any byte that is not white space is put back so the next decoder starts at the first byte
      // of the encoding.
      if (!Character.isWhitespace((char) c)) {
        in.reset();
        return true;
      }
    }
  }
}
