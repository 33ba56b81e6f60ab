package iaik.security.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/** The RC4 stream cipher with 1 to 256 byte keys; BouncyCastle's engine. */
public class RC4 extends CipherSpi {

  private final RC4Engine engine = new RC4Engine();
  private byte[] key;

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    // ECB and NONE are accepted as names so that transformations such as RC4/ECB/NoPadding
    // resolve.
    if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE"))
      throw new NoSuchAlgorithmException("RC4 is a stream cipher without modes");
  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    if (!padding.equalsIgnoreCase("NoPadding"))
      throw new NoSuchPaddingException("RC4 is a stream cipher without padding");
  }

  protected int engineGetBlockSize() {
    // A stream cipher has no block size.
    return 0;
  }

  protected int engineGetOutputSize(int inputLen) {
    // The output is exactly as long as the input, with no padding or buffering.
    return inputLen;
  }

  protected byte[] engineGetIV() {
    return null;
  }

  protected AlgorithmParameters engineGetParameters() {
    return null;
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    return key.getEncoded().length * 8;
  }

  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    // opmode is ignored because RC4 encrypts and decrypts with the same key stream XOR. That is
    // why the engine is always set up for encryption.
    byte[] k = (key == null) ? null : key.getEncoded();
    if (k == null || k.length < 1 || k.length > 256)
      throw new InvalidKeyException("RC4 keys are 1 to 256 bytes");
    // The key is kept to restart the key stream after each doFinal.
    this.key = k;
    engine.init(true, new KeyParameter(k));
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
      SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (params != null)
      throw new InvalidAlgorithmParameterException("RC4 takes no parameters");
    engineInit(opmode, key, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    // Any AlgorithmParameters object is ignored and treated as no parameters.
    engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
  }

  protected byte[] engineUpdate(byte[] in, int off, int len) {
    byte[] out = new byte[len];
    engineUpdateChecked(in, off, len, out, 0);
    return out;
  }

  private int engineUpdateChecked(byte[] in, int off, int len, byte[] out, int outOff) {
    // Fails until a successful init has set the key.
    if (key == null)
      throw new IllegalStateException("Cipher not initialized");
    // Empty input returns 0 without calling the engine.
    if (len == 0)
      return 0;
    return engine.processBytes(in, off, len, out, outOff);
  }

  protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff)
      throws ShortBufferException {
    // The room is checked before any key stream is used, so a short buffer leaves the stream
    // position unchanged.
    if (out.length - outOff < len)
      throw new ShortBufferException("Output buffer too short");
    return engineUpdateChecked(in, off, len, out, outOff);
  }

  /** Ends the message: the key stream starts again with the next one. */
  protected byte[] engineDoFinal(byte[] in, int off, int len) {
    byte[] out = engineUpdate(in, off, len);
    // Re-keying with the kept key puts the stream back at its start.
    engine.init(true, new KeyParameter(key));
    return out;
  }

  protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
      throws ShortBufferException {
    int n = engineUpdate(in, off, len, out, outOff);
    engine.init(true, new KeyParameter(key));
    return n;
  }
}
