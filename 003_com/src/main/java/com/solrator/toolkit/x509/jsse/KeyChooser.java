package com.solrator.toolkit.x509.jsse;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Picks aliases, keys and chains either from one fixed chain and key, or from a keystore under
 * fixed aliases.
 */
class KeyChooser {

    private static final String SIGNING_KEY_ALIAS = "signingKey";
    private static final String DECRYPTION_KEY_ALIAS = "decryptionKey";
    private static final String SIGNING_KEY_NAME = "signingKey";

    private X509Certificate[] chain = null;
    private PrivateKey privateKey = null;
    private KeyStore keyStore = null;

    KeyChooser(Certificate[] chain, PrivateKey privateKey) throws CertificateException {
        // A null chain throws NullPointerException. A non-X.509 entry aborts construction with
        // CertificateException.
        this.chain = new X509Certificate[chain.length];
        for (int i=0; i<this.chain.length; i++) {
            if (!(chain[i] instanceof X509Certificate)) {
                throw new CertificateException("X.509 Certificates required.");
            }
            this.chain[i] = (X509Certificate)chain[i];
        }
        this.privateKey = privateKey;
    }

    KeyChooser(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * Get the client aliases from the keystore.
     * 
     * @param keyType Type of key
     * @param issuers Accepted CAs
     * @return Array of the matching alias.
     */
    String[] getClientAliases(String keyType, Principal[] issuers) {
        if (this.keyStore == null) {
            // Without a keystore this alias is never looked up, because getCertificateChain and
            // getPrivateKey return the fixed chain and key for any alias.
            return new String[] { "RSA" };
        } else {
            return new String[] { SIGNING_KEY_ALIAS };
        }
    }

    /**
     * Get the client alias.
     * 
     * @param keyType Type of key
     * @param issuers Accepted CAs
     * @return Alias of the matching alias.
     */
    String getClientAlias(String keyType, Principal[] issuers) {
        if (this.keyStore == null) {
            return "RSA";
        } else {
            return SIGNING_KEY_ALIAS;
        }
    }

    /**
     * Get the server aliases from the keystore.
     * @param keyType Type of key
     * @param issuers Accepted CAs
     * @return Array of the matching aliases.
     */
    String[] getServerAliases(String keyType, Principal[] issuers) {
        if (this.keyStore == null) {
            return new String[] { "RSA" };
        } else {
            // The decryption alias is listed first.
            return new String [] { DECRYPTION_KEY_ALIAS, SIGNING_KEY_ALIAS };
        }

    }

    /**
     * Get the server alias from the keystore.
     * If the key is of type DSA and the corresponding signing private key
     * is Confined, the key is ignored and null is returned.
     * @param keyType Type of key
     * @param issuers Accepted CAs
     * @return Alias of the matching alias, or null.
     */
    String getServerAlias(String keyType, Principal[] issuers) {
        if (this.keyStore == null) {
            return "RSA";
        } else {
            // A null keyType throws NullPointerException.
            if (keyType.equalsIgnoreCase("RSA")) {
                return DECRYPTION_KEY_ALIAS;
            } else if (keyType.equalsIgnoreCase("DSA")) {
                // make sure the private key is not a confined key
                // if so then the key is ignored else the signing key is returned
                PrivateKey signingKey = this.getPrivateKey(SIGNING_KEY_NAME);
                if (signingKey == null)
                    return null;
                // The match is on the exact class name, so a subclass of that key class is not
                // treated as confined.
                String keyClass = signingKey.getClass().getName();
                // Key is a confined one, is ignored
                if (keyClass.equals("com.solrator.toolkit.security.provider.ConfinedKey"))
                    return null;
                else
                    return SIGNING_KEY_ALIAS;
            } else {
                // Every key type other than RSA and DSA also maps to the decryption alias.
                return DECRYPTION_KEY_ALIAS;
            }
        }
    }


    /**
     * Get the certificate chain for the alias.
     * @param alias The alias name.
     * @return The X.509 certificate chain, or null.
     */
    X509Certificate[] getCertificateChain(String alias) {
        if (this.keyStore == null) {
            return this.chain;
        } else {
            try {
                Certificate[] certs = keyStore.getCertificateChain(alias);
                if (certs == null) {
                    return null;
                }
                X509Certificate[] x509Chain = new X509Certificate[certs.length];
                // An entry that is not an X509Certificate makes arraycopy throw
                // ArrayStoreException, which is caught and returns null.
                System.arraycopy(certs, 0, x509Chain, 0, certs.length);
                return x509Chain;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Get the private key for the alias.
     * @param alias The alias name.
     * @return The private key.
     */
    PrivateKey getPrivateKey(String alias) {
        if (this.keyStore == null) {
            return this.privateKey;
        } else {
            try {
                // Entries are read with an empty password. A missing entry, a wrong password or a
                // non-private key all give null.
                return (PrivateKey)keyStore.getKey(alias,new char[0]);
            } catch (Exception e) {
                return null;
            }
        }
    }
    
    /**
     * Return best alias to use.
     * @param keyType Key types; only the first is used.
     * @param issuers Accepted CAs
     * @param socket The connected socket.
     */
    String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // An empty keyType array throws ArrayIndexOutOfBoundsException. The socket is not
        // consulted.
        return getClientAlias(keyType [0],issuers);
    }
    /**
     * Return best alias to use.
     * @param keyType Type of key
     * @param issuers Accepted CAs
     * @param socket The connected socket.
     */
    String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return getServerAlias(keyType,issuers);
    }
}
