package iaik.security.jsse.net;

import iaik.security.jsse.IAIKSSLContextProtocols;
import iaik.security.jsse.utils.Debug;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSLSocketFactoryJSSE implements the abstract factory for SSLSockets for
 * IAIKSSL.
 * 
 */
public class IAIKSSLSocketFactoryJSSE extends SSLSocketFactory {

  private static Debug debug = Debug.getInstance();
  
  /**
   * SSLClientContext used to initialize SSLSockets
   */
  private SSLClientContext ctx_ = null;

  private X509KeyManager keyManager_ = null;

  private SecureRandom random_ = null;
  
  private X509TrustManager trustManager_ = null;

  /**
   * Constructor
   * 
   * @param trustManager the trust manager used to verify server chains
   * @param keyManager the key manager supplying client credentials, may be null
   * @param random the random source for the client context, may be null
   */

  public IAIKSSLSocketFactoryJSSE (X509TrustManager trustManager, 
      X509KeyManager keyManager, 
      SecureRandom random) {
    
    debug.println("SSLSocketFactory Constructor called");
    
    ctx_ = (random != null) ? new SSLClientContext(random)
                            : new SSLClientContext();

    ctx_.setEnabledCipherSuites (CipherSuite.CS_RSA);

    ctx_.setSessionManager (new JSSESessionManager());

    trustManager_ = trustManager;
    keyManager_ = keyManager;
    random_ = random;
    
    if(keyManager_ != null) {
      debug.println("IAIKSSLSocketFactoryJSSE: Creating JSSEClientContextJSSE(X509KeyManager)");
      new JSSEClientContextJSSE(keyManager_);
      ctx_ = new JSSEClientContextJSSE(ctx_, keyManager_);
      
      // chain and key of the one alias the key manager chooses for a client
      String alias = keyManager_.chooseClientAlias(new String[] { "RSA" }, null, null);
      if (alias != null) {
        ctx_.addClientCredentials(
            keyManager_.getCertificateChain(alias), 
            keyManager_.getPrivateKey(alias));
      }
    }
    
    ctx_.setChainVerifier(new JSSEChainVerifierJSSE(trustManager_));
  }

  /**
   * Returns the names of the cipher suites supported by the underlying
   * provider.
   * 
   * @see javax.net.ssl.SSLSocketFactory#getSupportedCipherSuites()
   * @return An array of supported cipher suite names.
   */
  public String[] getSupportedCipherSuites () {

    CipherSuiteList cipherSuiteList = new CipherSuiteList (3);

    String[] supportedCiphers = new String[cipherSuiteList.size()];
    for (int i = 0; i < cipherSuiteList.size(); i++) {
      supportedCiphers[i] = cipherSuiteList.elementAt(i).getName();
    }
    return supportedCiphers;
  }
  
  /**
   * Returns the default SSLSocketFactory
   * 
   * @return The default SSLSocketFactory
   */
  public static synchronized SocketFactory getDefault() {
    return new IAIKSSLSocketFactoryJSSE(null, null, null);
  }

  /**
   * Returns the names of the cipher suites enabled in the client context.
   * 
   * @see javax.net.ssl.SSLSocketFactory#getDefaultCipherSuites()
   * @return An array of cipher suites which are enabled by default.
   */
  public String[] getDefaultCipherSuites () {

    CipherSuiteList defaultCipherSuiteList = ctx_.getEnabledCipherSuiteList();

    String[] defaultCiphers = new String[defaultCipherSuiteList.size()];
    for (int i = 0; i < defaultCipherSuiteList.size(); i++) {
      defaultCiphers[i] = defaultCipherSuiteList.elementAt(i).getName();
    }
    return defaultCiphers;
  }

  /**
   * Returns a socket layered over an existing socket connected to the named
   * host, at the given port. The host and port refer to the logical peer
   * destination. The socket uses a clone of this factory's client context.
   * 
   * @param socket
   *          - The existing socket
   * @param host
   *          - The server host
   * @param port
   *          - The server port
   * @param autoClose
   *          - close the underlying socket when this socket is closed
   * @see javax.net.ssl.SSLSocketFactory#createSocket(Socket, String, int,
   *      boolean)
   * @return a <code>SSLSocket</code> configured using this factory's options.
   * @exception IOException
   *              if there is an error talking to the underlying socket
   */
  public Socket createSocket (Socket socket, String host, int port,
      boolean autoClose) throws IOException {

    return new IAIKSSLSocketWrapper(socket, host, port, autoClose,
        (SSLClientContext)ctx_.clone());
  }

