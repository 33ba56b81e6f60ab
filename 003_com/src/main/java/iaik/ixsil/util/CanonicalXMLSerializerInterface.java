package iaik.ixsil.util;

import iaik.ixsil.exceptions.CanonicalXMLSerializerException;

import java.io.InputStream;

/** Serializes a node set in canonical XML. */
public interface CanonicalXMLSerializerInterface {

  InputStream serialize() throws CanonicalXMLSerializerException;
}
