/*
 * Holds an RSA, DSA or ECDSA private key in memory only in masked form. Construction checks the
 * certificate's key usage and confirms the encoding parses. It then derives a mask from a random
 * 17-byte seed through ExtendedHasher, XORs the mask over the key and zeroes the caller's bytes.
 * The signing and decryption permissions are stored in the XOR parity of that seed, not in
 * separate fields. The sign methods rebuild the plain key from maskSeed and maskedKey, check the
 * signing bit and pass the parsed key to DsaEcdsaSigner, while getEncoded refuses to export
 * anything.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.util.CryptoUtils;
import com.solrator.toolkit.util.ExtendedHasher;

import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.dsa.DSAPrivateKey;
import iaik.security.rsa.RSAPrivateKey;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

abstract class BasePrivateKey implements java.security.PrivateKey {
    private static final int KEY_UNKNOWN = 0;
    private static final int KEY_RSA = 1;
    private static final int KEY_DSA = 2;
    private static final int KEY_ECDSA = 3;

    static BigInteger ZERO = BigInteger.valueOf(0);

    /**
     * Set by initKey to one of the KEY_ constants, and stays KEY_UNKNOWN for an unrecognised type
     * code. Like every key field here it is transient, so Java serialization drops it.
     */
    private transient int keyType = KEY_UNKNOWN;
    private transient String algorithmName = null;
    /**
     * Size of the RSA modulus as reported by CryptoUtils.getMagnitudeSize; remains 0 for DSA and
     * ECDSA keys and after wipeKeyMaterial.
     */
    private transient int modulusSize;

    /**
     * The key encoding XORed with a mask of equal length; it cannot be read back without maskSeed.
     */
    transient byte[] maskedKey = null;
    /**
     * Random bytes that both derive the mask and hold the usage flags: in the XOR of all its
     * bytes, bit 0 means the key may sign and bit 1 means it may decrypt.
     */
    transient byte[] maskSeed = null;
    transient SecureRandom random;

    /**
     * Copies references, not contents: the new key shares the source's maskedKey and maskSeed
     * arrays, so wipeKeyMaterial on either object zeroes both. Only the random source is new.
     */
    BasePrivateKey(BasePrivateKey bpk) {
        super();
        maskedKey = bpk.maskedKey;
        maskSeed = bpk.maskSeed;
        modulusSize = bpk.modulusSize;
        algorithmName = bpk.algorithmName;
        keyType = bpk.keyType;

        random = Entrust.getDefaultSecureRandomInstance();
    }

    /** Encode an unencrypted private key for storage in memory
     */
    BasePrivateKey(int keyType, byte[] encoded, boolean mayBeSigningKey,
                   boolean mayBeDecryptionKey, X509Certificate cert) throws InvalidKeyException {
        super();

        // First, make sure we aren't ignoring key usage extension
        try {
            // Usage restrictions apply only when the KeyUsage extension is marked critical; a
            // non-critical extension leaves both flags as the caller passed them.
            if (cert.getExtension(KeyUsage.oid).isCritical()) {
                boolean[] ku = cert.getKeyUsage();
                // In X.509 KeyUsage bit order, bits 0 and 1 are digitalSignature and
                // nonRepudiation, and without either one signing is switched off. Flags can only
                // be narrowed here, never widened.
                if (!ku[0] && !ku[1]) {
                    mayBeSigningKey = false;
                }
                // Bits 2 and 3 are keyEncipherment and dataEncipherment; without either one,
                // decryption is switched off.
                if (!ku[2] && !ku[3]) {
                    mayBeDecryptionKey = false;
                }
            }
        } catch (Exception eTest) {
            ; // no usable key usage extension: keep the given flags
        }

        random = Entrust.getDefaultSecureRandomInstance();
        // random must be assigned before initKey, which draws the mask seed from it.
        initKey(keyType, encoded, mayBeSigningKey, mayBeDecryptionKey);

    }

    private void initKey(int pKeyType, byte[] encoded, boolean mayBeSigningKey,
                         boolean mayBeDecryptionKey) throws InvalidKeyException {
        PrivateKeyInfo pki = null;
        byte[] mask = null;

        // An unrecognised type code returns silently with keyType still KEY_UNKNOWN and no key
        // material, so getAlgorithm reports Unknown and both usage checks return false.
        if (pKeyType != KEY_RSA && pKeyType != KEY_DSA && pKeyType != KEY_ECDSA && pKeyType != KEY_UNKNOWN) {
            return;
        }

        this.keyType = pKeyType;

        // A null encoding records the requested type but creates no masked key or seed, with the
        // same Unknown and false results as an unrecognised type.
        if (encoded == null) {
            return;
        }

        // When a specific type is requested, the encoding must parse as that type, and a parse
        // failure becomes InvalidKeyException with the parser's message. KEY_UNKNOWN skips this
        // check.
        try {
            // check the encoding against the requested key type
            if (this.keyType == KEY_RSA) {
                RSAPrivateKey rsaPrivKey = new RSAPrivateKey(encoded);
            }
            else if (this.keyType == KEY_DSA) {
                DSAPrivateKey dsaPrivKey = new DSAPrivateKey(encoded);
            }
            else if (this.keyType == KEY_ECDSA) {
                ECDSAPrivateKey ecdsaPrivKey = new ECDSAPrivateKey(encoded);
            }
        }
        catch (Exception ie) {
            pki = null;
            throw new InvalidKeyException(ie.getMessage());
        }

        // Detection tries RSA, then DSA, then ECDSA, keeps the first that parses and overwrites
        // keyType. For example, an encoding that fails as RSA but parses as DSA ends with KEY_DSA.
        // If all three fail, InvalidKeyException is thrown.
        try {
            // first try RSA
            pki = new RSAPrivateKey(encoded);
            this.keyType = KEY_RSA;
         }
        catch (Exception re) {
            try {
                pki = new DSAPrivateKey(encoded);       // if we got an exception with RSAPrivated, then try DSA
                this.keyType = KEY_DSA;
            }
            catch (Exception e) {
                pki = null;
                try {
                    pki = new ECDSAPrivateKey(encoded);     // if we got an exception with DSA, then try ECDSA
                    this.keyType = KEY_ECDSA;
                }
                catch (Exception d) {
                    pki = null;
                    throw new InvalidKeyException(e.getMessage());
                }
            }
        }
        // The name set here is what getAlgorithm returns and what signDsa and signEcdsa test
        // against.
        if (this.keyType == KEY_RSA) {
            modulusSize = CryptoUtils.getMagnitudeSize(((RSAPrivateKey)pki).getModulus());
            algorithmName = "RSA";
        }
        else if (this.keyType == KEY_DSA) {
            algorithmName = "DSA";
        }
        else if (this.keyType == KEY_ECDSA) {
            algorithmName = "ECDSA";
        }

        pki = null;
        try { // Minimum security: encode key with a random masking value
            // The 17-byte seed length also fixes the size of the prefix that joinKeyParts writes
            // before the masked key.
            maskSeed = new byte[17];
            random.nextBytes(maskSeed);
            // XOR every seed byte together; bits 0 and 1 of the result are the flags later read by
            // isSigningKey and isDecryptionKey.
            byte parity = maskSeed[0];
            for (int i = 1; i < maskSeed.length; i++) {
                parity ^= maskSeed[i];
            }
            // Flipping a bit of maskSeed[0] flips the same bit of the parity, so each flag is
            // forced to match the requested permission. Example: parity 0x04 with mayBeSigningKey
            // true has bit 0 clear, so seed[0] is XORed with 1, the parity becomes 0x05, and
            // isSigningKey returns true.
            if ((mayBeSigningKey && (parity & 1) == 0)
                    || (!mayBeSigningKey && (parity & 1) != 0)) {
                maskSeed[0] ^= 1;
            }
            // Testing the old parity value is still correct here, because the previous flip
            // changed only bit 0.
            if ((mayBeDecryptionKey && (parity & 2) == 0)
                    || (!mayBeDecryptionKey && (parity & 2) != 0)) {
                maskSeed[0] ^= 2;
            }
            ExtendedHasher hasher = new ExtendedHasher();
            hasher.setInput(maskSeed);
            // The mask is exactly as long as the encoding, and the sign methods regenerate it from
            // maskSeed, so the seed must not change after this point.
            mask = hasher.getOutput(encoded.length, 1);
            maskedKey = new byte[encoded.length];
            for (int i = 0; i < encoded.length; i++) {
                // The caller's encoded array is zeroed in the same pass that masks it, so callers
                // must not expect their input bytes to survive construction.
                maskedKey[i] = (byte) ((mask[i] & 0x00ff) ^ (encoded[i] & 0x00ff));
                encoded[i] = 0;
            }
            encoded = null;
            wipeBytes(mask);
            mask = null;
        } catch (Throwable t) {
            // On any failure the partial mask and any remaining caller bytes are zeroed before
            // InvalidKeyException is raised.
            wipeBytes(encoded);
            wipeBytes(mask);
            pki = null;
            throw new InvalidKeyException();
        }
    }

 // @return the modulus size
    final int getModulusSize() {
        SecurityEngine.assertCryptoOperationsAllowed();
        return modulusSize;
    }

    /** Sign a message using the DSA algorithm
     *  @throws InvalidKeyException if this is not a DSA private key
*/
    final synchronized BigInteger[] signDsa(byte[] message) throws InvalidKeyException {
        // The name check throws for every non-DSA key, including one with no algorithm, whose name
        // is Unknown.
        SecurityEngine.assertCryptoOperationsAllowed();
        if (!this.getAlgorithm().equals("DSA")) {
            throw new InvalidKeyException("This is not a DSA key!");
        }

        if (keyType != KEY_DSA) {
            return null;
        }
        DSAPrivateKey key = null;

        byte[] dsaKey = null;
        byte[] mask = null;
        try {                      // Minimum security: unmask the DSA key
            // Unmasking regenerates the mask from maskSeed and XORs it back over maskedKey. The
            // temporary plain bytes and the mask are zeroed as soon as the DSAPrivateKey is built.
            // A failure here returns null instead of throwing.
            dsaKey = new byte[maskedKey.length];
            ExtendedHasher hasher = new ExtendedHasher();
            hasher.setInput(maskSeed);
            mask = hasher.getOutput(maskedKey.length, 1);
            for (int i = 0; i < maskedKey.length; i++) {
                dsaKey[i] = (byte) ((mask[i] & 0x00ff) ^ (maskedKey[i] & 0x00ff));
            }
            wipeBytes(mask);
            mask = null;
            hasher.wipe();
            hasher = null;
            key = new DSAPrivateKey(dsaKey);
            wipeBytes(dsaKey);
            dsaKey = null;
        } catch (Exception e) {
            wipeBytes(mask);
            mask = null;
            wipeBytes(dsaKey);
            dsaKey = null;
            return null;
        }

        // The permission is bit 0 of the seed parity set at construction, so a key built with
        // mayBeSigningKey false, or narrowed by a critical KeyUsage extension, stops here.
        if (!isSigningKey()) {
            throw new InvalidKeyException("Not permitted to sign with this key");
        }
        DsaEcdsaSigner dsaSigner = new DsaEcdsaSigner(this);

        // DsaEcdsaSigner computes the signature values that this method returns as a BigInteger
        // array.
        return dsaSigner.signDsa(message, key);
    }

    /** Sign a message using the ECDSA algorithm
     *  @throws InvalidKeyException if this is not a ECDSA private key
     */
    final synchronized byte[] signEcdsa(byte[] M) throws InvalidKeyException {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (!this.getAlgorithm().equals("ECDSA")) {
            throw new InvalidKeyException("This is not a ECDSA key!");
        }

        if (keyType != KEY_ECDSA) {
            return null;
        }
        ECDSAPrivateKey key = null;

        byte[] dsaKey = null;
        byte[] mask = null;
        try {                      // Minimum security: unmask the ECDSA key
            // Same unmasking as signDsa, but a failure here, or in the signer below, becomes
            // InvalidKeyException instead of a null result.
            dsaKey = new byte[maskedKey.length];
            ExtendedHasher hasher = new ExtendedHasher();
            hasher.setInput(maskSeed);
            mask = hasher.getOutput(maskedKey.length, 1);
            for (int i = 0; i < maskedKey.length; i++) {
                dsaKey[i] = (byte) ((mask[i] & 0x00ff) ^ (maskedKey[i] & 0x00ff));
            }
            wipeBytes(mask);
            mask = null;
            hasher.wipe();
            hasher = null;
            key = new ECDSAPrivateKey(dsaKey);
            wipeBytes(dsaKey);
            dsaKey = null;
        } catch (Exception e) {
            wipeBytes(mask);
            mask = null;
            wipeBytes(dsaKey);
            dsaKey = null;
            throw new InvalidKeyException("Fatal internal error.");
        }

        if (!isSigningKey()) {
            throw new InvalidKeyException("Not permitted to sign with this key");
        }
        DsaEcdsaSigner dsaSigner = new DsaEcdsaSigner(this);
        try {
            return dsaSigner.signEcdsa(M, key);
        } catch (Exception ie) {
            throw new InvalidKeyException("Fatal internal error");
        }
    }

    /**
     * @return the name of the algorithm of this key
     */
    public synchronized String getAlgorithm() {
        // Falls back to Unknown when initKey never set a name, that is, for an unrecognised type
        // code or a null encoding.
        SecurityEngine.assertCryptoOperationsAllowed();
        if (algorithmName != null) {
            return algorithmName;
        } else {
            return "Unknown";
        }
    }

    /**
     * @return null
     */
    public synchronized String getFormat() {
        // No encoding format is reported, in line with getEncoded never yielding one.
        SecurityEngine.assertCryptoOperationsAllowed();
        return null;
    }

    /**
     * The encoded key is not available.
     * @throws RuntimeException always
     */

    public final byte[] getEncoded() {
        // Always throws after the permission check, so the key bytes cannot leave through the
        // standard Key interface.
        SecurityEngine.assertCryptoOperationsAllowed();
        throw new RuntimeException("Caught attempt to access private key material.");
    }

    /**
     * Zeroes the array in place; a null argument does nothing, so callers may pass arrays that
     * were never allocated.
     */
    private final void wipeBytes(byte[] ba) {
        if (ba == null) {
            return;
        }
        int baLen = ba.length;
        for (int i = 0; i < baLen; i++) {
            ba[i] = 0;
        }
        ba = null;
    }

    /**
     * Zeroes and drops both arrays, which also wipes any key made from this one with the copy
     * constructor. Afterwards isSigningKey and isDecryptionKey return false.
     */
    final void wipeKeyMaterial() {
        modulusSize = 0;

        if (maskedKey != null) {
            for (int i = 0; i < maskedKey.length; i++) {
                maskedKey[i] = 0;
            }
        }
        if (maskSeed != null) {
            for (int i = 0; i < maskSeed.length; i++) {
                maskSeed[i] = 0;
            }
        }
        maskedKey = null;
        maskSeed = null;
    }

    /**
     * @return true if this private key is permitted to sign.
     */
    protected final boolean isSigningKey() {
        SecurityEngine.assertCryptoOperationsAllowed();
        // A key with no seed, because it was never initialised or has been wiped, may never sign.
        if (maskSeed == null) {
            return false;
        }
        byte parity = maskSeed[0];
        for (int i = 1; i < maskSeed.length; i++) {
            parity ^= maskSeed[i];
        }
        // The parity is recomputed on every call rather than cached, so the flag exists only
        // inside the seed bytes.
        return (parity & 1) != 0;
    }

    /**
     * @return true if this private key may be used for decryption.
     */
    protected final boolean isDecryptionKey() {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (maskSeed == null) {
            return false;
        }
        byte parity = maskSeed[0];
        for (int i = 1; i < maskSeed.length; i++) {
            parity ^= maskSeed[i];
        }
        // Bit 1 of the same parity that holds the signing flag in bit 0.
        return (parity & 2) != 0;
    }
}
