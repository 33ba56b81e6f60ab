package com.solrator.toolkit.credentials;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.keystore.KSIniFileCreator;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 4: KeyStore "Entrust" over the ini KSIniFileCreator writes for a PKCS#12 file. Both refuse
 * to start while the self-integrity check fails (KSIniFileCreator.store installs the providers,
 * the key store's constructor too); the test asserts that and runs behind it: the ini as store
 * builds it, the key store allocated without its constructor, the Entrust engines in a test
 * provider of that name.
 */
public class EntrustKeyStoreSpiTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @BeforeClass
  public static void engines() {
    TestCa.installEngines();
    com.solrator.toolkit.EntrustTestEngines.put("Alg.Alias.Cipher.CAST5", "CAST128");
  }

  @AfterClass
  public static void noEngines() {
    TestCa.removeEngines();
  }

  @Test
  public void keyStoreIniOverPkcs12() throws Exception {
    try {
      new EntrustKeyStoreSpi();
      fail("the key store started although the self-integrity check cannot pass");
    } catch (SecurityException expected) {
    }
    TestCa ca = new TestCa();
    File p12 = dir.newFile("user.p12");
    try (FileOutputStream out = new FileOutputStream(p12)) {
      out.write(ca.pkcs12("CN=Kim,O=Test,C=CA", "Pass1234".toCharArray()));
    }
    KSIniFileCreator creator = new KSIniFileCreator(p12.getPath());
    creator.setHashCount(100);
    Method build = KSIniFileCreator.class.getDeclaredMethod("buildIniFile", SecureStringBuffer.class);
    build.setAccessible(true);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ((IniFile) build.invoke(creator, new SecureStringBuffer(new StringBuffer("Pass1234")))).writeStream(out);
    String ini = out.toString("US-ASCII");

    KeyStore ks = keyStore();
    ks.load(new ByteArrayInputStream(ini.getBytes("US-ASCII")), "Pass1234".toCharArray());
    List aliases = Collections.list(ks.aliases());
    assertEquals(Arrays.asList("decryptionKey", "signingKey", "verificationCertificate",
        "encryptionCertificate", "CA"), aliases);
    assertTrue(ks.getKey("signingKey", null) instanceof PrivateKey);
    assertTrue(ks.getKey("decryptionKey", null) instanceof PrivateKey);
    Certificate[] chain = ks.getCertificateChain("signingKey");
    assertEquals(2, chain.length);
    assertEquals(ks.getCertificate("verificationCertificate"), chain[0]);
    assertArrayEquals(ca.caCert.getEncoded(), chain[1].getEncoded());

    try {
      keyStore().load(new ByteArrayInputStream(ini.getBytes("US-ASCII")), "Wrong123".toCharArray());
      fail("a wrong password was accepted");
    } catch (IOException expected) {
      assertTrue(expected.getMessage().startsWith("Password is incorrect"));
    }
    // the integrity MAC covers the PKCS#12 path
    File other = dir.newFile("other.p12");
    String moved = ini.replace(p12.getPath(), other.getPath());
    try {
      keyStore().load(new ByteArrayInputStream(moved.getBytes("US-ASCII")), "Pass1234".toCharArray());
      fail("a changed credential store path was accepted");
    } catch (IOException expected) {
      assertEquals("The KeyStore-Ini-File is corrupt!", expected.getMessage());
    }
  }

  private static KeyStore keyStore() throws Exception {
    Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
    theUnsafe.setAccessible(true);
    Object unsafe = theUnsafe.get(null);
    KeyStoreSpi spi = (KeyStoreSpi) unsafe.getClass().getMethod("allocateInstance", Class.class)
        .invoke(unsafe, EntrustKeyStoreSpi.class);
    return new KeyStore(spi, null, "Entrust") {
    };
  }
}
