package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.RetrievalMethodException;

import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class handles parsing and creation of dereferencing RetrievalMethods.
 */
final class RetrievalMethod extends KeyReference
{
  private static final boolean debug = false;

  //Namespace prefix for XML Signature
  private static final String xmlSigPrefix = IXSILInit.getInitProperty(
                                 "namespacePrefix.XMLSignature");

  //Underlying element
  private Element element;
  //URI of Reference
  private String uri;
  //Type of reference
  private String type;

  /**
   * Constructor used when writing RetrievalMethod by hand, as in
   * when building the KeyInfo.
   * @param reference The encrypted key to reference
   */
  RetrievalMethod(EncryptedKey reference)
  {
    // Builds a same-document fragment URI from the key Id, for example "#k1"; type stays null.
    uri = new URI(null,null,null,null,reference.getId()).toString();
  }

  /**
   * Constructor called from KeyInfo
   * @param element A RetrievalMethod element
   */
  RetrievalMethod(Element element) throws RetrievalMethodException
  {
    this.element = element;
    try
    {
	  // Both Type and URI are required; a missing one yields a null node and so this error.
	  type = element.getAttributeNode("Type").getValue();
      uri = element.getAttributeNode("URI").getValue();
    }
    catch(Exception e)
    {
      throw new RetrievalMethodException("RetrievalMethod.01",e);
    }
  }

  /**
   * Get the URI of the reference.
   * @return The URI to the reference
   */
  String getUri()
  {
    return uri;
  }

  /**
   * Get the type of the reference
   * @return The type of the reference
   */
  String getType()
  {
    return type;
  }

  void setUri(URI reference)
  {
    this.uri = reference.toString();
  }

  void setType(String type)
  {
    this.type = type;
  }

  /**
   * Append yourself to a KeyInfo element.
   * @param parent The parent
   */
  void appendTo(Element parent)
  {
    Document doc = parent.getOwnerDocument();
    element = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
                                  xmlSigPrefix +
                                  "RetrievalMethod");
    //Set attributes
    element.setAttributeNS(null,
      "Type", type);
    element.setAttributeNS(null,
      "URI", uri);
    parent.appendChild(element);
  }
}
