package com.solrator.toolkit.security.crypto.mac;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The base of the provider's block cipher MACs: a CBC-MAC (zero IV, zero padded, the last
 * ciphertext block) computed by BouncyCastle, keyed with the raw bytes of any secret key, behind
 * the toolkit's gate on cryptographic operations.
 */
abstract class BlockCipherMac extends MacSpi {

  private final Mac mac;

  BlockCipherMac(BlockCipher cipher) {
    // The MAC size is the full block in bits, 64 for DES, so the whole last block is the MAC.
    this(new CBCBlockCipherMac(cipher, cipher.getBlockSize() * 8));
  }

  /** A MAC of another mode over the block cipher, CMAC for one. */
  BlockCipherMac(Mac mac) {
    this.mac = mac;
  }

  protected int engineGetMacLength() {
    return mac.getMacSize();
  }

  protected void engineInit(Key key, AlgorithmParameterSpec params)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    SecurityEngine.assertCryptoOperationsAllowed();
    // A null key and a key without an encoding both end in InvalidKeyException.
    byte[] raw = key == null ? null : key.getEncoded();
    if (raw == null)
      throw new InvalidKeyException("A secret key with its raw bytes is required");
    try {
      mac.init(new KeyParameter(raw));
    } catch (IllegalArgumentException e) {
      throw new InvalidKeyException(e.getMessage());
    }
  }

  protected void engineUpdate(byte input) {
    mac.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    mac.update(input, offset, len);
  }

  protected byte[] engineDoFinal() {
    // doFinal also resets the BouncyCastle MAC for the next message.
    byte[] out = new byte[mac.getMacSize()];
    mac.doFinal(out, 0);
    return out;
  }

  protected void engineReset() {
    mac.reset();
  }
}
