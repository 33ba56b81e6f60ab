package iaik.ixsil.core;

import iaik.ixsil.algorithms.AlgorithmFactory;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Reference implementation used both for signing and for verifying.
 */
class SignatureReference implements SignerReference, VerifierReference {
	
	/**
	 * The Reference DOM Element.
	 */
	protected Element referenceDOMElem_;
	/**
	 * The DigestValue DOM Element (null if it hasn't been computed yet).
	 */
	protected Element digestValueDOMElem_;
	/**
	 * The Id attribute.
	 */
	protected Attr idAttr_;
	/**
	 * The URI attribute.
	 */
	protected Attr uriAttr_;
	/**
	 * The Type attribute.
	 */
	protected Attr typeAttr_;
	/**
	 * The UriResolverParameters to be used for resolving URIs.
	 */
	protected UriResolverParameters uriResolverParameters_;
	/**
	 * The algorithm factory used to create new algorithm objects.
	 */
	protected AlgorithmFactory algorithmFactory_;
	/**
	 * The transforms to be applied on the data referenced by the reference. 
	 */
	protected List transforms_;
	/**
	 * The digest algorithm to be applied on the transformed data. 
	 */
	protected DigestAlgorithm digestAlgorithm_;
	/**
	 * Caches the data referenced by the Reference-element after applying one or more Transforms.
	 */
	protected java.lang.Object cachedTransformInput_;
	/**
	 * The position of the last Transform whose transform() method has been invoked.
	 */
	protected int posOfLastInvokedTransform_;
	/**
	 * A boolean that is true if the Reference has already been added to its container.
	 */
	protected boolean addedToContainer_;
	
	
	/**
	 * The constructor for SignatureReference.
	 * 
	 * @param referenceDOMElem The Reference DOM Element
	 * @param uriResolverParameters the parameters needed for resolving references
	 * @param forSigning true if the Reference will be used for signing
	 * @throws ReferenceException 
	 */
	protected SignatureReference(Element referenceDOMElem,
	                             UriResolverParameters uriResolverParameters,
	                             boolean forSigning)
		throws ReferenceException 
	{
		// The resolver parameters are set here because neither init method touches them.
		uriResolverParameters_ = uriResolverParameters;
		if (forSigning) {
			signingInit(referenceDOMElem);
		} else {
			verifyingInit(referenceDOMElem);
		}
	}
	
	
	/**
	 * Sets the Id attribute.
	 * 
	 * @param id the value of the Id, null if the Id attribute is to be deleted
	 */
	public void setId(String id) {
		// Once the Reference has been added to its container, the Id can no longer change.
		if (addedToContainer_) return;
		DOMUtils.setAttribute(referenceDOMElem_, IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "", "Id", id);
		// When the Id is removed, the cached attribute is cleared too, so getId returns null.
		idAttr_ = (id == null)?
	        null : 
	        referenceDOMElem_.getAttributeNodeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
	}
	
	
	/**
	 * Gets the value of the Id attribute.
	 * 
	 * @return the value of the Id attribute, 
	 * 			null if the Reference has no Id
	 */
	public String getId() {
		return (idAttr_ == null)? null : idAttr_.getValue();
	}


