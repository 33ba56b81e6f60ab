package com.solrator.toolkit.security.crypto.mac;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * The base of the provider's HMACs (RFC 2104): the MAC is the JDK's, keyed with the raw bytes of
 * any secret key, behind the toolkit's gate on cryptographic operations.
 */
abstract class ToolkitHMac extends MacSpi {

  private final String jdkName;
  private final Mac mac;

  ToolkitHMac(String jdkName) {
    this.jdkName = jdkName;
    try {
      // The MAC is taken from SunJCE by name; a missing algorithm makes construction throw
      // SecurityException.
      mac = Mac.getInstance(jdkName, "SunJCE");
    } catch (GeneralSecurityException e) {
      throw new SecurityException(jdkName + " is not available: " + e);
    }
  }

  protected int engineGetMacLength() {
    return mac.getMacLength();
  }

  protected void engineInit(Key key, AlgorithmParameterSpec params)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    SecurityEngine.assertCryptoOperationsAllowed();
    if (params != null)
      throw new InvalidAlgorithmParameterException("HMAC takes no parameters");
    // Only RAW keys, whose encoding is the key bytes themselves, get through; others are refused
    // before the JDK sees them.
    if (key == null || !"RAW".equalsIgnoreCase(key.getFormat()))
      throw new InvalidKeyException("A secret key in RAW format is required");
    // The bytes are rewrapped under the JDK name, so the key's own algorithm name does not matter.
    mac.init(new SecretKeySpec(key.getEncoded(), jdkName));
  }

  protected void engineUpdate(byte input) {
    SecurityEngine.assertCryptoOperationsAllowed();
    mac.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    SecurityEngine.assertCryptoOperationsAllowed();
    mac.update(input, offset, len);
  }

  protected byte[] engineDoFinal() {
    SecurityEngine.assertCryptoOperationsAllowed();
    return mac.doFinal();
  }

  protected void engineReset() {
    mac.reset();
  }
}
