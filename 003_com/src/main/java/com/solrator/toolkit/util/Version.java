package com.solrator.toolkit.util;

import java.nio.Buffer;
import java.security.AccessController;

public final class Version {
  public static final double VERSION_NUMBER = 7.2;
  public static final String VERSION = "Entrust Authority(TM) Security Toolkit for the Java(R) Platform version 7.2 patch 128727";
  public static final boolean JAVA_14_API_AVAILABLE;

  public static boolean JAVA_15_API_AVAILABLE = false;
  public static final String JAVA_ENV_INFO;

  /* this is so that the Java 2 Platform 1.4 specific classes (like java.nio.Buffer)
   * are loaded by the class loader to verify that the version of the Java 2 Platform
   * being used is indeed 1.4 or later
   */
  static {
    // Creating a zero-length java.nio.Buffer array forces that class to load, so a runtime without
    // it fails here with a NoClassDefFoundError.
    try {
      /* creating an array of a JDK 1.4 only class fails if J2SE 1.4 is not installed */
      if (new Buffer[0] != null) { }
    }
    catch (java.lang.NoClassDefFoundError cdfe) {
      // The error is rethrown with VERSION and the original cause, so class initialization fails
      // with a readable reason.
      throw new java.lang.NoClassDefFoundError (VERSION + " requires J2SE version 1.4 or later: " + cdfe.toString());
    }
    JAVA_14_API_AVAILABLE = true;

    Class java15Class = null;
    try {

      // The flag becomes true only when the privileged action returns a non-null Class.
      java15Class = (Class) AccessController.doPrivileged (new PrivilegedClassLoader());
      JAVA_15_API_AVAILABLE = (java15Class != null);

    } catch (Exception e) {
      // An exception leaves java15Class null, so the flag stays false instead of initialization
      // failing.
      JAVA_15_API_AVAILABLE = (java15Class != null);
    } finally {
      JAVA_15_API_AVAILABLE = (java15Class != null);
    }


    String envInfo;
    // A security manager may refuse to read these properties; in that case the SecurityException
    // text is stored instead, so JAVA_ENV_INFO is never unset.
    try {
      envInfo = System.getProperty("java.vendor") + " "
                    + System.getProperty("java.runtime.name") + " "
                    + System.getProperty("java.runtime.version") + " - "
                    + System.getProperty("java.home");

    }
    catch  (java.lang.SecurityException se) {
      envInfo = ("Java environment information not available: " + se.toString());
    }
    JAVA_ENV_INFO = envInfo;
  }

  public static void main(String[] args) {
    System.out.println(Version.VERSION);
    System.out.println(Version.JAVA_ENV_INFO);
  }
}
