package iaik.ixsil.core;

import iaik.ixsil.algorithms.AlgorithmFactory;
import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.exceptions.SignedInfoException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the base implementation class for the {@link SignedInfo} explicitly
 * defining public methods.
 */
class SignedInfoImpl implements SignerSignedInfo, VerifierSignedInfo {

  /**
   * The root element of the <code>SignedInfo</code> element subtree.
   */
  protected Element signedInfoDOMElem_;

  /**
   * The <code>Id</code> attribute of this <code>SignedInfo</code>. Can be
   * <code>null</code> if an <code>Id</code> attribute is not defined.
   */
  protected Attr idAttr_;

  /**
   * A set of parameters that is used by the <code>URIResolver</code>s that
   * are used by <code>SignatureReference</code>s in this
   * <code>SignedInfoImpl</code>.
   */
  protected UriResolverParameters uriResolverParameters_;

  /**
   * The <code>SignatureAlgorithm</code> of this <code>SignedInfo</code>.
   */
  protected SignatureAlgorithm signatureAlgorithm_;

  /**
   * The <code>CanonicalizationAlgorithm</code> of this
   * <code>SignedInfo</code>.
   */
  protected CanonicalizationAlgorithm canonicalizationAlgorithm_;

  /**
   * The set of {@link Reference}s of this <code>SignedInfo</code>.
   */
  protected List references_;

  /**
   * A <code>boolean</code> value indicating if a reference without the
   * <code>URI</code> attribute exists.
   */
  protected boolean referenceWithoutURIExists_;

  /**
   * The constructor for this implementation class.
   * 
   * @param signedInfoElem
   *          the <code>SignedInfo</code> element that this
   *          <code>SignedInfo</code> wraps.
   * @param uriResolverParameters
   *          a set of parameters that is used by the <code>URIResolver</code>s
   *          that are used by <code>Reference</code>s in this
   *          <code>SignedInfoImpl</code>.
   * @param signing
   *          determines whether this object is initiated for signing or for
   *          verifying.
   * @throws SignedInfoException
   *           if the <code>signedInfoElem</code> argument cannot be parsed
   *           when verifying.
   */
  protected SignedInfoImpl(Element signedInfoElem,
      UriResolverParameters uriResolverParameters, boolean signing)
      throws SignedInfoException {
    // Set before the init branch because verifyingInit passes this object to every
    // SignatureReference it builds.
    uriResolverParameters_ = uriResolverParameters;
    // Signing starts from an empty state; verifying parses the existing children of signedInfoElem
    // instead.
    if (signing) {
      signingInit(signedInfoElem);
    } else {
      verifyingInit(signedInfoElem);
    }
  }

  /**
   * Creates a new <code>SignerReference</code>.
   * 
   */
  public SignerReference createReference() {
    SignatureReference signatureReference = null;
    try {
      // The element is created in the owner document of this SignedInfo, so addReference can later
      // append it here without importing it.
      Document ownerDocument = signedInfoDOMElem_.getOwnerDocument();
      Element referenceElem = ownerDocument.createElementNS(
          "http://www.w3.org/2000/09/xmldsig#", IXSILInit.getInitProperty(
              "namespacePrefix.XMLSignature")
              + "Reference");
      // The new reference is neither appended to the DOM nor stored in references_; it belongs to
      // this SignedInfo only after addReference.
      signatureReference = new SignatureReference(referenceElem,
          uriResolverParameters_, true);
    } catch (ReferenceException cannotHappen) {
      throw new IXSILRuntimeException("IXSILRuntime.01", cannotHappen);
    }
    return signatureReference;
  }

