package com.solrator.toolkit.util;

import java.security.PrivilegedAction;

/**
 * Loads a class that exists from J2SE 5.0 on; returns it, or null when the platform lacks it.
 */
final class PrivilegedClassLoader implements PrivilegedAction {

  public Object run() {
    try {
      // When the class is missing, run returns null, and no exception escapes.
      return Class.forName("java.lang.StringBuilder");
    } catch (ClassNotFoundException ex) {
      return null;
    }
  }
}
