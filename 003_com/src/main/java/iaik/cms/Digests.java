package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.NoSuchAlgorithmException;
import java.util.Vector;

/** The digest algorithms of a SignedData and the digests of its content. */
final class Digests {

  private final Vector algorithms = new Vector();
  /**
   * Parallel to algorithms: element i is the digest for algorithm i, or null while it has not been
   * computed.
   */
  private final Vector values = new Vector();

  void setDigestAlgorithms(AlgorithmID[] algs) {
    // All digest values are discarded. Duplicate algorithms (by equals) are kept once, and a null
    // array leaves none.
    algorithms.removeAllElements();
    values.removeAllElements();
    if (algs != null)
      for (int i = 0; i < algs.length; i++)
        if (!algorithms.contains(algs[i])) {
          algorithms.addElement(algs[i]);
          values.addElement(null);
        }
  }

  AlgorithmID[] getDigestAlgorithms() {
    AlgorithmID[] a = new AlgorithmID[algorithms.size()];
    algorithms.copyInto(a);
    return a;
  }

  boolean containsDigestAlgorithm(AlgorithmID alg) {
    // True only when the digest has been computed, not merely when the algorithm is listed.
    return algorithms.contains(alg) && getDigestValue(alg) != null;
  }

  void setDigestValue(AlgorithmID alg, byte[] value) {
    int i = algorithms.indexOf(alg);
    // An unknown algorithm is appended, which keeps both vectors the same length.
    if (i < 0) {
      algorithms.addElement(alg);
      values.addElement(value);
    } else {
      values.setElementAt(value, i);
    }
  }

  byte[] getDigestValue(AlgorithmID alg) {
    int i = algorithms.indexOf(alg);
    return (i < 0) ? null : (byte[]) values.elementAt(i);
  }

  /** Computes the digest of the content for every algorithm. */
  void computeDigests(byte[] content) throws NoSuchAlgorithmException {
    // Null content leaves every value as it was.
    if (content == null)
      return;
    SecurityProvider provider = SecurityProvider.getSecurityProvider();
    for (int i = 0; i < algorithms.size(); i++)
      values.setElementAt(provider.getMessageDigest((AlgorithmID) algorithms.elementAt(i))
          .digest(content), i);
  }
}
