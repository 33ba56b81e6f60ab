package iaik.ixsil.core;

import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.util.URI;

import java.io.InputStream;

/** A Reference of a signature being created. */
public interface SignerReference {

  /**
   * setURI takes a URI, while getURI returns a String.
   */
  void setId(String id);

  void setURI(URI uri);

  void setType(URI type);

  void setDigestAlgorithm(DigestAlgorithm digestAlgorithm) throws ReferenceException;

  void insertTransformAt(Transform transform, int position) throws ReferenceException;

  void removeTransformAt(int position);

  void setExplicitData(InputStream data, boolean afterTransformations);

  String getId();

  String getURI();
}
