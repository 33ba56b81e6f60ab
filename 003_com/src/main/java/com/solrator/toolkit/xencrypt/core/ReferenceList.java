package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.DataReferenceException;
import com.solrator.toolkit.xencrypt.exceptions.ReferenceException;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class handles parsing and creation of the ReferenceList element.
 */
class ReferenceList
{
  /**XML element name*/
  private static final String referenceListTag = "ReferenceList";

  //Underlying element
  private Element element;
  //Owner of this object
  private EncryptedKey owner;
  //References
  private Vector references;

  /**
   * Constructor used when writing ReferenceList by hand, as in
   * when building the EncryptedKey.
   * @param owner The key owning this reference list
   */
  ReferenceList(EncryptedKey owner) throws ReferenceException
  {
    this.owner = owner;
  }

  /**
   * Constructor used when parsing a ReferenceList element
   * @param owner The key owning this reference list
   * @param element A ReferenceList element
   */
  ReferenceList(EncryptedKey owner, Element element)
    throws ReferenceException
  {
    this.owner = owner;
    this.element = element;
	try
    {
      //Read DataReferences
      NodeList list = element.getElementsByTagNameNS(
		  							"http://www.w3.org/2001/04/xmlenc#",
			                        "DataReference");
	  // The references vector is only created on this path; getReferences on a ReferenceList built
	  // for writing fails.
	  references = new Vector(list.getLength());

      for(int i=0; i<list.getLength(); i++)
      {
        Element reference = (Element)(list.item(i));
        references.addElement(new DataReference(reference));
      }
    }
    catch(Exception e)
    {
      throw new ReferenceException("Reference.01");
    }
  }

  /**
   * Get reference list.
   * @return The data references
   */
  KeyReference[] getReferences()
  {
    KeyReference[] retVal = new KeyReference[references.size()];
	references.copyInto(retVal);
	return retVal;
  }

  /**
   * Append a ReferenceList element to the parent.
   * This will write data references.
   * If no references are possible, nothing will be written.
   * @param parent The parent element
   */
  void appendTo(Element parent)
  {
    Vector validRefs = new Vector();
    Document doc = parent.getOwnerDocument();
    //Create references to the encrypted data
    EncryptedData[] refs = owner.getDataReferences();
    for(int i=0; i<refs.length; i++)
    {
      // Data whose Id cannot form a URI is dropped silently, so the list may hold fewer entries
      // than the key references.
      try
      {
        DataReference ref = new DataReference(refs[i]);
        validRefs.addElement(ref);
      }
      catch(DataReferenceException dre)
      {
        //Swallow exceptions
      }
    }

    //If no references, do nothing
    if(validRefs.isEmpty())
    {
      return;
    }

    element = doc.createElementNS("http://www.w3.org/2001/04/xmlenc#",
                                  "xenc:" +
                                  referenceListTag);
    //Loop through added references
	for(int i=0; i<validRefs.size(); i++)
    {
	  //Append each valid reference
      DataReference ref = (DataReference)(validRefs.elementAt(i));
      ref.appendTo(element);
    }
    parent.appendChild(element);
  }
}
