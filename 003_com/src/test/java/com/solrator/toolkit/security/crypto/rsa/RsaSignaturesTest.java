package com.solrator.toolkit.security.crypto.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

/** The RSA signatures of the Entrust provider and RSAEncoder against the JDK's PKCS#1 implementation. */
public class RsaSignaturesTest {

  private static KeyPair keys;
  private static final byte[] DATA = "the data to be signed".getBytes();

  @BeforeClass
  public static void makeKeys() throws Exception {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
    // The keys come from the JDK's generator, so both implementations sign and verify with the
    // same pair.
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
    g.initialize(2048);
    keys = g.generateKeyPair();
  }

  /** The provider's PKCS#1 signature equals the JDK's and verifies it. */
  @Test
  public void pkcs1SignaturesOfTheProviderMatchTheJdk() throws Exception {
    Signature jdk = Signature.getInstance("SHA256withRSA", "SunRsaSign");
    jdk.initSign(keys.getPrivate());
    jdk.update(DATA);
    byte[] sig = jdk.sign();

    // PKCS#1 v1.5 signing is deterministic, so the two signatures must be equal byte for byte.
    Signature ours = Signature.getInstance("SHA256/RSA", "Entrust");
    ours.initSign(keys.getPrivate());
    ours.update(DATA);
    assertArrayEquals(sig, ours.sign());
    ours.initVerify(keys.getPublic());
    ours.update(DATA);
    assertTrue(ours.verify(sig));
    // verify resets the object to its initVerify state, so only the shortened data is fed here and
    // the check must fail.
    ours.update(DATA, 0, DATA.length - 1);
    assertFalse(ours.verify(sig));
  }

  @Test
  public void pssSignaturesInteroperateWithRfc8017() throws Exception {
    AlgorithmID sha256 = AlgorithmID.MessageDigestAlgs.id_sha256;
    // Both sides use SHA-256, MGF1 with SHA-256, a 32-byte salt and trailer field 1. Any
    // difference would break the cross checks.
    RsaPssParameterSpec params = new RsaPssParameterSpec(sha256, RsaPssParameterSpec.mgf1(sha256), 32, 1);
    PSSParameterSpec jdkParams = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);

    Signature ours = Signature.getInstance("RSA-PSS", "Entrust");
    ours.setParameter(params);
    // PSS draws a fresh salt for each signature, so only verification across implementations is
    // checked, not equal bytes.
    ours.initSign(keys.getPrivate(), new SecureRandom());
    ours.update(DATA);
    byte[] sig = ours.sign();
    Signature jdk = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
    jdk.setParameter(jdkParams);
    jdk.initVerify(keys.getPublic());
    jdk.update(DATA);
    assertTrue(jdk.verify(sig));

    jdk.initSign(keys.getPrivate());
    jdk.update(DATA);
    byte[] jdkSig = jdk.sign();
    ours.initVerify(keys.getPublic());
    ours.update(DATA);
    assertTrue(ours.verify(jdkSig));
    // The previous verify reset the object, so DATA is fed again and only the flipped bit makes
    // the check fail.
    jdkSig[10] ^= 1;
    ours.update(DATA);
    assertFalse(ours.verify(jdkSig));
  }

  /** OAEP (PKCS#1 v2) and block type 1 encodings of RSAEncoder, opened by the JDK. */
  @Test
  public void rsaEncoderBlocksAreReadByTheJdk() throws Exception {
    RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
    // k is the modulus length in bytes: (2048 + 7) / 8 = 256.
    int k = (pub.getModulus().bitLength() + 7) / 8;
    byte[] secret = "session key bytes".getBytes();
    // encodeBlock returns k - 1 bytes without the leading zero byte. Block type 3 is the OAEP form
    // that the JDK's SHA-1/MGF1 padding with an empty label must accept.
    byte[] em = RSAEncoder.encodeBlock(secret, k - 1, 0, secret.length, 3, new byte[0], new SecureRandom());
    byte[] block = new byte[k];
    // Copying to offset 1 restores the leading zero, so the k-byte block stays below the modulus.
    System.arraycopy(em, 0, block, 1, em.length);
    // The raw cipher adds no padding, so the JDK's OAEP decryption sees exactly em.
    Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding");
    raw.init(Cipher.ENCRYPT_MODE, pub);
    Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
    oaep.init(Cipher.DECRYPT_MODE, keys.getPrivate());
    assertArrayEquals(secret, oaep.doFinal(raw.doFinal(block)));
    assertArrayEquals(secret, RSAEncoder.decodeBlock(em, 3, new byte[0]));

    // Type 1 needs neither a label nor randomness, so both are passed as null.
    byte[] type1 = RSAEncoder.encodeBlock(secret, k - 1, 0, secret.length, 1, null, null);
    byte[] expected = new byte[k];
    RsaPrimitives.encodePkcs1(secret, k, new byte[0], expected);
    // encodePkcs1 fills all k bytes; dropping its first byte gives the k - 1 bytes that
    // encodeBlock returns.
    assertArrayEquals(java.util.Arrays.copyOfRange(expected, 1, k), type1);
  }

  /** An output buffer of the size the provider's RSA cipher reports takes the encryption. */
  @Test
  public void rsaCipherEncryptsIntoABufferOfTheReportedSize() throws Exception {
    byte[] secret = "session key bytes".getBytes();
    Cipher ours = Cipher.getInstance("RSA", "Entrust");
    ours.init(Cipher.ENCRYPT_MODE, keys.getPublic());
    // If the reported size were below the 256-byte output, doFinal would throw
    // ShortBufferException.
    byte[] out = new byte[ours.getOutputSize(secret.length)];
    int n = ours.doFinal(secret, 0, secret.length, out, 0);
    Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
    jdk.init(Cipher.DECRYPT_MODE, keys.getPrivate());
    // The decryption reads n bytes, not out.length, in case the reported size exceeds the output.
    assertArrayEquals(secret, jdk.doFinal(out, 0, n));
  }
}
