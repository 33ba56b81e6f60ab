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
    // The integrity check is marked passed before the providers are installed, once for every test
    // in the class.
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
    // The JDK signer is given the toolkit's decoded private key object.
    s.initSign((DSAPrivateKey) priv);
    s.update("data".getBytes());
    byte[] sig = s.sign();
    // The verifying key is the one the JDK decoded from the toolkit's encoding, so both encodings
    // agree.
    s.initVerify(jdk);
    s.update("data".getBytes());
    assertTrue(s.verify(sig));
  }

  @Test
  public void esdhKeyAgreementDerivesTheSameKey() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("ESDH", "IAIK");
    g.initialize(1024);
    KeyPair alice = g.generateKeyPair();
    // Bob's pair is made in Alice's group; agreement needs both keys in the same group.
    g.initialize(((ESDHPublicKey) alice.getPublic()).getParams(), null);
    KeyPair bob = g.generateKeyPair();
    // keys survive their encoding
    ESDHPublicKey bobPub = new ESDHPublicKey(bob.getPublic().getEncoded());

    SecretKey a = agree(alice.getPrivate(), bobPub);
    SecretKey b = agree(bob.getPrivate(), alice.getPublic());
    // 24 bytes are the 192 bits asked for in the KEK parameter spec of agree.
    assertEquals(24, a.getEncoded().length);
    assertArrayEquals(a.getEncoded(), b.getEncoded());

    KeyPair other = g.generateKeyPair();
    // A third pair in the same group must not reach the same key with Bob.
    assertTrue(!java.util.Arrays.equals(a.getEncoded(),
        agree(other.getPrivate(), bobPub).getEncoded()));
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
      // With a wrong password, decryption either fails on its padding or yields other bytes; both
      // are accepted.
      assertTrue(!java.util.Arrays.equals("PKCS#12 protected".getBytes(), out));
    } catch (javax.crypto.BadPaddingException expected) {
    }
    try {
      // A plain DESede key is not a PBE key and must be rejected at init.
      c.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(new byte[24], "DESede"), params);
      fail("a key that is no PBE key was accepted");
    } catch (java.security.InvalidKeyException expected) {
    }
  }

  @Test
  public void pbeKeyOfANonLatinPasswordIsTheBmpString() throws Exception {
    char[] password = "\u043f\u0430\u0440\u043e\u043b\u044c \u0100\u0200".toCharArray();
    PBEParameterSpec params = new PBEParameterSpec("saltsalt".getBytes(), 1024);
    Cipher c = Cipher.getInstance("PbeWithSHAAnd3_KeyTripleDES_CBC", "IAIK");
    c.init(Cipher.ENCRYPT_MODE, new PBEKeyBMP(password), params);
    byte[] encrypted = c.doFinal("PKCS#12 protected".getBytes());

    // BouncyCastle's PKCS#12 derivation (password as big-endian BMPString) decrypts it
    java.security.Provider bc = new org.bouncycastle.jce.provider.BouncyCastleProvider();
    // A third provider must derive the same key from the same password, salt and 1024 iterations.
    Cipher other = Cipher.getInstance("PBEWithSHAAnd3-KeyTripleDES-CBC", bc);
    other.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHAAnd3-KeyTripleDES-CBC",
        bc).generateSecret(new PBEKeySpec(password)), params);
    assertArrayEquals("PKCS#12 protected".getBytes(), other.doFinal(encrypted));
  }

  @Test
  public void esdhSecretKeepsItsLeadingZeros() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("ESDH", "IAIK");
    g.initialize(1024);
    KeyPair alice = g.generateKeyPair();
    ESDHPublicKey alicePub = (ESDHPublicKey) alice.getPublic();
    ESDHParameterSpec params = (ESDHParameterSpec) alicePub.getParams();
    java.math.BigInteger p = params.getP();
    int length = (p.bitLength() + 7) / 8;
    // a private value whose shared value has a leading zero byte (about one in 256)
    java.math.BigInteger x = java.math.BigInteger.valueOf(2);
    // Loops until y^x mod p fits in one byte less than p. For a 1024-bit p, length is (1024 + 7) /
    // 8 = 128 and the bound is 8 * 127 = 1016 bits. About one x in 256 qualifies, so the loop runs
    // a few hundred times on average.
    while (alicePub.getY().modPow(x, p).bitLength() > 8 * (length - 1))
      x = x.add(java.math.BigInteger.ONE);
    ESDHPrivateKey bob = new ESDHPrivateKey(x, params);

    KeyAgreement ka = KeyAgreement.getInstance("ESDH", "IAIK");
    ka.init(bob);
    ka.doPhase(alicePub, true);
    // the JDK's Diffie-Hellman keeps the secret at the prime's length
    KeyAgreement jdk = KeyAgreement.getInstance("DH", "SunJCE");
    jdk.init(bob);
    jdk.doPhase(alicePub, true);
    // A secret cut to its significant bytes would be one byte short of the JDK's 128 here, and the
    // arrays would differ.
    assertArrayEquals(jdk.generateSecret(), ka.generateSecret());
  }

  @Test
  public void dsaPublicKeyWithoutParameters() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("DSA", "IAIK");
    g.initialize(1024);
    java.math.BigInteger y = ((DSAPublicKey) g.generateKeyPair().getPublic()).getY();
    // parameters left out of the algorithm identifier, to be inherited from the issuer (RFC 3279)
    byte[] encoded = new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(
        new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
            org.bouncycastle.asn1.x9.X9ObjectIdentifiers.id_dsa),
        new org.bouncycastle.asn1.ASN1Integer(y)).getEncoded();
    // Two decodings of a key without domain parameters must be equal and hash alike.
    DSAPublicKey a = new DSAPublicKey(encoded);
    DSAPublicKey b = new DSAPublicKey(encoded);
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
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
    // Two draws must differ, and the first must not be all zero.
    assertTrue(!java.util.Arrays.equals(a, b) && !java.util.Arrays.equals(a, new byte[32]));
    try {
      SecRandom.setDefault(String.class);
      fail("a class that is no SecureRandom became the default");
    } catch (RandomException expected) {
    }
    // A rejected setDefault leaves the earlier default in place.
    assertEquals(r.getClass(), SecRandom.getDefault().getClass());
  }
}
