package iaik.security.jsse.provider;

import com.solrator.toolkit.security.provider.Initializer;

import iaik.security.jsse.utils.Debug;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;

/**
 * <p/>
 * The cryptographic service provider.
 *
 */
public final class IAIKJSSEProvider extends Provider {

  /**
   * <p/>
   * Constructor for IAIKJSSEProvider.
   */
  public IAIKJSSEProvider() {
    // The name "IAIK_JSSE" identifies this provider in the JCA provider list.
    super("IAIK_JSSE", 7.2, "Entrust JSSE service provider - Support for SSLv2, SSLv3 and TLS (TLSv1)");

    Initializer.getInstance().setProviders(1);

    // Move SunJSSE to the end of the provider list
    Provider sunJSSE = Security.getProvider("SunJSSE");
    if (sunJSSE != null) {
      // The provider must be removed first: addProvider does nothing for a name that is already
      // installed. Re-adding it appends it at the lowest priority.
      Security.removeProvider("SunJSSE");
      Security.addProvider(sunJSSE);
    }

    /*
    * Service providers
    */
    put("TrustManagerFactory.PKIX", "com.solrator.toolkit.x509.jsse.JSSEX509TrustManagerFactory");
    put("TrustManagerFactory.X509", "com.solrator.toolkit.x509.jsse.JSSEX509TrustManagerFactory");
    put("TrustManagerFactory.SunX509", "com.solrator.toolkit.x509.jsse.JSSEX509TrustManagerFactory");
    put("TrustManagerFactory.IbmX509", "com.solrator.toolkit.x509.jsse.JSSEX509TrustManagerFactory");

    put("KeyManagerFactory.X509", "com.solrator.toolkit.x509.jsse.JSSEX509KeyManagerFactory");
    put("KeyManagerFactory.SunX509", "com.solrator.toolkit.x509.jsse.JSSEX509KeyManagerFactory");
    put("KeyManagerFactory.IbmX509", "com.solrator.toolkit.x509.jsse.JSSEX509KeyManagerFactory");

    // Determine whether the JSSE weak encryption packages are installed or not
    boolean JSSERestricted = false;
    RuntimeException ex = null;
    // The probe uses a throwaway provider so the IAIK context class can be tried before this
    // provider, still being built, is registered. A RuntimeException here means restrictions are
    // in place.
    try {
      // Next line will cause an exception if JSSE restrictions in place
      SSLContext.getInstance("Test", new TestJSSEProvider()).getSocketFactory();
    }
    catch (RuntimeException e) {
      // JSSE export restrictions installed
      // Remember exception for later display
      JSSERestricted = true;
      ex = e;
    }
    catch (NoSuchAlgorithmException e) {
      // The probe's "Test" mapping should always resolve, so a missing algorithm is a broken
      // check, not a restriction.
      throw new RuntimeException(
        "Logic Error: The check for JSSE export restrictions is not functioning properly: " + e.toString());
    }

    if (JSSERestricted) {
      // Restricted JSSE is installed
      Debug.getInstance().println(
        "JSSE export restrictions in place: Installing Sun SSL/TLS protocol implementations [" + ex + "]");

      // These entries are only class names and are loaded when requested. This branch therefore
      // depends on Sun's implementation being on the classpath.
      put("SSLContext.SSL", "com.sun.net.ssl.internal.ssl.SSLContextImpl");
      put("SSLContext.SSLv2", "com.sun.net.ssl.internal.ssl.SSLContextImpl");
      put("SSLContext.SSLv3", "com.sun.net.ssl.internal.ssl.SSLContextImpl");
      put("SSLContext.TLS", "com.sun.net.ssl.internal.ssl.SSLContextImpl");
      put("SSLContext.TLSv1", "com.sun.net.ssl.internal.ssl.SSLContextImpl");
    }
    else {
      // No restrictions, install Entrust implementation
      Debug.getInstance().println("No JSSE export restrictions: Installing Entrust SSL/TLS protocol implementations");

      put("SSLContext.SSL", "iaik.security.jsse.IAIKSSLContextJSSESSL");
      put("SSLContext.SSLv2", "iaik.security.jsse.IAIKSSLContextJSSESSLv2");
      put("SSLContext.SSLv3", "iaik.security.jsse.IAIKSSLContextJSSESSLv3");
      put("SSLContext.TLS", "iaik.security.jsse.IAIKSSLContextJSSETLS");
      put("SSLContext.TLSv1", "iaik.security.jsse.IAIKSSLContextJSSETLSv1");
    }
  }

  /**
   * Obtain the most preferred property name
   *
   * @param key specifier name of a service, algorithm
   * @return property value, which can be null
   */
  public synchronized String getProperty(String key) {
    // Every lookup is logged, including misses that fall through to SunJSSE.
    Debug.getInstance().println("IAIKJSSEProvider.getProperty(String key): " + key);

    // First check provider's own values
    if (containsKey(key)) {
      return (String) get(key);
    }

    // If this fails, ask the superclass.
    if (super.containsKey(key)) {
      return super.getProperty(key);
    }

    // If this fails, check whether Sun JSSE is present and
    // get property from Sun JSSE provider.
    if (Security.getProvider("SunJSSE") != null) {
      // Keys this provider lacks are answered by SunJSSE, so values from another provider can be
      // returned.
      return Security.getProvider("SunJSSE").getProperty(key);
    }

    return null;
  }

  /**
   * Overwritten to prevent from being used.
   */
  public synchronized String getProperty(String key, String defaultValue) {
    // The defaulting overload always throws, so callers must use the one-argument form.
    throw new RuntimeException("Not implemented.");
  }
  
  /**
   * Insert the Entrust JSSE provider at the most preferred position
   */
  public static void addAsProvider() {
    // Position 1 makes it most preferred. The constructor has already moved SunJSSE to the end.
    // The call does nothing if a provider with this name is already installed.
    Security.insertProviderAt(new IAIKJSSEProvider(), 1);
  }
}
