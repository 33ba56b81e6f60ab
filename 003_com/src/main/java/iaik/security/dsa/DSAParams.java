package iaik.security.dsa;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/** DSA domain parameters p, q, g (Dss-Parms). */
public class DSAParams implements java.security.interfaces.DSAParams, java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private final BigInteger p;
  private final BigInteger q;
  private final BigInteger g;

  public DSAParams(BigInteger p, BigInteger q, BigInteger g) {
    this.p = p;
    this.q = q;
    this.g = g;
  }

  public DSAParams(java.security.interfaces.DSAParams params) {
    this(params.getP(), params.getQ(), params.getG());
  }

  public DSAParams(ASN1Object obj) throws CodingException {
    // Dss-Parms must have exactly three components in the order p, q, g; a null object or any
    // other count gives CodingException.
    if (obj == null || obj.countComponents() != 3)
      throw new CodingException("Invalid Dss-Parms");
    p = (BigInteger) obj.getComponentAt(0).getValue();
    q = (BigInteger) obj.getComponentAt(1).getValue();
    g = (BigInteger) obj.getComponentAt(2).getValue();
  }

  public BigInteger getP() { return p; }
  public BigInteger getQ() { return q; }
  public BigInteger getG() { return g; }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(new INTEGER(p));
    s.addComponent(new INTEGER(q));
    s.addComponent(new INTEGER(g));
    return s;
  }

  public boolean equals(Object o) {
    if (!(o instanceof java.security.interfaces.DSAParams))
      return false;
    java.security.interfaces.DSAParams d = (java.security.interfaces.DSAParams) o;
    // Any java.security.interfaces.DSAParams with the same p, q and g compares equal, whatever its
    // class.
    return p.equals(d.getP()) && q.equals(d.getQ()) && g.equals(d.getG());
  }

  public int hashCode() {
    // The hash is built from the same three values that equals compares.
    return p.hashCode() ^ q.hashCode() ^ g.hashCode();
  }

  public String toString() {
    // All three values are printed in hexadecimal, one per line.
    return "p: " + p.toString(16) + "\nq: " + q.toString(16) + "\ng: " + g.toString(16) + "\n";
  }
}
