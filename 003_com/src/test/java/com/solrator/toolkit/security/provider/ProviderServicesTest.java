package com.solrator.toolkit.security.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.keystore.KSIniFileCreator;
import com.solrator.toolkit.security.crypto.rsa.RsaPssParameterSpec;
import com.solrator.toolkit.security.spec.AesKeyWrapParameterSpec;
import com.solrator.toolkit.security.spec.Cast3ParameterSpec;
import com.solrator.toolkit.util.SecureStringBuffer;

import iaik.security.cipher.CAST128ParameterSpec;
import iaik.security.cipher.PBEKey;
import iaik.security.cipher.PBEKeyBMP;
import iaik.security.dh.ESDHParameterSpec;
import iaik.security.spec.PBEKeyAndParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The services the Entrust and IAIK providers register, asked for by name from the real
 * providers behind the self-integrity check (the test's own call), with known answers of
 * BouncyCastle or the JDK on the same keys and data, or round trips.
 */
public class ProviderServicesTest {

  /**
   * BouncyCastle is never installed, so it answers only where it is passed explicitly and cannot
   * shadow the providers under test.
   */
  private static final Provider BC = new BouncyCastleProvider();
  private static final SecureRandom RANDOM = new SecureRandom();
  /**
   * 45 bytes is not a multiple of 8 or 16, so the padded modes must pad a partial block.
   */
  private static final byte[] DATA = "The services the providers register, 45 bytes".getBytes();

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** Behind the integrity check, by the test's own call: the real providers at position 1. */
  @BeforeClass
  public static void providers() {
    // This runs once per class, before any test asks for a service.
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
  }

  private static byte[] random(int n) {
    byte[] b = new byte[n];
    RANDOM.nextBytes(b);
    return b;
  }

  /**
   * p is null for the ECB cases. Each init resets c, so one instance serves both encryption and
   * decryption.
   */
  private static byte[] crypt(Cipher c, int mode, Key key, AlgorithmParameterSpec p, byte[] in)
      throws Exception {
    c.init(mode, key, p);
    return c.doFinal(in);
  }

  /** Block ciphers of both providers against BouncyCastle, then back. */
  @Test
  public void blockCiphersMatchBouncyCastle() throws Exception {
    // Columns: provider, transformation under test, BouncyCastle's name for the same, key bytes,
    // IV bytes (0 means ECB with no IV).
    Object[][] cases = {
        { "IAIK", "DES/CBC/PKCS5Padding", "DES/CBC/PKCS5Padding", 8, 8 },
        { "IAIK", "IDEA/CBC/PKCS5Padding", "IDEA/CBC/PKCS5Padding", 16, 8 },
        { "IAIK", "CAST128/CBC/PKCS5Padding", "CAST5/CBC/PKCS5Padding", 16, 8 },
        { "IAIK", "RC2/CBC/PKCS5Padding", "RC2/CBC/PKCS5Padding", 16, 8 },
        { "IAIK", "Rijndael/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", 24, 16 },
        { "IAIK", "AES/ECB/NoPadding", "AES/ECB/NoPadding", 32, 0 },
        { "Entrust", "Rijndael/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", 16, 16 },
        { "Entrust", "RC2/ECB/PKCS5Padding", "RC2/ECB/PKCS5Padding", 5, 0 }, };
    for (Object[] t : cases) {
      String name = t[0] + " " + t[1];
      SecretKey key = new SecretKeySpec(random((Integer) t[3]), ((String) t[1]).split("/")[0]);
      IvParameterSpec iv = ((Integer) t[4]) == 0 ? null : new IvParameterSpec(random((Integer) t[4]));
      // NoPadding needs whole blocks, so DATA is cut from 45 to 32 bytes, two AES blocks.
      byte[] in = t[1].toString().endsWith("NoPadding") ? Arrays.copyOf(DATA, 32) : DATA;
      Cipher c = Cipher.getInstance((String) t[1], (String) t[0]);
      byte[] enc = crypt(c, Cipher.ENCRYPT_MODE, key, iv, in);
      // The same key bytes under BouncyCastle's algorithm name, for example AES for Rijndael and
      // CAST5 for CAST128.
      SecretKey bcKey = new SecretKeySpec(key.getEncoded(), ((String) t[2]).split("/")[0]);
      // Equal output is only possible because the IV is supplied and not generated by the cipher.
      assertArrayEquals(name, crypt(Cipher.getInstance((String) t[2], BC), Cipher.ENCRYPT_MODE, bcKey, iv, in), enc);
      assertArrayEquals(name, in, crypt(c, Cipher.DECRYPT_MODE, key, iv, enc));
    }

    // Rijndael with 256 bit blocks: BouncyCastle's engine in CBC with PKCS#7 padding
    byte[] k = random(32);
    byte[] iv = random(32);
    for (String p : new String[] { "IAIK", "Entrust" }) {
      Cipher c = Cipher.getInstance("Rijndael-256/CBC/PKCS5Padding", p);
      byte[] enc = crypt(c, Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "Rijndael"), new IvParameterSpec(iv), DATA);
      // The JDK has no 256-bit-block Rijndael, so the reference is BouncyCastle's engine; its
      // default PKCS#7 padding is PKCS#5 padding on 32-byte blocks.
      BufferedBlockCipher ref = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new RijndaelEngine(256)));
      ref.init(true, new ParametersWithIV(new KeyParameter(k), iv));
      byte[] out = new byte[ref.getOutputSize(DATA.length)];
      int n = ref.processBytes(DATA, 0, DATA.length, out, 0);
      ref.doFinal(out, n);
      assertArrayEquals(p, out, enc);
      // 45 bytes padded to 32-byte blocks give 64.
      assertEquals(64, enc.length);
    }
  }

  /** The password based ciphers against the JDK's PBE ciphers with the same password and salt. */
  @Test
  public void passwordBasedCiphersMatchTheJdk() throws Exception {
    // Both sides get the same salt and 1000 iterations through this one spec.
    PBEParameterSpec pbe = new PBEParameterSpec(random(8), 1000);
    char[] password = "secret pass".toCharArray();
    Object[][] cases = { { "PbeWithMD5AndDES_CBC", new PBEKey(password), "PBEWithMD5AndDES" },
        { "PbmVtmoYYPQqs47BdaTR2_UWQ", new PBEKeyBMP(password), "PBEWithSHA1AndRC2_40" } };
    for (Object[] t : cases) {
      for (String p : new String[] { "IAIK", "Entrust" }) {
        Cipher c = Cipher.getInstance((String) t[0], p);
        byte[] enc = crypt(c, Cipher.ENCRYPT_MODE, (Key) t[1], pbe, DATA);
        // The JDK's key carries only the password; salt and count come from pbe at init.
        SecretKey jdkKey = SecretKeyFactory.getInstance((String) t[2], "SunJCE")
            .generateSecret(new PBEKeySpec(password));
        Cipher jdk = Cipher.getInstance((String) t[2], "SunJCE");
        // Only the JDK decrypts, so a provider's ciphertext must follow the JDK's key derivation
        // exactly.
        assertArrayEquals(t[0] + " " + p, DATA, crypt(jdk, Cipher.DECRYPT_MODE, jdkKey, pbe, enc));
        assertArrayEquals(DATA, crypt(c, Cipher.DECRYPT_MODE, (Key) t[1], pbe, enc));
      }
    }
  }

  /** The CMS key wraps: triple DES and RC2 unwrapped by BouncyCastle, IDEA and CAST-128 back. */
  @Test
  public void keyWrapsFollowRfc3217() throws Exception {
    // One DESede content key is wrapped under each key-encryption key, so every unwrap asks for
    // "DESede".
    SecretKey cek = KeyGenerator.getInstance("DESede", "IAIK").generateKey();
    // Columns: IAIK wrap name, key-encryption key algorithm and bytes, BouncyCastle's wrap name or
    // null where only the round trip is checked.
    Object[][] cases = { { "DESedeWrapDESede", "DESede", 24, "DESedeWrap" },
        { "RC2WrapRC2", "RC2", 16, "RC2Wrap" }, { "IDEAWrapIDEA", "IDEA", 16, null },
        { "CASTWrapCAST", "CAST128", 16, null } };
    for (Object[] t : cases) {
      SecretKey kek = new SecretKeySpec(random((Integer) t[2]), (String) t[1]);
      Cipher wrap = Cipher.getInstance((String) t[0], "IAIK");
      wrap.init(Cipher.WRAP_MODE, kek);
      byte[] wrapped = wrap.wrap(cek);
      if (t[3] != null) {
        Cipher bc = Cipher.getInstance((String) t[3], BC);
        bc.init(Cipher.UNWRAP_MODE, new SecretKeySpec(kek.getEncoded(), (String) t[1]));
        assertArrayEquals((String) t[0], cek.getEncoded(), bc.unwrap(wrapped, "DESede", Cipher.SECRET_KEY).getEncoded());
      }
      // init switches the same instance from wrapping to unwrapping.
      wrap.init(Cipher.UNWRAP_MODE, kek);
      assertArrayEquals((String) t[0], cek.getEncoded(), wrap.unwrap(wrapped, "DESede", Cipher.SECRET_KEY).getEncoded());
      // A changed last byte must make unwrap throw InvalidKeyException instead of returning some
      // other key.
      wrapped[wrapped.length - 1] ^= 1;
      try {
        wrap.unwrap(wrapped, "DESede", Cipher.SECRET_KEY);
        fail(t[0] + ": a changed wrapped key was accepted");
      } catch (java.security.InvalidKeyException expected) {
      }
    }
  }

  /** RC4 of both providers against BouncyCastle; each message starts the key stream again. */
  @Test
  public void rc4MatchesBouncyCastle() throws Exception {
    SecretKey key = new SecretKeySpec(random(16), "RC4");
    Cipher bc = Cipher.getInstance("RC4", BC);
    bc.init(Cipher.ENCRYPT_MODE, key);
    byte[] expected = bc.doFinal(DATA);
    for (String p : new String[] { "IAIK", "Entrust" }) {
      Cipher c = Cipher.getInstance("RC4", p);
      c.init(Cipher.ENCRYPT_MODE, key);
      // Splitting the message at 10 bytes checks that update and doFinal continue one key stream.
      byte[] part = c.update(DATA, 0, 10);
      byte[] rest = c.doFinal(DATA, 10, DATA.length - 10);
      byte[] enc = Arrays.copyOf(part, DATA.length);
      System.arraycopy(rest, 0, enc, 10, rest.length);
      assertArrayEquals(p, expected, enc);
      // doFinal restarted the key stream from the key, so the same data encrypts to the same bytes
      // again.
      assertArrayEquals(p, expected, c.doFinal(DATA));
      c.init(Cipher.DECRYPT_MODE, key);
      assertArrayEquals(p, DATA, c.doFinal(expected));
    }
  }

  /** RC4 ends a message with the doFinal that takes no input. */
  @Test
  public void rc4EndsAMessageWithAnEmptyDoFinal() throws Exception {
    SecretKey key = new SecretKeySpec(random(16), "RC4");
    for (String p : new String[] { "IAIK", "Entrust" }) {
      Cipher c = Cipher.getInstance("RC4", p);
      c.init(Cipher.ENCRYPT_MODE, key);
      byte[] enc = c.update(DATA);
      // The empty doFinal returns nothing but ends the message, so the next doFinal starts over
      // and repeats enc.
      assertEquals(p, 0, c.doFinal().length);
      assertArrayEquals(p, enc, c.doFinal(DATA));
    }
  }

  /** Key generators give keys of the asked size that their ciphers take; sizes out of range fail. */
  @Test
  public void keyGeneratorsAndKeyFactories() throws Exception {
    // Columns: provider, generator name, key bits, the transformation or MAC that must accept the
    // key.
    Object[][] cases = { { "Entrust", "AES", 256, "AES/ECB/NoPadding" },
        { "IAIK", "AES", 192, "AES/ECB/NoPadding" }, { "Entrust", "Rijndael", 128, "Rijndael/ECB/NoPadding" },
        { "IAIK", "Rijndael-256", 256, "Rijndael-256/ECB/NoPadding" }, { "Entrust", "CAST128", 80, "CAST128/ECB/NoPadding" },
        { "IAIK", "CAST128", 128, "CAST128/ECB/NoPadding" }, { "Entrust", "Cast3", 64, "Cast3/CBC/PKCS5Padding" },
        { "Entrust", "IDEA", 128, "IDEA/ECB/NoPadding" }, { "IAIK", "IDEA", 128, "IDEA/ECB/NoPadding" },
        { "Entrust", "RC2", 40, "RC2/ECB/NoPadding" }, { "IAIK", "RC4", 128, "RC4" },
        { "Entrust", "RC4", 256, "RC4" }, { "Entrust", "HmacMD5", 128, "HmacMD5" },
        { "Entrust", "HmacSHA1", 160, "HmacSHA1" }, { "Entrust", "HmacSHA256", 256, "HmacSHA256" },
        { "Entrust", "HmacSHA384", 384, "HmacSHA384" }, { "Entrust", "HmacSHA512", 512, "HmacSHA512" } };
    for (Object[] t : cases) {
      KeyGenerator g = KeyGenerator.getInstance((String) t[1], (String) t[0]);
      g.init((Integer) t[2], RANDOM);
      SecretKey k = g.generateKey();
      // Bits over 8 give the bytes: 80-bit CAST128 is 10 bytes and 40-bit RC2 is 5.
      assertEquals(t[0] + " " + t[1], (Integer) t[2] / 8, k.getEncoded().length);
      assertFalse(Arrays.equals(k.getEncoded(), g.generateKey().getEncoded()));
      if (t[1].toString().startsWith("Hmac")) {
        // SunJCE's HMAC checks only that the key is usable, so any of these lengths must init.
        Mac m = Mac.getInstance((String) t[3], "SunJCE");
        m.init(k);
      } else {
        Cipher.getInstance((String) t[3], (String) t[0]).init(Cipher.ENCRYPT_MODE, k);
      }
    }
    try {
      // 100 is none of the AES key sizes (128, 192, 256).
      KeyGenerator.getInstance("AES", "IAIK").init(100);
      fail("a 100 bit AES key generator");
    } catch (java.security.InvalidParameterException expected) {
    }

    // secret key factory: a DESede key spec in and out
    byte[] raw = random(24);
    SecretKeyFactory f = SecretKeyFactory.getInstance("DESede", "IAIK");
    SecretKey k = f.generateSecret(new DESedeKeySpec(raw));
    assertEquals("DESede", k.getAlgorithm());
    assertArrayEquals(raw, ((DESedeKeySpec) f.getKeySpec(k, DESedeKeySpec.class)).getKey());
    // A foreign SecretKeySpec must keep its bytes through translateKey.
    assertArrayEquals(raw, f.translateKey(new SecretKeySpec(raw, "DESede")).getEncoded());

    // PBKDF2 (HMAC-SHA1) against the JDK's
    byte[] salt = random(16);
    KeyGenerator pbkdf2 = KeyGenerator.getInstance("PBKDF2", "IAIK");
    // 24 bytes on this side match 192 bits on the JDK side. The password is ASCII, so the bytes
    // here and the chars there agree.
    pbkdf2.init(new PBEKeyAndParameterSpec("password".getBytes(), salt, 2000, 24));
    assertArrayEquals(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "SunJCE")
        .generateSecret(new PBEKeySpec("password".toCharArray(), salt, 2000, 192)).getEncoded(),
        pbkdf2.generateKey().getEncoded());
  }

  /** Algorithm parameters: encoded as the JDK encodes them where it has them, read back equal. */
  @Test
  public void algorithmParametersEncodeAndDecode() throws Exception {
    byte[] iv8 = random(8);
    byte[] iv16 = random(16);
    // Columns: provider, parameter name, spec, the JDK's name where it encodes the same, else
    // null. The ESDH numbers form a consistent group: q = 11 divides p - 1 = 22, and 4^11 mod 23 =
    // 1.
    Object[][] cases = { { "Entrust", "IV", new IvParameterSpec(iv16), "AES" },
        { "IAIK", "DES", new IvParameterSpec(iv8), "DES" },
        { "IAIK", "DESede", new IvParameterSpec(iv8), "DESede" },
        { "IAIK", "Rijndael", new IvParameterSpec(iv16), "AES" },
        { "IAIK", "Rijndael-256", new IvParameterSpec(random(32)), null },
        { "Entrust", "RC2", new RC2ParameterSpec(40, iv8), "RC2" },
        { "IAIK", "RC2", new RC2ParameterSpec(128, iv8), "RC2" },
        { "IAIK", "RC2Wrap", new RC2ParameterSpec(128), null },
        { "IAIK", "CAST128Wrap", new CAST128ParameterSpec(128, new byte[8]), null },
        { "Entrust", "IDEA", new com.solrator.toolkit.security.spec.IDEAParameterSpec(iv8), null },
        { "IAIK", "IDEA", new IvParameterSpec(iv8), null },
        { "Entrust", "Cast3", new Cast3ParameterSpec(64, iv8), null },
        { "Entrust", "AesKeyWrap", new AesKeyWrapParameterSpec(Hex.decode("a6a6a6a6a6a6a6a6")), null },
        { "Entrust", "RSA-PSS", new RsaPssParameterSpec(), null },
        { "IAIK", "DH", new DHParameterSpec(java.math.BigInteger.valueOf(23), java.math.BigInteger.valueOf(5), 3), "DH" },
        { "IAIK", "ESDH", new ESDHParameterSpec(java.math.BigInteger.valueOf(23), java.math.BigInteger.valueOf(4), java.math.BigInteger.valueOf(11)), null } };
    for (Object[] t : cases) {
      String name = t[0] + " " + t[1];
      AlgorithmParameters p = AlgorithmParameters.getInstance((String) t[1], (String) t[0]);
      p.init((AlgorithmParameterSpec) t[2]);
      byte[] enc = p.getEncoded();
      if (t[3] != null) {
        AlgorithmParameters jdk = AlgorithmParameters.getInstance((String) t[3], "SunJCE");
        jdk.init((AlgorithmParameterSpec) t[2]);
        assertArrayEquals(name, jdk.getEncoded(), enc);
      }
      // A fresh object is read from the encoding alone, so the encoding must carry every field.
      AlgorithmParameters back = AlgorithmParameters.getInstance((String) t[1], (String) t[0]);
      back.init(enc);
      assertArrayEquals(name, enc, back.getEncoded());
    }
    AlgorithmParameters rc2 = AlgorithmParameters.getInstance("RC2", "IAIK");
    // The spaces only group the DER fields. The version field 0x00a0 must read back as 40
    // effective key bits.
    rc2.init(Hex.decode("300e0202 00a0 0408 0001020304050607".replace(" ", "")));
    assertEquals(40, rc2.getParameterSpec(RC2ParameterSpec.class).getEffectiveKeyBits());

    // the toolkit's ciphers report their IV through these parameters
    Object[][] ciphers = { { "AES/CBC/PKCS5Padding", 16 }, { "IDEA/CBC/PKCS5Padding", 16 },
        { "Cast3/CBC/PKCS5Padding", 8 } };
    for (Object[] t : ciphers) {
      SecretKey key = new SecretKeySpec(random((Integer) t[1]), ((String) t[0]).split("/")[0]);
      Cipher c = Cipher.getInstance((String) t[0], "Entrust");
      // Without parameters the cipher picks its own IV, which reaches the decrypting side only
      // through getParameters.
      c.init(Cipher.ENCRYPT_MODE, key, RANDOM);
      byte[] enc = c.doFinal(DATA);
      AlgorithmParameters params = c.getParameters();
      assertNotNull((String) t[0], params);
      // Reread under the algorithm name the parameters report, so the encoded form alone carries
      // the IV.
      AlgorithmParameters read = AlgorithmParameters.getInstance(params.getAlgorithm(), "Entrust");
      read.init(params.getEncoded());
      Cipher d = Cipher.getInstance((String) t[0], "Entrust");
      d.init(Cipher.DECRYPT_MODE, key, read);
      assertArrayEquals((String) t[0], DATA, d.doFinal(enc));
    }
  }

  /** Parameter generators: DH parameters the JDK agrees with, ESDH parameters of order q. */
  @Test
  public void parameterGenerators() throws Exception {
    AlgorithmParameterGenerator dh = AlgorithmParameterGenerator.getInstance("DH", "IAIK");
    dh.init(512, RANDOM);
    DHParameterSpec spec = dh.generateParameters().getParameterSpec(DHParameterSpec.class);
    assertEquals(512, spec.getP().bitLength());
    AlgorithmParameterGenerator esdh = AlgorithmParameterGenerator.getInstance("ESDH", "IAIK");
    esdh.init(1024, RANDOM);
    ESDHParameterSpec x942 = esdh.generateParameters().getParameterSpec(ESDHParameterSpec.class);
    // g^q ≡ 1 (mod p) means that the order of g divides q.
    assertEquals(java.math.BigInteger.ONE, x942.getG().modPow(x942.getQ(), x942.getP()));
  }

  /** The block cipher MACs against BouncyCastle and RFC 4493, the HMACs against the JDK. */
  @Test
  public void macsMatchTheirReferences() throws Exception {
    Mac cmac = Mac.getInstance("AESCMac", "Entrust");
    // A known answer for a single full 16-byte block.
    cmac.init(new SecretKeySpec(Hex.decode("2b3f4c92420bce57e3989dce43c2c7c5"), "AES"));
    assertArrayEquals(Hex.decode("070a16b46b4d4144f79bdd9dd04a287c"),
        cmac.doFinal(Hex.decode("6bc1bee22e409f96e93d7e117393172a")));
    byte[] k24 = random(24);
    Mac tdes = Mac.getInstance("DESedeCMac", "Entrust");
    tdes.init(new SecretKeySpec(k24, "DESede"));
    // BouncyCastle's name for the same MAC is spelled DESEDECMAC.
    Mac bcTdes = Mac.getInstance("DESEDECMAC", BC);
    bcTdes.init(new SecretKeySpec(k24, "DESede"));
    assertArrayEquals(bcTdes.doFinal(DATA), tdes.doFinal(DATA));

    Object[][] cbc = { { "DESMac", new org.bouncycastle.crypto.engines.DESEngine(), 8 },
        { "IDEAMac", new org.bouncycastle.crypto.engines.IDEAEngine(), 16 } };
    for (Object[] t : cbc) {
      byte[] k = random((Integer) t[2]);
      Mac m = Mac.getInstance((String) t[0], "Entrust");
      // The key algorithm "X" must be accepted, since the MAC takes the key bytes whatever the
      // name.
      m.init(new SecretKeySpec(k, "X"));
      // A 64-bit MAC is the full 8-byte block of DES and IDEA. With no padding given, BouncyCastle
      // zero-fills the last partial block of the 45 bytes.
      CBCBlockCipherMac ref = new CBCBlockCipherMac((org.bouncycastle.crypto.BlockCipher) t[1], 64);
      ref.init(new KeyParameter(k));
      ref.update(DATA, 0, DATA.length);
      byte[] out = new byte[8];
      ref.doFinal(out, 0);
      assertArrayEquals((String) t[0], out, m.doFinal(DATA));
    }

    // One 20-byte key serves both the MD5 and SHA-1 HMACs.
    SecretKey hk = new SecretKeySpec(random(20), "Hmac");
    for (String[] t : new String[][] { { "HMAC/MD5", "HmacMD5" }, { "HMAC/SHA", "HmacSHA1" } }) {
      Mac m = Mac.getInstance(t[0], "IAIK");
      m.init(hk);
      Mac jdk = Mac.getInstance(t[1], "SunJCE");
      jdk.init(hk);
      assertArrayEquals(t[0], jdk.doFinal(DATA), m.doFinal(DATA));
    }
  }

  /** DH agreement, RSA and ECDSA keys and signatures, ElGamal against BouncyCastle. */
  @Test
  public void publicKeyServices() throws Exception {
    // DH: two parties of the IAIK generator agree; the key factory reads the X.509 encoding
    KeyPairGenerator dhGen = KeyPairGenerator.getInstance("DH", "IAIK");
    dhGen.initialize(512, RANDOM);
    KeyPair a = dhGen.generateKeyPair();
    KeyPairGenerator dhGen2 = KeyPairGenerator.getInstance("DH", "Entrust");
    // B is generated by the other provider inside A's group, so both sides agree in one group.
    dhGen2.initialize(((DHPublicKey) a.getPublic()).getParams(), RANDOM);
    KeyPair b = dhGen2.generateKeyPair();
    // B's public key crosses as its X.509 encoding, so the factory's reading is part of the
    // agreement.
    PublicKey bPub = KeyFactory.getInstance("DH", "Entrust")
        .generatePublic(new X509EncodedKeySpec(b.getPublic().getEncoded()));
    KeyAgreement ka = KeyAgreement.getInstance("DH", "IAIK");
    ka.init(a.getPrivate());
    ka.doPhase(bPub, true);
    KeyAgreement kb = KeyAgreement.getInstance("DH", "IAIK");
    kb.init(b.getPrivate());
    kb.doPhase(KeyFactory.getInstance("DH", "IAIK").generatePublic(new X509EncodedKeySpec(a.getPublic().getEncoded())), true);
    assertArrayEquals(ka.generateSecret(), kb.generateSecret());

    // ElGamal over the DH keys: encrypted by the Entrust cipher, decrypted by BouncyCastle
    Cipher elg = Cipher.getInstance("ElGamal/ECB/PKCS1Padding", "Entrust");
    elg.init(Cipher.ENCRYPT_MODE, a.getPublic(), RANDOM);
    // 20 bytes fit a PKCS#1 block of the 512-bit modulus, which holds at most 64 - 11 = 53 bytes.
    // The full 45-byte DATA below fits too.
    byte[] enc = elg.doFinal(Arrays.copyOf(DATA, 20));
    Cipher bcElg = Cipher.getInstance("ElGamal/NONE/PKCS1Padding", BC);
    bcElg.init(Cipher.DECRYPT_MODE, a.getPrivate());
    assertArrayEquals(Arrays.copyOf(DATA, 20), bcElg.doFinal(enc));
    bcElg.init(Cipher.ENCRYPT_MODE, a.getPublic(), RANDOM);
    elg.init(Cipher.DECRYPT_MODE, a.getPrivate());
    assertArrayEquals(DATA, elg.doFinal(bcElg.doFinal(DATA)));

    // RSA: the key pair of the PKCS#11 path, its keys through the key factory, the raw SSL signature
    KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA", "Entrust");
    rsaGen.initialize(1024);
    KeyPair rsa = rsaGen.generateKeyPair();
    assertEquals(1024, ((RSAPublicKey) rsa.getPublic()).getModulus().bitLength());
    KeyFactory rf = KeyFactory.getInstance("RSA", "Entrust");
    assertEquals(rsa.getPublic(), rf.generatePublic(new X509EncodedKeySpec(rsa.getPublic().getEncoded())));
    // 36 bytes is the 16 + 20 length of an MD5 and SHA-1 hash pair. The raw signature pads them
    // without a DigestInfo, as NONEwithRSA does.
    byte[] ssl = random(36);
    Signature raw = Signature.getInstance("RAWSSL/RSA", "Entrust");
    raw.initSign((java.security.PrivateKey) rf.translateKey(rsa.getPrivate()));
    raw.update(ssl);
    byte[] sig = raw.sign();
    Signature none = Signature.getInstance("NONEwithRSA", BC);
    none.initSign(rsa.getPrivate());
    none.update(ssl);
    // PKCS#1 type 1 padding is deterministic, so the signatures must be equal.
    assertArrayEquals(none.sign(), sig);
    raw.initVerify(rsa.getPublic());
    raw.update(ssl);
    assertTrue(raw.verify(sig));

    // ECDSA: signatures of the Entrust key pair verified by the JDK, and the raw variant
    KeyPairGenerator ecGen = KeyPairGenerator.getInstance("ECDSA", "Entrust");
    ecGen.initialize(256);
    KeyPair ec = ecGen.generateKeyPair();
    KeyFactory ef = KeyFactory.getInstance("ECDSA", "Entrust");
    // The public key is passed to SunEC through the standard ECPublicKeySpec.
    ECPublicKeySpec pubSpec = ef.getKeySpec(ec.getPublic(), ECPublicKeySpec.class);
    PublicKey jdkPub = KeyFactory.getInstance("EC", "SunEC").generatePublic(pubSpec);
    // Only the lengths of the encodings are compared.
    assertEquals(ec.getPublic().getEncoded().length, ef.generatePublic(pubSpec).getEncoded().length);
    String[][] sigs = { { "ECDSA", "SHA1withECDSA" }, { "EntrustRawECDSA", "NONEwithECDSA" } };
    for (String[] t : sigs) {
      Signature s = Signature.getInstance(t[0], "Entrust");
      s.initSign(ec.getPrivate());
      // 20 bytes, a SHA-1-sized input; the raw variant and NONEwithECDSA both take it as it is.
      s.update(DATA, 0, 20);
      byte[] es = s.sign();
      Signature v = Signature.getInstance(t[1], "SunEC");
      v.initVerify(jdkPub);
      v.update(DATA, 0, 20);
      assertTrue(t[0], v.verify(es));
    }
  }

  /** The IAIK key store keeps keys and certificates through a store and load. */
  @Test
  public void keyStoreKeepsItsEntries() throws Exception {
    iaik.TestPki pki = new iaik.TestPki();
    KeyStore ks = KeyStore.getInstance("IAIKKeyStore", "IAIK");
    // load(null, null) starts an empty store.
    ks.load(null, null);
    SecretKey secret = new SecretKeySpec(random(16), "AES");
    ks.setKeyEntry("secret", secret, "pw".toCharArray(), null);
    ks.setKeyEntry("ee", pki.eeKeys.getPrivate(), "pw".toCharArray(),
        new java.security.cert.Certificate[] { pki.ee, pki.ca });
    ks.setCertificateEntry("ca", pki.ca);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ks.store(out, "store".toCharArray());
    // Reloaded under the name "KeyStore", so that name must read what "IAIKKeyStore" stored.
    KeyStore back = KeyStore.getInstance("KeyStore", "IAIK");
    back.load(new ByteArrayInputStream(out.toByteArray()), "store".toCharArray());
    assertArrayEquals(secret.getEncoded(), back.getKey("secret", "pw".toCharArray()).getEncoded());
    // The chain keeps its order: index 1 is the CA.
    assertEquals(pki.ca, back.getCertificateChain("ee")[1]);
    assertEquals("ca", back.getCertificateAlias(pki.ca));

    CertificateFactory qualified = CertificateFactory.getInstance("Qualified", "IAIK");
    assertArrayEquals(pki.ee.getEncoded(),
        qualified.generateCertificate(new ByteArrayInputStream(pki.ee.getEncoded())).getEncoded());
  }

  /** KSIniFileCreator protects certificate store passwords with IDEA from the IAIK provider. */
  @Test
  public void ideaProtectedKeyStoreIni() throws Exception {
    File p12 = dir.newFile("user.p12");
    KeyStore pkcs12 = KeyStore.getInstance("PKCS12", "SunJSSE");
    pkcs12.load(null, null);
    iaik.TestPki pki = new iaik.TestPki();
    pkcs12.setKeyEntry("key", pki.eeKeys.getPrivate(), "secret".toCharArray(),
        new java.security.cert.Certificate[] { pki.ee, pki.ca });
    try (FileOutputStream out = new FileOutputStream(p12)) {
      pkcs12.store(out, "secret".toCharArray());
    }
    KSIniFileCreator creator = new KSIniFileCreator(p12.getPath());
    creator.setHashCount(100);
    creator.setProtectionAlgorithm(KSIniFileCreator.ALG_STRING_IDEA);
    creator.addWriteCertificateStore("certs.p12", new SecureStringBuffer("store pw".toCharArray()));
    ByteArrayOutputStream ini = new ByteArrayOutputStream();
    creator.store(ini, new SecureStringBuffer("secret".toCharArray()));
    assertTrue(ini.toString("US-ASCII").contains(KSIniFileCreator.ALG_STRING_IDEA));

    // Reading with the same password must give back the algorithm and the store list.
    KSIniFileCreator read = new KSIniFileCreator(new ByteArrayInputStream(ini.toByteArray()),
        new SecureStringBuffer("secret".toCharArray()));
    assertEquals(KSIniFileCreator.ALG_STRING_IDEA, read.getProtectionAlgorithm());
    assertArrayEquals(new String[] { "certs.p12" }, read.getWriteCertificateStores());
  }

  /** SecRandom takes the AES generator when the IAIK provider has AES, as it has now. */
  @Test
  public void secRandomTakesTheAesGenerator() throws Exception {
    List<URL> urls = new ArrayList<URL>();
    for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
      urls.add(new File(path).toURI().toURL());
    // Through a fresh loader SecRandom is initialized again now, with the providers installed,
    // instead of reusing a class loaded earlier.
    try (URLClassLoader fresh = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
      Class<?> secRandom = Class.forName("iaik.security.random.SecRandom", true, fresh);
      Field f = secRandom.getDeclaredField("defaultClass");
      f.setAccessible(true);
      // The names are compared because the fresh loader's Class objects differ from the test's.
      assertEquals("com.solrator.toolkit.security.provider.AnsiRandom", ((Class<?>) f.get(null)).getName());
    }
  }

  /** The CryptoAPI digests hash inside the CryptoAPI and stop where its bridge library loads. */
  @Test
  public void capiDigestsStopAtTheCryptoApiBridge() throws Exception {
    for (String name : new String[] { "SHA1CAPI", "MD5CAPI", "SSL3-SHAMD5CAPI" }) {
      MessageDigest md = MessageDigest.getInstance(name, "Entrust");
      try {
        // getInstance succeeds; the first update loads the bridge library, and here that must end
        // in a LinkageError.
        md.update(DATA);
        fail(name + ": the CryptoAPI bridge library was loaded");
      } catch (LinkageError expected) {
      }
    }
  }
}
