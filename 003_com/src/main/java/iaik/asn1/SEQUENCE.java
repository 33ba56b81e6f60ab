package iaik.asn1;

/**
 * The ASN.1 SEQUENCE (and SEQUENCE OF) type.
 */
public class SEQUENCE extends ConstructedType {

  /**
   * Uses the definite length form unless the two-argument constructor is used.
   */
  public SEQUENCE() {
    asnType = ASN.SEQUENCE;
  }

  /** @param indefiniteLength whether to encode with the indefinite length form */
  public SEQUENCE(boolean indefiniteLength) {
    this();
    // Set after this() so the flag overrides the default.
    indefinite_length = indefiniteLength;
  }
}
