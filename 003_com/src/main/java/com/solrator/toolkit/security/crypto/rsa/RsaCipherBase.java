package com.solrator.toolkit.security.crypto.rsa;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * The base of the RSA ciphers whose key operation runs elsewhere (a token, the CryptoAPI): the
 * input is collected and handed to processBlock as one block at doFinal; the device applies the
 * padding. Only ECB mode is supported.
 */
abstract class RsaCipherBase extends CipherSpi {

    /**
     * All input is buffered and processed as one block at doFinal.
     */
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    /**
     * The padding is passed to initCipher at init time, so it must be set before init.
     */
    private String padding = "PKCS1Padding";
    private int modulusLen;

    /** Prepares the key operation: encipher (sign) with true, decipher with false. */
    abstract void initCipher(boolean encipher, Key key, AlgorithmParameterSpec param, SecureRandom random,
                             String padding) throws InvalidKeyException, InvalidAlgorithmParameterException;

    /** Runs the key operation on one block. */
    abstract byte[] processBlock(byte[] in, int inOfs, int inLen) throws BadPaddingException, IllegalBlockSizeException;

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!"ECB".equalsIgnoreCase(mode)) {
            throw new NoSuchAlgorithmException("Unsupported mode " + mode + "; only ECB is supported");
        }
    }

    /** PKCS#1 v1.5, or OAEP with SHA-1 and MGF1; another padding is left to another engine. */
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        // Matching ignores case and takes SHA1 with or without the hyphen.
        if (!padding.matches("(?i)PKCS1Padding|OAEPPadding|OAEPWithSHA-?1AndMGF1Padding"))
            throw new NoSuchPaddingException("Unsupported padding " + padding);
        this.padding = padding;
    }

    protected int engineGetBlockSize() {
        // 0 tells callers that no block size applies.
        return 0;
    }

    protected int engineGetOutputSize(int inputLen) {
        // For keys that are not RSAKey (confined keys), modulusLen is 0, and the estimate is just
        // the buffered input size.
        return Math.max(modulusLen, input.size() + inputLen);
    }

    protected byte[] engineGetIV() {
        return null;
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        input.reset();
        // This is the modulus length in whole bytes: 2048 bits gives 256, and 2047 bits also gives
        // 256.
        modulusLen = key instanceof RSAKey && ((RSAKey) key).getModulus() != null
            ? (((RSAKey) key).getModulus().bitLength() + 7) / 8 : 0;
        // WRAP enciphers like ENCRYPT; DECRYPT and UNWRAP decipher.
        initCipher(opmode == javax.crypto.Cipher.ENCRYPT_MODE || opmode == javax.crypto.Cipher.WRAP_MODE,
            key, params, random, padding);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The AlgorithmParameters are ignored.
        engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    }

    protected byte[] engineUpdate(byte[] in, int inOfs, int inLen) {
        input.write(in, inOfs, inLen);
        // Nothing is output before doFinal.
        return new byte[0];
    }

    protected int engineUpdate(byte[] in, int inOfs, int inLen, byte[] out, int outOfs) {
        input.write(in, inOfs, inLen);
        return 0;
    }

    protected byte[] engineDoFinal(byte[] in, int inOfs, int inLen)
            throws IllegalBlockSizeException, BadPaddingException {
        // A null input processes only what is already buffered.
        if (in != null) {
            input.write(in, inOfs, inLen);
        }
        byte[] block = input.toByteArray();
        // The buffer is reset before processing, so a failed block does not carry over into the
        // next operation.
        input.reset();
        return processBlock(block, 0, block.length);
    }

    protected int engineDoFinal(byte[] in, int inOfs, int inLen, byte[] out, int outOfs)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        // The operation has already run and its input is consumed by the time ShortBufferException
        // is thrown.
        byte[] result = engineDoFinal(in, inOfs, inLen);
        if (out.length - outOfs < result.length) {
            throw new ShortBufferException("Output buffer must be (at least) " + result.length + " bytes long");
        }
        System.arraycopy(result, 0, out, outOfs, result.length);
        return result.length;
    }
}
