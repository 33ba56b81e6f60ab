package iaik.ixsil.util;

import iaik.ixsil.exceptions.ExternalReferenceResolverException;

import java.io.InputStream;

/**
 * <p>Title: IXSIL ExternalReferenceResolver</p>
 *
 * <p>Description: Interface for resolving concepts for mapping external xml
 * references to local stream.</p>
 */
public interface ExternalReferenceResolverInterface
{
    /**
     * Resolves an external (in this case, relative ref to initial input doc)
     * uri reference into inputstream.
     *
     * @param uri URI reference to resolve
     *
     * @throws ExternalReferenceResolverException
     *
     * @return InputStream stream for reading from resource
     */
    InputStream resolve(URI uri) throws ExternalReferenceResolverException;
}
