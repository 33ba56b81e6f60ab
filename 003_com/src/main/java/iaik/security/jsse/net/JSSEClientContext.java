package iaik.security.jsse.net;

import iaik.security.jsse.utils.Debug;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLClientContext;

import java.security.Principal;
import java.util.Vector;

import javax.net.ssl.X509KeyManager;

/**
 * Clientcontext for chooseClientAlias of X509KeyManager
 * 
 */
public class JSSEClientContext extends SSLClientContext implements Cloneable {

  /**
   * X509KeyManager for mapping these chooseClientAlias methods.
   */
  protected X509KeyManager keyManager_;

  /**
   * Help for debug
   */
  protected Debug debug_ = Debug.getInstance();

  /**
   * Construct JSSEClientContext
   * 
   * @param keyManager X509KeyManager for mapping these client alias methods.
   */
  public JSSEClientContext(X509KeyManager keyManager) {
    super();
    keyManager_ = keyManager;
  }

  /**
   * Construct clone()
   * 
   * @param ccontext JSSEClientContext
   */
  protected JSSEClientContext(JSSEClientContext ccontext) {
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
  public JSSEClientContext(SSLClientContext scontext, X509KeyManager keyManager) {
    super(scontext);
    // Field initializers run after super returns, so debug_ is already set here but would not be
    // usable inside the superclass constructor.
    debug_.println("JSSE CCTX");
    keyManager_ = keyManager;
  }

  /**
   * Returns a list of key/certificate chains to present to a server, one for
   * each requested cert_type for which the key manager chooses an alias.
   * The cert_types are RSA_PKCS1_SIGN 1, DSS_SIGN 2, RSA_FIXED_DH 3,
   * DSS_FIXED_DH 4.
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

    // cert_types must be non-null; an empty array yields an empty result.
    for (int i = 0; i < cert_types.length; i++) {
      String type = null;
      debug_.println("Type " + cert_types[i]);
      // Any other cert_type leaves type null, and that null is still passed to the key manager.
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
      // The socket argument is null, so the key manager's choice must not depend on a socket.
      String alias = keyManager_
          .chooseClientAlias(new String[] { type }, acceptabletypes, null);
      debug_.println("Found alias: " + alias + " for type: " + type);
      // Null or empty aliases are skipped. The same alias can be added twice, for example for
      // cert_types 3 and 4, which both map to DH.
      if (alias != null && alias.length() > 0) xales.addElement(alias);
    }
    // The result follows the order of cert_types and may be shorter than it.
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
    return new JSSEClientContext(this);
  }
}
