package iaik.ixsil.core;

/** A Manifest referred to by a Reference: its own References. */
public interface VerifierManifest {

  String getId();

  /**
   * Returns the references of this manifest, not those of the SignedInfo.
   */
  VerifierReference[] getVerifierReferences();
}
