package iaik.security.jsse.net;

import iaik.security.jsse.utils.Util;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLServerContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;

/**
 * Implementation of a SSLServerSocket which wraps accepted connections
 * into SSL sockets using a given SSLServerContext.
 *
 * @see iaik.security.ssl.SSLServerContext
 */
public class IAIKSSLServerSocketWrapper extends SSLServerSocket {
  
  // the ssl server context to use for the sockets created by this factory
  private SSLServerContext context;
  
  // Those flags hold the parameters set by the user.
  private boolean useClientMode = false;
  /**
   * Read in accept(), so a change applies only to connections accepted afterwards.
   */
  private boolean enableSessionCreation = true;

  // flag indicating if client authentication is only requested (true)
  // or required (false)
  private boolean wantClientAuthFlag = true;  

  // Constructors +--------------------------------------------------------
  
  /**
   * Creates a SSLServerSocket on a specified port.
   * A port of 0 creates a socket on any free port. You can use
   * getLocalPort() to identify the (assigned) port on which this
   * socket is listening.
   * The maximum queue length for incoming connection indications
   * (a request to connect) is set to 50. If a connection indication
   * arrives when the queue is full, the connection is refused.
   *
   * @param port the port.
   * @exception IOException IOException if an I/O error occurs
   *            during creation.
   */
  protected IAIKSSLServerSocketWrapper(int port,SSLServerContext context)
    throws IOException {
    super(port);
    // When built by the factories, this is a clone of the factory's template. Every connection
    // accepted here uses this same context.
    this.context = context;
  }//IAIKSSLServerSocket

  
  /**
   * Create a SSLServerSocket on a specified port with a specified maximum 
   * queue length for incoming connection indications (a request to connect).
   * If a connection indication arrives when the queue is full, the connection
   * is refused. The port on which the SSLServerSocket is listening can be got
   * using the method getLocalPort().
   *
   * @param port. the port.
   * @param backlog the maximum queue length for incoming connection indications.
   * @exception IOException IOException if an I/O error occurs
   *            during creation.
   */
  protected IAIKSSLServerSocketWrapper(int port,int backlog, SSLServerContext context)
    throws IOException {
    super(port,backlog);
    // Same context ownership as the one-argument constructor, with a set backlog.
    this.context = context;
  }//IAIKSSLServerSocket
  
  /**
   * Create a SSLServerSocket on a specified port with a specified maximum 
   * queue length for incoming connection indications (a request to connect).
   * The IAIKSSLServerSocket is bound to a specified adress for listening. 
   * If a connection indication arrives when the queue is full, the connection 
   * is refused. The port on which the SSLServerSocket is listening can be got 
   * using the method getLocalPort().
   *
   * @param port. the port.
   * @param backlog the maximum queue length for incoming connection indications.
   * @param address the interface address the server should listen to.
   * connections.
   * @exception IOException if an I/O error occurs during creation.
   */
  protected IAIKSSLServerSocketWrapper(
  				   int port,
  				   int backlog,
  				   InetAddress address,
  				   SSLServerContext context) 
    throws IOException {
    super(port,backlog,address);
    // Same context ownership, bound to the given interface address.
    this.context = context;
  }//IAIKSSLServerSocket
  
  
  // Methods --------------------------------------------------------------
  
  /**
   * Accept & return the next available connection.
   * A client connecting to this port must use SSL.
   *
   * @return the new socket.
   * @exception IOException if an I/O error occurs during accept.
   */
  public java.net.Socket accept() throws IOException {

    // accept the plain socket
    Socket socket = super.accept();
    
    // create a new shell socket
    IAIKSSLSocketWrapper sslSocket = new IAIKSSLSocketWrapper(socket,context);

    // initialize it in server mode with the context
    sslSocket.init(socket,context, false);
    
    // set the default params to the socket implementation
	sslSocket.setEnableSessionCreation(this.enableSessionCreation);    

    // Each returned socket is set up in server mode with this context and the
    // enableSessionCreation value at accept time. A later setEnableSessionCreation does not reach
    // sockets already returned.
    return sslSocket;
  }//accept()

  
  /**
   * Returns the names of the cipher suites which are currently enabled
   * for use by newly accepted connections.
   *
   * @return an array of cipher suite names which are currently enabled.
   */
  public String[] getEnabledCipherSuites() {
    
    // Names come from toString of the enabled suites in this socket's context.
    CipherSuite[] cipherSuites = this.context.getEnabledCipherSuiteList().toArray();
    
    String[] cipherSuitStrings = new String[cipherSuites.length];
    
    for (int i=0; i < cipherSuitStrings.length; i++) {
      cipherSuitStrings[i] = cipherSuites[i].toString();
    } // for 

    return (cipherSuitStrings);
  }//getEnabledCipherSuites()
    

