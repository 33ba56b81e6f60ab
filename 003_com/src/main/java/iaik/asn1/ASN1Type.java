package iaik.asn1;

/**
 * A type that turns itself into an ASN1Object and can be built back from one.
 */
public interface ASN1Type {

  ASN1Object toASN1Object() throws CodingException;

  /**
   * Sets this instance from obj. ASN.parseSequenceOf calls this after the no-argument constructor.
   */
  void decode(ASN1Object obj) throws CodingException;
}