  /**
   * Returns a socket connected to the given host on the specified port and
   * bound to the given interface.
   * 
   * @param address
   *          - the address to connect to
   * @param port
   *          - the server port
   * @param clientAddress
   *          - the local address to bind to
   * @param clientPort
   *          - the local port to bind to
   * @see javax.net.ssl.SSLSocketFactory#createSocket(InetAddress, int,
   *      InetAddress, int)
   * @return a <code>SSLSocket</code> configured using this factory's options.
   * @exception IOException
   *              if there is an error talking to the server
   */
  public Socket createSocket (InetAddress address, int port,
      InetAddress clientAddress, int clientPort) throws IOException {

    return new IAIKSSLSocketWrapper(address, port, clientAddress, clientPort,
        (SSLClientContext)ctx_.clone());
  }

  /**
   * Returns a socket connected to the given host and port which uses this
   * factory's options.
   * 
   * @param address
   *          - the address to connect to
   * @param port
   *          - the server port
   * @see javax.net.ssl.SSLSocketFactory#createSocket(InetAddress, int)
   * @return a <code>Socket</code> configured using this factory's options.
   * @exception IOException
   *              if there is an error talking to the server
   */
  public Socket createSocket (InetAddress address, int port)
      throws IOException {

    return new IAIKSSLSocketWrapper(address, port, (SSLClientContext)ctx_.clone());
  }

  /**
   * Returns a socket connected to the given host on the specified port and
   * bound to the given interface.
   * 
   * @param host
   *          - the address to connect to
   * @param port
   *          - the server port
   * @param clientAddress
   *          - the local address to bind to
   * @param clientPort
   *          - the local port to bind to
   * @see javax.net.ssl.SSLSocketFactory#createSocket(String, int,
   *      InetAddress, int)
   * @return a <code>SSLSocket</code> configured using this factory's options.
   * @exception IOException
   *              if there is an error talking to the server
   */
  public Socket createSocket (String host, int port, InetAddress clientAddress,
      int clientPort) throws IOException {

    return new IAIKSSLSocketWrapper(host, port, clientAddress, clientPort,
        (SSLClientContext)ctx_.clone());
  }

  /**
   * Returns a socket connected to the given host on the specified port which
   * uses this factory's options.
   * 
   * @param host
   *          - the address to connect to
   * @param port
   *          - the server port
   * @see javax.net.ssl.SSLSocketFactory#createSocket(String, int)
   * @return a <code>SSLSocket</code> configured using this factory's options.
   * @throws IOException
   *           if there is an error talking to the server
   */
  public Socket createSocket (String host, int port) throws IOException {
    debug.println("Creating Socket " + host + ":" + port);
    return new IAIKSSLSocketWrapper(host, port, (SSLClientContext)ctx_.clone());
  }

  /**
   * Sets the allowed SSL/TLS protocol versions of the client context.
   * 
   * @param version
   *          - 0: SSL 2.0 up to TLS 1.0, 1: SSL 2.0 only, 2: SSL 3.0 only,
   *          3: TLS 1.0 only, 4: SSL 3.0 and TLS 1.0. Other values are
   *          ignored.
   */
  public void setVersion (int version) {

    switch (version) {
      case IAIKSSLContextProtocols.SSL:
        ctx_.setAllowedProtocolVersions (SSLContext.VERSION_SSL20, SSLContext.VERSION_TLS10);
        break;
      case IAIKSSLContextProtocols.SSL_V2:
        ctx_.setAllowedProtocolVersions (SSLContext.VERSION_SSL20, SSLContext.VERSION_SSL20);
        break;
      case IAIKSSLContextProtocols.SSL_V3:
        ctx_.setAllowedProtocolVersions (SSLContext.VERSION_SSL30, SSLContext.VERSION_SSL30);
        break;
      case IAIKSSLContextProtocols.TLS_V1:
        ctx_.setAllowedProtocolVersions (SSLContext.VERSION_TLS10, SSLContext.VERSION_TLS10);
        break;
      case IAIKSSLContextProtocols.TLS:
        ctx_.setAllowedProtocolVersions (SSLContext.VERSION_SSL30, SSLContext.VERSION_TLS10);
        break;
      default:
        break;
    }
  }

}
