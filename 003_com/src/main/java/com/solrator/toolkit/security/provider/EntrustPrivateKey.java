/*
 * Holds a private key whose material lives in a SplitPrivateKey, and for RSA keys also in a
 * ConfinedRsaKey built from the split key's masked key and mask seed. Format, algorithm, usage
 * checks and DSA signing all delegate to the split key, each after
 * SecurityEngine.assertCryptoOperationsAllowed. getEncoded never returns material: it always
 * throws, and getProtected hands out the joined key parts instead. destroyCriticalData wipes both
 * holders.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.crypto.rsa.ConfinedRsaKey;
import com.solrator.toolkit.security.fips.SecurityEngine;

import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.InvalidKeyException;

public final class EntrustPrivateKey
    implements PrivateKey, KeyWithConfinedImpl
{



    /**
     * Transient, so the key material is not written out when the object is serialized;
     * package-private so code in the same package can reach it.
     */
    transient SplitPrivateKey keyData;
    private transient ConfinedRsaKey confinedRsaKey;



    public EntrustPrivateKey(int _type, byte _bytes[], boolean _isSigning, boolean _isEncrypt, X509Certificate _certificate)
        throws InvalidKeyException
    {
        keyData = null;
        keyData = new SplitPrivateKey(_type, _bytes, _isSigning, _isEncrypt, _certificate);
        // Only RSA keys, matched case-insensitively, get a confined form; for any other algorithm
        // confinedRsaKey stays null and getConfinedKeyImpl returns null.
        if(keyData.getAlgorithm().equalsIgnoreCase("RSA"))
            confinedRsaKey = new ConfinedRsaKey(keyData.maskedKey, keyData.maskSeed);
    }

    public final byte[] getProtected()
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return keyData.joinKeyParts();
    }

    public final byte[] getEncoded()
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // Runs after the crypto-operations check, so callers see the check's failure first and
        // otherwise always get this exception.
        throw new RuntimeException("Caught attempt to access private key material.");
    }

    public synchronized String getFormat()
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return keyData.getFormat();
    }

    public synchronized String getAlgorithm()
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return keyData.getAlgorithm();
    }

    /**
     * Returns the DSA signature pair computed by the split key over an already computed digest.
     */
    final synchronized BigInteger[] signDigest(byte _digest[])
        throws InvalidKeyException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return keyData.signDsa(_digest);
    }

    /**
     * Wipes the split key's material and drops the confined RSA key, after which
     * getConfinedKeyImpl returns null; unlike the other methods, this one does not call the
     * crypto-operations check.
     */
    public final void destroyCriticalData()
    {
        keyData.wipeKeyMaterial();
        if(confinedRsaKey != null)
        {
            confinedRsaKey.wipe();
            confinedRsaKey = null;
        }
    }

    final boolean isSigning()
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return keyData.isSigningKey();
    }

    final boolean isDecryption()
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return keyData.isDecryptionKey();
    }

    public final String getType()
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return "EntrustPrivateKey";
    }



    public ConfinedKeyImpl getConfinedKeyImpl()
    {
        return confinedRsaKey;
    }
}
