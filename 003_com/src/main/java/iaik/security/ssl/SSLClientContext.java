package iaik.security.ssl;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

/**
 * The settings of SSL client connections, with the credentials the client authenticates with
 * when the server asks for a certificate.
 */
public class SSLClientContext extends SSLContext {

  /** The client credentials (KeyAndCert). */
  private Vector clientCredentials = new Vector();

  public SSLClientContext() {
    super();
  }

  public SSLClientContext(SecureRandom random) {
    super(random);
  }

  /**
   * Creates a client context with the settings and credentials of the given one.
   * @param context the context to copy
   */
  public SSLClientContext(SSLClientContext context) {
    super(context);
    // The copy gets its own list, so adding or clearing credentials leaves the original alone; the
    // KeyAndCert objects are shared.
    clientCredentials = (Vector) context.clientCredentials.clone();
  }

  /**
   * Adds client credentials.
   * @param chain the certificate chain, client certificate first
   * @param key the private key of the client certificate
   */
  public void addClientCredentials(X509Certificate[] chain, PrivateKey key) {
    addClientCredentials(new KeyAndCert(chain, key));
  }

  /** @param credentials client credentials to add */
  public void addClientCredentials(KeyAndCert credentials) {
    clientCredentials.addElement(credentials);
  }

  /** Removes all client credentials. */
  public void clearClientCredentials() {
    clientCredentials.removeAllElements();
  }

  /**
   * Returns the credentials fit for a certificate request: those of a requested certificate
   * type whose chain holds a certificate issued by one of the given authorities (any, if the
   * server names none).
   * @param certificateAuthorities the CAs the server accepts
   * @param certificateTypes the certificate types the server accepts
   * @return the fitting credentials, best first
   */
  protected KeyAndCert[] getClientCredentials(Principal[] certificateAuthorities, byte[] certificateTypes) {
    // Fitting credentials keep the order they were added in; that order is what "best first"
    // means.
    Vector result = new Vector();
    for (int i = 0; i < clientCredentials.size(); i++) {
      KeyAndCert kc = (KeyAndCert) clientCredentials.elementAt(i);
      if (Utils.isRequestedType(kc.getCertificateType(), certificateTypes)
          && issuedByOneOf(kc.getCertificateChain(), certificateAuthorities)) {
        result.addElement(kc);
      }
    }
    KeyAndCert[] kcs = new KeyAndCert[result.size()];
    result.copyInto(kcs);
    return kcs;
  }

  private static boolean issuedByOneOf(X509Certificate[] chain, Principal[] cas) {
    // When the server names no CAs, every chain fits.
    if (Utils.isNullOrEmpty(cas)) {
      return true;
    }
    for (int i = 0; i < cas.length; i++) {
      X500Principal ca;
      try {
        // Other principals are converted by name; a name X500Principal cannot parse is skipped.
        ca = (cas[i] instanceof X500Principal) ? (X500Principal) cas[i] : new X500Principal(cas[i].getName());
      } catch (IllegalArgumentException e) {
        continue;
      }
      // Any certificate in the chain counts, not only the client certificate.
      for (int j = 0; j < chain.length; j++) {
        if (chain[j].getIssuerX500Principal().equals(ca)) {
          return true;
        }
      }
    }
    return false;
  }

  public Object clone() {
    // Goes through the copy constructor so the clone is an SSLClientContext with its own
    // credential list.
    return new SSLClientContext(this);
  }

  public String toString() {
    return super.toString() + clientCredentials.size() + " client credentials\n";
  }
}