  /**
   * Sets the cipher suites enabled for use by accepted connections.
   *
   * @param suites an array of cipher suite names which are enabled.
   * @see #getEnabledCipherSuites()
   */
  public void setEnabledCipherSuites(String[] suites) {
    
    // updateCipherSuites must follow setEnabledCipherSuiteList so that it works on the new list.
    // Both act on the context shared by connections accepted here.
    this.context.setEnabledCipherSuiteList(Util.fromStringArray(suites));
    
    this.context.updateCipherSuites();
  }//setEnableCipherSuites();
  
  
  /** 
   * Returns the names of the SSL cipher suites which could be enabled for use 
   * on an SSL Connection. Normally, only a subset of these will actually be 
   * enabled by default, since this list may include cipher suites which do 
   * not support the mutual authentication of servers and clients, or which 
   * do not protect data privacy. 
   *
   * @return an array of cipher suite names
   */
  public String[] getSupportedCipherSuites() {
    
    // fill in the results
    CipherSuiteList supported = new CipherSuiteList(CipherSuiteList.L_SUPPORTED);
    // Independent of this socket's context. It lists every supported suite, not just the enabled
    // ones.
    String[] supportedList = new String[supported.size()];

    for (int i=0; i < supported.size(); i++) {
      supportedList[i] = supported.elementAt(i).getName();
    } //for

    return supportedList;
  }//getSupportedCipherSuites()
  
  /**
   * Controls whether accepted server-mode SSLSockets will be initially
   * configured to require client authentication. A socket's client
   * authentication setting is one of the following:
   *
   * client authentication required
   * client authentication requested
   * no client authentication desired
   *
   * @param need set true to require authentication; otherwise false.
   */
  public void setNeedClientAuth(boolean need) {
    
    // tell the server context whether client authentication is needed or not.
    this.context.setRequestClientCertificate(need);

    // undo the null trusted certificate entry added by setWantClientAuth
    if (need == true) {
        // Skipped when the context has no chain verifier, as with a factory built without a trust
        // manager. The flag is still cleared.
        if (this.context.getChainVerifier() != null)
            this.context.getChainVerifier().removeTrustedCertificate(null);
        this.wantClientAuthFlag = false;
    }
  }//setNeedClientAuth();
  

  /**
   * Returns true if the socket will require client authentication.
   * If the most recent invocation was <em>setNeedClientAuth(true)</em>,
   * this method returns true. If neither setNeedClientAuth method was
   * invoked, or the most recent invocation was
   * <em>setWantClientAuth(true)</em>, this method returns false.
   *
   * @return the client authentication mode.
   */
  public boolean getNeedClientAuth() {
          
    // Example: setWantClientAuth(true) gives want true and need false. A following
    // setNeedClientAuth(true) gives need true and want false. Either setter with false turns the
    // request off, so both getters then return false.
    return (this.context.getRequestClientCertificate() && (this.wantClientAuthFlag == false));
  }
  
  
  /**
   * Controls whether the sockets in already accepted connections can be 
   * configured to use ``client mode'' in their first handshake. Note that 
   * only the first handshake is affected; after that handshake completes, 
   * the connection can not be reconfigured.
   * This method is only useful for sockets of the SSL protocol client and 
   * server modes simultaneously, such as those supporting the FTP "PROT" 
   * command (where the same connection is used for both client and server 
   * functions).
   *
   * @param mode true if new connection may use client mode.
   */
  public void setUseClientMode(boolean mode) {
    this.useClientMode = mode;
  }//setUseClientMode(boolean)
    

