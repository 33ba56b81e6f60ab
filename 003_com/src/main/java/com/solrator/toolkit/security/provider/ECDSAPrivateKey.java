package com.solrator.toolkit.security.provider;

import iaik.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * An ECDSA private key (PKCS#8): the private value d with the curve parameters; the curve
 * arithmetic is the JDK's.
 */
public final class ECDSAPrivateKey extends PrivateKeyInfo implements ECPrivateKey {

  private transient ECPrivateKey key;
  /**
   * Kept as decode receives it, and returned unchanged by encode.
   */
  private byte[] privateKey;

  /**
   * @param encoded the PKCS#8 encoding of the key
   * @exception InvalidKeyException if it is no EC private key
   */
  public ECDSAPrivateKey(byte[] encoded) throws InvalidKeyException {
    // The superclass parses the PKCS#8 structure; the JDK then parses the same bytes for the curve
    // values.
    super(encoded);
    try {
      key = (ECPrivateKey) KeyFactory.getInstance("EC").generatePrivate(
          new PKCS8EncodedKeySpec(encoded));
    } catch (GeneralSecurityException | ClassCastException e) {
      throw new InvalidKeyException("Not an ECDSA private key: " + e.getMessage());
    }
  }

  ECDSAPrivateKey(ECPrivateKey key) throws InvalidKeyException {
    // Re-encoding the JDK key means both views come from the same bytes.
    this(key.getEncoded());
  }

  protected void decode(byte[] privateKey) {
    this.privateKey = privateKey;
  }

  protected byte[] encode() {
    return privateKey;
  }

  public BigInteger getPrivateExponent() {
    // The private value d; the same value getS returns.
    return key.getS();
  }

  public ECParameters getECParameters() {
    return new ECParameters(key.getParams());
  }

  public BigInteger getS() {
    return key.getS();
  }

  public ECParameterSpec getParams() {
    return key.getParams();
  }

  public String getAlgorithm() {
    // "ECDSA", not "EC", which is why toEc rebuilds these keys for SunEC.
    return "ECDSA";
  }
}
