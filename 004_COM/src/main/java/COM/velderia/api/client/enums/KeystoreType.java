package COM.velderia.api.client.enums;

/**
 * The formats of a key store holding the client's certificate and private key.
 */
public enum KeystoreType
{
    /**
     * createContext passes the constant's name to KeyStore.getInstance, so names must stay valid
     * key store types.
     */
    PKCS12,
    JKS
}
