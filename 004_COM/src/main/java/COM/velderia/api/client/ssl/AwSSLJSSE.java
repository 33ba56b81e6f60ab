package COM.velderia.api.client.ssl;

import COM.velderia.api.client.enums.KeystoreType;
import COM.velderia.api.client.enums.TruststoreType;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SSL library on the Java Secure Socket Extension.
 */
public class AwSSLJSSE extends AwSSL
{
    public AwSSLContext createContext(String cert_file, String trust_file, KeystoreType cert_file_type,
                                      TruststoreType trust_file_type, String[] cipher_suites, String password)
    {
        AwSSLContext context = new AwSSLContext();
        // A null password becomes an empty one, so the key store and key entry are always opened
        // with a non-null array.
        context.password = password == null ? new char[0] : password.toCharArray();
        context.cipher_suites = cipher_suites;
        try {
            if (cert_file != null) {
                // With no type given the key store is read as PKCS12.
                context.keystore = load(cert_file, cert_file_type == null ? "PKCS12" : cert_file_type.toString(),
                                        context.password, AwSSL.ERR_CERT_FILE_NOT_FOUND);
                String[] aliases = keyAliases(context.keystore);
                // The first key entry in the store's alias order is used until selectEncryptionDn
                // picks another; with no key entries no client certificate is offered.
                context.alias = aliases.length > 0 ? aliases[0] : null;
            }
            if (trust_file != null) {
                context.truststore = load(trust_file, trust_file_type == null ? "JKS" : trust_file_type.toString(),
                                          null, AwSSL.ERR_TRUST_FILE_NOT_FOUND);
            }
        }
        catch (IOException ex) {
            // A wrong password comes out of KeyStore.load as an IOException caused by
            // UnrecoverableKeyException, so it gets the bad-password code.
            if (ex.getCause() instanceof UnrecoverableKeyException) {
                throw new RuntimeException(AwSSL.ERR_BAD_PASSWORD + " " + ex.getMessage());
            }
            // Other read errors, from either file, get the no-access code.
            throw new RuntimeException(AwSSL.ERR_CERT_FILE_NO_ACCESS + " " + ex.getMessage());
        }
        catch (RuntimeException ex) {
            // Rethrown as is so the not-found codes from load keep their code instead of being
            // wrapped by the catch below.
            throw ex;
        }
        catch (Exception ex) {
            throw new RuntimeException(AwSSL.ERR_CERT_FILE_NO_ACCESS + " " + ex);
        }
        return context;
    }

