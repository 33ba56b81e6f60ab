/*
 * Supplies a throwaway SSLContext "Test" service that IAIKJSSEProvider instantiates to detect
 * export restrictions.
 */
package iaik.security.jsse.provider;

import java.security.Provider;

class TestJSSEProvider extends Provider {

  TestJSSEProvider() {
    super("JSSE Test Provider", 0.0, "Test");
    put("SSLContext.Test", "iaik.security.jsse.IAIKSSLContextJSSESSL");
  }

}
