package iaik.ixsil.util;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.Expression;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.compiler.FunctionTable;
import org.apache.xpath.functions.Function;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** XPath evaluation with Xalan. */
public class XPathUtilsImpl implements XPathUtilsInterface {

  private final CachedXPathAPI api = new CachedXPathAPI();
  private String expression;
  private Node namespaceNode;
  private Element hereElement;

  public void setupContext(String expression, Node contextNode, Element namespaceElement,
      Element hereElement) {
    this.expression = expression;
    this.namespaceNode = (namespaceElement != null) ? namespaceElement : contextNode;
    this.hereElement = hereElement;
  }

  public NodeList selectNodeSet(Node contextNode) throws TransformerException {
    if (expression == null)
      throw new IllegalStateException("No XPath expression set up");
    Node namespaces = namespaceNode != null ? namespaceNode : contextNode;
    if (hereElement == null)
      return api.selectNodeList(contextNode, expression, namespaces);
    // here() is known to this XPath only; it gives the here element, the owner of its context.
    PrefixResolverDefault resolver = new PrefixResolverDefault(
        namespaces.getNodeType() == Node.DOCUMENT_NODE ? ((Document) namespaces).getDocumentElement() : namespaces);
    FunctionTable functions = new FunctionTable();
    functions.installFunction("here", Here.class);
    XPathContext context = new XPathContext(hereElement);
    return new XPath(expression, null, resolver, XPath.SELECT, null, functions)
        .execute(context, context.getDTMHandleFromNode(contextNode), resolver).nodelist();
  }

  /** The XPath function here(): the node set of the here element. */
  public static class Here extends Function {

    public XObject execute(XPathContext context) {
      XNodeSet nodes = new XNodeSet(context.getDTMManager());
      nodes.mutableNodeset().addNode(context.getDTMHandleFromNode((Node) context.getOwnerObject()));
      return nodes;
    }

    public void fixupVariables(Vector vars, int globalsSize) {
    }
  }
}
