package iaik.security.jsse.net;

import iaik.security.jsse.utils.Debug;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLClientContext;

import java.security.Principal;
import java.util.Vector;

import javax.net.ssl.X509KeyManager;

/**
 * Client context that takes its client credentials from a
 * javax.net.ssl X509KeyManager.
 * 
 */
public class JSSEClientContextJSSE extends SSLClientContext implements
    Cloneable {
  /**
   * X509KeyManager for mapping these client alias methods.
   */
  protected X509KeyManager keyManager_;

  /**
   * Help for debug
   */
  protected Debug debug_ = Debug.getInstance();

  /**
   * Construct JSSEClientContextJSSE
   * 
   * @param keyManager X509KeyManager for mapping these client alias methods.
   */
  public JSSEClientContextJSSE(X509KeyManager keyManager) {
    super();
    keyManager_ = keyManager;
  }

  /**
   * Construct clone()
   * 
   * @param ccontext JSSEClientContextJSSE
   */
  protected JSSEClientContextJSSE(JSSEClientContextJSSE ccontext) {
    super(ccontext);
    keyManager_ = ccontext.keyManager_;
    debug_ = ccontext.debug_;
  }

  /**
   * Constructs a client context from the settings of the given context.
   * 
   * @param scontext SSLClientContext
   * @param keyManager X509KeyManager for mapping these client alias methods.
   */
  public JSSEClientContextJSSE(SSLClientContext scontext,
      X509KeyManager keyManager) {
    super(scontext);
    // debug_ is already initialized here because field initializers run right after super returns.
    debug_
        .println("JSSEClientContextJSSE(SSLClientContext ctx, X509KeyManager manager) constructor");
    keyManager_ = keyManager;
  }

  /**
   * Returns a list of key/certificate chains to present to a server, one for
   * each requested cert_type for which the key manager has a client alias
   * (the first alias is used). The cert_types are RSA_PKCS1_SIGN 1,
   * DSS_SIGN 2, RSA_FIXED_DH 3, DSS_FIXED_DH 4.
   * 
   * @param acceptabletypes Acceptable certificate authorities contained in the
   *          CertificateRequest message received from the server.
   * @param cert_types Information contained in the CertificateRequest message
   *          received from the server.
   * @return A list of key/certificate chains.
   */
  protected KeyAndCert[] getClientCredentials(Principal[] acceptabletypes,
      byte[] cert_types) {
    debug_.println("Searching for matching client certificate ... ");
    Vector<String> xales = new Vector<String>();

    // cert_types must be non-null; an empty array yields an empty result. Values other than 1 to 4
    // leave type null, and it is still passed on.
    for (int i = 0; i < cert_types.length; i++) {
      String type = null;
      debug_.println("Type " + cert_types[i]);
      switch (cert_types[i]) {
        case 1:
          type = "RSA";
          break;
        case 2:
          type = "DSA";
          break;
        case 3:
        case 4:
          type = "DH";
          break;
      }
      // Per the X509KeyManager contract, this returns null when no alias matches.
      String[] aliases = keyManager_
          .getClientAliases(type, acceptabletypes);
      // Only the first alias is used, in whatever order the key manager returns them.
      String alias = (aliases != null && aliases.length > 0) ? aliases[0] : null;
      debug_.println("Found alias: " + alias + " for type: " + type);
      // The same alias may be added more than once, for example for cert_types 3 and 4, which both
      // map to DH.
      if (alias != null && alias.length() > 0) xales.addElement(alias);
    }
    // The entries follow the order of cert_types, and there may be fewer of them.
    KeyAndCert[] kac = new KeyAndCert[xales.size()];
    for (int i = 0; i < xales.size(); i++) {
      kac[i] = new KeyAndCert(keyManager_
          .getCertificateChain(xales.elementAt(i)), keyManager_
          .getPrivateKey(xales.elementAt(i)));
    }
    return kac;
  }

  /**
   * Clones this client context.
   * 
   * @return CLone
   */
  public Object clone() {
    // The clone shares the same key manager instance.
    return new JSSEClientContextJSSE(this);
  }
}
