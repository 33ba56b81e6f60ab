package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.util.DOMUtils;

import org.w3c.dom.Document;

/** The canonical XML transform: a node set (or parsed octets) to canonical octets. */
public class TransformImplCanonicalXML extends Transform {

  public TransformImplCanonicalXML() {
    setURI(uri(CanonicalizationAlgorithm.C14N));
  }

  public Object transform() throws AlgorithmException {
    CanonicalizationAlgorithm c14n = new CanonicalizationAlgorithm();
    // This transform's own URI decides whether comments are kept.
    c14n.setURI(uri_);
    // A node set is canonicalized as given and takes precedence over octets.
    if (inputNodeSet_ != null)
      return c14n.canonicalize(inputNodeSet_);
    if (inputOctetStream_ == null)
      throw new AlgorithmException("Algorithm.04");
    try {
      // Octets are parsed without validation, and then the whole document is canonicalized.
      Document doc = DOMUtils.createDocumentFromXMLInstance(inputOctetStream_, inputURI_,
          DOMUtils.VALIDATION_NO_, null, null);
      return c14n.canonicalize(doc);
    } catch (DOMUtilsException ex) {
      throw new AlgorithmException("Algorithm.02", ex);
    }
  }
}
