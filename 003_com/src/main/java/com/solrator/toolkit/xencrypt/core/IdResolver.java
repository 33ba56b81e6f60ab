package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.ReferenceResolverException;

import iaik.ixsil.util.URI;

import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class resolves references to EncryptedKeys and EncryptedData elements
 * using ID attributes.
 */
final class IdResolver extends Resolver
{
  //Lookup table for IDs
  private Hashtable idMap = null;

  /**
   * Constructor
   * @param handler The handler whose document will be indexed
   */
  IdResolver(EncryptionHandler handler)
  {
	buildIndex(handler);
  }

  /**
   * Builds index of references.
   * @param handler The handler whose document will be indexed
   */
  void buildIndex(EncryptionHandler handler)
  {
    // Keys and data share one map, so an Id used by both maps to the EncryptedData indexed last.
    idMap = new Hashtable(5,0.75f);
    NodeList keyList =
      handler.getDocument().getElementsByTagNameNS(
		  						 "http://www.w3.org/2001/04/xmlenc#",
		    	                 "EncryptedKey");
    for(int i=0; i<keyList.getLength(); i++)
    {
      Element el = (Element)keyList.item(i);
	  try
      {
        // An element without Id gives a null node; the resulting exception is swallowed and the
        // element goes unindexed.
        Attr id = el.getAttributeNode("Id");
        idMap.put(id.getValue(), el);
      }
      catch(Exception e)
      {
        //Swallow exceptions
      }
    }

    NodeList dataList =
      handler.getDocument().getElementsByTagNameNS(
		  						 "http://www.w3.org/2001/04/xmlenc#",
                                 "EncryptedData");
	for(int i=0; i<dataList.getLength(); i++)
    {
      Element el = (Element)dataList.item(i);
	  try
      {
        Attr id = el.getAttributeNode("Id");
        idMap.put(id.getValue(), el);
      }
      catch(Exception e)
      {
        //Swallow exceptions
      }
    }
  }

  Element resolve(URI uri) throws ReferenceResolverException
  {
	try
    {
      // Only fragment references resolve; any other URI fails, and the inner error is rewrapped as
      // ReferenceResolver.01.
      if(!uri.isReference())
      {
		throw new ReferenceResolverException("ReferenceResolver.02");
      }
      // An unknown Id returns null rather than throwing.
      return (Element)(idMap.get(uri.getReference()));
    }
	catch(Exception e)
    {
      throw new ReferenceResolverException("ReferenceResolver.01",e);
    }
  }

  Element resolve(String uri) throws ReferenceResolverException
  {
	try
    {
      return resolve(new URI(uri));
    }
	catch(Exception e)
    {
      throw new ReferenceResolverException("ReferenceResolver.01",e);
    }
  }

}
