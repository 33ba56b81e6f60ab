package iaik.ixsil.core;

/** A SignatureProperties element referred to by a Reference. */
public interface VerifierSignatureProperties {

  String getId();

  /**
   * Returns the SignatureProperty children of this SignatureProperties element.
   */
  SignatureProperty[] getSignatureProperties();
}
