package iaik.ixsil.core;

import iaik.ixsil.init.IXSILConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** An XML signature Object element: Id, MimeType, Encoding and content. */
public class Object {

  private final Element objectElem_;

  public Object(Element objectElem, Document ownerDocument) {
    objectElem_ = objectElem;
  }

  private String attr(String name) {
    String v = objectElem_.getAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, name);
    // An absent or empty attribute gives null. Attributes are read in
    // NAMESPACE_URI_XMLSIGNATURE_ATTR_.
    return (v == null || v.length() == 0) ? null : v;
  }

  public String getId() {
    return attr("Id");
  }

  public String getMimeType() {
    return attr("MimeType");
  }

  public String getEncoding() {
    return attr("Encoding");
  }

  public NodeList getContent() {
    // All child nodes are returned, text and comments included, as a live DOM list.
    return objectElem_.getChildNodes();
  }
}
