package iaik.x509;

import java.security.PrivilegedExceptionAction;

/**
 * Privileged action that loads the NetscapeCertType extension class.
 */
class NetscapeCertTypeLoader implements PrivilegedExceptionAction {

  NetscapeCertTypeLoader() throws ClassNotFoundException {
  }

  public Object run() throws Exception {
    // The lookup runs under the caller's doPrivileged context, so it is independent of the
    // permissions of the code that triggered it.
    return Class.forName("iaik.x509.extensions.netscape.NetscapeCertType");
  }
}
