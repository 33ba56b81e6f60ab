package iaik.ixsil.util;

import iaik.ixsil.exceptions.CanonicalXMLSerializerException;

import java.io.InputStream;

/** Serializes a node set in exclusive canonical XML. */
public interface ExclusiveCanonicalXMLSerializerInterface {

  InputStream serialize() throws CanonicalXMLSerializerException;
}
