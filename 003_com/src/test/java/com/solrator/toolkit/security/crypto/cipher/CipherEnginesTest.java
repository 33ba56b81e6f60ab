package com.solrator.toolkit.security.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;
import com.solrator.toolkit.security.spec.Cast3ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

/** The toolkit's cipher engines as the Entrust provider, installed at position 1, hands them out. */
public class CipherEnginesTest {

  @BeforeClass
  public static void providers() {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
  }

  private static byte[] h(String hex) {
    return Hex.decode(hex);
  }

  /**
   * A null IV gives a null parameter spec, as ECB needs.
   */
  private static byte[] run(String transformation, int opmode, String key, String alg, byte[] iv,
      byte[] data) throws Exception {
    Cipher c = Cipher.getInstance(transformation, "Entrust");
    c.init(opmode, new SecretKeySpec(h(key), alg), iv == null ? null : new IvParameterSpec(iv),
        new SecureRandom());
    return c.doFinal(data);
  }

  /** SP 800-38A F.2.1, F.4.1, F.3.7 (AES-128 CBC, OFB, CFB8) and back. */
  @Test
  public void aesModesGiveTheSp80038aVectors() throws Exception {
    String key = "2b7e151628aed2a6abf7158809cf4f3c";
    byte[] iv = h("009e604a6e419cd6a010ed980eea3d8a");
    byte[] p = h("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");
    assertArrayEquals(h("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"),
        run("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, key, "AES", iv, p));
    assertArrayEquals(h("3b3fd92eb72dad20333449f8e83cfb4a7789508d16918f03f53c52dac54ed825"),
        run("AES/OFB/NoPadding", Cipher.ENCRYPT_MODE, key, "AES", iv, p));
    // CFB8 works on single bytes, so 18 bytes need no block alignment.
    assertArrayEquals(h("3b79424c9c0dd436bace9e0ed4586a4f32b9"),
        run("AES/CFB8/NoPadding", Cipher.ENCRYPT_MODE, key, "AES", iv, h("6bc1bee22e409f96e93d7e117393172aae2d")));
    byte[] c = run("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, "AES", iv, h("00112233"));
    // The 4 data bytes plus 12 bytes of padding make one 16-byte block.
    assertEquals(16, c.length);
    assertArrayEquals(h("00112233"), run("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, key, "AES", iv, c));
    // With a single block, any change garbles the whole decrypted block, so the padding check
    // fails.
    c[15] ^= 1;
    try {
      run("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, key, "AES", iv, c);
      fail("bad padding accepted");
    } catch (BadPaddingException expected) {
    }
  }

  /** DES (FIPS 81 example, also as 3DES with one key three times), CAST-128 (RFC 2144 B.1), IDEA in ECB. */
  @Test
  public void blockCiphersGiveTheirStandardVectors() throws Exception {
    assertArrayEquals(h("3fa40e8a984d4815"), run("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE,
        "0123456789abcdef", "DES", null, h("4e6f772069732074")));
    // One 8-byte key used three times reduces DESede to single DES, so the DES result must
    // reappear.
    assertArrayEquals(h("3fa40e8a984d4815"), run("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE,
        "0123456789abcdef0123456789abcdef0123456789abcdef", "DESede", null, h("4e6f772069732074")));
    assertArrayEquals(h("238b4fe5847e44b2"), run("CAST128/ECB/NoPadding", Cipher.ENCRYPT_MODE,
        "0123456712345678234567893456789a", "CAST128", null, h("0123456789abcdef")));
    assertArrayEquals(h("11fbed2b01986de5"), run("IDEA/ECB/NoPadding", Cipher.ENCRYPT_MODE,
        "00010002000300040005000600070008", "IDEA", null, h("0000000100020003")));
    assertArrayEquals(h("0000000100020003"), run("IDEA/ECB/NoPadding", Cipher.DECRYPT_MODE,
        "00010002000300040005000600070008", "IDEA", null, h("11fbed2b01986de5")));
  }

  /** RFC 3394 4.1: 128 bits of key data wrapped with a 128-bit KEK, and unwrapped. */
  @Test
  public void aesKeyWrapGivesTheRfc3394Vector() throws Exception {
    Cipher wrap = Cipher.getInstance("AesKeyWrap", "Entrust");
    SecretKeySpec kek = new SecretKeySpec(h("009e604a6e419cd6a010ed980eea3d8a"), "AES");
    wrap.init(Cipher.WRAP_MODE, kek, new SecureRandom());
    byte[] wrapped = wrap.wrap(new SecretKeySpec(h("00112233445566778899aabbccddeeff"), "AES"));
    // The output is 24 bytes: the 16 key bytes plus the 8-byte integrity block.
    assertArrayEquals(h("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5"), wrapped);
    wrap.init(Cipher.UNWRAP_MODE, kek, new SecureRandom());
    assertArrayEquals(h("00112233445566778899aabbccddeeff"),
        wrap.unwrap(wrapped, "AES", Cipher.SECRET_KEY).getEncoded());
  }

  /** RC2-CBC parameters of only the IV (RFC 2268), decoded from DER: the key's bits, as the JDK's RC2 takes them. */
  @Test
  public void rc2WithIvOnlyParametersFromDer() throws Exception {
    // An OCTET STRING of 8 bytes: the IV alone, with no version field.
    byte[] der = h("04080102030405060708");
    AlgorithmParameters params = AlgorithmParameters.getInstance("RC2", "Entrust");
    params.init(der);
    SecretKeySpec key = new SecretKeySpec(h("00112233445566778899aabbccddeeff"), "RC2");
    byte[] plain = "RC2 with IV-only parameters".getBytes("ASCII");
    Cipher c = Cipher.getInstance("RC2/CBC/PKCS5Padding", "Entrust");
    c.init(Cipher.ENCRYPT_MODE, key, params);
    byte[] enc = c.doFinal(plain);
    c.init(Cipher.DECRYPT_MODE, key, params);
    assertArrayEquals(plain, c.doFinal(enc));
    // SunJCE decrypting the same output from the same DER shows that both providers read IV-only
    // parameters alike.
    AlgorithmParameters jdkParams = AlgorithmParameters.getInstance("RC2", "SunJCE");
    jdkParams.init(der);
    Cipher jdk = Cipher.getInstance("RC2/CBC/PKCS5Padding", "SunJCE");
    jdk.init(Cipher.DECRYPT_MODE, key, jdkParams);
    assertArrayEquals(plain, jdk.doFinal(enc));
  }

  /** CAST3 has no published vectors: a round trip in CBC, and another key does not decrypt. */
  @Test
  public void cast3DecryptsWhatItEncrypts() throws Exception {
    byte[] iv = h("0102030405060708");
    byte[] plain = "CAST3 round trip over several blocks".getBytes("ASCII");
    Cipher c = Cipher.getInstance("Cast3", "Entrust");
    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(h("0123456789abcdef"), "Cast3"),
        new Cast3ParameterSpec(64, iv));
    byte[] enc = c.doFinal(plain);
    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(h("0123456789abcdef"), "Cast3"),
        new Cast3ParameterSpec(64, iv));
    assertArrayEquals(plain, c.doFinal(enc));
    // This key differs only in the lowest bit of the last byte.
    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(h("0123456789abcdee"), "Cast3"),
        new Cast3ParameterSpec(64, iv));
    try {
      // A wrong key may still yield valid padding, so a different result is also accepted.
      byte[] other = c.doFinal(enc);
      if (java.util.Arrays.equals(plain, other))
        fail("another key decrypted");
    } catch (BadPaddingException expected) {
    }
  }

  /** After doFinal the same initialized CAST3 cipher takes the next message with its key and IV. */
  @Test
  public void cast3ServesASecondMessageAfterDoFinal() throws Exception {
    byte[] iv = h("0102030405060708");
    byte[] plain = "CAST3 round trip over several blocks".getBytes("ASCII");
    Cipher c = Cipher.getInstance("Cast3", "Entrust");
    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(h("0123456789abcdef"), "Cast3"),
        new Cast3ParameterSpec(64, iv));
    // After doFinal the cipher returns to its initialized state with the same IV, so encrypting
    // again gives identical bytes.
    byte[] first = c.doFinal(plain);
    assertArrayEquals(first, c.doFinal(plain));
    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(h("0123456789abcdef"), "Cast3"),
        new Cast3ParameterSpec(64, iv));
    assertArrayEquals(plain, c.doFinal(first));
    assertArrayEquals(plain, c.doFinal(first));
  }
}
