package iaik.ixsil.core;

import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.DOMUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A SignatureProperties element and its SignatureProperty elements. */
public class SignatureProperties implements VerifierSignatureProperties {

  private final Element propertiesElem_;
  private final List properties_ = new ArrayList();

  public SignatureProperties(Element propertiesElem, Document ownerDocument) {
    propertiesElem_ = propertiesElem;
    Element p;
    // Creates one SignatureProperty per child element, in document order, with positions starting
    // at 1.
    for (int i = 1; (p = DOMUtils.getChildElementByTagNameNS(propertiesElem,
        "http://www.w3.org/2000/09/xmldsig#", "SignatureProperty", i)) != null; i++)
      properties_.add(new SignatureProperty(p, ownerDocument));
  }

  public String getId() {
    String id = propertiesElem_.getAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
    // An absent or empty Id gives null.
    return (id == null || id.length() == 0) ? null : id;
  }

  public SignatureProperty[] getSignatureProperties() {
    // Each call returns a new array.
    return (SignatureProperty[]) properties_.toArray(new SignatureProperty[properties_.size()]);
  }
}
