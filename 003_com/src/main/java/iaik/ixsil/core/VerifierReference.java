package iaik.ixsil.core;

import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.exceptions.ReferenceException;

import java.io.InputStream;

/** A Reference of a signature being verified. */
public interface VerifierReference {

  String getId();

  String getURI();

  String getType();

  DigestAlgorithm getDigestAlgorithm();

  Transform[] getTransforms();

  /**
   * afterTransformations selects the data before or after the transforms of this reference are
   * applied.
   */
  InputStream getExplicitData(boolean afterTransformations);

  void setExplicitData(InputStream data, boolean afterTransformations);

  boolean verifyDigest() throws ReferenceException;

  boolean refersToManifest();

  VerifierManifest dereferenceManifest() throws ReferenceException;

  /**
   * Applies the transforms up to and including the given position and returns that result.
   */
  java.lang.Object processTransforms(int positionOfLastIncludedTransform)
      throws ReferenceException;
}