    /**
     * A missing file gives the caller's not-found code; other failures go up to createContext.
     */
    private static KeyStore load(String file, String type, char[] password, String not_found) throws Exception
    {
        KeyStore ks = KeyStore.getInstance(type);
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password);
        }
        catch (FileNotFoundException ex) {
            throw new RuntimeException(not_found + " " + file);
        }
        return ks;
    }

    /**
     * Only key entries count; trusted-certificate entries are left out.
     */
    private static String[] keyAliases(KeyStore ks) throws KeyStoreException
    {
        List<String> names = new ArrayList<String>();
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
            String alias = e.nextElement();
            if (ks.isKeyEntry(alias)) {
                names.add(alias);
            }
        }
        return names.toArray(new String[0]);
    }

    public void destroyContext(AwSSLContext context)
    {
        // The password and selected alias stay in the context.
        context.keystore = null;
        context.truststore = null;
        context.ssl_context = null;
    }

    public AwSSLCertificate getCertificate(AwSSLContext context)
    {
        try {
            if (context.keystore == null || context.alias == null) {
                return null;
            }
            return new AwSSLCertificate((X509Certificate) context.keystore.getCertificate(context.alias));
        }
        catch (KeyStoreException ex) {
            throw new RuntimeException(AwSSL.ERR_NO_CERTIFICATE + " " + ex.getMessage());
        }
    }

    /**
     * Unlike getTRList, an empty answer is an error: no key store or no key entries gives
     * ERR_NO_CERTIFICATE.
     */
    public String[] getDnList(AwSSLContext context)
    {
        List<String> dns = new ArrayList<String>();
        try {
            if (context.keystore != null) {
                for (String alias : keyAliases(context.keystore)) {
                    dns.add(((X509Certificate) context.keystore.getCertificate(alias)).getSubjectX500Principal().getName());
                }
            }
        }
        catch (KeyStoreException ex) {
            throw new RuntimeException(AwSSL.ERR_NO_CERTIFICATE + " " + ex.getMessage());
        }
        if (dns.isEmpty()) {
            throw new RuntimeException(AwSSL.ERR_NO_CERTIFICATE + " no certificate");
        }
        return dns.toArray(new String[0]);
    }

    public String[] getTRList(AwSSLContext context)
    {
        List<String> dns = new ArrayList<String>();
        try {
            if (context.truststore != null) {
                for (Enumeration<String> e = context.truststore.aliases(); e.hasMoreElements(); ) {
                    Certificate cert = context.truststore.getCertificate(e.nextElement());
                    if (cert instanceof X509Certificate) {
                        dns.add(((X509Certificate) cert).getSubjectX500Principal().getName());
                    }
                }
            }
        }
        catch (KeyStoreException ex) {
            throw new RuntimeException(AwSSL.ERR_NO_CERTIFICATE + " " + ex.getMessage());
        }
        // An empty array is a valid answer here, including when there is no trust store.
        return dns.toArray(new String[0]);
    }

    public boolean selectEncryptionDn(AwSSLContext context, String dist_name)
    {
        try {
            if (context.keystore != null) {
                for (String alias : keyAliases(context.keystore)) {
                    X509Certificate cert = (X509Certificate) context.keystore.getCertificate(alias);
                    // Names must match exactly in their RFC 2253 form; the first match wins, and
                    // with no match the alias is left as it was.
                    if (cert.getSubjectX500Principal().getName().equals(dist_name)) {
                        context.alias = alias;
                        return true;
                    }
                }
            }
            return false;
        }
        catch (KeyStoreException ex) {
            throw new RuntimeException(AwSSL.ERR_NO_CERTIFICATE + " " + ex.getMessage());
        }
    }

    public AwSSLSocket createClientSocket(AwSSLContext context, int flags, String host, int port,
                                          int is_blocking, boolean encrypted)
    {
        try {
            // The SSL context is built once, so a selectEncryptionDn call after the first socket
            // does not change the certificate offered.
            if (context.ssl_context == null) {
                KeyManagerFactory kmf = null;
                if (context.keystore != null && context.alias != null) {
                    // only the selected key entry is offered to the broker
                    KeyStore one = KeyStore.getInstance("PKCS12");
                    one.load(null, null);
                    one.setKeyEntry(context.alias, (PrivateKey) context.keystore.getKey(context.alias, context.password),
                                    context.password, context.keystore.getCertificateChain(context.alias));
                    kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(one, context.password);
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null trust store makes the factory use the JVM's default trusted roots.
                tmf.init(context.truststore);
                context.ssl_context = SSLContext.getInstance("TLS");
                // Without key managers the handshake offers no client certificate.
                context.ssl_context.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            }
            SSLSocket socket = (SSLSocket) context.ssl_context.getSocketFactory().createSocket(host, port);
            socket.setTcpNoDelay(true);
            if (context.cipher_suites != null) {
                // When given, this list replaces the socket's default cipher suites.
                socket.setEnabledCipherSuites(context.cipher_suites);
            }
            // The handshake happens here, so its failures come out as ERR_HANDSHAKE now rather
            // than on the first read or write.
            socket.startHandshake();
            return new AwSSLSocket(socket);
        }
        catch (UnknownHostException ex) {
            throw new RuntimeException(AwSSL.ERR_HOST_NOT_FOUND + " " + host);
        }
        catch (ConnectException ex) {
            throw new RuntimeException(AwSSL.ERR_CONNECTION_REFUSED + " " + host + ":" + port);
        }
        catch (SSLHandshakeException ex) {
            throw new RuntimeException(AwSSL.ERR_HANDSHAKE + " " + ex.getMessage());
        }
        catch (Exception ex) {
            // Any other failure is passed on with no error code in front.
            throw new RuntimeException(ex.toString());
        }
    }

    public void closeSocket(AwSSLSocket socket)
    {
        try {
            if (socket != null) {
                socket.socket.close();
            }
        }
        catch (IOException ex) {
            // already closed
        }
    }

    public byte[] read(AwSSLSocket socket, int offset, int max)
    {
        try {
            // Bytes land at buf[offset] up to buf[max - 1], and only those read are returned,
            // starting at index 0. For example offset 4 and max 10 read at most 6 bytes; offset
            // must lie between 0 and max.
            byte[] buf = new byte[max];
            int n = socket.in.read(buf, offset, max - offset);
            if (n < 0) {
                return null;
            }
            byte[] data = new byte[n];
            System.arraycopy(buf, offset, data, 0, n);
            return data;
        }
        catch (IOException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    public int write(AwSSLSocket socket, byte[] data)
    {
        try {
            socket.out.write(data);
            socket.out.flush();
            // A write either sends every byte or fails, so success always returns the full length.
            return data.length;
        }
        catch (IOException ex) {
            // Write failures are reported only as -1, never as an exception.
            return -1;
        }
    }

    public AwSSLSecurityInfo getSecurityInfo(AwSSLSocket socket)
    {
        String suite = socket.socket.getSession().getCipherSuite();
        // Suite names are tested by text: one holding "_NULL_" carries no encryption, and one
        // holding "_EXPORT" is export strength.
        return new AwSSLSecurityInfo(!suite.contains("_NULL_"), suite.contains("_EXPORT"));
    }

    public boolean isExportLibrary()
    {
        return false;
    }
}
