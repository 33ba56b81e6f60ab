package iaik.x509;

import java.security.PrivilegedExceptionAction;

/**
 * Privileged action that reads the static <code>oid</code> field of the given class.
 */
class OidFieldGetter implements PrivilegedExceptionAction {

  private final Class myClass;

  OidFieldGetter(Class oidClass)  throws IllegalAccessException, NoSuchFieldException {
    this.myClass = oidClass;
  }

  public Object run() throws Exception {
    // Passing null works only if oid is a public static field. An instance field makes this throw
    // NullPointerException, and a missing field throws NoSuchFieldException.
    return myClass.getField("oid").get(null);
  }
}
