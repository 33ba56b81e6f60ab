/*
 * Implements RSA-PSS signing and verification over a digest that has already been computed.
 * configure, shared by both engineInit forms, reads the RsaPssParameterSpec to choose the hash,
 * mask generator, salt length and trailer field. It also sizes the salt and encoding buffers and
 * checks that the key is long enough. Signing fills the salt from the PRNG, builds the encoding
 * with RsaPrimitives.encodePss and hands it to the subclass's signPadded. Verification runs the
 * public-key operation and lets RsaPrimitives.verifyPss judge the result. The subclass hooks
 * getKeyStrength and signPadded decide which private keys are accepted and how they are applied.
 */
package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.util.SecureUtils;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

abstract class RsaPssSignature extends RsaSignatureImpl {

    /**
     * Set only by a verification init.
     */
    private RSAPublicKey publicKey;
    private RsaPssParameterSpec pssParameters;
    private MaskGenerator maskGenerator;
    private MessageDigest digest;
    /**
     * Its length comes from the parameters. It is refilled with random bytes for each signature
     * and wiped afterwards, so between calls only its length carries meaning.
     */
    private byte[] salt;

    /**
     * Used as a byte count: it sizes encodedBuffer, is compared with signature lengths, and is
     * checked against reqdKeyBytes, whose bit value is reqdKeyBytes << 3.
     */
    private int keyBits;
    /**
     * Scratch space for the encoded block. It is wiped after each sign and each verify.
     */
    private byte[] encodedBuffer;

