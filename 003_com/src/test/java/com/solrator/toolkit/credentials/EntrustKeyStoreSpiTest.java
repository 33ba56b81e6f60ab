package com.solrator.toolkit.credentials;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.keystore.KSIniFileCreator;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * KeyStore "Entrust" over the ini KSIniFileCreator writes for a PKCS#12 file, behind the
 * self-integrity check with the toolkit's providers installed.
 */
public class EntrustKeyStoreSpiTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @BeforeClass
  public static void engines() {
    TestCa.installEngines();
  }

  @Test
  public void keyStoreIniOverPkcs12() throws Exception {
    TestCa ca = new TestCa();
    File p12 = dir.newFile("user.p12");
    try (FileOutputStream out = new FileOutputStream(p12)) {
      out.write(ca.pkcs12("CN=Kim,O=Test,C=CA", "Pass1234".toCharArray()));
    }
    KSIniFileCreator creator = new KSIniFileCreator(p12.getPath());
    // Set before store, so the hash count goes into the ini that store writes.
    creator.setHashCount(100);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    creator.store(out, new SecureStringBuffer(new StringBuffer("Pass1234")));
    String ini = out.toString("US-ASCII");

    KeyStore ks = keyStore();
    ks.load(new ByteArrayInputStream(ini.getBytes("US-ASCII")), "Pass1234".toCharArray());
    List aliases = Collections.list(ks.aliases());
    // Comparing lists fixes the order of the aliases as well as their names.
    assertEquals(Arrays.asList("decryptionKey", "signingKey", "verificationCertificate",
        "encryptionCertificate", "CA"), aliases);
    // Keys are returned with a null key password once the store is loaded.
    assertTrue(ks.getKey("signingKey", null) instanceof PrivateKey);
    assertTrue(ks.getKey("decryptionKey", null) instanceof PrivateKey);
    // The chain holds two certificates: the verification certificate first, then the CA
    // certificate.
    Certificate[] chain = ks.getCertificateChain("signingKey");
    assertEquals(2, chain.length);
    assertEquals(ks.getCertificate("verificationCertificate"), chain[0]);
    assertArrayEquals(ca.caCert.getEncoded(), chain[1].getEncoded());

    try {
      // Each failing load uses its own instance, so ks above stays loaded.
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

  @Test
  public void certificateEntryWithoutALoggedInUserIsFoundByAlias() throws Exception {
    TestCa ca = new TestCa();
    KeyStore ks = keyStore();
    // load(null, null) gives an empty store with no user logged in.
    ks.load(null, null);
    ks.setCertificateEntry("friend", ca.caCert);
    assertEquals(ca.caCert, ks.getCertificate("friend"));
    assertTrue(ks.containsAlias("friend"));
    assertTrue(ks.isCertificateEntry("friend"));
    assertEquals("friend", ks.getCertificateAlias(ca.caCert));
  }

  private static KeyStore keyStore() throws Exception {
    return KeyStore.getInstance("Entrust");
  }
}
