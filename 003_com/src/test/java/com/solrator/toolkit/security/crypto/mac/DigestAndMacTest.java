package com.solrator.toolkit.security.crypto.mac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * The digests and MACs of the Entrust provider, installed at position 1, under the JDK's names
 * (SHA-1, SSL3-SHAMD5, HmacSHA1); the JDK's own digest works beside them.
 */
public class DigestAndMacTest {

  @Test
  public void enginesGiveTheStandardVectors() throws Exception {
    // The mark must come first: setProviders refuses the providers while the kept self-integrity
    // outcome is a failure.
    IntegrityCheckPassed.mark();
    // Position 1 puts these providers ahead of the JDK's, so the getInstance calls without a
    // provider name resolve to them.
    Initializer.getInstance().setProviders(1);
    byte[] abc = "abc".getBytes("ASCII");
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    assertEquals("Entrust", sha1.getProvider().getName());
    assertArrayEquals(Hex.decode("a9993e364706816aba3e25717850c26c9cd0d89d"), sha1.digest(abc));
    // 36 bytes come back; the last 20 equal the SHA-1 digest checked above, which leaves 16 for
    // the MD5 part.
    assertArrayEquals(Hex.decode("900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d"),
        MessageDigest.getInstance("SSL3-SHAMD5").digest(abc));
    // Naming "SUN" reaches the JDK's engine even with the other providers ahead of it.
    assertArrayEquals(Hex.decode("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"),
        MessageDigest.getInstance("SHA-256", "SUN").digest(abc));
    Mac mac = Mac.getInstance("HmacSHA1");
    assertEquals("Entrust", mac.getProvider().getName());
    mac.init(new SecretKeySpec("Jefe".getBytes("ASCII"), "HmacSHA1"));
    assertArrayEquals(Hex.decode("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"),
        mac.doFinal("what do ya want for nothing?".getBytes("ASCII")));
  }
}
