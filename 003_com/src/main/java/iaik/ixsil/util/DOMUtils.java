package iaik.ixsil.util;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.init.IXSILInit;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;

/**
 * <p>Title: IXSIL DOMUtils</p>
 *
 * <p>Description: Static wrapper class (for dependency injection) for
 * DOMUtilsInterface.</p>
 */
public class DOMUtils {
	/**
	 * Validation option - never to be set external
	 */
	public static final int VALIDATION_YES_ = 0;

	/**
	 * Validation option - never to be set external
	 */
	public static final int VALIDATION_NO_ = 1;

	/**
	 * Validation option - never to be set external
	 */
	public static final int VALIDATION_DYNAMIC_ = 2;

	/**
	 * DOMUtilsInterface implementing instance
	 */
	protected static DOMUtilsInterface implementation = null;

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param signatureDOMElem Element
	 * @param noNamespaceSchemaLocation String
	 * @param schemaLocation String
	 * @throws DOMUtilsException
	 * @return Element
	 */
	public static Element schemaValidateSignatureElement(
			Element signatureDOMElem, String noNamespaceSchemaLocation,
			String schemaLocation) throws DOMUtilsException {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			// The implementation is created on first use; a failure here surfaces as the unchecked
			// IXSILRuntimeException, even from wrappers that declare DOMUtilsException.
			instantiateImplClass();
		}

		// Every wrapper below follows the same pattern: make sure the implementation exists, then
		// delegate unchanged. The field is protected, so a subclass can put its own implementation
		// in place first.
		return implementation.schemaValidateSignatureElement(signatureDOMElem,
				noNamespaceSchemaLocation, schemaLocation);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param oldSigElem Element
	 * @param newSigElem Element
	 */
	public static void replaceSignatureElement(Element oldSigElem,
			Element newSigElem) throws DOMUtilsException {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		implementation.replaceSignatureElement(oldSigElem, newSigElem);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param xmlDocStream InputStream
	 * @param base URI
	 * @param validate int
	 * @param noNamespaceSchemaLocation String
	 * @param schemaLocation String
	 * @throws DOMUtilsException
	 * @return Document
	 */
	public static Document createDocumentFromXMLInstance(
			InputStream xmlDocStream, URI base, int validate,
			String noNamespaceSchemaLocation, String schemaLocation)
			throws DOMUtilsException {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		return implementation.createDocumentFromXMLInstance(xmlDocStream, base,
				validate, noNamespaceSchemaLocation, schemaLocation);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @return Document
	 */
	public static Document createDocumentFromScratch() {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		return implementation.createDocumentFromScratch();
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param doc Document
	 * @return DocumentTraversal
	 */
	public static DocumentTraversal getDocumentTraversal(Document doc) {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		return implementation.getDocumentTraversal(doc);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param parent Element
	 * @param namespace String
	 * @param localName String
	 * @param instance int
	 * @return Element
	 */
	public static Element getChildElementByTagNameNS(Element parent,
			String namespace, String localName, int instance) {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		return implementation.getChildElementByTagNameNS(parent, namespace,
				localName, instance);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param element Element
	 * @param namespace String
	 * @param localName String
	 * @return boolean
	 */
	public static boolean checkExpandedElementName(Element element,
			String namespace, String localName) {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		return implementation.checkExpandedElementName(element, namespace,
				localName);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param elem Element
	 * @param namespaceURI String
	 * @param namespacePrefix String
	 * @param localName String
	 * @param value String
	 */
	public static void setAttribute(Element elem, String namespaceURI,
			String namespacePrefix, String localName, String value) {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		implementation.setAttribute(elem, namespaceURI, namespacePrefix,
				localName, value);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param nodes List
	 * @return NodeList
	 */
	public static NodeList listToNodeList(List nodes) {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		return implementation.listToNodeList(nodes);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param owningDoc Document
	 * @param candidate Element
	 * @param idValue String
	 * @throws DOMUtilsException
	 */
	public static void registerID(Document owningDoc, Element candidate,
			String idValue) throws DOMUtilsException {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		implementation.registerID(owningDoc, candidate, idValue);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param owningDoc Document
	 * @param idValue String
	 * @throws DOMUtilsException
	 */
	public static void unregisterID(Document owningDoc, String idValue)
			throws DOMUtilsException {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		implementation.unregisterID(owningDoc, idValue);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param doc Document
	 * @param documentSurface OutputStream
	 */
	public static void serializeDocument(Document doc, OutputStream documentSurface) throws DOMUtilsException {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		implementation.serializeDocument(doc, documentSurface);
	}
	
	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param doc Document
	 * @param documentSurface OutputStream
	 * @param xmlEncoding String
	 */
	public static void serializeDocument(Document doc, OutputStream documentSurface, String xmlEncoding) 
	throws DOMUtilsException {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		implementation.serializeDocument(doc, documentSurface, xmlEncoding);
	}

	/**
	 * pass thru (see DOMUtilsInterface for details)
	 *
	 * @param elem Element
	 * @param elementSurface OutputStream
	 */
	public static void serializeElement(Element elem, OutputStream elementSurface) throws DOMUtilsException {
		// lazy(ah) implementation instantiation
		if (implementation == null) {
			instantiateImplClass();
		}

		implementation.serializeElement(elem, elementSurface);
	}

	/**
	 * Initializes the implementaion instance of this interface.
	 */
	protected static void instantiateImplClass() {
		// Starts as null so the error message can still carry a class name; it reports null when
		// reading the property itself fails.
		String classname = null;

		try {
			classname = IXSILInit
					.getInitProperty("DOMUtils.ImplementingClass");
			// The configured class must implement DOMUtilsInterface and have an accessible
			// no-argument constructor. A failed cast or constructor lands in the catch below.
			implementation = (DOMUtilsInterface) IXSILInit.forName(classname)
					.newInstance();
		} catch (Exception e) {
			Object params[] = { classname };
			// The field is assigned only after a successful cast, so after any failure it stays
			// null and the next call tries again.
			throw new IXSILRuntimeException("IXSILRuntime.02", params, e);
		}
	}
}
