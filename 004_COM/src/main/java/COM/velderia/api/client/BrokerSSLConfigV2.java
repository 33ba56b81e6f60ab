package COM.velderia.api.client;

import COM.velderia.api.client.enums.KeystoreType;
import COM.velderia.api.client.enums.TruststoreType;

/**
 * The SSL configuration of a broker server with key store and trust store. The broker sends it
 * as "{protocol} {keystore} {password} {keystore_type} {truststore} {truststore_type} {}
 * verify_depth {} {cipher_suites}".
 */
public class BrokerSSLConfigV2
{
    /**
     * Defaults for the no-argument constructor. createFromString applies the store-type defaults
     * again when the reply field is empty.
     */
    private String ssl_protocol = "TLS";
    private String keystore;
    private String keystore_password;
    private KeystoreType keystore_type = KeystoreType.PKCS12;
    private String truststore;
    private TruststoreType truststore_type = TruststoreType.JKS;
    private int verify_depth;
    private String cipher_suites;

    public BrokerSSLConfigV2()
    {
    }

    public BrokerSSLConfigV2(String ssl_protocol, String keystore, String keystore_password,
                             KeystoreType keystore_type, String truststore, TruststoreType truststore_type,
                             int verify_depth, String cipher_suites)
    {
        this.ssl_protocol = ssl_protocol;
        this.keystore = keystore;
        this.keystore_password = keystore_password;
        this.keystore_type = keystore_type;
        this.truststore = truststore;
        this.truststore_type = truststore_type;
        this.verify_depth = verify_depth;
        this.cipher_suites = cipher_suites;
    }

    public String getSslProtocol() { return ssl_protocol; }
    public String getKeystore() { return keystore; }
    public String getKeystorePassword() { return keystore_password; }
    public KeystoreType getKeystoreType() { return keystore_type; }
    public String getTruststore() { return truststore; }
    public TruststoreType getTruststoreType() { return truststore_type; }
    public int getVerifyDepth() { return verify_depth; }
    public String getCipherSuites() { return cipher_suites; }

    static BrokerSSLConfigV2 createFromString(String st)
    {
        int[] pos = { 0 };
        BrokerSSLConfigV2 c = new BrokerSSLConfigV2();
        // The protocol is kept as sent, even when empty, unlike the fields passed through empty().
        c.ssl_protocol = BrokerReply.nextQuoted(st, pos);
        c.keystore = empty(BrokerReply.nextQuoted(st, pos));
        c.keystore_password = empty(BrokerReply.nextQuoted(st, pos));
        String kt = BrokerReply.nextQuoted(st, pos);
        // An empty field falls back to PKCS12. Any other text must match an enum constant name
        // exactly, or valueOf throws IllegalArgumentException.
        c.keystore_type = kt.length() == 0 ? KeystoreType.PKCS12 : KeystoreType.valueOf(kt);
        c.truststore = empty(BrokerReply.nextQuoted(st, pos));
        String tt = BrokerReply.nextQuoted(st, pos);
        c.truststore_type = tt.length() == 0 ? TruststoreType.JKS : TruststoreType.valueOf(tt);
        // Skips the empty quoted field before verify_depth. The same is done for the field after
        // it, so the positions of later fields stay right.
        BrokerReply.nextQuoted(st, pos);
        // Cast from the long that nextNumber reads.
        c.verify_depth = (int) BrokerReply.nextNumber(st, pos);
        BrokerReply.nextQuoted(st, pos);
        c.cipher_suites = empty(BrokerReply.nextQuoted(st, pos));
        return c;
    }

    private static String empty(String s)
    {
        return s.length() == 0 ? null : s;
    }
}
