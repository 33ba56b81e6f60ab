package com.solrator.toolkit.security.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import org.junit.Test;

public class EntrustProviderTest {

  /**
   * The provider runs the toolkit's self-integrity check before it registers anything; the
   * toolkit's classes are not in jars signed with its code-signing certificate here, so it is
   * refused, and so is everything that needs the provider installed.
   */
  @Test
  public void theProviderIsRefusedByTheSelfIntegrityCheck() {
    try {
      new Entrust();
      fail("the provider was created although the self-integrity check cannot pass");
    } catch (SecurityException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Self-Integrity Check FAILED"));
    }
    try {
      Initializer.getInstance().setProviders(1);
      fail("providers installed");
    } catch (SecurityException expected) {
    }
    try {
      Entrust.getDefaultSecureRandomInstance();
      fail("a random generator without the provider");
    } catch (SecurityException e) {
      assertTrue(e.getMessage().contains("is required, but not found"));
    }
  }

  /** The DSA engines verify signatures made by the JDK (FIPS 186 DSA with SHA-1). */
  @Test
  public void dsaEnginesVerify() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
    g.initialize(1024);
    KeyPair keys = g.generateKeyPair();
    byte[] data = "message".getBytes();
    Signature jdk = Signature.getInstance("SHA1withDSA");
    jdk.initSign(keys.getPrivate());
    jdk.update(data);
    byte[] sig = jdk.sign();

    EntrustDSA dsa = new EntrustDSA();
    dsa.initVerify(keys.getPublic());
    dsa.update(data);
    assertTrue(dsa.verify(sig));
    dsa.update("other".getBytes());
    assertFalse(dsa.verify(sig));

    byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(data);
    EntrustRawDSA raw = new EntrustRawDSA();
    raw.initVerify(keys.getPublic());
    raw.update(digest);
    assertTrue(raw.verify(sig));
    try {
      raw.update(new byte[21]);
      fail("raw DSA took 21 bytes");
    } catch (SignatureException expected) {
    }
  }

  /** X917Random reaches its shared X9.31 engine through the engine's forwarders. */
  @Test
  public void x917RandomGivesFreshBytes() throws Exception {
    X917Random random = new X917Random();
    byte[] a = new byte[32];
    byte[] b = new byte[32];
    random.nextBytes(a);
    random.setSeed("more seed".getBytes());
    random.nextBytes(b);
    assertFalse(Arrays.equals(a, b));
    assertFalse(Arrays.equals(a, new byte[32]));
  }
}
