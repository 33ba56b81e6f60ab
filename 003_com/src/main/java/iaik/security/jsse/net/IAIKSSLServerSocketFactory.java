package iaik.security.jsse.net;

import iaik.security.jsse.IAIKSSLContextProtocols;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLServerContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Implements a SSLServerSocketFactory which creates new IAIKSSLServerSocketWrappers.
 */
public class IAIKSSLServerSocketFactory extends SSLServerSocketFactory {

  // the installed key Manger
    private X509KeyManager keyManager = null;

  // the secure random to use
    private SecureRandom random = null;

  // the installed trust Manager
     private X509TrustManager trustManager = null;
     
  // the server context to be used for this server connection.
  private SSLServerContext serverContext;

  	/**
  	 * Initializes the factory with a list of trusted certificates and key managers to use.
  	 * 
  	 * @param trustManager the trustManager for verifying the certificate chain that is sent
  	 * by the client.
  	 * @param keyManager the keyManager containing the necessary credentials to 
  	 * authenticate this port to the client.
  	 * @param random The secure random to use.
  	 */
    public IAIKSSLServerSocketFactory(X509TrustManager trustManager,
  				    X509KeyManager keyManager,
  				    SecureRandom  random)
    {
        super();

        // initialize or the key manager
        this.trustManager = trustManager;
        this.keyManager = keyManager;
        this.random = random;

        // create a (cloneable) dummy contex, which will be cloned
        // in createServerSocket to create a new context
        if (this.random != null) {
        	// This context is a template that is cloned for each server socket. Settings made on
        	// it, such as those from setVersion, reach only sockets created after the change.
        	serverContext = new SSLServerContext(this.random);
        } else {
        	// With no SecureRandom the context is built with its no-argument constructor.
        	serverContext = new SSLServerContext();
        }

        // set the cipher suites that are used by default
        serverContext.setEnabledCipherSuites(CipherSuite.CS_RSA);

        // use our session manager
        serverContext.setSessionManager(new JSSESessionManager());

        // Credentials are added in the order RSA, DSA, DH. With no key manager the context gets
        // none.
        if (this.keyManager != null) {
            // load the private keys and certificates in the sslserver context
            this.loadCredentials("RSA");
            this.loadCredentials("DSA");
            this.loadCredentials("DH");
        }

        // add the client authentication trusted certificates
        if (this.trustManager != null) {
            // The verifier wraps the given trust manager, which checks client certificate chains.
            serverContext.setChainVerifier(new JSSEChainVerifier(this.trustManager));
        } else {
            // With no trust manager there is no chain verifier. The wrapper's client
            // authentication setters then skip their trusted-certificate step.
            serverContext.setChainVerifier(null);
        }//if
    }// IAIKSSLServerSocketFactory()

  /**
   * Load the private keys and certificate chains to be used as credentials
   * onto the <code>SSLServerContext</code> from the <code>X509KeyManager</code>.
   * These credentials are derived from private keys for the specified key algorithm.
   */
  private void loadCredentials(String algorithm) {

    // check if keyManager
    if (this.keyManager == null)
      return;

    // install ssl private key objects -----------
    // get a list of private keys that support the given algorithm
    String[] aliases =
      this.keyManager.getServerAliases(algorithm, null);

    // no keys for this algorithm
    if (aliases == null)
      return;

    // set the credentials defined by this private key
    for (int i = 0; i < aliases.length; i++) {

      // get the certificate chain and the private key
      X509Certificate[] chain =
      	 this.keyManager.getCertificateChain(aliases[i]);

      // Chain and key are looked up by the same alias, so each added pair belongs together. The
      // aliases come from getServerAliases with a null issuer list, meaning any issuer.
      PrivateKey key = this.keyManager.getPrivateKey(aliases[i]);

      // set the credentials defined by this private key
      serverContext.addServerCredentials(chain, key);
    }
  } // loadCredentials()




  /**
   * Create a new SSLServerSocketFactory without trust manager, key manager
   * and secure random.
   */
  public static javax.net.ServerSocketFactory getDefault() {
    // With all three arguments null, the context uses its default random, loads no credentials and
    // has no chain verifier.
    return new IAIKSSLServerSocketFactory(null, null, null);
  }//getDefault()


  /**
   * Returns the default cipher suites for this ServerSocketFactory.
   *
   * @return the default cipher suites for this ServerSocketFactory
   */
  public String[] getDefaultCipherSuites() {

    // Reads the template context, which the constructor set to CS_RSA.
    CipherSuiteList enabled =
      serverContext.getEnabledCipherSuiteList();

    // fill in the results
    String[] defaultList = new String[enabled.size()];

    for (int i=0; i < enabled.size(); i++) {
      defaultList[i] = enabled.elementAt(i).getName();
    } //for

    return defaultList;
  } //getDefaultCipherSuites()