  /**
   * Adds a <code>SignerReference</code> to this <code>SignedInfo</code>.
   * This method can only throw an exception if the added
   * <code>SignerReference</code> has no <code>URI</code> attribute and this
   * <code>SignedInfo</code> already contains a <code>SignerReference</code>
   * without a <code>URI</code> attribute.
   * 
   * @param signerReference
   *          the <code>SignerReference</code> to add.
   * @return the added <code>SignerReference</code> or <code>null</code> if
   *         the method had no effect.
   * @throws SignedInfoException
   * @throws NullPointerException
   *           if the <code>signerReference</code> argument is
   *           <code>null</code>.
   */
  public SignerReference addReference(SignerReference signerReference)
      throws SignedInfoException {
    Utils.checkArgForNull(signerReference, "signerReference");
    SignatureReference reference = (SignatureReference) signerReference;
    // The flag is per reference, so a reference already added to any container, this one or
    // another, is ignored and null is returned.
    if (reference.addedToContainer_) {
      // signerReference is already contained in this container
      return null;
    }
    // if reference IDs are explicitly defined
    if (null != reference.idAttr_) {
      // register an ID for the added reference
      try {
        // Registers the Id in the owner document so that same-document references can resolve this
        // Reference element by its Id.
        DOMUtils.registerID(signedInfoDOMElem_.getOwnerDocument(),
            reference.referenceDOMElem_, reference.getId());
      } catch (DOMUtilsException cannotHappen) {
        throw new IXSILRuntimeException("IXSILRuntime.01", cannotHappen);
      }
    }
    // set the flag that the added reference is stored in a container
    reference.addedToContainer_ = true;
    // add the Reference
    if (null == reference.getURI()) {
      // At most one reference without a URI may exist per SignedInfo; a second one is rejected
      // with SignedInfo.02.
      if (referenceWithoutURIExists_) {
        throw new SignedInfoException("SignedInfo.02");
      }
      referenceWithoutURIExists_ = true;
    }
    // Appending keeps the DOM order of Reference elements equal to the order of references_, after
    // any CanonicalizationMethod and SignatureMethod already present.
    signedInfoDOMElem_.appendChild(reference.referenceDOMElem_);
    references_.add(reference);
    return reference;
  }

  /**
   * Removes a <code>SignerReference</code> from this <code>SignedInfo</code>.
   * 
   * @param signerReference
   *          the <code>SignerReference</code> to be removed.
   * @throws NullPointerException
   *           if the <code>signerReference</code> argument is
   *           <code>null</code>.
   * @return the removed <code>SignerReference</code> or <code>null</code>.
   *         If this container does not contain the passed reference, the
   *         reference cannot be removed and <code>null</code> is returned.
   */
  public SignerReference removeReference(SignerReference signerReference) {
    Utils.checkArgForNull(signerReference, "signerReference");
    SignatureReference signatureReference = (SignatureReference) signerReference;
    // check if the reference is present in the container
    if (!references_.contains(signatureReference)) {
      return null;
    }
    // if reference IDs are explicitly defined
    if (null != signatureReference.idAttr_) {
      // unregister the ID previously given to the Reference
      try {
        // Releases the Id registered by addReference so it can be reused in the same document.
        DOMUtils.unregisterID(signedInfoDOMElem_.getOwnerDocument(),
            signatureReference.getId());
      } catch (DOMUtilsException cannotHappen) {
        throw new IXSILRuntimeException("IXSILRuntime.01", cannotHappen);
      }
    }
    // remove the Reference
    signatureReference.addedToContainer_ = false;
    signedInfoDOMElem_.removeChild(signatureReference.referenceDOMElem_);
    boolean wasPresent = references_.remove(signatureReference);
    // The flag is cleared only when the removed reference was the single one without a URI, so
    // another such reference may be added afterwards.
    if ((null == signatureReference.getURI()) && wasPresent) {
      referenceWithoutURIExists_ = false;
    }
    return signatureReference;
  }

  /**
   * Returns the array of <code>Reference</code>s this
   * <code>SignedInfo</code> contains, or <code>null</code> if this
   * <code>SignedInfo</code> has no <code>Reference</code> yet.
   * 
   * @return an array of <code>Reference</code> objects or <code>null</code>.
   */
  public VerifierReference[] getVerifierReferences() {
    // With no references this returns null, whereas getSignerReferences returns a zero-length
    // array.
    if (references_.size() == 0) {
      return null;
    }
    VerifierReference[] referenceArray = new VerifierReference[references_
        .size()];
    for (int i = 0; i < references_.size(); i++) {
      referenceArray[i] = (VerifierReference) references_.get(i);
    }
    return referenceArray;
  }

