package COM.velderia.api.client;

import COM.velderia.api.client.enums.KeystoreType;
import COM.velderia.api.client.enums.TruststoreType;
import COM.velderia.api.client.ssl.AwSSLContext;
import COM.velderia.api.client.ssl.AwSSLSocket;

/**
 * The SSL settings of a connection descriptor, and the SSL context and socket of the connection
 * that uses them.
 */
class BrokerSSLInfo
{
    // key store with the client certificate, and its password
    String cert_file;
    /**
     * The store types default to PKCS12 for the key store and JKS for the trust store, the same
     * defaults as BrokerSSLConfigV2.
     */
    KeystoreType cert_file_type = KeystoreType.PKCS12;
    String password;
    // trust store with the certificates of trusted brokers
    String trust_file;
    TruststoreType trust_file_type = TruststoreType.JKS;
    // distinguished name of the certificate to present
    String dist_name;
    String access_label_hint;
    String[] cipher_suites;
    // false selects an SSL connection without encryption of the data
    boolean encrypted = true;

    AwSSLContext context;
    AwSSLSocket client_socket;

    BrokerSSLInfo()
    {
    }

    /**
     * Copies the settings only; context and client_socket stay null in the copy.
     */
    BrokerSSLInfo(BrokerSSLInfo other)
    {
        cert_file = other.cert_file;
        cert_file_type = other.cert_file_type;
        password = other.password;
        trust_file = other.trust_file;
        trust_file_type = other.trust_file_type;
        dist_name = other.dist_name;
        access_label_hint = other.access_label_hint;
        // The array itself is shared, not cloned, so changing its elements affects both objects.
        cipher_suites = other.cipher_suites;
        encrypted = other.encrypted;
    }
}
