package iaik.security.dh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;

import iaik.asn1.ObjectID;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.cipher.PBEKeyBMP;
import iaik.security.dsa.DSAPrivateKey;
import iaik.security.dsa.DSAPublicKey;
import iaik.security.random.RandomException;
import iaik.security.random.SecRandom;
import iaik.x509.PublicKeyInfo;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.Test;

public class KeysTest {

  static {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
  }

  @Test
  public void dsaKeysEncodeDecodeAndSign() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("DSA", "IAIK");
    g.initialize(1024);
    KeyPair kp = g.generateKeyPair();
    assertTrue(kp.getPublic() instanceof DSAPublicKey);
    PrivateKey priv = PrivateKeyInfo.getPrivateKey(kp.getPrivate().getEncoded());
    PublicKey pub = PublicKeyInfo.getPublicKey(kp.getPublic().getEncoded());
    assertEquals(kp.getPrivate(), priv);
    assertEquals(kp.getPublic(), pub);
    // the JDK reads the same encoding
    PublicKey jdk = KeyFactory.getInstance("DSA", "SUN").generatePublic(
        new X509EncodedKeySpec(pub.getEncoded()));
    Signature s = Signature.getInstance("SHA1withDSA", "SUN");
    s.initSign((DSAPrivateKey) priv);
    s.update("data".getBytes());
    byte[] sig = s.sign();
    s.initVerify(jdk);
    s.update("data".getBytes());
    assertTrue(s.verify(sig));
  }

  @Test
  public void esdhKeyAgreementDerivesTheSameKey() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("ESDH", "IAIK");
    g.initialize(1024);
    KeyPair alice = g.generateKeyPair();
    g.initialize(((ESDHPublicKey) alice.getPublic()).getParams(), null);
    KeyPair bob = g.generateKeyPair();
    // keys survive their encoding
    ESDHPublicKey bobPub = new ESDHPublicKey(bob.getPublic().getEncoded());

    SecretKey a = agree((PrivateKey) alice.getPrivate(), bobPub);
    SecretKey b = agree((PrivateKey) bob.getPrivate(), (PublicKey) alice.getPublic());
    assertEquals(24, a.getEncoded().length);
    assertArrayEquals(a.getEncoded(), b.getEncoded());

    KeyPair other = g.generateKeyPair();
    assertTrue(!java.util.Arrays.equals(a.getEncoded(),
        agree((PrivateKey) other.getPrivate(), bobPub).getEncoded()));
  }

  private static SecretKey agree(PrivateKey mine, PublicKey theirs) throws Exception {
    KeyAgreement ka = KeyAgreement.getInstance("ESDH", "IAIK");
    ka.init(mine, new ESDHKEKParameterSpec(ObjectID.Algorithms.cms3DESwrap, 192));
    ka.doPhase(theirs, true);
    return ka.generateSecret("DESede");
  }

  @Test
  public void pbeWithShaAnd3KeyTripleDes() throws Exception {
    char[] password = "password".toCharArray();
    SecretKey key = SecretKeyFactory.getInstance("PKCS#12", "IAIK")
        .generateSecret(new PBEKeySpec(password));
    assertTrue(key instanceof PBEKeyBMP);
    PBEParameterSpec params = new PBEParameterSpec("saltsalt".getBytes(), 1024);
    Cipher c = Cipher.getInstance("PbeWithSHAAnd3_KeyTripleDES_CBC", "IAIK");
    c.init(Cipher.ENCRYPT_MODE, key, params);
    byte[] encrypted = c.doFinal("PKCS#12 protected".getBytes());

    // the same PKCS#12 derivation in the JDK decrypts it
    Cipher jdk = Cipher.getInstance("PBEWithSHA1AndDESede", "SunJCE");
    jdk.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede", "SunJCE")
        .generateSecret(new PBEKeySpec(password)), params);
    assertArrayEquals("PKCS#12 protected".getBytes(), jdk.doFinal(encrypted));

    c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PKCS#12", "IAIK")
        .generateSecret(new PBEKeySpec("wrong".toCharArray())), params);
    try {
      byte[] out = c.doFinal(encrypted);
      assertTrue(!java.util.Arrays.equals("PKCS#12 protected".getBytes(), out));
    } catch (javax.crypto.BadPaddingException expected) {
    }
    try {
      c.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(new byte[24], "DESede"), params);
      fail("a key that is no PBE key was accepted");
    } catch (java.security.InvalidKeyException expected) {
    }
  }

  @Test
  public void secRandomDefaultIsTheToolkitGenerator() throws Exception {
    // X917Random, or AnsiRandom when the IAIK provider's AES was there as SecRandom loaded
    // (ProviderServicesTest.secRandomTakesTheAesGenerator)
    SecureRandom r = SecRandom.getDefault();
    byte[] a = new byte[32];
    byte[] b = new byte[32];
    r.nextBytes(a);
    r.nextBytes(b);
    assertTrue(!java.util.Arrays.equals(a, b) && !java.util.Arrays.equals(a, new byte[32]));
    try {
      SecRandom.setDefault(String.class);
      fail("a class that is no SecureRandom became the default");
    } catch (RandomException expected) {
    }
    assertEquals(r.getClass(), SecRandom.getDefault().getClass());
  }
}
