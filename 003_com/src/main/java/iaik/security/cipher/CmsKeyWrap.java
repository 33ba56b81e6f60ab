package iaik.security.cipher;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The CMS key wrap of RFC 3217 over a block cipher of 64 bit blocks: the key with the first 8
 * bytes of its SHA-1 hash is CBC encrypted under a random IV, IV and result are reversed and CBC
 * encrypted again under the fixed IV 4adda22c79e82105. With a length prefix (RC2, CAST-128) the
 * key is preceded by its length and padded with random bytes to a multiple of 8 first.
 */
abstract class CmsKeyWrap extends CipherSpi {

  private static final byte[] IV2 = { 0x4a, (byte) 0xdd, (byte) 0xa2, 0x2c, 0x79, (byte) 0xe8,
      0x21, 0x05 };

  private final BlockCipher engine;
  private final boolean lengthPrefix;
  private boolean wrapping;
  private CipherParameters key;
  private byte[] iv;
  private SecureRandom random;
  /**
   * All input is collected here, because the wrap needs the whole key at once.
   */
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  CmsKeyWrap(BlockCipher engine, boolean lengthPrefix) {
    this.engine = engine;
    this.lengthPrefix = lengthPrefix;
  }

  /** The key parameter of the cipher; an InvalidKeyException for a key of wrong length. */
  abstract CipherParameters keyParameter(byte[] key, AlgorithmParameterSpec params)
      throws InvalidKeyException;

