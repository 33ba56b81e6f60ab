/*
 * Supplies the parser-specific half of DOMUtilsInterface: building and parsing documents through
 * DefaultParserConfig, schema-validating a signature element, and moving signature elements and
 * their ID registrations between documents. Every parse goes through a ParserConfigBase whose
 * validation mode and schema locations are set before parseDocument is called. The ID operations
 * call getIdentifiers, putIdentifier, removeIdentifier and adoptNode by reflection, so they work
 * only when the runtime document class declares those methods. The three static Class fields are
 * filled lazily by classForName and shared by every reflective lookup here.
 */
package com.solrator.toolkit.xml.util;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.DOMUtilsInterface;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.xml.sax.SAXException;

public class DOMUtilsImplApache  extends DOMUtilsImplBase
                                                implements DOMUtilsInterface 
{
  //
  //
  //Constants
  //
  //
  private static final String REMOVE_IDENTIFIER_METHOD_NAME = "removeIdentifier";
  private static final String PUT_IDENTIFIER_METHOD_NAME = "putIdentifier";
  private static final String GET_IDENTIFIERS_METHOD_NAME = "getIdentifiers";
  
/**
 * Serializes the element to bytes and reparses them with schema validation, so the returned
 * element belongs to a new document rather than the caller's. The XML-DSig namespace is mapped to
 * the schema named by the DOMUtils.SignatureSchema init property, and any caller-supplied external
 * locations are appended after it. Every failure, whether in configuration, serialization or
 * parsing, is wrapped as DOMUtilsException DOMUtils.04.
 */
public Element schemaValidateSignatureElement(Element signatureDOMElem, String p_noNamespaceSchemaLocation, String p_externalSchemaLocations) throws DOMUtilsException{
       
    Utils.checkArgForNull(signatureDOMElem,"signatureDOMElem");
 
    try {
      URI sigSchemaLoc = new URI(IXSILInit.getInitProperty("DOMUtils.SignatureSchema"));
      // A relative schema path in the init properties is resolved against the location of the
      // properties file itself.
      URI temp = URI.absolutizeURI(IXSILInit.getInitPropertiesURI(),sigSchemaLoc);
      // Rebuild jar: URIs from their scheme and path only.
      if ("jar".equalsIgnoreCase(temp.getScheme()))
        temp = new URI(temp.getScheme(),null,temp.getPath(),null,null);
      sigSchemaLoc = temp;
			
			//serialize and reparse the sig element to create a schema validated document
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			serializeElement(signatureDOMElem,bos);
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			
			// VALIDATION_ON turns on SAX validation; schema validation itself is switched on in
			// setSchemaLocations.
			ParserConfigBase config = new DefaultParserConfig(JAXParserConstants.VALIDATION_ON);
      // Whitespace text nodes are kept, so the reparsed tree has the same text content as the
      // serialized bytes.
      config.setIgnoreWhitespace(false);
      if (p_noNamespaceSchemaLocation != null)
        config.setNoNamespaceSchemaLocation(p_noNamespaceSchemaLocation);
			String sigSchemaLoc1 = "http://www.w3.org/2000/09/xmldsig# "+sigSchemaLoc.toString();
      if (p_externalSchemaLocations != null)
        sigSchemaLoc1 = sigSchemaLoc1 + " " + p_externalSchemaLocations;
			config.setExternalSchemaLocations(sigSchemaLoc1);
			Document doc = config.parseDocument(bis);
			
			serializeElement(doc.getDocumentElement(),new ByteArrayOutputStream());
			return doc.getDocumentElement();
			
    } catch (Exception e){
    	throw new DOMUtilsException("DOMUtils.04",e);
    }
}
  
/**
 * Cached Class objects for the reflective parameter types; each is filled on first use by the
 * ternaries below and reused afterwards.
 */
static Class stringClass, elementClass, nodeClass;

/**
 * Moves newSigElem out of its own document and puts it in oldSigElem's place, carrying its
 * document's ID registrations along. The steps are: capture the ID-to-element pairs from newDoc,
 * detach newSigElem, adopt it into oldDoc, swap it in with replaceChild, and finally register each
 * captured ID in oldDoc. IDs are registered only after the replacement has succeeded, so an
 * earlier failure leaves oldDoc's ID table untouched.
 */
public void replaceSignatureElement(Element oldSigElem, Element newSigElem)
  throws DOMUtilsException
{
  Utils.checkArgForNull(oldSigElem, "oldSigElem");
  Utils.checkArgForNull(newSigElem, "newSigElem");

  try { 
    Document oldDoc = oldSigElem.getOwnerDocument();
    Document newDoc = newSigElem.getOwnerDocument();
    Method put_identifier_ = null;
    Method get_identifiers_ = null;
    Enumeration identifiers = null;
    Hashtable fIds = new Hashtable();
    // Preserve all the ID attributes in
    // newSigElem's document, copying them into a 
    // temporary store.
    try {
      Class dc = newDoc.getClass();
      // If the document class lacks getIdentifiers or putIdentifier, getMethod throws. That
      // DOMUtils.07 is thrown inside the outer try, so the caller sees DOMUtils.05 wrapping it,
      // and no node has moved yet.
      get_identifiers_ = dc.getMethod(GET_IDENTIFIERS_METHOD_NAME,(Class[]) null);
      put_identifier_ = dc.getMethod(PUT_IDENTIFIER_METHOD_NAME,
            new Class[] {stringClass == null ? stringClass=classForName("java.lang.String") : stringClass,
                         elementClass == null ? elementClass=classForName("org.w3c.dom.Element") : elementClass});
      if (get_identifiers_!=null) {
        identifiers = (Enumeration)get_identifiers_.invoke(newDoc, (Object[])null);
        while(identifiers.hasMoreElements()) {
          String idName = (String)identifiers.nextElement();
          // Hashtable rejects null values, so an ID name for which getElementById returns null
          // throws here, which also ends the call before anything moves.
          fIds.put(idName, newDoc.getElementById(idName));
        }
      }
    } catch (Exception e) {
      throw new DOMUtilsException("DOMUtils.07");
    }

    // newSigElem must have a parent; for a detached element getParentNode returns null and the
    // call fails with DOMUtils.05.
    Node parent = newSigElem.getParentNode();
    newSigElem = (Element)parent.removeChild(newSigElem);
    
    Class dc = oldDoc.getClass();
    Method adoptNode;
    adoptNode=dc.getMethod("adoptNode",
                           new Class[] {nodeClass == null ? nodeClass=classForName("org.w3c.dom.Node") : nodeClass});
    // After adoption oldDoc owns newSigElem, which replaceChild requires; a node from another
    // document would be rejected by the DOM.
    adoptNode.invoke(oldDoc, newSigElem);
    // oldSigElem must have a parent as well.
    parent = oldSigElem.getParentNode();
    parent.replaceChild(newSigElem, oldSigElem);

    // After successfully adopting the newSigElem, transfer its document's
    // ID attributes into the original msg's doc.
    identifiers = fIds.keys();
    while(identifiers.hasMoreElements()) {
      String idName = (String)identifiers.nextElement();
      // put_identifier_ was looked up on newDoc's class but is invoked on oldDoc, so oldDoc must
      // be an instance of the class that declares it; otherwise invoke throws and the call ends
      // with DOMUtils.05 after the swap has already happened.
      put_identifier_.invoke(oldDoc, idName, (Element)fIds.get(idName));
    }
    
  } catch (Exception e) {
		throw new DOMUtilsException("DOMUtils.05",e);
  }
}

/**
 * Builds an empty document with a non-validating builder, so it passes the same namespace, DOM
 * Level 2 and Traversal checks as parsed documents; configuration errors become unchecked
 * IXSILRuntimeException.
 */
public Document createDocumentFromScratch()
{
  try {
    DefaultParserConfig defaultParserConfig = new DefaultParserConfig(JAXParserConstants.VALIDATION_OFF);
    DocumentBuilder documentBuilder = defaultParserConfig.getDocumentBuilder();
    return documentBuilder.newDocument();
  } catch (ParserConfigurationException e) {
  	throw new IXSILRuntimeException("Error configuring parser: "+e.toString());
  } catch (SAXException e) {
  	throw new IXSILRuntimeException("Error configuring SAX parser: "+e.toString());
  }
}


public DocumentTraversal getDocumentTraversal(Document doc)
{
  Utils.checkArgForNull(doc, "doc");

  // The feature check comes before the cast, so an implementation that does not advertise
  // Traversal fails with a descriptive runtime exception.
  if (!doc.getImplementation().hasFeature("Traversal", null)) {
    throw new IXSILRuntimeException("The provided JAXP parser does not support " + "DOM document traversal, as IXSIL requires.");
  }
  return (DocumentTraversal)doc;
}

public Document createDocumentFromXMLInstance(InputStream xmlDocStream, URI baseURI, int validate, String p_noNamespaceSchemaLocation, String p_externalSchemaLocations)
throws DOMUtilsException
{
  Utils.checkArgForNull(xmlDocStream, "xmlDocStream");
  // The condition passed is true exactly when validate is none of the three JAXParserConstants
  // modes.
  Utils.checkArgForCondition("validate", (validate != JAXParserConstants.VALIDATION_ON &&
                                                                     validate != JAXParserConstants.VALIDATION_OFF &&
                                                                     validate != JAXParserConstants.VALIDATION_DYNAMIC));

  try {
    ParserConfigBase parserConfig = new DefaultParserConfig();
    // setValidation also installs the default ParserErrorHandler for any mode other than
    // VALIDATION_OFF.
    parserConfig.setValidation(validate);
    parserConfig.setNoNamespaceSchemaLocation(p_noNamespaceSchemaLocation);
    parserConfig.setExternalSchemaLocations(p_externalSchemaLocations);
    parserConfig.setIgnoreWhitespace(false);
    // parseDocument closes xmlDocStream only after a successful parse; any failure becomes
    // DOMUtils.01.
    return parserConfig.parseDocument(xmlDocStream);
  } catch (Exception e) {
  		throw new DOMUtilsException("DOMUtils.01",e);
  }
}

/**
 * Registers idValue for candidate through a reflective putIdentifier call, but only when no
 * element already answers to that ID, so an existing mapping such as "id1" is never overwritten.
 * Every reflection failure, including a document class without putIdentifier, is swallowed and
 * nothing is registered. Apart from the argument checks, only a candidate owned by another
 * document raises an error (DOMUtils.06).
 */
public void registerID(Document owningDoc, Element candidate, String idValue)
throws DOMUtilsException
{
  Utils.checkArgForNull(owningDoc, "owningDoc");
  Utils.checkArgForNull(candidate, "candidate");
  Utils.checkArgForNull(idValue, "idValue");

  if (candidate.getOwnerDocument() != owningDoc) {
    throw new DOMUtilsException("DOMUtils.06");
  }
  Class dc = owningDoc.getClass();

  try {
    Method put_identifier_ = dc.getMethod(PUT_IDENTIFIER_METHOD_NAME,
            new Class[] {stringClass == null ? stringClass=classForName("java.lang.String") : stringClass,
                         elementClass == null ? elementClass=classForName("org.w3c.dom.Element") : elementClass});
    if (put_identifier_ == null) {
      return;
    }
    Element e = owningDoc.getElementById(idValue);
    if (e != null) {
      return;
    }
    put_identifier_.invoke(owningDoc, idValue, candidate);
  } catch (Exception e) {
    return;
  }
}

/**
 * Removes the ID mapping only when getElementById finds an element for it. Unknown IDs, documents
 * without removeIdentifier and any reflection failure are ignored without error.
 */
public void unregisterID(Document owningDoc, String idValue)
  throws DOMUtilsException
{
  Utils.checkArgForNull(owningDoc, "owningDoc");
  Utils.checkArgForNull(idValue, "idValue");

  Class dc = owningDoc.getClass();

  try {
    Method remove_identifier_ = dc.getMethod(REMOVE_IDENTIFIER_METHOD_NAME,
            new Class[] {stringClass == null ? stringClass=classForName("java.lang.String") : stringClass});

    if (remove_identifier_ == null) {
      return;
    }
    Element e = owningDoc.getElementById(idValue);
    if (e != null) {
      remove_identifier_.invoke(owningDoc, idValue);
    }
  } catch (Exception e) {
    return;
  }
}

/**
 * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit inside
 * the ternary expressions above.
 */
static Class classForName(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}

}
