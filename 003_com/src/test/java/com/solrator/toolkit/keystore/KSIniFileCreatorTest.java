package com.solrator.toolkit.keystore;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.util.SecureStringBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 4: the ini for a PKCS#12 file made for the run. Writing it needs the Entrust provider,
 * which the self-integrity check keeps out here, and so does KeyStore.getInstance("Entrust").
 */
public class KSIniFileCreatorTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void theKeyStoreIniIsRefusedBehindTheSelfIntegrityCheck() throws Exception {
    File p12 = dir.newFile("user.p12");
    KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
    pkcs12.load(null, null);
    iaik.TestPki pki = new iaik.TestPki();
    pkcs12.setKeyEntry("key", pki.eeKeys.getPrivate(), "secret".toCharArray(),
        new java.security.cert.Certificate[] { pki.ee, pki.ca });
    try (FileOutputStream out = new FileOutputStream(p12)) {
      pkcs12.store(out, "secret".toCharArray());
    }
    KSIniFileCreator creator = new KSIniFileCreator(p12.getPath());
    creator.setHashCount(1000);
    try {
      creator.store(new ByteArrayOutputStream(), new SecureStringBuffer("secret".toCharArray()));
      fail("the ini was written without the Entrust provider");
    } catch (SecurityException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Self-Integrity Check FAILED"));
    }
    try {
      KeyStore.getInstance("Entrust");
      fail("an Entrust key store without the provider");
    } catch (KeyStoreException expected) {
    }
  }
}
