package COM.velderia.api.client.ssl;

import java.security.KeyStore;
import javax.net.ssl.SSLContext;

/**
 * The key store, trust store and chosen key entry a connection's SSL sockets are made from.
 */
public class AwSSLContext
{
    KeyStore keystore;
    KeyStore truststore;
    /**
     * Used both to open the key store and to unlock the selected key entry.
     */
    char[] password;
    String[] cipher_suites;
    // alias of the key entry presented to the broker
    String alias;
    /**
     * Made on the first socket and then reused by every later socket.
     */
    SSLContext ssl_context;
}
