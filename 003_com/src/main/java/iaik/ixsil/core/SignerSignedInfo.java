package iaik.ixsil.core;

import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.SignedInfoException;

import java.io.InputStream;

/** The SignedInfo of a signature being created. */
public interface SignerSignedInfo {

  /**
   * Creates a reference for this SignedInfo; addReference adds one to those getSignerReferences
   * returns.
   */
  SignerReference createReference();

  /**
   * Adding can fail with SignedInfoException, as can setting either algorithm.
   */
  SignerReference addReference(SignerReference reference) throws SignedInfoException;

  SignerReference removeReference(SignerReference reference);

  SignerReference[] getSignerReferences();

  void setId(String id);

  void setSignatureAlgorithm(SignatureAlgorithm algorithm) throws SignedInfoException;

  void setCanonicalizationAlgorithm(CanonicalizationAlgorithm algorithm)
      throws SignedInfoException;

  void setRawData(InputStream data);
}
