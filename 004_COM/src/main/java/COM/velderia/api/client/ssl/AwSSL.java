package COM.velderia.api.client.ssl;

import COM.velderia.api.client.enums.KeystoreType;
import COM.velderia.api.client.enums.TruststoreType;

/**
 * The SSL library the broker connection uses. Failures are reported as RuntimeExceptions whose
 * message carries the library's error code, e.g. "-41" for a key store that cannot be read.
 */
public abstract class AwSSL
{
    // Error codes carried in the messages of the exceptions
    public static final String ERR_WOULD_BLOCK = "-13";
    /**
     * A code goes at the start of a message and is followed by a space, so the text after it is
     * free form.
     */
    public static final String ERR_HOST_NOT_FOUND = "-12";
    public static final String ERR_CONNECTION_REFUSED = "-6";
    public static final String ERR_NO_CERTIFICATE = "-32";
    public static final String ERR_HANDSHAKE = "-27";
    public static final String ERR_CERT_FILE_NOT_FOUND = "-41";
    public static final String ERR_CERT_FILE_NO_ACCESS = "-42";
    public static final String ERR_BAD_PASSWORD = "-44";
    public static final String ERR_TRUST_FILE_NOT_FOUND = "-45";

    /**
     * A context may be made with only a key store, only a trust store, or neither.
     */
    public abstract AwSSLContext createContext(String cert_file, String trust_file, KeystoreType cert_file_type,
                                               TruststoreType trust_file_type, String[] cipher_suites,
                                               String password);

    public abstract void destroyContext(AwSSLContext context);

    // The certificate of the selected (or first) key entry of the context, or null without one
    public abstract AwSSLCertificate getCertificate(AwSSLContext context);

    // The distinguished names of the client certificates in the key store
    public abstract String[] getDnList(AwSSLContext context);

    // The distinguished names of the trusted root certificates
    public abstract String[] getTRList(AwSSLContext context);

    // Selects the certificate to present by its distinguished name; false if there is none
    public abstract boolean selectEncryptionDn(AwSSLContext context, String dist_name);

    /**
     * The context supplies the client certificate and the trusted roots for the handshake.
     */
    public abstract AwSSLSocket createClientSocket(AwSSLContext context, int flags, String host, int port,
                                                   int is_blocking, boolean encrypted);

    public abstract void closeSocket(AwSSLSocket socket);

    // Reads what is available, at most max bytes, blocking until there is some; null at the end
    public abstract byte[] read(AwSSLSocket socket, int offset, int max);

    // Writes all bytes; returns the number written or -1
    public abstract int write(AwSSLSocket socket, byte[] data);

    /**
     * The answer describes the cipher suite actually agreed on this socket.
     */
    public abstract AwSSLSecurityInfo getSecurityInfo(AwSSLSocket socket);

    // True if the library offers export strength ciphers only
    public abstract boolean isExportLibrary();
}