  /**
   * Assigns an <code>ID</code> to this <code>SignedInfo</code> or removes the
   * currently assigned <code>ID</code>.
   * 
   * @param id
   *          the ID to be assigned to this <code>SignedInfo</code>. If this
   *          is <code>null</code> the currently assigned <code>ID</code> of
   *          this <code>SignedInfo</code> is removed.
   */
  public void setId(String id) {
    // set the ID in the DOM element
    DOMUtils.setAttribute(signedInfoDOMElem_,
        IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "", "Id", id);
    // unregister IDs of this SignedInfo
    try {
      // unregister the old ID mapped to this SignedInfo if present
      String oldId = getId();
      // getId still reads the previously stored attribute node here, because idAttr_ is only
      // refreshed at the end of this method.
      if (null != oldId) {
        DOMUtils.unregisterID(signedInfoDOMElem_.getOwnerDocument(), oldId);
      }
      // register the passed id for this SignedInfo
      if (null != id) {
        DOMUtils.registerID(signedInfoDOMElem_.getOwnerDocument(),
            signedInfoDOMElem_, id);
      }
    } catch (DOMUtilsException cannotHappen) {
      throw new IXSILRuntimeException("IXSILRuntime.01", cannotHappen);
    }
    // Refreshed last so later getId calls read the attribute just written; a null id leaves
    // idAttr_ null.
    idAttr_ = (null == id) ? null : signedInfoDOMElem_.getAttributeNodeNS(
        IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
  }

  /**
   * Returns the <code>ID</code> assigned to this <code>SignedInfo</code> or
   * <code>null</code> if this is not (yet) set.
   * 
   * @return the <code>ID</code> assigned to this <code>SignedInfo</code> or
   *         <code>null</code> if this is not (yet) set.
   */
  public String getId() {
    return (null == idAttr_) ? null : idAttr_.getValue();
  }

  /**
   * Sets the given signature algorithm as signature algorithm for this
   * <code>SignedInfo</code>.
   * 
   * @param signatureAlgorithm
   *          the <code>SignatureAlgorithm</code> of the new
   *          <code>SignedInfo</code>.
   * @throws NullPointerException
   *           if the <code>signatureAlgorithm</code> argument is
   *           <code>null</code>.
   * @throws SignedInfoException
   */
  public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm)
      throws SignedInfoException {
    Utils.checkArgForNull(signatureAlgorithm, "signatureAlgorithm");
    try {
      // Child order inside SignedInfo must be CanonicalizationMethod, then SignatureMethod, then
      // the Reference elements.
      if (signatureAlgorithm_ == null) {
        // no signature algorithm yet set, see where to add the new one
        // the SignatureMethod has to appear before the
        // first Reference element, while the CanonicalizationMethod
        // has to appear before the SignatureMethod
        Element referenceElem = DOMUtils.getChildElementByTagNameNS(
            signedInfoDOMElem_, "http://www.w3.org/2000/09/xmldsig#",
            "Reference", 1);
        // Without a Reference the element is appended; if a CanonicalizationMethod already exists
        // it stays in front.
        if (null == referenceElem) {
          // no Reference element present, so the signature algorithm
          // can simply be appended
          signedInfoDOMElem_.appendChild(signatureAlgorithm
              .toElement(signedInfoDOMElem_.getOwnerDocument()));
        } else {
          // there are Reference elements, let's put the new
          // signature algorithm before the first Reference
          signedInfoDOMElem_.insertBefore(signatureAlgorithm
              .toElement(signedInfoDOMElem_.getOwnerDocument()),
              referenceElem);
        }
      } else {
        // there is already a signature algorithm, so we just have to replace
        // this one
        Element oldSignatureAlgorithmElem = DOMUtils
            .getChildElementByTagNameNS(signedInfoDOMElem_,
                "http://www.w3.org/2000/09/xmldsig#",
                "SignatureMethod", 1);
        // put the new signature algorithm, and remove the old one
        signedInfoDOMElem_.replaceChild(signatureAlgorithm
            .toElement(signedInfoDOMElem_.getOwnerDocument()),
            oldSignatureAlgorithmElem);
      }
      // Assigned only after the DOM update; if toElement throws, both the DOM and this field keep
      // their previous state.
      signatureAlgorithm_ = signatureAlgorithm;
    } catch (AlgorithmException alEx) {
      throw new SignedInfoException("SignedInfo.03", alEx);
    }
  }

  /**
   * Returns the <code>SignatureAlgorithm</code> of this
   * <code>SignedInfo</code>, or <code>null</code> if this
   * <code>SignatureAlgorithm</code> has not been set yet.
   * 
   * @return the <code>SignatureAlgorithm</code> of this
   *         <code>SignedInfo</code>, or <code>null</code> if this
   *         <code>SignatureAlgorithm</code> has not been set yet.
   */
  public SignatureAlgorithm getSignatureAlgorithm() {
    return signatureAlgorithm_;
  }

