package iaik.ixsil.core;

import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.DOMUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** A Manifest element and its References. */
class ManifestImpl implements VerifierManifest {

  private final Element manifestElem_;
  private final List references_ = new ArrayList();

  ManifestImpl(Element manifestElem, UriResolverParameters params, boolean signing)
      throws ReferenceException {
    manifestElem_ = manifestElem;
    // When signing, no References are read from the element.
    if (signing)
      return;
    Element ref;
    // Children are fetched by position starting at 1, until none is returned.
    for (int i = 1; (ref = DOMUtils.getChildElementByTagNameNS(manifestElem,
        "http://www.w3.org/2000/09/xmldsig#", "Reference", i)) != null; i++)
      references_.add(new SignatureReference(ref, params, false));
  }

  public String getId() {
    String id = manifestElem_.getAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
    // An absent or empty Id gives null.
    return (id == null || id.length() == 0) ? null : id;
  }

  public VerifierReference[] getVerifierReferences() {
    return (VerifierReference[]) references_.toArray(new VerifierReference[references_.size()]);
  }
}
