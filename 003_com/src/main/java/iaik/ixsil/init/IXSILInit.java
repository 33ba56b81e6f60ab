package iaik.ixsil.init;

import iaik.ixsil.exceptions.IXSILException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.util.URI;

import java.io.InputStream;
import java.util.Properties;

/**
 * The configuration of IXSIL: the init properties (implementing classes, namespace prefixes, the
 * language of exception messages) and the key manager properties they point to. Unless init is
 * called, the init properties are read from the URI in the system property
 * "location.initProperties", else from the init.properties shipped beside this class.
 */
public final class IXSILInit {

  private static URI initPropertiesURI;
  private static Properties initProperties;
  private static Properties keyManagerProperties = new Properties();
  private static Properties algorithmProperties = new Properties();

  private IXSILInit() {
  }

  /** Reads the init properties from the given URI, and the files they point to. */
  public static synchronized void init(URI initPropsURI) throws IXSILException {
    // All three files are read into locals first, so a failing load leaves the previous
    // configuration in place.
    Properties props = load(initPropsURI);
    Properties keyManager = new Properties();
    Properties algorithms = new Properties();
    try {
      String km = props.getProperty(IXSILConstants.INITPROP_KEYMANAGER_PROPS_FILE_);
      // Relative file names resolve against the URI of the init properties; an absent entry leaves
      // that set empty.
      if (km != null)
        keyManager = load(URI.absolutizeURI(initPropsURI, new URI(km)));
      String alg = props.getProperty(IXSILConstants.INITPROP_ALGORITHM_PROPS_FILE_);
      if (alg != null)
        algorithms = load(URI.absolutizeURI(initPropsURI, new URI(alg)));
    } catch (IXSILException ex) {
      throw ex;
    }
    // Fields are assigned only after every load succeeded; a non-null initProperties ends lazy
    // initialization.
    initPropertiesURI = initPropsURI;
    initProperties = props;
    keyManagerProperties = keyManager;
    algorithmProperties = algorithms;
    String lang = props.getProperty(IXSILConstants.INITPROP_EXCEPTION_LANGUAGE_CODE_);
    String country = props.getProperty(IXSILConstants.INITPROP_EXCEPTION_COUNTRY_CODE_);
    // Exception messages use the configured language and country from here on; either may be null.
    IXSILException.init(lang, country);
    IXSILRuntimeException.init(lang, country);
  }

  private static Properties load(URI uri) throws IXSILException {
    Properties p = new Properties();
    try {
      // file: URIs go through File so escaped characters in the path are decoded before opening.
      java.net.URL url = "file".equals(uri.getScheme())
          ? new java.io.File(uri.getPathUnescaped()).toURI().toURL() : new java.net.URL(uri.toString());
      InputStream in = url.openStream();
      try {
        p.load(in);
      } finally {
        in.close();
      }
    } catch (Exception ex) {
      // Any failure to open or parse the file becomes IXSILInit.01 naming the URI.
      throw new IXSILException("IXSILInit.01", new Object[] { uri }, ex);
    }
    return p;
  }

  private static synchronized void ensureInitialized() {
    if (initProperties != null)
      return;
    try {
      String location = System.getProperty(IXSILConstants.INITPROP_INIT_PROPS_FILE_);
      java.net.URL shipped = IXSILInit.class.getResource("init.properties");
      // Neither a configured location nor a shipped file exists, so there is nothing to read.
      if (location == null && shipped == null)
        throw new IXSILRuntimeException("IXSILRuntime.04");
      // The system property takes precedence over the shipped file.
      init(new URI(location != null ? location : shipped.toString()));
    } catch (IXSILException ex) {
      throw new IXSILRuntimeException("IXSILRuntime.04", ex);
    }
  }

  /** Returns the URI the init properties were read from. */
  public static URI getInitPropertiesURI() {
    ensureInitialized();
    return initPropertiesURI;
  }

  /** Returns an init property, or null. */
  public static String getInitProperty(String name) {
    ensureInitialized();
    return initProperties.getProperty(name);
  }

  /** Returns a key manager property, or null. */
  public static String getKeyManagerProperty(String name) {
    ensureInitialized();
    return keyManagerProperties.getProperty(name);
  }

  /** Returns an algorithm property, or null. */
  public static String getAlgorithmProperty(String name) {
    ensureInitialized();
    return algorithmProperties.getProperty(name);
  }

  /** Loads a class named in the properties. */
  public static Class forName(String className) throws ClassNotFoundException {
    // Null stands for an unset property and is reported as not found.
    if (className == null)
      throw new ClassNotFoundException("No class name configured");
    // The context class loader is tried first so application classes are found; the fallback uses
    // the loader of IXSILInit.
    ClassLoader l = Thread.currentThread().getContextClassLoader();
    try {
      return Class.forName(className, true, l != null ? l : IXSILInit.class.getClassLoader());
    } catch (ClassNotFoundException ex) {
      return Class.forName(className);
    }
  }
}
