package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

/**
 * Creates the algorithm objects for algorithm URIs. createFactory returns an instance of the
 * class named by the init property "AlgorithmFactory.ImplementingClass", or of this class.
 */
public class AlgorithmFactory {

  public static AlgorithmFactory createFactory() throws AlgorithmException {
    // Without the property, this class itself is the factory.
    String name = IXSILInit.getInitProperty("AlgorithmFactory.ImplementingClass");
    if (name == null)
      return new AlgorithmFactory();
    try {
      // The named class needs a no-argument constructor and must extend AlgorithmFactory. Any
      // failure, including a wrong type, is reported as Algorithm.07 with the class name.
      return (AlgorithmFactory) IXSILInit.forName(name).getDeclaredConstructor().newInstance();
    } catch (Exception ex) {
      throw new AlgorithmException("Algorithm.07", new Object[] { name }, ex);
    }
  }

  private static void check(boolean known, URI uri) throws AlgorithmException {
    if (!known)
      throw new AlgorithmException("Algorithm.03", new Object[] { uri });
  }

  public CanonicalizationAlgorithm createCanonicalizationAlgorithm(URI uri)
      throws AlgorithmException {
    String u = uri.toString();
    // Only the two canonical XML URIs are accepted.
    check(CanonicalizationAlgorithm.C14N.equals(u)
        || CanonicalizationAlgorithm.C14N_WITH_COMMENTS.equals(u), uri);
    CanonicalizationAlgorithm a = new CanonicalizationAlgorithm();
    a.setURI(uri);
    return a;
  }

  public DigestAlgorithm createDigestAlgorithm(URI uri) throws AlgorithmException {
    DigestAlgorithm a = new DigestAlgorithm();
    a.setURI(uri);
    // Called only so an unknown digest URI is rejected here rather than at digest time. The name
    // is discarded.
    a.jcaName();
    return a;
  }

  public SignatureAlgorithm createSignatureAlgorithm(URI uri) throws AlgorithmException {
    String u = uri.toString();
    // Only the RSA-SHA1, DSA-SHA1 and RSA-SHA256 URIs are accepted.
    check(SignatureAlgorithm.RSA_SHA1.equals(u) || SignatureAlgorithm.DSA_SHA1.equals(u)
        || SignatureAlgorithm.RSA_SHA256.equals(u), uri);
    SignatureAlgorithm a = new SignatureAlgorithm();
    a.setURI(uri);
    return a;
  }

  public Transform createTransform(URI uri) throws AlgorithmException {
    String u = uri.toString();
    // Only canonical XML transforms exist, so every accepted URI gets a TransformImplCanonicalXML.
    check(CanonicalizationAlgorithm.C14N.equals(u)
        || CanonicalizationAlgorithm.C14N_WITH_COMMENTS.equals(u), uri);
    Transform t = new TransformImplCanonicalXML();
    t.setURI(uri);
    return t;
  }
}
