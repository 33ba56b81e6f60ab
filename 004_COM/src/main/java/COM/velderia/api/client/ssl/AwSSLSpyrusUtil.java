package COM.velderia.api.client.ssl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Reads a client certificate from a key store without setting up an SSL context (used when no
 * trust store is configured).
 */
public class AwSSLSpyrusUtil
{
    private static final AwSSLSpyrusUtil instance = new AwSSLSpyrusUtil();

    public static AwSSLSpyrusUtil getInstance()
    {
        return instance;
    }

    /**
     * Returns the certificate whose subject is dist_name, or the first one if dist_name is null.
     */
    public AwSSLCertificate getSpyrusSSLCertificate(String cert_file, String dist_name, String password)
        throws Exception
    {
        // The type comes from the file name: a name ending in ".jks", in any case, is JKS and
        // anything else is PKCS12.
        KeyStore ks = KeyStore.getInstance(cert_file.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
        try (InputStream in = new FileInputStream(cert_file)) {
            ks.load(in, password == null ? null : password.toCharArray());
        }
        catch (FileNotFoundException ex) {
            throw new RuntimeException(AwSSL.ERR_CERT_FILE_NOT_FOUND + " " + cert_file);
        }
        // All entries with an X.509 certificate are checked, trusted-certificate entries included,
        // in the store's alias order; the first match wins.
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
            String alias = e.nextElement();
            if (ks.getCertificate(alias) instanceof X509Certificate) {
                X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                if (dist_name == null || cert.getSubjectX500Principal().getName().equals(dist_name)) {
                    return new AwSSLCertificate(cert);
                }
            }
        }
        // With a null dist_name this is reached only when the store holds no X.509 certificate at
        // all.
        throw new RuntimeException(AwSSL.ERR_NO_CERTIFICATE + " " + dist_name);
    }
}
