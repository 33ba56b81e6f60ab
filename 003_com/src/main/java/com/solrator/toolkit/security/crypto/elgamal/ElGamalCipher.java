package com.solrator.toolkit.security.crypto.elgamal;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.ElGamalEngine;
import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPrivateKeyParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * ElGamal encryption of one block with a public key (y, p, g) and decryption with the private
 * key (x, p, g), keys given as DHPublicKey and DHPrivateKey; no padding or PKCS#1 padding.
 * BouncyCastle's engine.
 */
public final class ElGamalCipher extends CipherSpi {

  /**
   * Read only at init, so the padding must be chosen before engineInit to take effect.
   */
  private boolean pkcs1;
  private AsymmetricBlockCipher cipher;
  /**
   * Input is buffered until doFinal, since one call processes exactly one block.
   */
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE"))
      throw new NoSuchAlgorithmException("ElGamal has no mode " + mode);
  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    if (padding.equalsIgnoreCase("PKCS1Padding"))
      pkcs1 = true;
    else if (padding.equalsIgnoreCase("NoPadding"))
      pkcs1 = false;
    else
      throw new NoSuchPaddingException("Padding " + padding + " not supported");
  }

  /**
   * 0 means the Cipher API treats this cipher as having no block size.
   */
  protected int engineGetBlockSize() {
    return 0;
  }

  protected int engineGetOutputSize(int inputLen) {
    // Before init there is no engine, so 0 is reported; afterwards it is the engine's output block
    // size, whatever inputLen is.
    return cipher == null ? 0 : cipher.getOutputBlockSize();
  }

  protected byte[] engineGetIV() {
    return null;
  }

  protected AlgorithmParameters engineGetParameters() {
    return null;
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    if (key instanceof DHPublicKey)
      return ((DHPublicKey) key).getParams().getP().bitLength();
    if (key instanceof DHPrivateKey)
      return ((DHPrivateKey) key).getParams().getP().bitLength();
    throw new InvalidKeyException("No ElGamal key");
  }

  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    // Wrap counts as encryption; decrypt and unwrap modes both require the private key.
    boolean encrypt = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
    org.bouncycastle.crypto.CipherParameters params;
    if (encrypt && key instanceof DHPublicKey) {
      DHPublicKey k = (DHPublicKey) key;
      // Without a caller's SecureRandom a new one is made, since ElGamal encryption needs fresh
      // randomness for every block.
      params = new ParametersWithRandom(new ElGamalPublicKeyParameters(k.getY(),
          new ElGamalParameters(k.getParams().getP(), k.getParams().getG())),
          random == null ? new SecureRandom() : random);
    } else if (!encrypt && key instanceof DHPrivateKey) {
      DHPrivateKey k = (DHPrivateKey) key;
      params = new ElGamalPrivateKeyParameters(k.getX(),
          new ElGamalParameters(k.getParams().getP(), k.getParams().getG()));
    } else {
      throw new InvalidKeyException("ElGamal encrypts with a public key (DHPublicKey) and "
          + "decrypts with a private key (DHPrivateKey)");
    }
    // The PKCS#1 encoding wraps the engine, so the input limit checked in doFinal is smaller than
    // for the raw engine.
    cipher = pkcs1 ? new PKCS1Encoding(new ElGamalEngine()) : new ElGamalEngine();
    cipher.init(encrypt, params);
    // Data buffered under an earlier key is dropped.
    data.reset();
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
      SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
    // Null is the only accepted parameter spec.
    if (params != null)
      throw new InvalidAlgorithmParameterException("ElGamal takes no parameters");
    engineInit(opmode, key, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
  }

  protected byte[] engineUpdate(byte[] in, int off, int len) {
    data.write(in, off, len);
    // Nothing is output before doFinal.
    return new byte[0];
  }

  protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) {
    data.write(in, off, len);
    return 0;
  }

  protected byte[] engineDoFinal(byte[] in, int off, int len)
      throws IllegalBlockSizeException, BadPaddingException {
    if (cipher == null)
      throw new IllegalStateException("Cipher not initialized");
    data.write(in, off, len);
    byte[] block = data.toByteArray();
    // The buffer is emptied before processing, so a failed block does not carry into the next
    // call.
    data.reset();
    // Longer input is refused here instead of being split into several blocks.
    if (block.length > cipher.getInputBlockSize())
      throw new IllegalBlockSizeException("At most " + cipher.getInputBlockSize() + " bytes");
    try {
      return cipher.processBlock(block, 0, block.length);
    } catch (InvalidCipherTextException | org.bouncycastle.crypto.DataLengthException ex) {
      // Engine errors, such as bad PKCS#1 padding or an input too large for p, surface as
      // BadPaddingException.
      throw new BadPaddingException(ex.getMessage());
    }
  }

  protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    // The block is processed before the buffer length is checked, so a too-short buffer still
    // consumes the input.
    byte[] r = engineDoFinal(in, off, len);
    if (out.length - outOff < r.length)
      throw new ShortBufferException("Output buffer too short");
    System.arraycopy(r, 0, out, outOff, r.length);
    return r.length;
  }
}
