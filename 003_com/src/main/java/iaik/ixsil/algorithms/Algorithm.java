package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The base of the XML signature algorithms: an algorithm URI, parameters read from and written
 * to the element that names the algorithm.
 */
public abstract class Algorithm {

  /** The algorithm URI. */
  protected URI uri_;

  /** The local name of the element naming the algorithm (as "DigestMethod"). */
  protected abstract String elementName();

  public void setURI(URI uri) {
    uri_ = uri;
  }

  public URI getURI() {
    return uri_;
  }

  /** Reads the parameters from the element naming the algorithm; none by default. */
  public void setParameters(Element parameters) throws AlgorithmException {
  }

  /** Returns the element naming the algorithm, with its parameters. */
  public Element toElement(Document doc) throws AlgorithmException {
    // An algorithm element cannot be written without its URI.
    if (uri_ == null)
      throw new AlgorithmException("Algorithm.01");
    // The configured prefix is prepended to the local name as is.
    Element e = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
        IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + elementName());
    // The Algorithm attribute is unqualified, so it takes no namespace.
    e.setAttributeNS(null, "Algorithm", uri_.toString());
    return e;
  }

  /**
   * For constant URIs. A parse failure becomes unchecked, so constructors need no throws clause.
   */
  static URI uri(String s) {
    try {
      return new URI(s);
    } catch (iaik.ixsil.exceptions.URIException ex) {
      throw new IllegalArgumentException(s);
    }
  }
}
