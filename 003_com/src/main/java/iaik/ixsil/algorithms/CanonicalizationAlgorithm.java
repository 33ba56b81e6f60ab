package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.CanonicalXMLSerializerException;
import iaik.ixsil.util.CanonicalXMLSerializerImpl;
import iaik.ixsil.util.DOMUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Canonical XML (http://www.w3.org/TR/2001/REC-xml-c14n-20010315, with or without comments) of
 * a node set or of a subtree.
 */
public class CanonicalizationAlgorithm extends Algorithm {

  public static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
  /**
   * The comments variant is the base URI followed by "#WithComments".
   */
  public static final String C14N_WITH_COMMENTS = C14N + "#WithComments";

  public CanonicalizationAlgorithm() {
    // The default is canonical XML without comments.
    setURI(uri(C14N));
  }

  protected String elementName() {
    return "CanonicalizationMethod";
  }

  private boolean omitComments() {
    // Every URI other than the with-comments one omits comments.
    return !C14N_WITH_COMMENTS.equals(uri_.toString());
  }

  public InputStream canonicalize(NodeList nodes) throws AlgorithmException {
    try {
      return CanonicalXMLSerializerImpl.getCanonicalXMLSerializer(nodes, omitComments())
          .serialize();
    } catch (CanonicalXMLSerializerException ex) {
      throw new AlgorithmException("Algorithm.02", ex);
    }
  }

  /** Canonicalizes the subtree of the node (the node, its attributes and descendants). */
  public InputStream canonicalize(Node subtree) throws AlgorithmException {
    // collect lists the node, then its attributes, then its children depth-first, giving the
    // subtree in document order.
    List nodes = new ArrayList();
    collect(subtree, nodes);
    return canonicalize(DOMUtils.listToNodeList(nodes));
  }

  static void collect(Node n, List nodes) {
    nodes.add(n);
    NamedNodeMap attrs = n.getAttributes();
    // Non-element nodes have null attributes, so only elements add any.
    for (int i = 0; attrs != null && i < attrs.getLength(); i++)
      nodes.add(attrs.item(i));
    // Recursion depth equals the depth of the subtree.
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      collect(c, nodes);
  }
}