  /**
   * Sets the given canonicalization algorithm as canonicalization algorithm
   * for this <code>SignedInfo</code>.
   * 
   * @param canonicalizationAlgorithm
   *          the <code>CanonicalizationAlgorithm</code> of the new
   *          <code>SignedInfo</code>.
   * @throws NullPointerException
   *           if the <code>canonicalizationAlgorithm</code> argument is
   *           <code>null</code>.
   * @throws SignedInfoException
   */
  public void setCanonicalizationAlgorithm(
      CanonicalizationAlgorithm canonicalizationAlgorithm)
      throws SignedInfoException {
    Utils.checkArgForNull(canonicalizationAlgorithm, "canonicalizationAlgorithm");
    try {
      if (canonicalizationAlgorithm_ == null) {
        // no canonicalization algorithm yet set, see where to add the new one
        // the SignatureMethod has to appear before the
        // first Reference element, while the CanonicalizationMethod
        // has to appear before the SignatureMethod
        Element signatureMethodElement = DOMUtils.getChildElementByTagNameNS(
            signedInfoDOMElem_, "http://www.w3.org/2000/09/xmldsig#",
            "SignatureMethod", 1);
        // Without a SignatureMethod the element goes before the first Reference. A SignatureMethod
        // set later is also inserted before the first Reference, so it lands after this element
        // and the order still holds.
        if (null == signatureMethodElement) {
          // no SignatureMethod present, let's look what Reference
          // elements are there...
          Element referenceElem = DOMUtils.getChildElementByTagNameNS(
              signedInfoDOMElem_, "http://www.w3.org/2000/09/xmldsig#",
              "Reference", 1);
          // With no SignatureMethod and no Reference the element is appended, which makes it the
          // first algorithm child.
          if (null == referenceElem) {
            // no SignatureMethod and no Reference elements are present,
            // so the canonicalization algorithm can simply be appended
            signedInfoDOMElem_.appendChild(canonicalizationAlgorithm
                .toElement(signedInfoDOMElem_.getOwnerDocument()));
          } else {
            // there are Reference elements, let's put the new
            // canonicalization algorithm before the first Reference
            signedInfoDOMElem_.insertBefore(canonicalizationAlgorithm
                .toElement(signedInfoDOMElem_.getOwnerDocument()),
                referenceElem);
          }
        } else {
          // if there is a signatureMethodElement we can put the
          // canonicalization algorithm before the signatureMethodElement
          signedInfoDOMElem_.insertBefore(canonicalizationAlgorithm
              .toElement(signedInfoDOMElem_.getOwnerDocument()),
              signatureMethodElement);
        }
      } else {
        // there is already a CanonicalizationAlgorithm...
        Element oldCanonicalizationMethod = DOMUtils
            .getChildElementByTagNameNS(signedInfoDOMElem_,
                "http://www.w3.org/2000/09/xmldsig#",
                "CanonicalizationMethod",
                1);
        // replace the elements
        signedInfoDOMElem_.replaceChild(canonicalizationAlgorithm
            .toElement(signedInfoDOMElem_.getOwnerDocument()),
            oldCanonicalizationMethod);
      }
      // Assigned only after the DOM update, so a failing toElement leaves the previous algorithm
      // in place.
      canonicalizationAlgorithm_ = canonicalizationAlgorithm;
    } catch (AlgorithmException alEx) {
      throw new SignedInfoException("SignedInfo.04", alEx);
    }
  }

  /**
   * Returns the <code>CanonicalizationAlgorithm</code> of this
   * <code>SignedInfo</code>, or <code>null</code> if this
   * <code>CanonicalizationAlgorithm</code> has not been set yet.
   * 
   * @return the <code>CanonicalizationAlgorithm</code> of this
   *         <code>SignedInfo</code>, or <code>null</code> if this
   *         <code>CanonicalizationAlgorithm</code> has not been set yet.
   */
  public CanonicalizationAlgorithm getCanonicalizationAlgorithm() {
    return canonicalizationAlgorithm_;
  }

  /**
   * The referenceless data passed by this method are put into the reference
   * which has no URI attribute if any.
   * 
   * @param dataStream
   *          the data input stream.
   */
  public void setRawData(InputStream dataStream) {
    Iterator iter = references_.iterator();
    while (iter.hasNext()) {
      SignatureReference signatureReference = (SignatureReference) iter.next();
      // if reference has no URI we've found it! (we previously checked that
      // there is no more than one such reference)
      if (null == signatureReference.getURI()) {
        signatureReference.setExplicitData(dataStream, false);
        break;
      }
    }
  }

  /**
   * Returns the set of <code>SignerReference</code>s of this
   * <code>SignedInfo</code> object. If no <code>SignerReference</code>s were
   * added, an empty set is returned.
   * 
   * @return the array of <code>SignerReference</code>
   */
  public SignerReference[] getSignerReferences() {
    java.lang.Object[] referenceObjectArray = references_.toArray();
    // The copy loop below casts each element to SignatureReference.
    if (null == referenceObjectArray) {
      return null;
    }
    // An empty reference list yields a zero-length array.
    SignatureReference[] referenceArray = new SignatureReference[referenceObjectArray.length];
    for (int h = 0; h < referenceArray.length; h++) {
      referenceArray[h] = (SignatureReference) referenceObjectArray[h];
    }
    return referenceArray;
  }

