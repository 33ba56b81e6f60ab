package com.solrator.toolkit.security.crypto.mac;

import static org.junit.Assert.assertArrayEquals;

import com.solrator.toolkit.security.crypto.digest.SHA1;
import com.solrator.toolkit.security.crypto.digest.Ssl3ShaMd5;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/** The digest and MAC engines the Entrust provider registers (SHA1, SSL3-SHAMD5, HmacSHA1). */
public class DigestAndMacTest {

  @Test
  public void enginesGiveTheStandardVectors() throws Exception {
    byte[] abc = "abc".getBytes("ASCII");
    assertArrayEquals(Hex.decode("a9993e364706816aba3e25717850c26c9cd0d89d"), new SHA1().digest(abc));
    assertArrayEquals(Hex.decode("900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d"),
        new Ssl3ShaMd5().digest(abc));
    Sha1HMac mac = new Sha1HMac();
    mac.engineInit(new SecretKeySpec("Jefe".getBytes("ASCII"), "HmacSHA1"), null);
    byte[] data = "what do ya want for nothing?".getBytes("ASCII");
    mac.engineUpdate(data, 0, data.length);
    assertArrayEquals(Hex.decode("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"), mac.engineDoFinal());
  }
}
