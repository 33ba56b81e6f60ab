package iaik.security.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The settings of SSL server connections: the server credentials by certificate type,
 * temporary key exchange parameters and whether a client certificate is requested.
 * Credential types: 1 RSA signing, 2 DSA signing, 3 DH with RSA certificate, 4 DH with DSA
 * certificate, 64 EC signing, 257 RSA key exchange (encryption).
 */
public class SSLServerContext extends SSLContext {

  /** The CAs named in a certificate request when a trust decider is set. */
  Principal[] certificateAuthorities;

  /** The certificate types named in a certificate request when a trust decider is set. */
  byte[] certificateTypes;

  /** The server credentials (KeyAndCert) by type (Integer). */
  private Hashtable serverCredentials = new Hashtable();

  /** Temporary key exchange parameters (KeyPair and others). */
  private Vector temporaryParameters = new Vector();

  /** Whether the client is asked for a certificate. */
  private boolean requestClientCertificate;

  /** The certificate types a client certificate may have. */
  private int[] allowedCertificateTypes = { 1, 2, 3, 4, 64 };

  public SSLServerContext() {
    super();
  }

  public SSLServerContext(SecureRandom random) {
    super(random);
  }

  /**
   * Creates a server context with the settings and credentials of the given one.
   * @param context the context to copy
   */
  public SSLServerContext(SSLServerContext context) {
    super(context);
    // The CA, certificate-type and allowed-type arrays are shared with the original, not copied.
    certificateAuthorities = context.certificateAuthorities;
    certificateTypes = context.certificateTypes;
    // The tables are new, but the credentials and key pairs in them are shared.
    serverCredentials = (Hashtable) context.serverCredentials.clone();
    temporaryParameters = (Vector) context.temporaryParameters.clone();
    requestClientCertificate = context.requestClientCertificate;
    allowedCertificateTypes = context.allowedCertificateTypes;
  }

  /**
   * Adds server credentials under the type of their certificate; RSA credentials serve for
   * key exchange (type 257) as well unless such credentials are set already.
   * @param chain the certificate chain, server certificate first
   * @param key the private key of the server certificate
   */
  public void addServerCredentials(X509Certificate[] chain, PrivateKey key) {
    KeyAndCert kc = new KeyAndCert(chain, key);
    // Replaces any earlier credentials of the same type.
    serverCredentials.put(Integer.valueOf(kc.getCertificateType()), kc);
    // RSA signing credentials serve RSA key exchange too, unless type 257 is already set; a later
    // addServerCredentials(kc, 257) still replaces them.
    if (kc.getCertificateType() == 1 && !serverCredentials.containsKey(Integer.valueOf(257))) {
      serverCredentials.put(Integer.valueOf(257), kc);
    }
  }

  /**
   * Adds server credentials for the given type.
   * @param credentials the credentials
   * @param type the credential type
   */
  public void addServerCredentials(KeyAndCert credentials, int type) {
    serverCredentials.put(Integer.valueOf(type), credentials);
  }

  /** @return the credentials of the given type, or null */
  public KeyAndCert getServerCredentials(int type) {
    return (KeyAndCert) serverCredentials.get(Integer.valueOf(type));
  }

  /** @return the certificate chain of the credentials of the given type */
  public X509Certificate[] getServerCertificateChain(int type) {
    // Throws a NullPointerException if there are no credentials of the type.
    return getServerCredentials(type).getCertificateChain();
  }

  /** @return the private key of the credentials of the given type */
  public PrivateKey getServerPrivateKey(int type) {
    return getServerCredentials(type).getPrivateKey();
  }

  /** @param parameter a temporary key pair (or DH parameters) for the key exchange */
  public void addTemporaryParameter(Object parameter) {
    temporaryParameters.addElement(parameter);
  }

  /**
   * Returns a temporary RSA key pair for the key exchange: of at most 512 bits for type 0
   * (export), of any length for type 1. One that is missing is generated and kept.
   * @param transport the connection asking
   * @param keyType 0 for an export key, 1 for any
   */
  public synchronized KeyPair getTemporaryKeyPair(SSLTransport transport, int keyType) {
    // The first fitting pair wins; type 1 takes any RSA pair, a stored 512-bit export pair
    // included.
    for (int i = 0; i < temporaryParameters.size(); i++) {
      Object p = temporaryParameters.elementAt(i);
      if (p instanceof KeyPair && ((KeyPair) p).getPublic() instanceof RSAPublicKey) {
        int bits = ((RSAPublicKey) ((KeyPair) p).getPublic()).getModulus().bitLength();
        if (keyType != 0 || bits <= 512) {
          return (KeyPair) p;
        }
      }
    }
    try {
      KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
      // 512 bits for export, 1024 otherwise; the new pair is kept and reused by later connections.
      gen.initialize((keyType == 0) ? 512 : 1024, getRandomGenerator());
      KeyPair kp = gen.generateKeyPair();
      temporaryParameters.addElement(kp);
      return kp;
    } catch (GeneralSecurityException e) {
      // Unchecked, so callers see no GeneralSecurityException to handle.
      throw new RuntimeException("Cannot generate a temporary RSA key: " + e.getMessage());
    }
  }

  /** @param request whether the client is asked for a certificate */
  public void setRequestClientCertificate(boolean request) {
    requestClientCertificate = request;
  }

  public boolean getRequestClientCertificate() {
    return requestClientCertificate;
  }

  /** @return the certificate types a client certificate may have */
  public int[] getAllowedCertificateTypes() {
    // The internal array; changes to it change this context.
    return allowedCertificateTypes;
  }

  /**
   * Removes the enabled cipher suites whose key exchange needs server credentials this context
   * does not have.
   */
  public void updateCipherSuites() {
    CipherSuite[] suites = getEnabledCipherSuites();
    for (int i = 0; i < suites.length; i++) {
      int[] types = credentialTypes(suites[i].getKeyExchangeAlgorithm());
      // Suites needing no credentials are kept.
      boolean found = (types.length == 0);
      for (int j = 0; j < types.length; j++) {
        // One credential type suffices: an RSA suite stays with only type 1 credentials.
        found |= getServerCredentials(types[j]) != null;
      }
      if (!found) {
        // Removes from the live list; the loop runs over the array taken before.
        getEnabledCipherSuiteList().remove(suites[i]);
      }
    }
  }

  /** @return the credential types that serve a key exchange algorithm; none needed if empty */
  static int[] credentialTypes(String keyExchange) {
    // Order matters: "RSA" catches RSA and RSA_EXPORT; DH_RSA and DH_DSS come before the "_RSA"
    // and "DSS" tests, so DHE_RSA gives 1, DHE_DSS 2, ECDHE_ECDSA 64, and DH_anon none.
    if (keyExchange.startsWith("RSA")) return new int[] { 257, 1 };
    if (keyExchange.startsWith("DH_RSA")) return new int[] { 3 };
    if (keyExchange.startsWith("DH_DSS")) return new int[] { 4 };
    if (keyExchange.endsWith("_RSA") || keyExchange.indexOf("_RSA_") >= 0) return new int[] { 1 };
    if (keyExchange.indexOf("DSS") >= 0) return new int[] { 2 };
    if (keyExchange.indexOf("ECDSA") >= 0) return new int[] { 64 };
    return new int[0];
  }

  public Object clone() {
    return new SSLServerContext(this);
  }

  public String toString() {
    return super.toString() + "server credentials of types " + serverCredentials.keySet()
      + (requestClientCertificate ? ", client certificate requested\n" : "\n");
  }
}