  /**
   * Initiates this Object for signing.
   * 
   * @param signedInfoElem
   *          the <code>SignedInfo</code> child element of
   *          <code>ds:Signature</code> that is to be wrapped by this
   *          <code>SignedInfo</code> object.
   */
  protected void signingInit(Element signedInfoElem) {
    // No children of signedInfoElem are parsed; the algorithms and references start unset and are
    // added through the setters.
    signedInfoDOMElem_ = signedInfoElem;
    idAttr_ = null;
    signatureAlgorithm_ = null;
    canonicalizationAlgorithm_ = null;
    references_ = new ArrayList();
    referenceWithoutURIExists_ = false;
  }

  /**
   * Initiates this Object for verifying.
   * 
   * @param signedInfoElem
   *          the <code>SignedInfo</code> child element of
   *          <code>ds:Signature</code> that is to be wrapped by this
   *          <code>SignedInfo</code> object.
   * @throws SignedInfoException
   *           if any problem during parsing occurred.
   */
  protected void verifyingInit(Element signedInfoElem)
      throws SignedInfoException {
    try {
      signedInfoDOMElem_ = signedInfoElem;
      // The Id attribute node is kept as is, so getId returns its current value, or null when the
      // attribute is absent.
      idAttr_ = signedInfoDOMElem_.getAttributeNodeNS(
          IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
      AlgorithmFactory factory = AlgorithmFactory.createFactory();
      // A missing CanonicalizationMethod or SignatureMethod makes the following dereference throw,
      // and the catch below reports it as SignedInfo.01.
      Element canonicalizationMethodElem = DOMUtils
          .getChildElementByTagNameNS(signedInfoDOMElem_,
              "http://www.w3.org/2000/09/xmldsig#",
              "CanonicalizationMethod", 1);
      String canonicalizationAlgorithmURIString = canonicalizationMethodElem
          .getAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
              "Algorithm");
      // The algorithm is chosen by its Algorithm URI and then given its parameters from the method
      // element itself.
      canonicalizationAlgorithm_ = factory
          .createCanonicalizationAlgorithm(new URI(
              canonicalizationAlgorithmURIString));
      canonicalizationAlgorithm_.setParameters(canonicalizationMethodElem);
      Element algorithmSignatureMethodElem = DOMUtils
          .getChildElementByTagNameNS(signedInfoDOMElem_,
              "http://www.w3.org/2000/09/xmldsig#",
              "SignatureMethod", 1);
      String signatureAlgorithmURIString = algorithmSignatureMethodElem
          .getAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
              "Algorithm");
      signatureAlgorithm_ = factory
          .createSignatureAlgorithm(new URI(signatureAlgorithmURIString));
      signatureAlgorithm_.setParameters(algorithmSignatureMethodElem);
      references_ = new ArrayList();
      referenceWithoutURIExists_ = false;
      // The element index passed to getChildElementByTagNameNS starts at 1, matching the lookups
      // for the single method elements above.
      int count = 1;
      Element referenceElem;
      // Reads the Reference children in document order until the next index finds none, so
      // references_ keeps the DOM order.
      do {
        referenceElem = DOMUtils.getChildElementByTagNameNS(signedInfoDOMElem_,
                "http://www.w3.org/2000/09/xmldsig#",
                "Reference", count);
        if (referenceElem != null) {
          // there is another Reference element below the SignedInfo element
          SignatureReference reference = new SignatureReference(referenceElem,
              uriResolverParameters_, false);
          // Same rule as addReference: a second reference without a URI fails verification setup
          // with SignedInfo.02.
          if (null == reference.getURI()) {
            if (referenceWithoutURIExists_) {
              throw new SignedInfoException("SignedInfo.02");
            }
            referenceWithoutURIExists_ = true;
          }
          references_.add(reference);
          count++;
        }
      } while (referenceElem != null);
    } catch (Exception ex) {
      // A SignedInfoException is rethrown unchanged so that SignedInfo.02 keeps its own code
      // instead of being wrapped as SignedInfo.01.
      if (ex instanceof SignedInfoException) {
        throw (SignedInfoException) ex;
      }
      // Every other failure, including bad URIs, unknown algorithms and reference parsing errors,
      // is wrapped as SignedInfo.01.
      throw new SignedInfoException("SignedInfo.01", ex);
    }
  }
}