  /**
   * Returns true if the socket will be configured to use ``client mode''
   * in its first handshake.
   *
   * @return true if new connections will use client mode.
   * @see #setUseClientMode(boolean)
   */
  public boolean getUseClientMode() {
    return (this.useClientMode);
  }
  

  /** 
   * Controls whether new connections may cause creation of new SSL 
   * session, or must be rejected if a new session cannot be created. 
   *
   * @param flag set true to allow the creation of a new SSL session.
   */
  public void setEnableSessionCreation(boolean flag) {
    // Only read in accept(), so it affects connections accepted after this call.
    this.enableSessionCreation = flag;
  }//setEnableSessinCreation()


  /** 
   * Returns true if new connections may cause creation of new SSL sessions. 
   *
   * @return true if new SSL sessions may be created.
   * @see #setEnableSessionCreation(boolean)
   */
  public boolean getEnableSessionCreation() {
    return (this.enableSessionCreation);
  }//getEnableSessionCreation()


  /** 
   * Controls whether secured sockets from accepted connections will 
   * be configured by default to request client authentication. A socket's 
   * client authentication setting is one of the following: 
   *  
   * client authentication required 
   * client authentication requested 
   * no client authentication desired 
   *
   * @param flag set true to request client authentication. False is the default.
   */
  public void setWantClientAuth(boolean flag) {
    
    // tell the server context whether client authentication is requested or not.
    this.context.setRequestClientCertificate(flag);
    
    // add a null trusted certificate entry; setNeedClientAuth removes it again
    if (flag == true) {
        // As in setNeedClientAuth, the verifier step is skipped when there is no verifier, but the
        // flag is still set.
        if (this.context.getChainVerifier() != null)
            this.context.getChainVerifier().addTrustedCertificate(null);        
        this.wantClientAuthFlag = true;
    }
  }//setWantClientAuth();
  

  /** 
   * Returns true if the socket will request client authentication. 
   * If the most recent invocation was <em>setWantClientAuth(true)</em>,
   * this method returns true.
   * If neither setWantClientAuth(boolean) or setNeedClientAuth(boolean) was
   * invoked, or the most recent invocation was <em>setWantClientAuth(false)</em>
   * or <em>setNeedClientAuth(true)</em>, this method returns false. 
   *
   * @return true if the client is told to authenticate, else false is returned.
   */
  public boolean getWantClientAuth() {
          
    // The flag starts true, so want follows the context's request state until
    // setNeedClientAuth(true) is called.
    return (this.context.getRequestClientCertificate() && (this.wantClientAuthFlag == true));
  }//getWantClientAuth()

  /**
   * Returns the names of the protocol versions which could be enabled 
   * for use on an SSL connection.
   *
   * @return an array of protocol names
   */
  public String[] getSupportedProtocols() {
    
    return (ProtocolVersions.getSupportedProtocols());
    
  }// getSupportedProtocols
 
   
  /** 
   * Returns the names of the protocol versions which are currently enabled 
   * for use on this SSL connection.
   *
   * @return an array of protocol names
   * @see #setEnabledProtocols(String[])
   */
  public String[] getEnabledProtocols() {
    
    // Reflects this socket's context, including the range the factory's setVersion set before the
    // context was cloned.
    return (ProtocolVersions.getEnabledProtocols(this.context));
    
  }// getEnabledProtocols()


  /** 
   * Sets the protocol versions which are enabled for use on this
   * SSL connection.
   *
   * @param protocols an array of protocol names.
   * @see #getEnabledProtocols()
   */
  public void setEnabledProtocols(String[] protocols) {
    
    // Changes the context shared by this socket, so it applies to connections accepted after the
    // call.
    ProtocolVersions.setEnabledProtocols(protocols, this.context);
    
  }// setEnableProtocols()

  
}//IAIKSSLServerSocketWrapper;
