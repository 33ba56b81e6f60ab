package com.solrator.toolkit.security.crypto.random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class RandomGeneratorsTest {

  /** FIPS 186-2 Appendix 3.3: XKEY = bd029bbe..., XSEED = 0 gives w0 = 2070b322.... */
  @Test
  public void fips186GivesTheAppendix3Vector() {
    // XKEY fills bytes 0 to 19 of the 64-byte seed; bytes 20 to 63 are left zero.
    byte[] seed = new byte[64];
    System.arraycopy(Hex.decode("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6"), 0, seed, 0, 20);
    FIPS186_2usingSHA1 prng = new FIPS186_2usingSHA1(seed, false);
    assertArrayEquals(Hex.decode("2070b3223dba372fde1c0ffc7b2e3b498b260614"), prng.generate());
    // No vector is known for the later output, so the test only requires that it is not all zero.
    byte[] next = new byte[40];
    prng.engineNextBytes(next);
    assertFalse(Arrays.equals(next, new byte[40]));
  }

  /** ANSI X9.31 A.2.4 on triple DES: I = E(DT), R = E(I ^ V), V' = E(R ^ I), checked with the JDK. */
  @Test
  public void x931TripleDesFollowsTheStandard() throws Exception {
    byte[] key = Hex.decode("0123456789abcdef23456789abcdef01456789abcdef0123");
    byte[] v = Hex.decode("8000000000000000");
    byte[] dt = Hex.decode("0102030405060708");
    // The generator's record layout: a 24-byte key at offset 0, V at offset 24 and DT at offset
    // 32, 40 bytes in all.
    byte[] record = new byte[40];
    System.arraycopy(key, 0, record, 0, 24);
    System.arraycopy(v, 0, record, 24, 8);
    System.arraycopy(dt, 0, record, 32, 8);
    X9_31using3DES prng = new X9_31using3DES(record, false);

    Cipher e = Cipher.getInstance("DESede/ECB/NoPadding");
    e.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
    byte[] i = e.doFinal(dt);
    byte[] r = e.doFinal(xor(i, v));
    assertArrayEquals(r, prng.generate());
    byte[] v2 = e.doFinal(xor(r, i));
    // The second block is expected with DT raised by one. Adding one to the last byte is enough
    // here because 0x08 + 1 does not carry.
    dt[7]++;
    byte[] i2 = e.doFinal(dt);
    assertArrayEquals(e.doFinal(xor(i2, v2)), prng.generate());
  }

  /**
   * The length comes from a, so b must be at least as long.
   */
  private static byte[] xor(byte[] a, byte[] b) {
    byte[] c = new byte[a.length];
    for (int k = 0; k < c.length; k++)
      c[k] = (byte) (a[k] ^ b[k]);
    return c;
  }
}
