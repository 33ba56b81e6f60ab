package iaik.security.jsse;

import iaik.security.jsse.net.IAIKSSLServerSocketFactoryJSSE;
import iaik.security.jsse.net.IAIKSSLSocketFactoryJSSE;
import iaik.security.jsse.utils.Debug;

import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Implements the SSLContextSpi class of JSSE.
 */
public abstract class IAIKSSLContextJSSE extends SSLContextSpi
							implements IAIKSSLContextProtocols
{
  // secure random generator
  private SecureRandom random = null;

  // the installed key Manger and trust Manager
  private KeyManager[] keyManagers = null;
  private TrustManager[] trustManagers = null;

  // initialise debugger
  private Debug debug = Debug.getInstance();

  /**
   * Returns the server session context.
   *
   * @return the server session context.
   * @exception RuntimeException always
   */
  protected javax.net.ssl.SSLSessionContext engineGetServerSessionContext() {
    // Always throws, so SSLContext.getServerSessionContext fails with this provider.
    throw new RuntimeException("Not implemented");
  }//engineGetServerSessionContext(


  /**
   * Returns the client session context.
   * @return the client session context.
   * @exception RuntimeException always
   */
  protected javax.net.ssl.SSLSessionContext engineGetClientSessionContext() {
    throw new RuntimeException("Not implemented");
  }//engineGetClientSessionContext() {


  /**
   * Initializes this context with the given key managers, trust managers
   * and random source.
   */
  public void engineInit(javax.net.ssl.KeyManager[] keyManagers,
		 javax.net.ssl.TrustManager[] trustManagers,
		 java.security.SecureRandom random)
  {
    debug.println("IAIKSSLContext.engineInit()");

    // store the managers and the random source
    this.keyManagers = keyManagers;
    // The arrays are kept by reference, not copied. Managers are picked from them each time a
    // factory is created, so later changes to the arrays show up in later factories. random may be
    // null.
    this.trustManagers = trustManagers;
    this.random = random;
  }// engineInit()

  /**
   * Get the SocketFactory for this SSL Context.
   * @return A suitable SSocketFactory.
   */
  public javax.net.ssl.SSLSocketFactory engineGetSocketFactory() {
    debug.println("IAIKSSLContextJSSE.engineGetSocketFactory()");

    // Each call builds a fresh factory with the first X509 managers found now. Before engineInit,
    // all three arguments are null.
    IAIKSSLSocketFactoryJSSE factory =
      new IAIKSSLSocketFactoryJSSE(this.getTrustManager(),
			   this.getKeyManager(),
			   this.random);

    // The allowed protocol range comes from the concrete subclass through getSSLVersion.
    factory.setVersion(this.getSSLVersion());

    return factory;
  }// engineGetSocketFactory()



  /**
   * Get the ServerSocketFactory for this SSL Context.
   * @return A suitable SSLServerSocketFactory.
   */
  public javax.net.ssl.SSLServerSocketFactory engineGetServerSocketFactory() {
    debug.println("IAIKSSLContextJSSE.engineGetServerSocketFactory()");


    IAIKSSLServerSocketFactoryJSSE factory =
      new IAIKSSLServerSocketFactoryJSSE(this.getTrustManager(),
			     this.getKeyManager(),
			     this.random);

    factory.setVersion(this.getSSLVersion());

    return factory;
  }// engineGetServerSocketFactory



  /**
   * @return the installed trust manager or <code>null</code>
   */
  private X509TrustManager getTrustManager() {
    if (this.trustManagers == null)
      return null;

    // look for first X509TrustManager
    for (int i=0; i < this.trustManagers.length; i++) {
        // Only the first X509TrustManager counts and later entries are ignored. A null array or no
        // match gives null.
        if (this.trustManagers[i] instanceof X509TrustManager)
            return (X509TrustManager) this.trustManagers[i];
    }

    // return null if not found
    return null;
  }// getTrustManager()



  /**
   * @return the installed key manager or <code>null</code>.
   */
  private X509KeyManager getKeyManager() {
    if (this.keyManagers == null)
      return null;

    // look for first X509KeyManager
    for (int i=0; i < this.keyManagers.length; i++) {
        // Only the first X509KeyManager counts. A null array or no match gives null.
        if (this.keyManagers[i] instanceof X509KeyManager)
            return (X509KeyManager) this.keyManagers[i];
    }

    // return null if not found
    return null;
  }// getKeyManager()


  /**
   *  Returns the SSL version this provider implements.
   */
  public abstract int getSSLVersion();


}//IAIKSSLContextJSSE
