package com.solrator.toolkit.security.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import org.junit.Test;

public class EntrustProviderTest {

  /**
   * The provider runs the toolkit's self-integrity check before it registers anything; the
   * toolkit's classes are not in jars signed with its code-signing certificate here, so without a
   * test's mark the providers are refused. The kept outcome is put back as it was found.
   */
  @Test
  public void theProvidersAreRefusedByTheSelfIntegrityCheck() throws Exception {
    Field checked = Initializer.class.getDeclaredField("checked");
    Field failure = Initializer.class.getDeclaredField("failure");
    checked.setAccessible(true);
    failure.setAccessible(true);
    Object wasChecked = checked.get(null);
    Object wasFailure = failure.get(null);
    checked.set(null, Boolean.FALSE);
    try {
      Initializer.getInstance().setProviders(1);
      fail("providers installed although the self-integrity check cannot pass");
    } catch (SecurityException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Self-Integrity Check FAILED"));
    } finally {
      checked.set(null, wasChecked);
      failure.set(null, wasFailure);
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
