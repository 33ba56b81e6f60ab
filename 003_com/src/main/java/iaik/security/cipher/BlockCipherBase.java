package iaik.security.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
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

/**
 * The base of the block ciphers implemented block by block: buffering, PKCS#5 padding and the
 * choice between ECB and CBC. A subclass encrypts and decrypts single blocks; in CBC mode it
 * chains them itself, according to {@link #cipherMode}.
 */
abstract class BlockCipherBase extends CipherSpi {

  /**
   * The padding value is stored in padding and read on every update and doFinal.
   */
  static final int PADDING_NONE = 0;
  static final int PADDING_PKCS5 = 1;

  private final String algorithm;
  private final int blockSize;
  /**
   * The defaults are CBC with PKCS5 padding. The mode takes effect only at the next engineInit.
   */
  private boolean cbc = true;
  private int padding = PADDING_PKCS5;
  private boolean encrypting;
  private boolean initialized;
  private final byte[] buffer;
  /**
   * Holds 0 to blockSize unprocessed bytes. It reaches blockSize only while a PKCS5-padded
   * decryption holds its last block back for engineDoFinal.
   */
  private int buffered;

  /** The chaining direction: 1 (encrypt) or 2 (decrypt) in CBC mode, 0 in ECB mode. */
  int cipherMode;
  /** The IV in CBC mode, or null. */
  byte[] iv;

  BlockCipherBase(String algorithm, int blockSize) {
    this.algorithm = algorithm;
    this.blockSize = blockSize;
    this.buffer = new byte[blockSize];
  }

  /** Sets the chaining direction for CBC mode; false if not supported. */
  abstract boolean setCipherMode(int opMode, int paddingMode);

  /** Sets up key and IV. */
  abstract void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException;

  abstract void encryptBlock(byte[] in, int inOffset, int inLength, byte[] out, int outOffset);

  abstract void decryptBlock(byte[] in, int inOffset, int inLength, byte[] out, int outOffset);

