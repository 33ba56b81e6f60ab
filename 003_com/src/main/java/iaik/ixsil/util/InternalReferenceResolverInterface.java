package iaik.ixsil.util;

import iaik.ixsil.exceptions.IXSILException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Resolves a same-document reference ("" or "#id") of a Reference to a node set (NodeList) or
 * octets (InputStream); hereNodes holds the element the reference is written in.
 */
public interface InternalReferenceResolverInterface {

  Object resolve(URI uri, Document document, NodeList hereNodes) throws IXSILException;
}
