package iaik.ixsil.core;

import iaik.ixsil.init.IXSILConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A SignatureProperty element: the signature it is about (Target) and its content. */
public class SignatureProperty {

  private final Element propertyElem_;

  public SignatureProperty(Element propertyElem, Document ownerDocument) {
    propertyElem_ = propertyElem;
  }

  private String attr(String name) {
    String v = propertyElem_.getAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, name);
    // An absent or empty attribute gives null.
    return (v == null || v.length() == 0) ? null : v;
  }

  public String getId() {
    return attr("Id");
  }

  public String getTarget() {
    // Target names the signature this property is about.
    return attr("Target");
  }

  public NodeList getContent() {
    // All child nodes are returned as a live DOM list.
    return propertyElem_.getChildNodes();
  }
}