  /** Returns the IV of the parameters, a random IV for encryption, or fails. */
  byte[] obtainIv(int opmode, AlgorithmParameterSpec params, SecureRandom random, int length)
      throws InvalidAlgorithmParameterException {
    if (params instanceof IvParameterSpec) {
      byte[] v = ((IvParameterSpec) params).getIV();
      if (v.length != length)
        throw new InvalidAlgorithmParameterException("The IV must be " + length + " bytes");
      return v;
    }
    if (params != null)
      throw new InvalidAlgorithmParameterException("IvParameterSpec expected");
    // Decryption cannot invent an IV, so without parameters it fails. Encryption draws a random
    // IV, which the caller has to pass on.
    if (opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE)
      throw new InvalidAlgorithmParameterException("Decryption in CBC mode needs an IV");
    byte[] v = new byte[length];
    (random == null ? new SecureRandom() : random).nextBytes(v);
    return v;
  }

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    if (mode.equalsIgnoreCase("CBC"))
      cbc = true;
    else if (mode.equalsIgnoreCase("ECB"))
      cbc = false;
    else
      throw new NoSuchAlgorithmException("Mode " + mode + " not supported");
  }

  protected void engineSetPadding(String pad) throws NoSuchPaddingException {
    if (pad.equalsIgnoreCase("PKCS5Padding"))
      padding = PADDING_PKCS5;
    else if (pad.equalsIgnoreCase("NoPadding"))
      padding = PADDING_NONE;
    else
      throw new NoSuchPaddingException("Padding " + pad + " not supported");
  }

  protected int engineGetBlockSize() {
    return blockSize;
  }

  protected int engineGetOutputSize(int len) {
    int total = buffered + len;
    // With 8 byte blocks, 3 buffered and 10 new bytes give 13, and padded encryption needs (13 / 8
    // + 1) * 8 = 16 bytes. A total of 16 needs 24, because a full padding block follows.
    return (encrypting && padding == PADDING_PKCS5) ? (total / blockSize + 1) * blockSize : total;
  }

  protected byte[] engineGetIV() {
    // A copy is returned, so callers cannot alter the chaining state.
    return (iv == null) ? null : iv.clone();
  }

  /**
   * Null in ECB mode, or when the provider has no parameters under this algorithm name.
   */
  protected AlgorithmParameters engineGetParameters() {
    if (iv == null)
      return null;
    try {
      AlgorithmParameters p = AlgorithmParameters.getInstance(algorithm);
      p.init(new IvParameterSpec(iv));
      return p;
    } catch (NoSuchAlgorithmException | InvalidParameterSpecException ex) {
      return null;
    }
  }

  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    try {
      // Converted because this signature allows only InvalidKeyException.
      engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    } catch (InvalidAlgorithmParameterException ex) {
      throw new InvalidKeyException(ex.getMessage());
    }
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
      SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    // Wrap and unwrap map to encrypt and decrypt, so the subclass only ever sees these two
    // directions.
    encrypting = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
    int direction = encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
    if (cbc) {
      if (!setCipherMode(direction, padding))
        throw new InvalidKeyException("Operation mode " + opmode + " not supported");
    } else {
      // A cipherMode of 0 tells the subclass to process blocks without chaining.
      cipherMode = 0;
    }
    init(direction, key, params, random);
    // Reinitialising discards any buffered partial block.
    buffered = 0;
    initialized = true;
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    AlgorithmParameterSpec spec = null;
    if (params != null) {
      try {
        // Only the IV is taken. Any other field of the parameters is ignored.
        spec = params.getParameterSpec(IvParameterSpec.class);
      } catch (InvalidParameterSpecException ex) {
        throw new InvalidAlgorithmParameterException(ex.getMessage());
      }
    }
    engineInit(opmode, key, spec, random);
  }

  /**
   * Processes every full block and returns the bytes written. With keepLast, a full block that
   * ends the input stays in buffer.
   */
  private int process(byte[] in, int off, int len, byte[] out, int outOff, boolean keepLast) {
    int written = 0;
    while (len > 0) {
      // When a held block fills buffer, n is 0. The block is then flushed, because more input
      // follows.
      int n = Math.min(len, blockSize - buffered);
      System.arraycopy(in, off, buffer, buffered, n);
      buffered += n;
      off += n;
      len -= n;
      // on decryption with padding the last full block waits for doFinal
      if (buffered == blockSize && (len > 0 || !keepLast)) {
        if (encrypting)
          encryptBlock(buffer, 0, blockSize, out, outOff + written);
        else
          decryptBlock(buffer, 0, blockSize, out, outOff + written);
        written += blockSize;
        buffered = 0;
      }
    }
    return written;
  }

  protected byte[] engineUpdate(byte[] in, int off, int len) {
    // buffered + len bounds the output, because only whole blocks from these bytes are written.
    byte[] out = new byte[buffered + len];
    int n = engineUpdateChecked(in, off, len, out, 0);
    return java.util.Arrays.copyOf(out, n);
  }

  private int engineUpdateChecked(byte[] in, int off, int len, byte[] out, int outOff) {
    if (!initialized)
      throw new IllegalStateException("Cipher not initialized");
    // keepLast applies only to padded decryption, where the last block has to be checked in
    // engineDoFinal.
    return process(in, off, len, out, outOff, !encrypting && padding == PADDING_PKCS5);
  }

  protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff)
      throws ShortBufferException {
    // Room is needed for every full block of the buffered plus new bytes. With 8 byte blocks, 5
    // buffered and 6 new bytes need 8.
    if (out.length - outOff < buffered + len - (buffered + len) % blockSize)
      throw new ShortBufferException("Output buffer too short");
    return engineUpdateChecked(in, off, len, out, outOff);
  }

  protected byte[] engineDoFinal(byte[] in, int off, int len)
      throws IllegalBlockSizeException, BadPaddingException {
    // One extra block leaves room for the padding block.
    byte[] out = new byte[buffered + len + blockSize];
    int n = engineUpdateChecked(in, off, len, out, 0);
    if (encrypting) {
      if (padding == PADDING_PKCS5) {
        // pad runs from 1 to blockSize. With 8 byte blocks and 5 buffered, three bytes of 0x03 are
        // appended; with none buffered, a whole block of 0x08 follows.
        int pad = blockSize - buffered;
        for (int i = buffered; i < blockSize; i++)
          buffer[i] = (byte) pad;
        encryptBlock(buffer, 0, blockSize, out, n);
        n += blockSize;
      } else if (buffered != 0) {
        // buffered is reset before throwing, so the cipher can be used again without a new init.
        buffered = 0;
        throw new IllegalBlockSizeException("Input not a multiple of " + blockSize + " bytes");
      }
    } else {
      // Without padding, any partial block is an error. With padding, the only valid remainder is
      // the held full block.
      if (buffered != 0 && (padding == PADDING_NONE || buffered != blockSize)) {
        buffered = 0;
        throw new IllegalBlockSizeException("Input not a multiple of " + blockSize + " bytes");
      }
      if (padding == PADDING_PKCS5) {
        // This is reached with nothing buffered, so the input had no final block to strip.
        if (buffered != blockSize) {
          buffered = 0;
          throw new IllegalBlockSizeException("No padding block");
        }
        decryptBlock(buffer, 0, blockSize, out, n);
        buffered = 0;
        // A last byte of 3 requires the last three bytes to be 3 and drops them from the output.
        int pad = out[n + blockSize - 1] & 0xff;
        if (pad < 1 || pad > blockSize)
          throw new BadPaddingException("Invalid padding");
        for (int i = 0; i < pad; i++)
          if ((out[n + blockSize - 1 - i] & 0xff) != pad)
            throw new BadPaddingException("Invalid padding");
        n += blockSize - pad;
      }
    }
    buffered = 0;
    return java.util.Arrays.copyOf(out, n);
  }

  protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    byte[] r = engineDoFinal(in, off, len);
    if (out.length - outOff < r.length)
      throw new ShortBufferException("Output buffer too short");
    System.arraycopy(r, 0, out, outOff, r.length);
    return r.length;
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    // Bits follow from the encoding, so 16 bytes give 128.
    return key.getEncoded().length * 8;
  }
}
