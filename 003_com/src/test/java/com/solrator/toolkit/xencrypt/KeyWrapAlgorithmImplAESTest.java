package com.solrator.toolkit.xencrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;
import com.solrator.toolkit.xencrypt.algorithms.EncryptionAlgorithmFactory;
import com.solrator.toolkit.xencrypt.algorithms.KeyWrapAlgorithm;
import com.solrator.toolkit.xencrypt.exceptions.EncryptionAlgorithmException;

import iaik.ixsil.util.URI;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class KeyWrapAlgorithmImplAESTest {

  private static KeyWrapAlgorithm kwAes256() throws Exception {
    // Each call builds a new algorithm object, so the second use below starts without a key.
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
    return (KeyWrapAlgorithm) EncryptionAlgorithmFactory.createFactory().createEncryptionAlgorithm(
        new URI("http://www.w3.org/2001/04/xmlenc#kw-aes256"));
  }

  /** RFC 3394 4.6: 128 bits of key data wrapped with a 256-bit key, and back. */
  @Test
  public void wrapsAndUnwrapsTheRfc3394Vector() throws Exception {
    KeyWrapAlgorithm kw = kwAes256();
    assertEquals("http://www.w3.org/2001/04/xmlenc#kw-aes256", kw.getURI().toString());
    kw.setSecretKey(new SecretKeySpec(
        Hex.decode("000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F"), "AES"));
    byte[] key = Hex.decode("00112233445566778899AABBCCDDEEFF");
    kw.initEncrypt();
    byte[] wrapped = kw.encrypt(key);
    // 16 bytes of key data wrap to 24, one 8-byte block longer for the integrity check.
    assertArrayEquals(Hex.decode("64E8C3F9CE0F5BA263E9777905818A2A93C8191E7D6E8AE7"), wrapped);
    kw.initDecrypt(null, null);
    assertArrayEquals(key, kw.decrypt(wrapped));
    // Changing one bit makes the integrity check fail on unwrap.
    wrapped[5] ^= 1;
    try {
      kw.decrypt(wrapped);
      fail("unwrapped a changed key");
    } catch (EncryptionAlgorithmException expected) {
    }
    try {
      // setSecretKey was never called on this new instance.
      kwAes256().initEncrypt();
      fail("wrapped without a key encryption key");
    } catch (EncryptionAlgorithmException expected) {
    }
  }
}
