package iaik.security.jsse;

import iaik.security.jsse.net.IAIKSSLServerSocketFactory;
import iaik.security.jsse.net.IAIKSSLSocketFactoryJSSE;
import iaik.security.jsse.utils.Debug;

import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSLContextSpi of this provider whose server sockets come from IAIKSSLServerSocketFactory.
 * Like the other contexts of this provider it makes sockets only, no SSLEngines.
 */
public abstract class IAIKSSLContext extends SSLContextSpi implements IAIKSSLContextProtocols {

  private SecureRandom random;
  private X509KeyManager keyManager;
  private X509TrustManager trustManager;

  protected void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random) {
    Debug.getInstance().println("IAIKSSLContext.engineInit()");
    // random may be null and is handed to the factories as it is.
    this.random = random;
    // Only the first X509KeyManager is kept. The loop stops once the field is set, so a manager
    // from an earlier engineInit stays in place.
    for (int i = 0; keyManagers != null && i < keyManagers.length && keyManager == null; i++) {
      if (keyManagers[i] instanceof X509KeyManager) {
        keyManager = (X509KeyManager) keyManagers[i];
      }
    }
    // Only the first X509TrustManager is kept. The loop stops once the field is set, so a manager
    // from an earlier engineInit stays in place.
    for (int i = 0; trustManagers != null && i < trustManagers.length && trustManager == null; i++) {
      if (trustManagers[i] instanceof X509TrustManager) {
        trustManager = (X509TrustManager) trustManagers[i];
      }
    }
  }

  protected javax.net.ssl.SSLSocketFactory engineGetSocketFactory() {
    // Each call makes a new factory from the managers and random held at that moment.
    IAIKSSLSocketFactoryJSSE factory = new IAIKSSLSocketFactoryJSSE(trustManager, keyManager, random);
    // The protocol version comes from the concrete subclass through getSSLVersion.
    factory.setVersion(getSSLVersion());
    return factory;
  }

  protected javax.net.ssl.SSLServerSocketFactory engineGetServerSocketFactory() {
    // Each call makes a new factory from the managers and random held at that moment.
    IAIKSSLServerSocketFactory factory = new IAIKSSLServerSocketFactory(trustManager, keyManager, random);
    factory.setVersion(getSSLVersion());
    return factory;
  }

  /** @exception UnsupportedOperationException always: this provider makes no SSLEngines */
  protected SSLEngine engineCreateSSLEngine() {
    throw new UnsupportedOperationException("SSLEngine not supported by this provider");
  }

  /** @exception UnsupportedOperationException always: this provider makes no SSLEngines */
  protected SSLEngine engineCreateSSLEngine(String host, int port) {
    throw new UnsupportedOperationException("SSLEngine not supported by this provider");
  }

  /** @exception UnsupportedOperationException always: sessions are kept by the session manager */
  protected javax.net.ssl.SSLSessionContext engineGetServerSessionContext() {
    throw new UnsupportedOperationException("Sessions are kept by iaik.security.ssl.SessionManager");
  }

  /** @exception UnsupportedOperationException always: sessions are kept by the session manager */
  protected javax.net.ssl.SSLSessionContext engineGetClientSessionContext() {
    throw new UnsupportedOperationException("Sessions are kept by iaik.security.ssl.SessionManager");
  }
}
