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
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The base of the block ciphers in ECB or CBC mode, with PKCS#5 or no padding, whose block
 * operations a BouncyCastle engine does.
 */
public abstract class BcBlockCipher extends CipherSpi {

  /** The raw block cipher. */
  protected BlockCipher rawCipher;

  private final String algorithm;

  /**
   * CBC with PKCS#5 padding until engineSetMode or engineSetPadding change it; changes take effect
   * at the next init.
   */
  private boolean cbc = true;
  private boolean padding = true;
  private BufferedBlockCipher cipher;
  private byte[] iv;

  BcBlockCipher(BlockCipher rawCipher, String algorithm) {
    this.rawCipher = rawCipher;
    this.algorithm = algorithm;
  }

  /** The key parameter of the raw cipher; an InvalidKeyException for a key of wrong length. */
  abstract CipherParameters keyParameter(byte[] key, AlgorithmParameterSpec params)
      throws InvalidKeyException;

  /** The class of parameter spec the cipher takes from AlgorithmParameters. */
  Class parameterSpecClass() {
    return IvParameterSpec.class;
  }

  /** The parameter spec engineGetParameters reports for the IV. */
  AlgorithmParameterSpec parameterSpec(byte[] iv) {
    return new IvParameterSpec(iv);
  }

  public void engineSetMode(String mode) throws NoSuchAlgorithmException {
    if (mode.equalsIgnoreCase("CBC"))
      cbc = true;
    else if (mode.equalsIgnoreCase("ECB"))
      cbc = false;
    else
      throw new NoSuchAlgorithmException("Mode " + mode + " not supported");
  }

  public void engineSetPadding(String pad) throws NoSuchPaddingException {
    // Both names give the same padding, which fills up to the cipher's block size.
    if (pad.equalsIgnoreCase("PKCS5Padding") || pad.equalsIgnoreCase("PKCS7Padding"))
      padding = true;
    else if (pad.equalsIgnoreCase("NoPadding"))
      padding = false;
    else
      throw new NoSuchPaddingException("Padding " + pad + " not supported");
  }

  protected int engineGetBlockSize() {
    return rawCipher.getBlockSize();
  }

  protected int engineGetOutputSize(int inputLen) {
    // Before init the exact size is unknown, so one extra block is given as an upper bound.
    return (cipher == null) ? inputLen + rawCipher.getBlockSize() : cipher.getOutputSize(inputLen);
  }

  protected byte[] engineGetIV() {
    return (iv == null) ? null : iv.clone();
  }

  /**
   * ECB, or no init yet, has no IV and so no parameters.
   */
  protected AlgorithmParameters engineGetParameters() {
    if (iv == null)
      return null;
    try {
      // Looked up by algorithm name. A missing implementation gives null, not an exception.
      AlgorithmParameters p = AlgorithmParameters.getInstance(algorithm);
      p.init(parameterSpec(iv));
      return p;
    } catch (NoSuchAlgorithmException | InvalidParameterSpecException ex) {
      return null;
    }
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    // Bits from the encoded length: a 16-byte key gives 128.
    return key.getEncoded().length * 8;
  }

