package iaik.ixsil.util;

import iaik.ixsil.init.IXSILInit;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath expressions to node sets (namespace nodes included). getInstance returns an
 * instance of the class named by the init property "XPathUtils.ImplementingClass", or of
 * XPathUtilsImpl.
 */
public interface XPathUtilsInterface {

  /**
   * Each call creates a new instance; the class needs an accessible no-argument constructor.
   */
  static XPathUtilsInterface getInstance() {
    String name = IXSILInit.getInitProperty("XPathUtils.ImplementingClass");
    try {
      return (XPathUtilsInterface) IXSILInit.forName(name != null ? name
          : "iaik.ixsil.util.XPathUtilsImpl").getDeclaredConstructor().newInstance();
    } catch (Exception ex) {
      // Any failure to load, construct or cast the class becomes IXSILRuntime.02 naming the
      // configured class, null when the default was used.
      throw new iaik.ixsil.exceptions.IXSILRuntimeException("IXSILRuntime.02",
          new Object[] { name }, ex);
    }
  }

  /**
   * Sets the expression; prefixes in it resolve against the namespace element (the context
   * node if null); here() is the here element.
   */
  void setupContext(String expression, Node contextNode, Element namespaceElement,
      Element hereElement);

  /** Evaluates the expression at the context node. */
  NodeList selectNodeSet(Node contextNode) throws TransformerException;
}
