package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

/**
 * Installs the toolkit's JCA providers and runs the toolkit's self-integrity check: every jar
 * holding the toolkit's crypto classes must be signed by the embedded code-signing certificate
 * (ToolkitIntegrityChecker). The result is kept; a failed check fails every later call too.
 */
public final class Initializer {

  static TraceLog traceLog = TraceLogFactory.getInstance().getTraceLogInstance(
      "com.solrator.toolkit.security.provider.Initializer", "Initializer");

  /** The classes whose jars make up the toolkit's crypto code. */
  private static final String[] cryptoClasses = {
      "com.solrator.toolkit.security.provider.Entrust", "iaik.security.provider.IAIK" };

  /** The providers setProviders installs, in order. */
  private static final String[] providerClasses = cryptoClasses;

  private static Initializer instance;
  private static boolean checked;
  private static SecurityException failure;

  private Initializer() {
    // Runs as a daemon, so the warm-up never keeps the JVM from exiting. It starts on the first
    // getInstance call.
    Thread warmup = new Thread(new CryptoWarmupTask(this), "CryptoWarmupTask");
    warmup.setDaemon(true);
    warmup.start();
  }

  public static synchronized Initializer getInstance() {
    if (instance == null)
      instance = new Initializer();
    return instance;
  }

  /**
   * Installs the toolkit's providers that are not installed yet, from the given position (1 is
   * the most preferred) on. Creating a provider runs the self-integrity check.
   *
   * @exception SecurityException if the self-integrity check fails or a provider is missing
   */
  public synchronized void setProviders(int position) {
    // pos advances even for a provider that is already installed, so the providers keep their
    // order. For example, position 3 puts Entrust at 3 and IAIK at 4.
    int pos = position;
    for (int i = 0; i < providerClasses.length; i++) {
      try {
        Class c = Class.forName(providerClasses[i]);
        Provider p = (Provider) c.getDeclaredConstructor().newInstance();
        // A provider already installed under the same name stays where it is. The new instance has
        // still been created.
        if (Security.getProvider(p.getName()) == null) {
          Security.insertProviderAt(p, pos);
          traceLog.trace("Provider " + p.getName() + " installed at position " + pos);
        }
        pos++;
      } catch (java.lang.reflect.InvocationTargetException ex) {
        // A SecurityException thrown by the provider's constructor is rethrown unchanged; any
        // other cause is wrapped.
        Throwable t = ex.getTargetException();
        throw (t instanceof SecurityException) ? (SecurityException) t
            : new SecurityException("Cannot create provider " + providerClasses[i] + ": " + t);
      } catch (ReflectiveOperationException | LinkageError ex) {
        throw new SecurityException("Cannot create provider " + providerClasses[i] + ": " + ex);
      }
    }
  }

  /**
   * Verifies that the toolkit's crypto jars are signed by the toolkit's code-signing
   * certificate. Runs once; the outcome is kept.
   *
   * @exception SecurityException if the check fails (now or before)
   */
  public static synchronized void checkToolkitIntegrity() throws SecurityException {
    // The first outcome is replayed: later calls throw the same exception again, or return,
    // without rechecking the jars.
    if (checked) {
      if (failure != null)
        throw failure;
      return;
    }
    traceLog.trace("Toolkit self-integrity check started");
    // Only SecurityException is caught. Any other exception leaves checked false, so the check
    // runs again on the next call.
    try {
      ToolkitIntegrityChecker.verifyToolkitJars();
      checked = true;
      SecurityEngine.integrityChecked(true, null);
      traceLog.trace("Toolkit self-integrity check PASSED");
    } catch (SecurityException ex) {
      checked = true;
      failure = ex;
      SecurityEngine.integrityChecked(false, ex.getMessage());
      traceLog.trace("Toolkit self-integrity check FAILED: " + ex.getMessage());
      throw ex;
    }
  }

  /**
   * Returns the jar files the toolkit's crypto classes are loaded from.
   *
   * @exception SecurityException if such a class is not loaded from a jar file
   */
  public static JarFile[] getToolkitCryptoJarFiles() throws Exception {
    List jars = new ArrayList();
    List names = new ArrayList();
    for (int i = 0; i < cryptoClasses.length; i++) {
      URL location;
      try {
        // Looked up inside doPrivileged. The action's checked exception is unwrapped and rethrown.
        location = (URL) AccessController.doPrivileged(new CodeLocationAction(cryptoClasses[i]));
      } catch (PrivilegedActionException ex) {
        throw ex.getException();
      }
      // Only a location whose path ends in .jar is accepted. A class loaded from a directory or
      // from no known location fails the call.
      if (location == null || !location.getPath().endsWith(".jar"))
        throw new SecurityException(cryptoClasses[i] + " is not loaded from a jar file but from "
            + location);
      // Both classes may come from one jar; that jar is opened and returned only once.
      if (names.contains(location.toString()))
        continue;
      names.add(location.toString());
      try {
        // Opened through a jar: URL. For a location file:/x/a.jar this is jar:file:/x/a.jar!/.
        jars.add(AccessController.doPrivileged(
            new JarFileOpener(new URL("jar:" + location + "!/"))));
      } catch (PrivilegedActionException ex) {
        throw ex.getException();
      }
    }
    return (JarFile[]) jars.toArray(new JarFile[jars.size()]);
  }
}
