package com.solrator.toolkit.security.crypto.signature;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

import javax.crypto.Cipher;

/**
 * The SSL 3.0 RSA signature of a digest computed elsewhere: the data is the 36 byte
 * MD5 | SHA-1 digest, padded as PKCS#1 block type 1 with no DigestInfo. The JDK's SunJCE RSA
 * cipher does the RSA operation.
 */
public final class RawSslRsaSignature extends SignatureSpi {

  /**
   * 36 bytes = 16 bytes of MD5 followed by 20 bytes of SHA-1.
   */
  private static final int DIGEST_LENGTH = 36;

  private Cipher cipher;
  private final ByteArrayOutputStream digest = new ByteArrayOutputStream();

  private void init(int mode, java.security.Key key, SecureRandom random)
      throws InvalidKeyException {
    SecurityEngine.assertCryptoOperationsAllowed();
    try {
      // A new cipher for every init. With a private key in encrypt mode, PKCS1Padding gives block
      // type 1, which is the signature padding.
      cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
    } catch (GeneralSecurityException e) {
      throw new InvalidKeyException("RSA is not available: " + e.getMessage());
    }
    // The random generator is passed only when one is given; otherwise the cipher uses its own.
    if (random == null)
      cipher.init(mode, key);
    else
      cipher.init(mode, key, random);
    // Drops data buffered before this init.
    digest.reset();
  }

  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
    init(Cipher.DECRYPT_MODE, publicKey, null);
  }

  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
    init(Cipher.ENCRYPT_MODE, privateKey, null);
  }

  protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
      throws InvalidKeyException {
    init(Cipher.ENCRYPT_MODE, privateKey, random);
  }

  protected void engineUpdate(byte b) throws SignatureException {
    engineUpdate(new byte[] { b }, 0, 1);
  }

  protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
    if (cipher == null)
      throw new SignatureException("The signature is not initialized");
    // Checked before writing, so the buffer never holds more than 36 bytes and a rejected update
    // leaves it unchanged.
    if (digest.size() + len > DIGEST_LENGTH)
      throw new SignatureException("The data is the " + DIGEST_LENGTH + " byte SSL digest");
    digest.write(b, off, len);
  }

  private byte[] takeDigest() throws SignatureException {
    if (cipher == null)
      throw new SignatureException("The signature is not initialized");
    byte[] d = digest.toByteArray();
    // Cleared before the length check, so data of the wrong length is also discarded and the next
    // signature starts empty.
    digest.reset();
    if (d.length != DIGEST_LENGTH)
      throw new SignatureException("The data is the " + DIGEST_LENGTH + " byte SSL digest, not "
          + d.length + " bytes");
    return d;
  }

  protected byte[] engineSign() throws SignatureException {
    byte[] d = takeDigest();
    try {
      // For example, a 2048-bit key gives a 256-byte signature over the 36 bytes.
      return cipher.doFinal(d);
    } catch (GeneralSecurityException e) {
      throw new SignatureException("Signature generation error: " + e.getMessage());
    }
  }

  protected boolean engineVerify(byte[] signature) throws SignatureException {
    byte[] d = takeDigest();
    try {
      // Decrypting with the public key removes the type 1 padding and gives back the 36 bytes that
      // were signed.
      return MessageDigest.isEqual(d, cipher.doFinal(signature));
    } catch (GeneralSecurityException e) {
      // A signature of the wrong length or padding makes doFinal throw; it counts as not
      // verifying.
      return false;
    }
  }

  protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
    throw new InvalidParameterException("The signature has no parameters");
  }

  protected Object engineGetParameter(String param) throws InvalidParameterException {
    throw new InvalidParameterException("The signature has no parameters");
  }
}
