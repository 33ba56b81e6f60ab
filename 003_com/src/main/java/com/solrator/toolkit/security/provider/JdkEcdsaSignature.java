package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * The base of the ECDSA signatures (DER SEQUENCE { r, s }); the JDK's SunEC provider signs and
 * verifies with the key's curve.
 */
abstract class JdkEcdsaSignature extends SignatureSpi {

  private final Signature ecdsa;

  JdkEcdsaSignature(String algorithm) {
    try {
      // Bound to the SunEC provider by name. Without it, the constructor throws SecurityException
      // and no engine is created.
      ecdsa = Signature.getInstance(algorithm, "SunEC");
    } catch (GeneralSecurityException e) {
      throw new SecurityException(algorithm + " is not available: " + e);
    }
  }

  protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
    // Every key passes through ECDSAKeyFactory.toEc before SunEC receives it, in all three init
    // methods.
    ecdsa.initVerify((PublicKey) ECDSAKeyFactory.toEc(key));
  }

  protected void engineInitSign(java.security.PrivateKey key) throws InvalidKeyException {
    ecdsa.initSign((java.security.PrivateKey) ECDSAKeyFactory.toEc(key));
  }

  protected void engineInitSign(java.security.PrivateKey key, SecureRandom random)
      throws InvalidKeyException {
    ecdsa.initSign((java.security.PrivateKey) ECDSAKeyFactory.toEc(key), random);
  }

  protected void engineUpdate(byte b) throws SignatureException {
    // Checked on every update, so data is refused once the security engine stops allowing crypto
    // operations.
    SecurityEngine.assertCryptoOperationsAllowed();
    ecdsa.update(b);
  }

  protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
    SecurityEngine.assertCryptoOperationsAllowed();
    ecdsa.update(b, off, len);
  }

  protected byte[] engineSign() throws SignatureException {
    // Returns SunEC's output unchanged: the DER SEQUENCE { r, s }.
    return ecdsa.sign();
  }

  protected boolean engineVerify(byte[] signature) throws SignatureException {
    return ecdsa.verify(signature);
  }

  protected void engineSetParameter(String name, Object value) throws InvalidParameterException {
    throw new InvalidParameterException("The setParameter(String param, Object value) method is not supported for security reasons.");
  }

  protected Object engineGetParameter(String name) throws InvalidParameterException {
    throw new InvalidParameterException("The getParameter(String param) method is not supported for security reasons.");
  }
}
