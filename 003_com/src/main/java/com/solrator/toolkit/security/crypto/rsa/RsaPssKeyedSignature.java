/*
 * Supplies the private-key side of RSA-PSS for RsaPssSignature. getKeyStrength accepts either a
 * plain RSAPrivateKey or a KeyWithConfinedImpl wrapping an RSA confined key. It records which kind
 * is in use and returns that key's length. signPadded then runs the raw private-key operation on
 * the PSS-encoded block with whichever key was recorded. Only one of the two key fields is
 * non-null after a successful call, so signPadded can choose its path by testing privateKey.
 */
package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.security.provider.KeyWithConfinedImpl;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;

public final class RsaPssKeyedSignature extends RsaPssSignature {

    private RSAPrivateKey privateKey;
    private ConfinedRsaKey confinedKey;

    int getKeyStrength(Key key) throws InvalidKeyException {
        int keyBits;

        // The wrapper type alone does not show the algorithm inside, so the name is checked before
        // the cast.
        if (key instanceof KeyWithConfinedImpl) {
            String algorithmName = key.getAlgorithm();
            if (!algorithmName.equalsIgnoreCase("RSA")) {
                throw new InvalidKeyException("When initializing for signature generation an RSA private key is "
                                              + "required; an Entrust private key was provided but does not "
                                              + "contain an RSA private key, it contains a " + algorithmName
                                              + " private key");
            }
            // The confined implementation is cast to ConfinedRsaKey, and the modulus length is
            // read from it instead of from the wrapper.
            this.confinedKey = (ConfinedRsaKey)((KeyWithConfinedImpl)key).getConfinedKeyImpl();
            keyBits = confinedKey.getModulusLength();
            // Clearing privateKey sends signPadded down the confined branch after a re-init that
            // switches key kinds.
            privateKey = null;

        } else if (key instanceof RSAPrivateKey) {
            RSAPrivateKey rsaPrivKey = (RSAPrivateKey)key;
            keyBits = RsaPrimitives.getPrivateKeyLength(rsaPrivKey);
            this.privateKey = rsaPrivKey;
            // The reverse case: clearing confinedKey keeps a plain key from being shadowed by an
            // earlier confined one.
            this.confinedKey = null;
        } else {
            // Names both accepted types, resolving each class lazily and caching it in its static
            // field.
            throw new InvalidKeyException("When initializing for signature generation an RSA private key is required "
                                          + "(Expected: instance of "
                                          + (rsaPrivateKeyClass == null
                                             ? (rsaPrivateKeyClass = loadClass2("java.security.interfaces.RSAPrivateKey"))
                                             : rsaPrivateKeyClass).getName()
                                          + " or "
                                          + (keyWithConfinedClass == null
                                             ? (keyWithConfinedClass = loadClass2("com.solrator.toolkit.security.provider.KeyWithConfinedImpl"))
                                             : keyWithConfinedClass).getName()
                                          + ", Actual: "
                                          + key.getClass().getName() + ")");
        }
        return keyBits;
    }

    /**
     * keyBits is the value configure stored from getKeyStrength. Both branches take the superclass
     * PRNG.
     */
    byte[] signPadded(byte[] encodedBytes, int keyBits) throws SignatureException {

        if (privateKey != null) {
            //Raw RSA private key operation
            return RsaPrimitives.privateKeyOperation(privateKey, keyBits, encodedBytes, getPrng());

        } else {
            //Raw RSA private key operation using the confined key
            return confinedKey.rawSign(encodedBytes, getPrng());
        }
    }

    /**
     * Converts a missing class into NoClassDefFoundError, for error messages only.
     */
    static Class loadClass2(String cname) {
        try {
            return Class.forName(cname);

        } catch (ClassNotFoundException cnf) {
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }

    static Class rsaPrivateKeyClass, keyWithConfinedClass;
}
