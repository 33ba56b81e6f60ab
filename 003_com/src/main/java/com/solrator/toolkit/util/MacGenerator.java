/*
 * Computes a CBC-MAC. The algorithm name picks an unpadded CBC cipher, the data is zero-padded to
 * a multiple of 8 bytes and encrypted block by block, and only the last 8-byte ciphertext block is
 * returned. The three-argument overload supplies a zero IV and delegates to the four-argument one.
 * Both are synchronized on the class and call SecurityEngine.assertCryptoOperationsAllowed before
 * any cipher work.
 */
package com.solrator.toolkit.util;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public class MacGenerator {

    public static final String ALG_STRING_CAST = "pbeWithSHA1AndCAST5-CBC";
    public static final String ALG_STRING_DES = "pbeWithSHA1AndDES-CBC";
    public static final String ALG_STRING_3DES = "pbeWithSHA1AndDES-EDE3-CBC";
    public static final String ALG_STRING_IDEA = "pbeWithSHA1AndIDEA-CBC";

    public static synchronized byte[] generate(String algorithm, Key key, byte[] data, AlgorithmParameterSpec algParamSpec) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, ShortBufferException {

		SecurityEngine.assertCryptoOperationsAllowed();

		Cipher cipher = null;
		// Each accepted name maps to a cipher with an 8-byte block, which the fixed 8-byte steps
		// below depend on.
		if (algorithm.equals(ALG_STRING_CAST)) {
			cipher = SecureUtils.getCipher("CAST5/CBC/NoPadding");
		} else if (algorithm.equals(ALG_STRING_DES)) {
			cipher = SecureUtils.getCipher("DES/CBC/NoPadding");
		} else if (algorithm.equals(ALG_STRING_3DES)) {
			cipher = SecureUtils.getCipher("DESede/CBC/NoPadding");
		} else if (algorithm.equals(ALG_STRING_IDEA)) {
			cipher = SecureUtils.getCipher("IDEA/CBC/NoPadding");
		} else {
			throw new NoSuchAlgorithmException("Unknown algortithm: " + algorithm);
		}

		byte[] tmpData = padToBlockSize(data);
		cipher.init(Cipher.ENCRYPT_MODE, key, algParamSpec);

		byte[] tmpOutput = new byte[8];
		// Every update overwrites tmpOutput, so after the loop it holds the final CBC block, which
		// is the MAC. For empty data the loop does not run, and the zero-filled array is returned.
		for (int i=0; i< tmpData.length; i=i+8) {
			cipher.update(tmpData, i, 8, tmpOutput, 0);
		}

		return tmpOutput;
    }

    public static synchronized byte[] generate(String algorithm, Key key, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, ShortBufferException {
		SecurityEngine.assertCryptoOperationsAllowed();
		// The same all-zero IV is used for every supported algorithm, so the same key and data
		// always give the same MAC.
		byte[] ivBytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			ivBytes[i] = 0;
		}

		AlgorithmParameterSpec paramSpec = null;
		if (algorithm.equals(ALG_STRING_CAST)) {
			paramSpec = new IvParameterSpec(ivBytes);
		} else if (algorithm.equals(ALG_STRING_DES)) {
			paramSpec = new IvParameterSpec(ivBytes);
		} else if (algorithm.equals(ALG_STRING_3DES)) {
			paramSpec = new IvParameterSpec(ivBytes);
		} else if (algorithm.equals(ALG_STRING_IDEA)) {
			paramSpec = new IvParameterSpec(ivBytes);
		} else {
			throw new NoSuchAlgorithmException("Unknown algortithm: " + algorithm);
		}

		return generate(algorithm, key, data, paramSpec);
    }

	private static synchronized byte[] padToBlockSize(byte[] input) {
		// The pad length is 8 minus the remainder: 13 bytes gives 3 and a 16-byte result. A length
		// that is already a multiple of 8 gives 8, and the input is returned unpadded.
		int outputLength = 8 - (input.length % 8);
		if (outputLength == 8) {
			return input;
		}
		byte[] returnValue = new byte[input.length + outputLength];

		System.arraycopy(input, 0, returnValue, 0, input.length);
		for (int i = 0; i < outputLength; i++) {
			returnValue[input.length + i] = (byte) 0;
		}
		return returnValue;
	}

}
