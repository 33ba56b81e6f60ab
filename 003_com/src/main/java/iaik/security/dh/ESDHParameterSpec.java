package iaik.security.dh;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * X9.42 Diffie-Hellman domain parameters: prime p, generator g, subgroup order q, optional
 * cofactor j and validation values (seed, pgenCounter).
 */
public class ESDHParameterSpec extends DHParameterSpec {

  private final BigInteger q;
  private final BigInteger j;
  private final byte[] seed;
  private final int pgenCounter;

  public ESDHParameterSpec(BigInteger p, BigInteger g, BigInteger q) {
    // This gives no cofactor and no validation values; a pgenCounter of -1 marks the counter as
    // absent.
    this(p, g, q, null, null, -1);
  }

  public ESDHParameterSpec(BigInteger p, BigInteger g, BigInteger q, BigInteger j, byte[] seed,
      int pgenCounter) {
    super(p, g);
    this.q = q;
    this.j = j;
    this.seed = seed;
    this.pgenCounter = pgenCounter;
  }

  /** Decodes X9.42 DomainParameters. */
  public static ESDHParameterSpec decode(ASN1Object obj) throws CodingException {
    BigInteger p = (BigInteger) obj.getComponentAt(0).getValue();
    BigInteger g = (BigInteger) obj.getComponentAt(1).getValue();
    BigInteger q = (BigInteger) obj.getComponentAt(2).getValue();
    BigInteger j = null;
    byte[] seed = null;
    int counter = -1;
    // Components after q are optional and are told apart by type. An INTEGER is the cofactor j;
    // anything else is read as ValidationParms { seed, pgenCounter }.
    for (int i = 3; i < obj.countComponents(); i++) {
      ASN1Object c = obj.getComponentAt(i);
      if (c instanceof INTEGER) {
        j = (BigInteger) c.getValue();
      } else {
        seed = (byte[]) c.getComponentAt(0).getValue();
        counter = ((BigInteger) c.getComponentAt(1).getValue()).intValue();
      }
    }
    return new ESDHParameterSpec(p, g, q, j, seed, counter);
  }

  public BigInteger getQ() {
    return q;
  }

  public BigInteger getJ() {
    return j;
  }

  /**
   * The stored array itself is returned, so changes to it alter this spec.
   */
  public byte[] getSeed() {
    return seed;
  }

  public int getPGenCounter() {
    return pgenCounter;
  }

  /** Encodes X9.42 DomainParameters. */
  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(new INTEGER(getP()));
    s.addComponent(new INTEGER(getG()));
    s.addComponent(new INTEGER(q));
    if (j != null)
      s.addComponent(new INTEGER(j));
    // Validation values are written only when a seed is present; a pgenCounter without a seed is
    // dropped.
    if (seed != null) {
      SEQUENCE v = new SEQUENCE();
      v.addComponent(new BIT_STRING(seed));
      v.addComponent(new INTEGER(pgenCounter));
      s.addComponent(v);
    }
    return s;
  }

  /**
   * Only p and g are compared, so q, j and the validation values do not count, and any
   * DHParameterSpec with the same p and g is equal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof DHParameterSpec))
      return false;
    DHParameterSpec d = (DHParameterSpec) o;
    return getP().equals(d.getP()) && getG().equals(d.getG());
  }

  public int hashCode() {
    // The hash is built from the same two values that equals compares.
    return getP().hashCode() ^ getG().hashCode();
  }
}