	public void setURI(URI resourceURI) {
		String value = (resourceURI == null)? null : resourceURI.toString(); 
		DOMUtils.setAttribute(referenceDOMElem_, IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "", "URI", value);
		// The attribute node is read back from the element, so the cached Attr follows the DOM
		// after each change.
		uriAttr_ = referenceDOMElem_.getAttributeNodeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "URI");
	}


	public String getURI() {
		return (uriAttr_ == null)? null : uriAttr_.getValue();
	}


	public void setType(URI typeURI) {
		String value = (typeURI == null)? null : typeURI.toString();
		DOMUtils.setAttribute(referenceDOMElem_, IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "", "Type", value);
		typeAttr_ = referenceDOMElem_.getAttributeNodeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Type");
	}
	
	
	public String getType() {
		return (typeAttr_ == null)? null : typeAttr_.getValue();
	}


	public void setDigestAlgorithm(DigestAlgorithm digestAlgorithm)
		throws ReferenceException 
	{
		Utils.checkArgForNull(digestAlgorithm, "digestAlgorithm");
		try {
			// The first call adds a DigestMethod element. Later calls replace the existing
			// element, so its place among the children is kept.
			if (digestAlgorithm_ == null) {
				Element beforeElement = DOMUtils.getChildElementByTagNameNS(
		                referenceDOMElem_,
		                "http://www.w3.org/2000/09/xmldsig#",
		                "DigestMethod",
		                1);
				if (beforeElement == null) {
					referenceDOMElem_.appendChild(digestAlgorithm.toElement(referenceDOMElem_.getOwnerDocument()));
				} else {
					referenceDOMElem_.insertBefore(
		                digestAlgorithm.toElement(referenceDOMElem_.getOwnerDocument()), 
					    beforeElement);
				}
			} else {
				Element oldDigestAlgorithmElement = DOMUtils.getChildElementByTagNameNS(
				        referenceDOMElem_,
				        "http://www.w3.org/2000/09/xmldsig#",
				        "DigestMethod",
				        1);
				referenceDOMElem_.replaceChild(
				        digestAlgorithm.toElement(referenceDOMElem_.getOwnerDocument()),
					    oldDigestAlgorithmElement);
			}
			// The field is set only after the DOM update succeeds. On an AlgorithmException the
			// previous algorithm stays in effect.
			digestAlgorithm_ = digestAlgorithm;
		} catch (AlgorithmException e) {
			throw new ReferenceException(
			        "Reference.02", 
			        e);
		}
	}

	
	public DigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm_;
	}


	public void insertTransformAt(Transform transform, int position) throws ReferenceException {
		Utils.checkArgForNull(transform, "transform");
		// The position may equal the current size, which appends the Transform. Any larger or
		// negative value is rejected.
		Utils.checkArgForCondition("position", ((position < 0) || (position > transforms_.size())));
		int oldTransformsNumber = transforms_.size();
		try {
			transforms_.add(position, transform);
			Element transformsElement = DOMUtils.getChildElementByTagNameNS(
			        referenceDOMElem_,
			        "http://www.w3.org/2000/09/xmldsig#",
			        "Transforms",
			        1);
			// The Transforms element is created lazily with the first Transform.
			if (transformsElement == null)	transformsElement = createAndInsertTransforms();
			if (position < oldTransformsNumber) {
				// DOM lookups count from 1, so position + 1 finds the Transform now at that index.
				// The new element goes in front of it, keeping DOM order equal to list order.
				Element beforeTransform = DOMUtils.getChildElementByTagNameNS(
		                transformsElement,
		                "http://www.w3.org/2000/09/xmldsig#",
		                "Transform",
		                position + 1);
				transformsElement.insertBefore(
				        transform.toElement(referenceDOMElem_.getOwnerDocument()),
				        beforeTransform);
				} else {
					transformsElement.appendChild(transform.toElement(referenceDOMElem_.getOwnerDocument()));
				}
		} catch (Exception e) {
			throw new ReferenceException(
			        "Reference.03",
			        e);
		} 
	}


	public int getTransformsNumber() {
		return transforms_.size();
	}


	public void removeTransformAt(int position) {
		Utils.checkArgForCondition("position", ((position < 0) || (position >= transforms_.size())));
		int oldTransformsNumber = transforms_.size();
		transforms_.remove(position);
		// This relies on Transforms being the first child of Reference. createAndInsertTransforms
		// places it ahead of DigestMethod and DigestValue.
		Element transformsElement = (Element) referenceDOMElem_.getFirstChild();
		// Removing the only Transform removes the whole Transforms element.
		if (oldTransformsNumber == 1) {
			referenceDOMElem_.removeChild(transformsElement);
		} else {
			Element transformToDelete = DOMUtils.getChildElementByTagNameNS(
			        transformsElement, 
			        "http://www.w3.org/2000/09/xmldsig#", 
			        "Transform", 
			        position + 1);
			transformsElement.removeChild(transformToDelete);
		}
	}


	public Transform[] getTransforms() {
		// Returns null rather than an empty array when there are no Transforms. The array is a new
		// snapshot of the list.
		if (transforms_.size() == 0) return null;
		Transform[] tmpTransforms = new Transform[transforms_.size()];
		for (int i=0; i<transforms_.size(); i++) {
			tmpTransforms[i] = (Transform) transforms_.get(i);
		}
		return tmpTransforms;
	}
	

	public void setExplicitData(InputStream data, boolean afterTransformations) {
		Utils.checkArgForNull(data, "explicitData");
		cachedTransformInput_ = data;
		// The position records the stage the given data stands for. With false it counts as
		// dereferenced input and all Transforms still run. With true it counts as the output of
		// every Transform.
		posOfLastInvokedTransform_ = (!afterTransformations)? 0 : transforms_.size();
	}


	public InputStream getExplicitData(boolean afterTransformations) {
		// Data is returned only if the cache is still at the requested stage and holds a stream. A
		// cached NodeList yields null.
		if (((!afterTransformations) && (posOfLastInvokedTransform_ != 0))
		        || ((afterTransformations) && (posOfLastInvokedTransform_ != transforms_.size()))) 
		{
			return null;
		}
		return (cachedTransformInput_ instanceof InputStream)? (InputStream) cachedTransformInput_ : null;
	}
	

	public boolean verifyDigest()
		throws ReferenceException 
	{
		try {
			byte[] computedDigestValue = calculateDigestValue();
			// The stored DigestValue text is base64, decoded from its ISO-8859-1 bytes. Any
			// failure other than a ReferenceException is reported as Reference.08.
			byte[] storedDigestValue = Utils.base64Decode(((Text) digestValueDOMElem_.getFirstChild())
			  	    .getNodeValue().getBytes(IXSILConstants.JAVA_ENCODING_ISO88591_));
			// The digest holds only if the freshly computed bytes equal the stored bytes exactly.
			return Arrays.equals(
			        computedDigestValue, 
			        storedDigestValue);
		} catch (Exception e) {
			if (e instanceof ReferenceException) throw (ReferenceException) e;
			throw new ReferenceException(
			        "Reference.08",
			        e);
		}
	}


	/**
	 * A Reference without a Type attribute never counts as referring to a Manifest.
	 */
	public boolean refersToManifest() {
		if (typeAttr_ == null) return false;
		if (typeAttr_.getValue() == null) return false;
		return typeAttr_.getValue().equals("http://www.w3.org/2000/09/xmldsig#Manifest");
	}


	public boolean refersToObject() {
		if (typeAttr_ == null) return false;
		if (typeAttr_.getValue() == null) return false;
		return typeAttr_.getValue().equals("http://www.w3.org/2000/09/xmldsig#Object");
	}


	public boolean refersToSignatureProperties() {
		if (typeAttr_ == null) return false;
		if (typeAttr_.getValue() == null) return false;
		return typeAttr_.getValue().equals("http://www.w3.org/2000/09/xmldsig#SignatureProperties");
	}


	public boolean refersToSignatureProperty() {
		if (typeAttr_ == null) return false;
		if (typeAttr_.getValue() == null) return false;
		return typeAttr_.getValue().equals("http://www.w3.org/2000/09/xmldsig#SignatureProperty");
	}


	public VerifierManifest dereferenceManifest()
		throws ReferenceException 
	{
		try {
			Element expectedRoot = dereferenceSpecialElement("Manifest");
			// The Manifest's own References resolve relative to the Manifest's absolute URI. They
			// use a copy of the resolver parameters, so this Reference's parameters stay
			// unchanged.
			URI manifestURI = URI.absolutizeURI(uriResolverParameters_.uri, new URI(uriAttr_.getValue()));
			UriResolverParameters newURIParams = new UriResolverParameters(uriResolverParameters_);
			newURIParams.uri = manifestURI;
			return new ManifestImpl(expectedRoot, newURIParams, false);
		} catch (Exception e) {
			java.lang.Object[] args = {"Manifest", getURI()};
			throw new ReferenceException(
			        "Reference.09",
			        args,
			        e);
		}
	}


	public VerifierSignatureProperties dereferenceSignatureProperties()
		throws ReferenceException
	{
		try {
			Element expectedRoot = dereferenceSpecialElement("SignatureProperties");
			return new SignatureProperties(expectedRoot, referenceDOMElem_.getOwnerDocument());
		} catch (Exception e) {
			java.lang.Object[] args = {"SignatureProperties", getURI()};
			throw new ReferenceException(
			        "Reference.09",
			        args,
			        e);
		}
	}
	
	
	public SignatureProperty dereferenceSignatureProperty()
		throws ReferenceException 
	{
		try {
			Element expectedRoot = dereferenceSpecialElement("SignatureProperty");
			return new SignatureProperty(expectedRoot, referenceDOMElem_.getOwnerDocument());
		} catch (Exception e) {
			java.lang.Object[] args = {"SignatureProperty", getURI()};
			throw new ReferenceException(
			        "Reference.09",
			        args,
			        e);
		}
	}


	public Object dereferenceObject()
		throws ReferenceException
	{
		try {
			Element expectedRoot = dereferenceSpecialElement("Object");
			return new Object(expectedRoot, referenceDOMElem_.getOwnerDocument());
		} catch (Exception e) {
			java.lang.Object[] args = {"Object", getURI()};
			throw new ReferenceException(
			        "Reference.09",
			        args,
			        e);
		}
	}


	/**
	 * Computes the digest value of the referenced data and sets
	 * it into the DigestValue element. If any {@link 
	 * iaik.ixsil.algorithms.Transform Transforms} have been added
	 * they are applied on the data first.
	 * 
	 * @throws ReferenceException 
	 */
	protected void computeDigest() 
		throws ReferenceException 
	{
		try {
			byte[] digestValue = calculateDigestValue();
			// The digest is stored as base64 text, matching how verifyDigest decodes it.
			digestValue = Utils.base64Encode(digestValue);
			Element digestValueElem = referenceDOMElem_.getOwnerDocument()
				.createElementNS(
				        "http://www.w3.org/2000/09/xmldsig#", IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "DigestValue");
			digestValueElem.appendChild(
			        referenceDOMElem_.getOwnerDocument()
			        .createTextNode(new String(digestValue, IXSILConstants.JAVA_ENCODING_ISO88591_)));
			// Recomputing replaces the existing DigestValue element in place. On the first
			// computation it is appended, which makes it the last child.
			if (digestValueDOMElem_ != null) {
				referenceDOMElem_.replaceChild(digestValueElem, digestValueDOMElem_);
			} else {
				referenceDOMElem_.appendChild(digestValueElem);	
			}
			digestValueDOMElem_ = digestValueElem;
		} catch (Exception e) {
			if (e instanceof ReferenceException) throw (ReferenceException) e;
			throw new ReferenceException(
			                "Reference.07",
			                e);
		} 
	}


	/**
	 * Initializes the Reference for signing.
	 *
	 * @param referenceDOMElem the Reference DOM Element
	 */
	protected void signingInit(Element referenceDOMElem) {
		referenceDOMElem_ = referenceDOMElem;
		digestValueDOMElem_ = null;
		idAttr_ = null;
		uriAttr_ = null;
		typeAttr_ = null;
		// No algorithm factory is created for signing. Algorithms are passed in through the
		// setters.
		algorithmFactory_ = null;
		transforms_ = new ArrayList();
		digestAlgorithm_ = null;
		cachedTransformInput_ = null;
		// -1 marks that nothing has been dereferenced yet.
		posOfLastInvokedTransform_ = -1;
		addedToContainer_ = false;
	}


	/**
	 * Initializes the Reference for verifying. The DOM tree is parsed
	 * and the Id, Type and URI attributes and the DigestMethod are
	 * saved, as well as all the Transforms and their parameters. The 
	 * DigestValue element is also saved.
	 *  
	 * @param referenceDOMElem the Reference DOM Element
	 * @throws ReferenceException 
	 */
	protected void verifyingInit(Element referenceDOMElem)
		throws ReferenceException
	{
		try {
			referenceDOMElem_ = referenceDOMElem;
			idAttr_ = referenceDOMElem_.getAttributeNodeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Id");
			uriAttr_ = referenceDOMElem_.getAttributeNodeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "URI");
			typeAttr_ = referenceDOMElem_.getAttributeNodeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Type");
	        
			algorithmFactory_ = AlgorithmFactory.createFactory();
			transforms_ = new ArrayList();
			
			Element transformsElem = DOMUtils.getChildElementByTagNameNS(
			        referenceDOMElem_,
			        "http://www.w3.org/2000/09/xmldsig#",
			        "Transforms",
			        1);
			if (transformsElem != null) {
				Element transformElem = null;
				// Transform elements are counted from 1 in document order. The loop stops at the
				// first index with no match, so the list follows the document order.
				int count = 1;
				do {
					transformElem = DOMUtils.getChildElementByTagNameNS(
		                    transformsElem,
		                    "http://www.w3.org/2000/09/xmldsig#",
		                    "Transform",
		                    count);
					if (transformElem != null) {
						String transformAlgorithm = transformElem.getAttributeNS(
		                        IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
		                        "Algorithm");
						Transform newTransform = algorithmFactory_.createTransform(new URI(transformAlgorithm));
						newTransform.setParameters(transformElem);
						transforms_.add(newTransform);
						count++;
					}
				} while (transformElem != null);
			}
			
			Element digestMethodElem = DOMUtils.getChildElementByTagNameNS(
			        referenceDOMElem_,
			        "http://www.w3.org/2000/09/xmldsig#",
			        "DigestMethod",
			        1);
			// A Reference without a DigestMethod element fails here and is reported as
			// Reference.01.
			String digestAlgorithm = digestMethodElem.getAttributeNS(
			        IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, 
			        "Algorithm");
			digestAlgorithm_ = algorithmFactory_.createDigestAlgorithm(new URI(digestAlgorithm));
			digestAlgorithm_.setParameters(digestMethodElem);
			digestValueDOMElem_ = DOMUtils.getChildElementByTagNameNS(
			        referenceDOMElem_,
			        "http://www.w3.org/2000/09/xmldsig#", 
			        "DigestValue", 
			        1);
			
			// Parsing starts with an empty cache, so the first digest dereferences the URI.
			cachedTransformInput_ = null;
			posOfLastInvokedTransform_ = -1;
		} catch (Exception e) {
			throw new ReferenceException(
			        "Reference.01",
			        e); 
		}
	}
	
	
	/**
	 * Creates the Transforms element and inserts it before the DigestMethod
	 * element or, if that is missing, before the DigestValue element. If
	 * neither exists, the Transforms element is appended.
	 * 
	 * @return the newly created Transforms element
	 */
	protected Element createAndInsertTransforms() {
		Element newTransformsElement = referenceDOMElem_.getOwnerDocument()
			.createElementNS(
			        "http://www.w3.org/2000/09/xmldsig#",
			        IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "Transforms");
		
		// searching the first child element of the Reference
		// element (it should be DigestMethod or DigestValue)
		Element firstChildElement = DOMUtils.getChildElementByTagNameNS(
		        referenceDOMElem_,
		        "http://www.w3.org/2000/09/xmldsig#",
		        "DigestMethod",
		        1);
		// If DigestMethod is missing, the Transforms element is placed before DigestValue so it
		// still comes first.
		if (firstChildElement == null) {
			firstChildElement = DOMUtils.getChildElementByTagNameNS(
			        referenceDOMElem_,
			        "http://www.w3.org/2000/09/xmldsig#",
			        "DigestValue",
			        1);
		}
		
		// inserting the Transforms element
		if (firstChildElement == null) {
			referenceDOMElem_.appendChild(newTransformsElement);
		} else {
			referenceDOMElem_.insertBefore(newTransformsElement, firstChildElement);
		}
		
		return newTransformsElement;
	}

	
	/**
	 * Computes the digest value of the referenced data and returns
	 * it as a byte array. If any {@link iaik.ixsil.algorithms.Transform
	 * Transforms} have been added they are applied on the data first.  
	 * 
	 * @return the digest value of the referenced data as byte array
	 * @throws ReferenceException 
	 */
	protected byte[] calculateDigestValue() throws ReferenceException {
		if (digestAlgorithm_ == null) throw new ReferenceException("Reference.04"); 
		try {
			// No copy is needed here because the digest consumes the stream directly.
			processTransforms(transforms_.size(), false);
			digestAlgorithm_.setInput((InputStream) cachedTransformInput_);
			return Utils.readFromInputStream(digestAlgorithm_.digest());
		} catch (Exception e) {
			throw new ReferenceException("Reference.06", e);
		} finally {
			// The cache is cleared even on success. The next digest therefore dereferences again,
			// and any data given to setExplicitData is used for one digest only.
			cachedTransformInput_ = null;
			posOfLastInvokedTransform_ = -1;
		}
	}
	
	
	public java.lang.Object processTransforms(int positionOfLastIncludedTransform)
		throws ReferenceException 
	{
		return processTransforms(positionOfLastIncludedTransform, true);
	}
	
	
	/**
	 * Dereferences the Reference's URI and applies the Transforms up
	 * to the {@code positionOfLastIncludedTransform}-th Transform on
	 * the data retrieved.
	 * 
	 * @param positionOfLastIncludedTransform the position of the last Transform to be applied 
	 * @param returnCopy true if an InputStream result is returned as a copy, so that
	 *        the cached data stays readable
	 * @return the Transforms' output after the last Transform specified by {@code 
	 *         positionOfLastIncludedTransform}-1 can be an InputStream or a NodeList
	 * @throws ReferenceException 
	 */
	protected java.lang.Object processTransforms(
			int positionOfLastIncludedTransform, 
			boolean returnCopy)
		throws ReferenceException 
	{
		Utils.checkArgForCondition("positionOfLastIncludedTransform", positionOfLastIncludedTransform > transforms_.size());
		// Without a URI there must already be cached data, as left by setExplicitData. Otherwise
		// there is nothing to dereference. This check also keeps the dereference step below from
		// reading a null URI attribute.
		if ((uriAttr_ == null) && (posOfLastInvokedTransform_ < 0)) throw new ReferenceException("Reference.05");
		
		// Transforms cannot be undone, so asking for fewer Transforms than the cache already holds
		// drops the cache and restarts from the dereferenced data. Asking for the same or more
		// reuses it.
		if (positionOfLastIncludedTransform < posOfLastInvokedTransform_) {
			cachedTransformInput_ = null;
			posOfLastInvokedTransform_ = -1;
		}
		
		try {
			URI transformsBaseURI = null;
			URI origin = null;
			if (uriAttr_ != null) {
				origin = new URI(uriAttr_.getValue());
			}
			// Transforms get a base URI only for an external, non-empty URI. It is absolutized
			// against the resolver's URI. For same-document references the base URI stays null.
			if ((origin != null) && (!origin.isEmpty() && (!origin.isReference())) ) {
				transformsBaseURI = URI.absolutizeURI(uriResolverParameters_.uri, origin);
			}
			
			if (posOfLastInvokedTransform_ < 0) {
				URI uri = new URI(uriAttr_.getValue());
				List dereferencedResourceAsXMLSegments = new ArrayList();
				// The internal resolver gets the Reference element as its context node, wrapped in
				// a one-element NodeList.
				dereferencedResourceAsXMLSegments.add(referenceDOMElem_);
				cachedTransformInput_ = (uri.isEmpty() || uri.isReference())
				        ? uriResolverParameters_.internalResolver.resolve(
				                uri,	
				                referenceDOMElem_.getOwnerDocument(),
				                DOMUtils.listToNodeList(dereferencedResourceAsXMLSegments))
				        : uriResolverParameters_.externalResolver.resolve(uri);
				// A position of 0 means the cache holds the untransformed dereferenced data. A
				// position of -1 means nothing is cached.
				posOfLastInvokedTransform_ = 0;
			}
			
			// Resumes after the last applied Transform. With a cached position of 2 and a target
			// of 4, only the Transforms at indexes 2 and 3 run.
			for (int i = posOfLastInvokedTransform_; i < positionOfLastIncludedTransform; i++) {
				if (cachedTransformInput_ instanceof InputStream) {
					((Transform) transforms_.get(i)).setInput(
					        (InputStream) cachedTransformInput_,
					        transformsBaseURI);
				} else {
					((Transform) transforms_.get(i)).setInput(
					        (NodeList) cachedTransformInput_,
					        transformsBaseURI);
				}
				cachedTransformInput_ = ((Transform) transforms_.get(i)).transform();
			}
			posOfLastInvokedTransform_ = positionOfLastIncludedTransform;
			// Canonicalization happens only when the full chain has run and its output is still a
			// NodeList. This gives the digest an octet stream. Partial results are returned as
			// they are.
			if ((posOfLastInvokedTransform_ == transforms_.size()) &&
			        (cachedTransformInput_ instanceof NodeList))
			{
				// After all Transforms the result may not stay a NodeList, we canonicalize it with
				// canonical XML ...
				Transform tmpTransform = new TransformImplCanonicalXML();
				tmpTransform.setInput((NodeList) cachedTransformInput_, transformsBaseURI);
				cachedTransformInput_ = tmpTransform.transform();
			}
			// The stream is read fully into one byte array that backs two streams. The caller
			// reads its own copy while the cache stays readable for later calls.
			if (returnCopy) {
				if (cachedTransformInput_ instanceof InputStream) { 
					byte[] rawDataArray = Utils.readFromInputStream((InputStream) cachedTransformInput_);
					cachedTransformInput_ = new ByteArrayInputStream(rawDataArray);
					return new ByteArrayInputStream(rawDataArray);
				} else {
					return cachedTransformInput_;
				}
			} else {
				return cachedTransformInput_;
			}
		} catch (Exception e) {
			throw new ReferenceException("Reference.12", e);
		}
	}
	
	
	/**
	 * Dereferences a data object given by the Reference's URI. A same-document reference
	 * is looked up by its Id, any other URI is resolved externally and parsed. The root element
	 * of the data object must be in the XML Signature namespace and have the local name
	 * {@code localName}. The method throws a {@code ReferenceException} if no URI is present,
	 * if the URI is empty, if the dereferencing fails or if the root element does not match.
	 * 
	 * @param localName the localname of the data object's root element
	 * @return the root element of the dereferenced data object
	 * @throws ReferenceException
	 */
	protected Element dereferenceSpecialElement(String localName)
		throws ReferenceException
	{
		if (uriAttr_ == null) throw new ReferenceException("Reference.05");
		try {
			Element dereferencedElement = null;
			URI uri = new URI(uriAttr_.getValue());
			// An empty URI would select the whole document, which is never accepted as a single
			// data object.
			if (uri.isEmpty()) {
				java.lang.Object[] value = {localName};
				throw new ReferenceException("Reference.11");
			}
			
			if (uri.isReference()) {
				// A fragment is looked up through getElementById. This finds only attributes the
				// DOM knows to be of type ID. Otherwise the result is null and the name check
				// fails.
				dereferencedElement = referenceDOMElem_.getOwnerDocument().getElementById(uri.getReference());
			} else {
				dereferencedElement = DOMUtils.createDocumentFromXMLInstance(
					uriResolverParameters_.externalResolver.resolve(uri),
					uri,
					1,
					null,
					null).getDocumentElement();
			}
			// The root element must be in the XML Signature namespace with the expected local
			// name. An element found by Id that is anything else is rejected.
			if (!DOMUtils.checkExpandedElementName(
			        dereferencedElement, 
					"http://www.w3.org/2000/09/xmldsig#", 
					localName))
			{
				java.lang.Object[] errorValue = {localName, uriAttr_.getValue()};
				throw new ReferenceException("Reference.10", errorValue);
			}
			return dereferencedElement;
		} catch (Exception e) {			
			java.lang.Object[] errorValue = {localName, uriAttr_.getValue()};
			// Every failure in this method reaches callers as Reference.09, including the
			// ReferenceExceptions thrown above.
			throw new ReferenceException("Reference.09", errorValue, e);
		}			
	} 
}
