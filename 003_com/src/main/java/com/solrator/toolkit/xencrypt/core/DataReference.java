package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.DataReferenceException;

import iaik.ixsil.util.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class handles parsing and creation of dereferencing DataReferences.
 */
final class DataReference extends KeyReference
{

  private static final boolean debug = false;

  //Underlying element
  private Element element;
  //Id of Reference
  private String uri;

  /**
   * Constructor used when writing ReferenceList by hand, as in
   * when building the EncryptedKey.
   * @param reference The encrypted data to reference
   */
  DataReference(EncryptedData reference) throws DataReferenceException
  {
    // Wraps the data Id as a fragment-only URI, for example Id "d1" gives "#d1".
    try
    {
      uri = new URI(null,null,null,null,reference.getId()).toString();
    }
    catch(Exception e)
    {
      throw new DataReferenceException("DataReference.01");
    }
  }

  /**
   * Constructor called from ReferenceList
   * @param element The data reference
   */
  DataReference(Element element) throws DataReferenceException
  {
    this.element = element;
	try
    {
	  // A missing URI attribute yields a null node, so the NullPointerException is reported as
	  // this error.
	  uri = element.getAttributeNode("URI").getValue();
	}
	catch(Exception e)
    {
	  throw new DataReferenceException("DataReference.02");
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
   * A null URI clears the stored value instead of failing.
   */
  void setUri(URI reference)
  {
    if(reference == null)
    {
      this.uri = null;
    }
    else
    {
      this.uri = reference.toString();
    }
  }

  /**
   * Fails with the offending URI when it cannot be parsed, rather than returning false.
   */
  boolean isReference() throws DataReferenceException
  {
	URI uriObj = null;
	try
    {
      uriObj = new URI(uri);
	}
	catch(Exception e)
    {
      Object[] args = {uri};
	  throw new DataReferenceException("DataReference.03", args);
	}
    return uriObj.isReference();
  }

  /**
   * Append yourself to a ReferenceList element.
   * @param parent The parent
   */
  void appendTo(Element parent)
  {
    Document doc = parent.getOwnerDocument();
    element = doc.createElementNS(
      "http://www.w3.org/2001/04/xmlenc#",
      "xenc:DataReference");
    //Set attributes
    element.setAttributeNS(null,
      "URI", uri);
    parent.appendChild(element);
  }

}
