package com.solrator.toolkit.security.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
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
    // Both fields are static; they are saved so that other tests in the same JVM keep the outcome
    // they marked.
    Field checked = Initializer.class.getDeclaredField("checked");
    Field failure = Initializer.class.getDeclaredField("failure");
    checked.setAccessible(true);
    failure.setAccessible(true);
    Object wasChecked = checked.get(null);
    Object wasFailure = failure.get(null);
    // With the kept outcome cleared, setProviders runs the check again, and it cannot pass in this
    // build.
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

  /** The provider's DSA signatures (FIPS 186, SHA-1) and the JDK's verify each other. */
  @Test
  public void dsaSignaturesOfTheProviderAndTheJdkVerify() throws Exception {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
    // The keys come from SUN, so both implementations work on one key pair.
    KeyPairGenerator g = KeyPairGenerator.getInstance("DSA", "SUN");
    g.initialize(1024);
    KeyPair keys = g.generateKeyPair();
    byte[] data = "message".getBytes();
    Signature jdk = Signature.getInstance("SHA1withDSA", "SUN");
    jdk.initSign(keys.getPrivate());
    jdk.update(data);
    byte[] sig = jdk.sign();

    Signature dsa = Signature.getInstance("SHA1withDSA", "Entrust");
    dsa.initVerify(keys.getPublic());
    dsa.update(data);
    assertTrue(dsa.verify(sig));
    // verify reset the object, so this checks sig against "other" alone.
    dsa.update("other".getBytes());
    assertFalse(dsa.verify(sig));
    dsa.initSign(keys.getPrivate());
    dsa.update(data);
    jdk.initVerify(keys.getPublic());
    jdk.update(data);
    assertTrue(jdk.verify(dsa.sign()));

    // RawDSA takes the 20-byte SHA-1 digest itself as its input.
    Signature raw = Signature.getInstance("RawDSA", "Entrust");
    raw.initVerify(keys.getPublic());
    raw.update(java.security.MessageDigest.getInstance("SHA-1").digest(data));
    assertTrue(raw.verify(sig));
    try {
      // 21 bytes exceed the 20-byte digest and must be refused at update, before any verify.
      raw.update(new byte[21]);
      fail("raw DSA took 21 bytes");
    } catch (SignatureException expected) {
    }
  }

  /**
   * The first seeding, with the providers at position 1: the default SecureRandom is the
   * provider's generator, whose seed generator creates the shared X917Random under its lock while
   * another thread creates an X917Random; both finish and give fresh bytes.
   */
  @Test
  public void firstSeedingNeitherRecursesNorDeadlocks() throws Exception {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
    // Resets the static first-seeding state, so this run goes through the first seeding whatever
    // earlier tests did.
    setStatic(SeedGenerator.class, "seeded", Boolean.FALSE);
    setStatic(X917Random.class, "generator", null);
    byte[][] out = new byte[2][32];
    Thread first = new Thread(() -> {
      SecureRandom random = new SecureRandom();
      // If the default SecureRandom is not the provider's, out[0] stays zero and the assertion
      // below fails.
      if ("Entrust".equals(random.getProvider().getName()))
        random.nextBytes(out[0]);
    });
    Thread second = new Thread(() -> new X917Random().nextBytes(out[1]));
    // Daemon threads let the JVM exit even if a deadlock leaves them blocked.
    first.setDaemon(true);
    second.setDaemon(true);
    first.start();
    // The pause makes it likely, though not certain, that the first thread is inside its seeding
    // when the second starts.
    Thread.sleep(20);
    second.start();
    // The joins are bounded, so a deadlock shows up as a live thread after 30 s instead of a hung
    // test.
    first.join(30000);
    second.join(30000);
    assertFalse("the first seeding does not end", first.isAlive() || second.isAlive());
    assertFalse(Arrays.equals(out[0], new byte[32]));
    assertFalse(Arrays.equals(out[1], new byte[32]));
    assertFalse(Arrays.equals(out[0], out[1]));
  }

  private static void setStatic(Class c, String name, Object value) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }
}