    /** Takes RsaPssParameterSpec only, so that a caller with other parameters may try another engine. */
    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof RsaPssParameterSpec))
            throw new InvalidAlgorithmParameterException("RsaPssParameterSpec expected");
        super.engineSetParameter(params);
    }

    protected final void engineInit(PrivateKey privateKey, AlgorithmParameterSpec parameters) throws InvalidKeyException {
        configure(true, privateKey, parameters);
    }

    protected final void engineInit(PublicKey publicKey, AlgorithmParameterSpec parameters) throws InvalidKeyException {
        configure(false, publicKey, parameters);
    }

    /**
     * Validates in a fixed order: parameter presence, spec type, hash, mask generator, salt
     * length, trailer field, and only then the key. A bad spec is therefore reported before a bad
     * key.
     */
    private void configure(boolean doSigning, Key key, AlgorithmParameterSpec parameters) throws InvalidKeyException {
        if (!doSigning) {
            // Verification must be told the hash and salt length the signer used, so it refuses to
            // run without parameters.
            if (parameters == null)
                throw new InvalidKeyException("Invalid Algorithm Parameters: Algorithm parameters are required, but were not provided; "
                                              + "when initializing RSA-PSS for signature verification, RSA-PSS algorithm parameters must be provided");
        }

        try {
            this.pssParameters = (RsaPssParameterSpec)parameters;
        } catch (ClassCastException cce) {
            // A spec of the wrong type is reported as an internal RuntimeException, not as an
            // InvalidKeyException.
            throw new RuntimeException("Logic Error: Incorrect internal usage of RSA-PSS implementation; the algorithm parameter specification is unsupported");
        }

        AlgorithmID hashAlgId = this.pssParameters.getHashAlgorithm();
        try {
            // The superclass digest info and this MessageDigest come from the same AlgorithmID, so
            // digest sizes agree. The MessageDigest is used for encoding, verification and the
            // size check.
            super.setDigestAlgInfo(DigestAlgorithmInfo.getInstance(hashAlgId));
            this.digest = hashAlgId.getMessageDigestInstance();
        } catch (NoSuchAlgorithmException nsae) {
            throw new InvalidKeyException("Invalid Algorithm Parameters: Unsupported hash algorithm; the algorithm parameters reference "
                                          +"a digest algorithm for which an implementation does not exist (" + hashAlgId.toMessageString()+"): "
                                          +nsae.toString());
        }

        try {
            this.maskGenerator = MaskGenerator.getInstance(this.pssParameters.getMaskGenAlgorithm());
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException("Invalid Algorithm Parameters: Unsupported mask generation function; the algorithm parameters "
                                          + "reference a mask generation for which an implementation does not exist: " + e.toString());
        }
        int saltLen = this.pssParameters.getSaltLength();

        // Zero is allowed and gives an empty salt.
        if (saltLen < 0) {
            throw new InvalidKeyException("Invalid Algorithm Parameters: Invalid salt length; the salt length must be a non-negative integer, "
                                          +"found: " + saltLen);
        }

        // Reuses the salt array when re-init keeps the same length.
        if (this.salt == null || this.salt.length != saltLen)
            this.salt = new byte[saltLen];

        int trailerField = this.pssParameters.getTrailerField();
        // Only the value 1 is accepted. Any other value is rejected even when everything else is
        // valid.
        if (trailerField != 1) {
            throw new InvalidKeyException("Invalid Algorithm Parameters: Invalid trailer field; The following "
                                          + "trailer field values are supported: ['1'], found '" + trailerField + "'");
        }

        if (key == null)
            throw new InvalidKeyException("The key cannot be null");

        if (doSigning) {
            // The subclass validates the private key and returns its length.
            keyBits = getKeyStrength(key);
        } else {

            if (!(key instanceof RSAPublicKey))
                throw new InvalidKeyException("When initializing for signature verification an RSA public key is required "
                                              + "(Expected: instance of "
                                              + (rsaPublicKeyClass == null
                                                 ? (rsaPublicKeyClass = loadClass("java.security.interfaces.RSAPublicKey"))
                                                 : rsaPublicKeyClass).getName()
                                              + ", Actual: "
                                              + key.getClass().getName() + ")");
            RSAPublicKey rsaPubKey = (RSAPublicKey)key;
            this.keyBits = RsaPrimitives.getPublicKeyLength(rsaPubKey);
            this.publicKey = rsaPubKey;
        }

        // Kept as is when the key length is unchanged.
        if (this.encodedBuffer == null || this.encodedBuffer.length != keyBits) {
            this.encodedBuffer = new byte[keyBits];
        }

        // Example: a 32-byte hash and a 20-byte salt give 53 bytes, so keys shorter than 424 bits
        // are rejected.
        int reqdKeyBytes = this.digest.getDigestLength() + this.salt.length + 1;
        if (this.keyBits < reqdKeyBytes) {
            throw new InvalidKeyException("The RSA key is not strong enough to be used with the RSA-PSS algorithm when configured to use a salt "
                                          + "length of '" + salt.length + "' and the '" + this.pssParameters.getHashAlgorithm().getAlgorithm()
                                          + "' digest algorithm; key must have a strength of at least "
                                          + (reqdKeyBytes << 3) + " bits");
        }
    }

    abstract int getKeyStrength(Key key) throws InvalidKeyException;

    /**
     * Each call draws a new salt, so signing the same digest twice gives different signatures.
     */
    protected final byte[] engineSignUsingDigest(byte[] digestBytes) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();

        try {
            // Generate random salt
            getPrng().nextBytes(salt);

            // Generate 'encoded' value (EM, encoded message)
            RsaPrimitives.encodePss(digestBytes, this.keyBits, this.digest, this.maskGenerator, this.salt, this.encodedBuffer);

            //RSA-encrypt the 'encoded' value (RSA private key operation)
            return signPadded(this.encodedBuffer, this.keyBits);

        } finally {
            // Both are wiped whether signPadded returns or throws.
            SecureUtils.wipe(this.salt);
            SecureUtils.wipe(this.encodedBuffer);
        }
    }

    /**
     * Signs into a temporary array, copies it to out at outOff and returns its length. The
     * temporary is wiped afterwards.
     */
    protected final int engineSignUsingDigest(byte[] hash, byte[] out, int outOff, int outLen) throws SignatureException {
        byte[] buf = engineSignUsingDigest(hash);
        try {
            System.arraycopy(buf, 0, out, outOff, buf.length);
            return buf.length;
        } finally {
            SecureUtils.wipe(buf);
            buf = null;
        }
    }

    abstract byte[] signPadded(byte[] padsBuf, int nbits) throws SignatureException;

    protected final boolean engineVerifyUsingDigest(byte[] digestBytes, byte[] signatureBytes) {
        SecurityEngine.assertCryptoOperationsAllowed();

        // A length mismatch returns false without doing any RSA work.
        if (signatureBytes.length != this.keyBits)
            return false;

        byte[] psbuf = null;
        try {
            try {
                //RSA-decrypt (RSA public key operation)
                psbuf = RsaPrimitives.publicKeyOperation(this.publicKey, this.keyBits, signatureBytes);
            } catch (SignatureException e) {
                // Any failure of the public-key operation counts as a non-matching signature.
                return false;
            }

            // Only salt.length is passed, not the salt bytes, so a salt array left wiped by
            // signing does not affect verification.
            return RsaPrimitives.verifyPss(digestBytes, this.digest, this.maskGenerator, this.salt.length, psbuf, this.encodedBuffer);

        } finally {
            // Wiped on every exit, including the false returns above.
            SecureUtils.wipe(this.encodedBuffer);
            SecureUtils.wipe(psbuf);
            psbuf = null;
        }
    }

    /**
     * Copies the slice so the length check and the wiping in the two-argument form apply to it.
     * The copy is wiped afterwards.
     */
    protected final boolean engineVerifyUsingDigest(byte[] hash, byte[] signature, int off, int len) throws SignatureException {

        byte[] zeroedSignature = new byte[len];
        System.arraycopy(signature, off, zeroedSignature, 0, len);
        try {
            return engineVerifyUsingDigest(hash, zeroedSignature);
        } finally {
            SecureUtils.wipe(zeroedSignature);
            zeroedSignature = null;
        }
    }

    /**
     * Converts a missing class into NoClassDefFoundError, for error messages only.
     */
    static Class loadClass(String cname) {
        try {
            return Class.forName(cname);

        } catch (ClassNotFoundException cnf) {
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }

    static Class rsaPublicKeyClass;
}