  /** The parameter spec class the wrap takes from AlgorithmParameters. */
  abstract Class parameterSpecClass();

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    if (!mode.equalsIgnoreCase("CBC"))
      throw new NoSuchAlgorithmException("The key wrap works in CBC mode");
  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    if (!padding.equalsIgnoreCase("NoPadding"))
      throw new NoSuchPaddingException("The key wrap has its own padding");
  }

  protected int engineGetBlockSize() {
    return 8;
  }

  protected int engineGetOutputSize(int inputLen) {
    // 24 covers the length byte with its padding, the 8 byte check value and the 8 byte IV. A 16
    // byte key wraps to 24 + 8 + 8 = 40 bytes.
    return data.size() + inputLen + 24;
  }

  protected byte[] engineGetIV() {
    // Only an IV passed as a plain IvParameterSpec is kept. A random IV drawn per wrap is not
    // stored.
    return (iv == null) ? null : iv.clone();
  }

  protected AlgorithmParameters engineGetParameters() {
    return null;
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    return key.getEncoded().length * 8;
  }

  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    try {
      engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    } catch (InvalidAlgorithmParameterException ex) {
      // Converted because this signature allows only InvalidKeyException.
      throw new InvalidKeyException(ex.getMessage());
    }
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
      SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (key == null || key.getEncoded() == null)
      throw new InvalidKeyException("No key");
    // keyParameter rejects a key of wrong length before any other state changes.
    this.key = keyParameter(key.getEncoded(), params);
    wrapping = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
    // The class must match exactly. A subclass such as CAST128ParameterSpec supplies no IV, so
    // every wrap draws a random one.
    iv = (params != null && params.getClass() == IvParameterSpec.class)
        ? ((IvParameterSpec) params).getIV() : null;
    if (iv != null && iv.length != 8)
      throw new InvalidAlgorithmParameterException("The IV must be 8 bytes");
    this.random = (random == null) ? new SecureRandom() : random;
    // Input left over from an earlier, unfinished operation is discarded.
    data.reset();
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    try {
      engineInit(opmode, key,
          params == null ? null : params.getParameterSpec(parameterSpecClass()), random);
    } catch (InvalidParameterSpecException ex) {
      throw new InvalidAlgorithmParameterException(ex.getMessage());
    }
  }

  protected byte[] engineUpdate(byte[] in, int off, int len) {
    data.write(in, off, len);
    // Nothing is produced before engineDoFinal.
    return new byte[0];
  }

  protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) {
    data.write(in, off, len);
    return 0;
  }

  protected byte[] engineDoFinal(byte[] in, int off, int len)
      throws IllegalBlockSizeException, BadPaddingException {
    // key is set only by engineInit.
    if (key == null)
      throw new IllegalStateException("Cipher not initialized");
    data.write(in, off, len);
    byte[] input = data.toByteArray();
    // Cleared before wrapping, so a failed operation leaves no input behind for the next one.
    data.reset();
    return wrapping ? wrap(input) : unwrap(input);
  }

  protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    byte[] r = engineDoFinal(in, off, len);
    if (out.length - outOff < r.length)
      throw new ShortBufferException("Output buffer too short");
    System.arraycopy(r, 0, out, outOff, r.length);
    return r.length;
  }

  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
    byte[] k = key.getEncoded();
    if (k == null)
      throw new InvalidKeyException("The key has no encoding");
    return wrap(k);
  }

  protected Key engineUnwrap(byte[] wrapped, String algorithm, int type)
      throws InvalidKeyException, NoSuchAlgorithmException {
    if (type != Cipher.SECRET_KEY)
      throw new InvalidKeyException("Only secret keys are wrapped");
    try {
      // Unwrap failures, including a wrong check value, surface as InvalidKeyException, as this
      // signature requires.
      return new SecretKey(unwrap(wrapped), algorithm);
    } catch (java.security.GeneralSecurityException ex) {
      throw new InvalidKeyException(ex.getMessage());
    }
  }

  /**
   * The check value is the first 8 bytes of the SHA-1 hash.
   */
  private static byte[] icv(byte[] b) {
    SHA1Digest sha = new SHA1Digest();
    byte[] h = new byte[20];
    sha.update(b, 0, b.length);
    sha.doFinal(h, 0);
    return java.util.Arrays.copyOf(h, 8);
  }

  private byte[] cbc(boolean encrypt, byte[] iv, byte[] in) {
    // A new CBC instance per pass lets each pass start from its own IV. in.length must be a
    // multiple of 8.
    BlockCipher c = CBCBlockCipher.newInstance(engine);
    c.init(encrypt, new ParametersWithIV(key, iv));
    byte[] out = new byte[in.length];
    for (int i = 0; i < in.length; i += 8)
      c.processBlock(in, i, out, i);
    return out;
  }

  private static byte[] reverse(byte[] b) {
    byte[] r = new byte[b.length];
    for (int i = 0; i < b.length; i++)
      r[i] = b[b.length - 1 - i];
    return r;
  }

  private byte[] wrap(byte[] cek) throws IllegalBlockSizeException {
    byte[] k = cek;
    if (lengthPrefix) {
      // The length has to fit in the single prefix byte.
      if (cek.length > 255)
        throw new IllegalBlockSizeException("The key is longer than 255 bytes");
      // Rounds the length byte plus key up to whole blocks. A 16 byte key gives 24 bytes: the
      // length byte, 16 key bytes and 7 random bytes. A 7 byte key fills exactly 8.
      k = new byte[(cek.length + 8) / 8 * 8];
      // The array is filled with random bytes first, so everything after the key remains random
      // padding.
      random.nextBytes(k);
      k[0] = (byte) cek.length;
      System.arraycopy(cek, 0, k, 1, cek.length);
    } else if (cek.length % 8 != 0) {
      throw new IllegalBlockSizeException("The key is no multiple of 8 bytes");
    }
    byte[] wkcks = new byte[k.length + 8];
    System.arraycopy(k, 0, wkcks, 0, k.length);
    System.arraycopy(icv(k), 0, wkcks, k.length, 8);
    // A fixed IV from engineInit is used for every wrap. Otherwise a fresh IV is drawn each time.
    byte[] first = iv;
    if (first == null) {
      first = new byte[8];
      random.nextBytes(first);
    }
    byte[] temp1 = cbc(true, first, wkcks);
    byte[] temp2 = new byte[temp1.length + 8];
    // The IV is prepended before the reversal and the second encryption, which is how unwrap
    // recovers it.
    System.arraycopy(first, 0, temp2, 0, 8);
    System.arraycopy(temp1, 0, temp2, 8, temp1.length);
    return cbc(true, IV2, reverse(temp2));
  }

  private byte[] unwrap(byte[] wrapped) throws IllegalBlockSizeException, BadPaddingException {
    // The minimum is one IV block, one key block and the check value. Anything shorter cannot come
    // from wrap.
    if (wrapped.length < 24 || wrapped.length % 8 != 0)
      throw new IllegalBlockSizeException("The wrapped key has a wrong length");
    // Undoes the outer encryption and the reversal. The first 8 bytes are then the IV of the inner
    // pass.
    byte[] temp2 = reverse(cbc(false, IV2, wrapped));
    byte[] temp1 = java.util.Arrays.copyOfRange(temp2, 8, temp2.length);
    byte[] wkcks = cbc(false, java.util.Arrays.copyOf(temp2, 8), temp1);
    byte[] k = java.util.Arrays.copyOf(wkcks, wkcks.length - 8);
    if (!MessageDigest.isEqual(icv(k), java.util.Arrays.copyOfRange(wkcks, k.length, wkcks.length)))
      throw new BadPaddingException("The integrity check value of the wrapped key is wrong");
    if (!lengthPrefix)
      return k;
    int n = k[0] & 0xff;
    // The length must fit and leave fewer than 8 padding bytes. For a 24 byte k, a length of 16
    // leaves 7 and passes, while a length of 8 leaves 15 and fails.
    if (n > k.length - 1 || k.length - 1 - n >= 8)
      throw new BadPaddingException("The length of the wrapped key is wrong");
    return java.util.Arrays.copyOfRange(k, 1, 1 + n);
  }
}