  public void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    try {
      // The cast selects the spec overload. Parameter errors become InvalidKeyException, since
      // this signature cannot throw the other.
      engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
    } catch (InvalidAlgorithmParameterException ex) {
      throw new InvalidKeyException(ex.getMessage());
    }
  }

  public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (key == null || key.getEncoded() == null)
      throw new InvalidKeyException("No key");
    initRaw(opmode, key.getEncoded(), params, random);
  }

  /** Initializes the raw cipher with the key bytes and the IV of the parameters. */
  final void initRaw(int opmode, byte[] k, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    CipherParameters kp = keyParameter(k, params);
    int blockSize = rawCipher.getBlockSize();
    // WRAP counts as encryption and UNWRAP as decryption.
    boolean encrypt = opmode == javax.crypto.Cipher.ENCRYPT_MODE
        || opmode == javax.crypto.Cipher.WRAP_MODE;
    // Reset so an ECB init after a CBC one reports no IV.
    iv = null;
    if (cbc) {
      if (params instanceof IvParameterSpec) {
        iv = ((IvParameterSpec) params).getIV();
      } else if (params instanceof RC2ParameterSpec && ((RC2ParameterSpec) params).getIV() != null) {
        iv = ((RC2ParameterSpec) params).getIV();
      } else if (params != null && !(params instanceof RC2ParameterSpec)) {
        throw new InvalidAlgorithmParameterException("IvParameterSpec expected");
      } else if (encrypt) {
        // The caller must fetch this random IV through engineGetIV or engineGetParameters to let
        // the receiver decrypt.
        iv = new byte[blockSize];
        (random == null ? new SecureRandom() : random).nextBytes(iv);
      } else {
        throw new InvalidAlgorithmParameterException("Decryption in CBC mode needs an IV");
      }
      // One block, e.g. 16 bytes for AES.
      if (iv.length != blockSize)
        throw new InvalidAlgorithmParameterException("The IV must be " + blockSize + " bytes");
    }
    // Wrapped anew at each init, so a new init replaces all previous state of this object.
    BlockCipher engine = cbc ? CBCBlockCipher.newInstance(rawCipher) : rawCipher;
    cipher = padding ? new PaddedBufferedBlockCipher(engine, new PKCS7Padding())
        : new BufferedBlockCipher(engine);
    try {
      cipher.init(encrypt, cbc ? new ParametersWithIV(kp, iv) : kp);
    } catch (IllegalArgumentException ex) {
      // BouncyCastle reports an unusable key or IV as IllegalArgumentException.
      throw new InvalidKeyException(ex.getMessage());
    }
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    AlgorithmParameterSpec spec = null;
    if (params != null) {
      try {
        // The subclass picks the spec class, so a cipher with its own parameter type can override
        // it.
        spec = params.getParameterSpec(parameterSpecClass());
      } catch (InvalidParameterSpecException ex) {
        throw new InvalidAlgorithmParameterException(ex.getMessage());
      }
    }
    engineInit(opmode, key, spec, random);
  }

  private void checkInit() {
    if (cipher == null)
      throw new IllegalStateException("Cipher not initialized");
  }

  protected byte[] engineUpdate(byte[] in, int off, int len) {
    checkInit();
    // Decryption with padding holds back the last block, so fewer bytes than sized may come out;
    // the array is trimmed to n.
    byte[] out = new byte[cipher.getUpdateOutputSize(len)];
    int n = cipher.processBytes(in, off, len, out, 0);
    return (n == out.length) ? out : java.util.Arrays.copyOf(out, n);
  }

  protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff)
      throws ShortBufferException {
    checkInit();
    if (out.length - outOff < cipher.getUpdateOutputSize(len))
      throw new ShortBufferException("Output buffer too short");
    return cipher.processBytes(in, off, len, out, outOff);
  }

  protected byte[] engineDoFinal(byte[] in, int off, int len)
      throws IllegalBlockSizeException, BadPaddingException {
    checkInit();
    byte[] out = new byte[cipher.getOutputSize(len)];
    int n;
    try {
      // doFinal flushes buffered bytes and adds or strips the padding.
      n = (len > 0) ? cipher.processBytes(in, off, len, out, 0) : 0;
      n += cipher.doFinal(out, n);
    } catch (DataLengthException ex) {
      throw new IllegalBlockSizeException(ex.getMessage());
    } catch (InvalidCipherTextException ex) {
      // A bad padding found on decryption.
      throw new BadPaddingException(ex.getMessage());
    }
    return (n == out.length) ? out : java.util.Arrays.copyOf(out, n);
  }

  protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    // Works on a new array, so the size check uses the exact result rather than getOutputSize's
    // bound. A too-short buffer is reported only after the input has been processed.
    byte[] r = engineDoFinal(in, off, len);
    if (out.length - outOff < r.length)
      throw new ShortBufferException("Output buffer too short");
    System.arraycopy(r, 0, out, outOff, r.length);
    return r.length;
  }
}
