/*
 * Runs the RSA private-key step through a key held in the Microsoft CryptoAPI. initCipher stores
 * the key and the direction, and processBlock passes each block to that key's encrypt or decrypt
 * call, so initCipher must run first.
 */
package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.capi.CryptKey;
import com.solrator.toolkit.credentials.CapiRsaPrivateKey;
import com.solrator.toolkit.exceptions.CapiException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * It encrypts or decrypts using an RSA private key that exists in the 
 * Microsoft CryptoAPI. Only instances of <code>CapiRsaPrivateKey</code>
 * objects will operate correctly.
 *
 * @see com.solrator.toolkit.credentials.CapiRsaPrivateKey
 */
public final class RsaCapi extends RsaCipherBase
{
  private CapiRsaPrivateKey capiKey;
  /**
   * True when initCipher was called to encipher. processBlock then signs by encrypting with the
   * private key; otherwise it decrypts.
   */
  private boolean signing;
  

  RsaCapi()
  {
  }

  void initCipher(boolean encipher, Key key, AlgorithmParameterSpec param, SecureRandom random,String padding)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    // Rejects any key not held in CryptoAPI. The param, random and padding arguments are unused.
    if (key instanceof CapiRsaPrivateKey) {
      this.capiKey = (CapiRsaPrivateKey) key;
      this.signing = encipher;
    } else {
      throw new InvalidKeyException(
        "This RSA asymmetric cipher implementation only operates with certain RSA keys that are accessable through the Microsoft CryptoAPI" +
        "; unsupported key found (" + key.getClass().getName() + ")");
    }
  }
  

  byte[] processBlock(byte[] in, int inOfs, int inLen) throws BadPaddingException, IllegalBlockSizeException
  {
    CryptKey key = capiKey.getCryptKey();
    if (signing) {
      try {
        // A CryptoAPI failure in either direction becomes a BadPaddingException carrying the
        // native message, so callers never receive a CapiException.
        return key.encrypt(true, in, inOfs, inLen);
      } catch (CapiException ce) {
        throw new BadPaddingException("Signing failed using a private key that exists in CAPI: " + ce.getMessage());
      }
    } else {
      try {
        return key.decrypt(true, in, inOfs, inLen);
      } catch (CapiException ce) {
        throw new BadPaddingException("Decryption failed using a private key that exists in CAPI: " + ce.getMessage());
      }
    }
  }
}
