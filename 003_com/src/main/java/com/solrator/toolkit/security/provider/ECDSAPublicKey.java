package com.solrator.toolkit.security.provider;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * An ECDSA public key: the public point Q with the curve parameters.
 */
public final class ECDSAPublicKey implements ECPublicKey {

  /**
   * Every accessor delegates to this JDK key.
   */
  private final ECPublicKey key;

  ECDSAPublicKey(ECPublicKey key) {
    this.key = key;
  }

  /** Returns the public point. */
  public Point getECPublicPoint() {
    // A new wrapper on every call.
    return new Point(key.getW());
  }

  public ECPoint getW() {
    return key.getW();
  }

  public ECParameterSpec getParams() {
    return key.getParams();
  }

  public String getAlgorithm() {
    return "ECDSA";
  }

  public String getFormat() {
    return "X.509";
  }

  public byte[] getEncoded() {
    // The X.509 encoding of the wrapped JDK key.
    return key.getEncoded();
  }

  /** A point of the curve in affine coordinates. */
  public static final class Point {

    private final ECPoint point;

    Point(ECPoint point) {
      this.point = point;
    }

    public Coordinate getXCoordinate() {
      return new Coordinate(point.getAffineX());
    }

    public Coordinate getYCoordinate() {
      return new Coordinate(point.getAffineY());
    }
  }

  /** A coordinate of a point: an element of the field of the curve. */
  public static final class Coordinate {

    private final BigInteger value;

    Coordinate(BigInteger value) {
      this.value = value;
    }

    public BigInteger getBigInteger() {
      return value;
    }
  }
}