  /**
   * Returns the supported cipher suites for this ServerSocketFactory.
   *
   * @return the supported cipher suites for this ServerSocketFactory
   */
  public String[] getSupportedCipherSuites() {

    // Built fresh on every call from the full supported list, independent of this factory's
    // context.
    CipherSuiteList supported = new CipherSuiteList(CipherSuiteList.L_SUPPORTED);

    // fill in the results
    String[] supportedList = new String[supported.size()];

    for (int i=0; i < supported.size(); i++) {
      supportedList[i] = supported.elementAt(i).getName();
    } //for

    return supportedList;
  } //getSupportedCipherSuites()



  /**
  * Returns a server socket which uses all interfaces on the specified port.
  * The connection backlog defaults to fifty connections, and the returned
  * socket's address will be 0.0.0.0 (in IPV4) or ::0 (in IPV6).
  */
  public ServerSocket createServerSocket(int port) throws IOException {
    // Each server socket gets its own clone of the template, taken at this moment. A port of 0
    // picks any free port.
    return new IAIKSSLServerSocketWrapper(port,(SSLServerContext) this.serverContext.clone());
  }



  /**
  * Returns a server socket with the given connection backlog.
  *
  * The specifed port number must be a valid socket port.  If another
  * process has a socket active on the port, only one of the two sockets
  * can successfully listen for connections on that port.  Socket number
  * 443 is defined as the standard port for the HTTPS protocol.
  */
  public ServerSocket createServerSocket(int port,
				    int connectBacklog) throws IOException {
    // As above, the clone reflects the template as it is now, including any earlier setVersion
    // call.
    return new IAIKSSLServerSocketWrapper(port, connectBacklog, (SSLServerContext) this.serverContext.clone());
  }



  /**
  * Returns a server socket.
  * If the string name is "0.0.0.0" (in IPV4) or "::0" (in IPV6), the
  * returned socket will listen on all network interfaces.  In some
  * environments, more explicit specification of the desired interface
  * (e.g. using getByName("localhost")) may be necessary.
  *
  * The specifed port number must be a valid socket port.  If another
  * process has a socket active on the port, only one of the two sockets
  * can successfully listen for connections on that port.  Socket number
  * 443 is defined as the standard port for the HTTPS protocol.
  */
  public ServerSocket createServerSocket(int port,
				    int connectBacklog,
				    InetAddress address) throws IOException {
    // As above, the address only chooses the listening interface. The TLS settings come from the
    // cloned template.
    return new IAIKSSLServerSocketWrapper(port, connectBacklog, address, (SSLServerContext) this.serverContext.clone());
  }


  /**
   * Configure the allowed protocol versions of the SSLContext which is
   * presented to clients when they open a connection to the created
   * SSLServerSocket.
   *
   * @param version the SSL version to be used
   */

  public void setVersion(int version)
  {
    // Only the five protocol constants change the context. Any other value leaves the allowed
    // versions as they were.
    switch (version)
      {
    case IAIKSSLContextProtocols.SSL:
      /* set the allowed protocol versions from SSL2 to TLS1 */
      serverContext.setAllowedProtocolVersions(SSLContext.VERSION_SSL20, SSLContext.VERSION_TLS10);
      break;

    case IAIKSSLContextProtocols.SSL_V2:
      /* allow SSL2 only */
      serverContext.setAllowedProtocolVersions( SSLContext.VERSION_SSL20, SSLContext.VERSION_SSL20);
      break;

    case IAIKSSLContextProtocols.SSL_V3:
      /* allow SSL3 only */
      serverContext.setAllowedProtocolVersions( SSLContext.VERSION_SSL30, SSLContext.VERSION_SSL30);
      break;

    case IAIKSSLContextProtocols.TLS_V1:
      /* allow TLS1 only */
      serverContext.setAllowedProtocolVersions( SSLContext.VERSION_TLS10, SSLContext.VERSION_TLS10);
      break;

    case IAIKSSLContextProtocols.TLS:
      /* set the allowed protocol versions from SSL3 to TLS1 */
      serverContext.setAllowedProtocolVersions( SSLContext.VERSION_SSL30, SSLContext.VERSION_TLS10);
      break;

    default:
      break;
      }
  }//setVersion()

}// IAIKSSLServerSocketFactory
