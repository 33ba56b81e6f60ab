/*
 * Signs and verifies RSA PKCS#1 v1.5 signatures over a digest that has already been computed. Each
 * subclass supplies a digest algorithm and a prefix, which sits ahead of the digest in
 * paddedBuffer. Signing copies each digest into the tail of that buffer and passes the whole
 * buffer to a PKCS1Padding RSA cipher. Verification runs the raw public-key operation through
 * RsaPrimitives, rebuilds the expected block with encodePkcs1 and compares the two. Each
 * engineInit sets only the fields its own operation uses, so signing needs the private-key init
 * and verification needs the public-key init.
 */
package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.util.SecureUtils;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;

abstract class RsaPkcs1Signature extends RsaSignatureImpl {

    /**
     * Set only by the private-key engineInit. If it is still null, doFinal's NullPointerException
     * is caught and reported as a SignatureException.
     */
    private Cipher cipher;
    /**
     * Holds the prefix followed by room for one digest. The prefix is written once in the
     * constructor, and each signature overwrites only the tail.
     */
    private byte[] paddedBuffer;
    /**
     * Receives the expected encoded block during verification. It is sized to modulusLength and
     * wiped after every comparison.
     */
    private byte[] signatureBuffer;
    /**
     * Used as a byte count: it is compared with byte totals and with signature array lengths.
     */
    private int modulusLength;
    private RSAPublicKey publicKey;
    private byte[] digestInfoPrefix;

    /**
     * Example: a 19-byte prefix and a 32-byte digest give a 51-byte paddedBuffer, whose last 32
     * bytes receive each digest.
     */
    RsaPkcs1Signature(DigestAlgorithmInfo digestAlgInfo, byte[] digestInfoPrefix) {
        super(digestAlgInfo);
        this.digestInfoPrefix = digestInfoPrefix;
        // getDigestSize is usable only after super has stored digestAlgInfo, so this must follow
        // the super call.
        this.paddedBuffer = new byte[digestInfoPrefix.length + super.getDigestSize()];
        System.arraycopy(digestInfoPrefix, 0, this.paddedBuffer, 0, digestInfoPrefix.length);
    }

    protected final void engineInit(PublicKey publicKey, AlgorithmParameterSpec parameters) throws InvalidKeyException {
        // Parameters are rejected outright, and this check comes before the key checks.
        if (parameters != null)
            throw new InvalidKeyException("Invalid Algorithm Parameters: Algorithm parameters are not supported");

        if (publicKey == null)
            throw new InvalidKeyException("The key cannot be null");

        if (publicKey instanceof RSAPublicKey) {
            RSAPublicKey rsaPubKey = (RSAPublicKey)publicKey;
            this.modulusLength = RsaPrimitives.getPublicKeyLength(rsaPubKey);
            this.publicKey = rsaPubKey;

            // A re-init with a key of the same length reuses the existing buffer.
            if (this.signatureBuffer == null || this.signatureBuffer.length != this.modulusLength) {
                this.signatureBuffer = new byte[this.modulusLength];
            }

            // The 11 bytes cover the minimum PKCS#1 v1.5 block overhead. Example: a 19-byte prefix
            // plus a 32-byte digest plus 11 gives 62 bytes, so a key under 496 bits is rejected.
            int requiredKeyBytes = digestInfoPrefix.length + super.getDigestSize() + 11;
            if (this.modulusLength < requiredKeyBytes) {
                throw new InvalidKeyException("The RSA key is not strong enough to be used with the RSA_PKCS1_v1_5 "
                                              + "algorithm when configured to use the '"+getDigestAlgId().getAlgorithm()
                                              + "' digest algorithm; key must have a strength of at least "
                                              + (requiredKeyBytes << 3) + " bits");
            }

        } else {
            // The expected class name is resolved lazily and cached in rsaPublicKeyClass, only for
            // this message.
            throw new InvalidKeyException("When initializing for signature verification an RSA public key is required "
                                          + "(Expected: instance of "
                                          + (rsaPublicKeyClass == null
                                             ? (rsaPublicKeyClass = loadClass("java.security.interfaces.RSAPublicKey"))
                                             : rsaPublicKeyClass).getName()
                                          + ", Actual: "
                                          + publicKey.getClass().getName() + ")");
        }
    }

