package iaik.ixsil.util;

import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** XPath evaluation with Xalan. */
public class XPathUtilsImpl implements XPathUtilsInterface {

  private final CachedXPathAPI api = new CachedXPathAPI();
  private String expression;
  private Node namespaceNode;

  public void setupContext(String expression, Node contextNode, Element namespaceElement,
      Element hereElement) {
    this.expression = expression;
    this.namespaceNode = (namespaceElement != null) ? namespaceElement : contextNode;
  }

  public NodeList selectNodeSet(Node contextNode) throws TransformerException {
    // setupContext must be called before any evaluation.
    if (expression == null)
      throw new IllegalStateException("No XPath expression set up");
    // When setupContext got neither a namespace element nor a context node, prefixes resolve
    // against the node evaluated at.
    return api.selectNodeList(contextNode, expression,
        namespaceNode != null ? namespaceNode : contextNode);
  }
}
