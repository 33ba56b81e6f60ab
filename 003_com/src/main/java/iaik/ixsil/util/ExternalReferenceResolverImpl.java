package iaik.ixsil.util;

import iaik.ixsil.exceptions.ExternalReferenceResolverException;

import java.io.InputStream;

/**
 * <p>Title: IXSIL ExternalReferenceResolverImpl</p>
 *
 * <p>Description: Implementation of ExternalReferenceResolver for resolving
 * external references relative to a base URI.</p>
 */
public class ExternalReferenceResolverImpl
    implements ExternalReferenceResolverInterface
{
    /**
     * Base uri (e.g. initial input doc uri) for resolve procedure.
     */
    protected URI base_ = null;

    /**
     * Constructor
     *
     * @param base URI base uri (used as base for absolutizing all external refs)
     */
    public ExternalReferenceResolverImpl(URI base)
    {
        Utils.checkArgForNull(base, "base");
        // The base must be absolute, so resolving a relative reference against it always yields an
        // absolute URI.
        Utils.checkArgForCondition("base", !base.isAbsolute());

        base_ = base;
    }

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
    public InputStream resolve(URI uri)
        throws ExternalReferenceResolverException
    {
        Utils.checkArgForNull(uri, "uri");

        URI tmpURL = null;

        try
        {
            // Only the part without the reference is resolved and opened.
            tmpURL = URI.absolutizeURI(this.base_, new URI(uri.getURIWithoutReference()));
        }
        catch (Exception e)
        {
            Object params[] = { this.base_.toString(), uri.toString() };
            throw new ExternalReferenceResolverException("ExternalReferenceResolver.01", params, e);
        }

        java.net.URL url = null;

        try
        {
            
            // The scheme comparison is case-sensitive; any other spelling goes through the general
            // branch.
            if("file".equals(tmpURL.getScheme()))
            {
            	// file URLs are built from the unescaped path
                url = new java.net.URL("file", null, tmpURL.getPathUnescaped());
            }
            else
            {
                url = new java.net.URL(tmpURL.toString());
            }

            // The caller owns the returned stream and must close it.
            return url.openStream();
        }
        catch (Exception e)
        {
        	// tmpURL is set here, since the first block either assigned it or threw.
        	Object params[] = { tmpURL.toString() };
            throw new ExternalReferenceResolverException("ExternalReferenceResolver.02", params, e);
        }
    }
}