    /**
     * Builds a new cipher on every call and does not examine parameters. An InvalidKeyException
     * from the provider is rethrown unchanged. Any other failure, such as a missing provider or
     * padding, is wrapped as an InvalidKeyException.
     */
    protected final void engineInit(PrivateKey privateKey, AlgorithmParameterSpec parameters) throws InvalidKeyException {
        try {
            this.cipher = Cipher.getInstance("RSA/1/PKCS1Padding", "Entrust");
            this.cipher.init(Cipher.ENCRYPT_MODE, privateKey);

        } catch (InvalidKeyException ike) {
            throw ike;

        } catch (Exception e) {
            throw new InvalidKeyException("RSA signature failed to initialize for signing: " + e.getMessage());
        }
    }

    protected final byte[] engineSignUsingDigest(byte[] digestBytes) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();

        // Right-aligns the digest so that it follows the prefix. A digest of the configured size
        // fills exactly the tail.
        System.arraycopy(digestBytes, 0, this.paddedBuffer, this.paddedBuffer.length-digestBytes.length, digestBytes.length);
        try {
            // The cipher applies the PKCS#1 padding to prefix plus digest and then uses the
            // private key. Any provider error becomes a SignatureException.
            return this.cipher.doFinal(this.paddedBuffer);

        } catch (Exception e) {
            throw new SignatureException("Signature generation error: " + e.getMessage());
        }
    }

    /**
     * Same steps as the array-returning form, but the cipher writes into out from outOff and the
     * method returns the number of bytes written.
     */
    protected final int engineSignUsingDigest(byte[] hash, byte[] out, int outOff, int outLen) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();

        System.arraycopy(hash, 0, paddedBuffer, paddedBuffer.length-hash.length, hash.length);
        try {
            return cipher.doFinal(paddedBuffer, 0, paddedBuffer.length, out, outOff);
        } catch (Exception e) {
            throw new SignatureException("Signature generation error: " + e.getMessage());
        }
    }


    protected final boolean engineVerifyUsingDigest(byte[] digestBytes, byte[] signatureBytes) throws SignatureException {
        SecurityEngine.assertCryptoOperationsAllowed();

        // A signature whose length differs from the modulus fails with false before any RSA work
        // is done.
        if (signatureBytes.length != this.modulusLength)
            return false;

        byte[] psbuf = null;
        try {
            try {
                //RSA-decrypt (RSA public key operation)
                psbuf = RsaPrimitives.publicKeyOperation(this.publicKey, this.modulusLength, signatureBytes);
            } catch (SignatureException se) {
                // Any SignatureException from the public-key operation counts as a mismatch, not
                // as an error.
                return false;
            }

            // Builds the block a valid signature must decrypt to. The check then compares whole
            // blocks instead of parsing the padding.
            RsaPrimitives.encodePkcs1(digestBytes, this.modulusLength, digestInfoPrefix, this.signatureBuffer);

            return Arrays.equals(psbuf, this.signatureBuffer);

        } finally {
            // Both buffers are wiped on every exit, including the early false return.
            SecureUtils.wipe(this.signatureBuffer);
            SecureUtils.wipe(psbuf);
            psbuf = null;
        }
    }

    /**
     * Copies the slice so the two-argument form can check it, which means the length check applies
     * to len. The copy is wiped afterwards.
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
     * Converts a missing class into NoClassDefFoundError; used only to build error messages.
     */
    static Class loadClass(String cname) {
        try {
            return Class.forName(cname);

        } catch (ClassNotFoundException cnf) {
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }

    static Class rsaPublicKeyClass;
    /**
     * Prefix bytes passed by each subclass constructor. They are copied ahead of the digest, and
     * their length also feeds the minimum key size check.
     */
    static final byte[] md2DigestInfoPrefix =
        { 0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x02, 0x02, 0x05, 0x00,
          0x04, 0x10 };
    static final byte[] md5DigestInfoPrefix =
        { 0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x02, 0x05, 0x05, 0x00,
          0x04, 0x10 };
    static final byte[] sha1DigestInfoPrefix =
        { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14 };
    static final byte[] sha256DigestInfoPrefix =
        { 0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05,
          0x00, 0x04, 0x20 };
    static final byte[] sha384DigestInfoPrefix =
        { 0x30, 0x41, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02, 0x05,
          0x00, 0x04, 0x30 };
    static final byte[] sha512DigestInfoPrefix =
        { 0x30, 0x51, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03, 0x05,
          0x00, 0x04, 0x40 };

}
