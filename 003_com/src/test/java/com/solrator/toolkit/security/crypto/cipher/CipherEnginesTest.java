package com.solrator.toolkit.security.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.spec.Cast3ParameterSpec;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/** The toolkit's cipher engines, used directly as the Entrust provider would hand them out. */
public class CipherEnginesTest {

  private static byte[] h(String hex) {
    return Hex.decode(hex);
  }

  private static byte[] run(SymmetricBlockCipher c, String mode, String padding, int opmode, String key,
      String alg, byte[] iv, byte[] data) throws Exception {
    c.engineSetMode(mode);
    c.engineSetPadding(padding);
    c.engineInit(opmode, new SecretKeySpec(h(key), alg), iv == null ? null : new IvParameterSpec(iv),
        new SecureRandom());
    return c.engineDoFinal(data, 0, data.length);
  }

  /** SP 800-38A F.2.1, F.4.1, F.3.7 (AES-128 CBC, OFB, CFB8) and back. */
  @Test
  public void aesModesGiveTheSp80038aVectors() throws Exception {
    String key = "2b7e151628aed2a6abf7158809cf4f3c";
    byte[] iv = h("000102030405060708090a0b0c0d0e0f");
    byte[] p = h("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");
    assertArrayEquals(h("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"),
        run(new AesCipher(), "CBC", "NoPadding", Cipher.ENCRYPT_MODE, key, "AES", iv, p));
    assertArrayEquals(h("3b3fd92eb72dad20333449f8e83cfb4a7789508d16918f03f53c52dac54ed825"),
        run(new AesCipher(), "OFB", "NoPadding", Cipher.ENCRYPT_MODE, key, "AES", iv, p));
    assertArrayEquals(h("3b79424c9c0dd436bace9e0ed4586a4f32b9"),
        run(new AesCipher(), "CFB8", "NoPadding", Cipher.ENCRYPT_MODE, key, "AES", iv, h("6bc1bee22e409f96e93d7e117393172aae2d")));
    byte[] c = run(new AesCipher(), "CBC", "PKCS5Padding", Cipher.ENCRYPT_MODE, key, "AES", iv, h("00112233"));
    assertEquals(16, c.length);
    assertArrayEquals(h("00112233"), run(new AesCipher(), "CBC", "PKCS5Padding", Cipher.DECRYPT_MODE, key, "AES", iv, c));
    c[15] ^= 1;
    try {
      run(new AesCipher(), "CBC", "PKCS5Padding", Cipher.DECRYPT_MODE, key, "AES", iv, c);
      fail("bad padding accepted");
    } catch (BadPaddingException expected) {
    }
  }

  /** DES (FIPS 81 example), CAST-128 (RFC 2144 B.1), IDEA (Lai-Massey vector) in ECB. */
  @Test
  public void blockCiphersGiveTheirStandardVectors() throws Exception {
    assertArrayEquals(h("3fa40e8a984d4815"), run(new DesCipher(), "ECB", "NoPadding", Cipher.ENCRYPT_MODE,
        "0123456789abcdef", "DES", null, h("4e6f772069732074")));
    assertArrayEquals(h("238b4fe5847e44b2"), run(new Cast128Cipher(), "ECB", "NoPadding", Cipher.ENCRYPT_MODE,
        "0123456712345678234567893456789a", "CAST128", null, h("0123456789abcdef")));
    assertArrayEquals(h("11fbed2b01986de5"), run(new IdeaCipher(), "ECB", "NoPadding", Cipher.ENCRYPT_MODE,
        "00010002000300040005000600070008", "IDEA", null, h("0000000100020003")));
    assertArrayEquals(h("0000000100020003"), run(new IdeaCipher(), "ECB", "NoPadding", Cipher.DECRYPT_MODE,
        "00010002000300040005000600070008", "IDEA", null, h("11fbed2b01986de5")));
  }

  /** RFC 3394 4.1: 128 bits of key data wrapped with a 128-bit KEK, and unwrapped. */
  @Test
  public void aesKeyWrapGivesTheRfc3394Vector() throws Exception {
    AesKeyWrap wrap = new AesKeyWrap();
    SecretKeySpec kek = new SecretKeySpec(h("000102030405060708090a0b0c0d0e0f"), "AES");
    wrap.engineInit(Cipher.WRAP_MODE, kek, new SecureRandom());
    byte[] wrapped = wrap.engineWrap(new SecretKeySpec(h("00112233445566778899aabbccddeeff"), "AES"));
    assertArrayEquals(h("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5"), wrapped);
    wrap.engineInit(Cipher.UNWRAP_MODE, kek, new SecureRandom());
    assertArrayEquals(h("00112233445566778899aabbccddeeff"),
        wrap.engineUnwrap(wrapped, "AES", Cipher.SECRET_KEY).getEncoded());
  }

  /** CAST3 has no published vectors: a round trip in CBC, and another key does not decrypt. */
  @Test
  public void cast3DecryptsWhatItEncrypts() throws Exception {
    byte[] iv = h("0102030405060708");
    byte[] plain = "CAST3 round trip over several blocks".getBytes("ASCII");
    Cast3 c = new Cast3();
    c.engineInit(Cipher.ENCRYPT_MODE, new SecretKeySpec(h("0123456789abcdef"), "Cast3"),
        new Cast3ParameterSpec(64, iv), null);
    byte[] enc = c.engineDoFinal(plain, 0, plain.length);
    c.engineInit(Cipher.DECRYPT_MODE, new SecretKeySpec(h("0123456789abcdef"), "Cast3"),
        new Cast3ParameterSpec(64, iv), null);
    assertArrayEquals(plain, c.engineDoFinal(enc, 0, enc.length));
    c.engineInit(Cipher.DECRYPT_MODE, new SecretKeySpec(h("0123456789abcdee"), "Cast3"),
        new Cast3ParameterSpec(64, iv), null);
    try {
      byte[] other = c.engineDoFinal(enc, 0, enc.length);
      if (java.util.Arrays.equals(plain, other))
        fail("another key decrypted");
    } catch (BadPaddingException expected) {
    }
  }
}
