package iaik.security.jsse;

import javax.net.ssl.SSLEngine;

public class IAIKSSLContextJSSESSL extends IAIKSSLContextJSSE
{
  /**
   * SSL is inherited from IAIKSSLContextProtocols. The server socket factory maps it to SSL 2.0
   * through TLS 1.0.
   */
  protected int version_ = SSL;

  public IAIKSSLContextJSSESSL()
  {
    super();
  }

  /**
   * Returns the SSL version this context implements.
   */
  public int getSSLVersion() {
      return this.version_;
  }// getSSLVersion();

  
  /**
   * Creates a new SSLEngine using this context.
   * 
   * @return a new SSLEngine using this context.
   */
  protected SSLEngine engineCreateSSLEngine() {
  	
  	// Always throws AbstractMethodError, an Error rather than an exception, so no SSLEngine can be
  	// obtained here.
  	throw new AbstractMethodError();
  }
  
  
  /**
   * Creates a new SSLEngine using this context using advisory peer information.
   * If the application's contract with the SSLEngine can be suitably honored, 
   * then the returned SSLEngine should be initialized to use that information.
   * 
   * @param peerHost the non-authoritative name of the host
   * @param peerPort the non-authoritative port
   * @return a new SSLEngine using this context.
   */
  protected SSLEngine engineCreateSSLEngine(String peerHost, int peerPort) {
  	
  	throw new AbstractMethodError();
  }
 
}//IAIKSSLContextJSSESSL
