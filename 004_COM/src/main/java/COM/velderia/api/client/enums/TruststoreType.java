package COM.velderia.api.client.enums;

/**
 * The formats of a trust store holding the certificates the client trusts.
 */
public enum TruststoreType
{
    /**
     * createContext passes the constant's name to KeyStore.getInstance, so names must stay valid
     * key store types.
     */
    JKS,
    PKCS12
}
