package iaik.ixsil.core;

import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;

import java.io.InputStream;

/** The SignedInfo of a signature being verified. */
public interface VerifierSignedInfo {

  /**
   * Returns the references of this SignedInfo; manifests they refer to are reached through
   * dereferenceManifest.
   */
  VerifierReference[] getVerifierReferences();

  String getId();

  SignatureAlgorithm getSignatureAlgorithm();

  CanonicalizationAlgorithm getCanonicalizationAlgorithm();

  void setRawData(InputStream data);
}
