package iaik.ixsil.core;

import iaik.ixsil.util.ExternalReferenceResolverInterface;
import iaik.ixsil.util.InternalReferenceResolverInterface;
import iaik.ixsil.util.URI;

/**
 * This class is used to store the parameters used when resolving URIs.
 */
class UriResolverParameters {

  /**
   * The <code>URI</code>.
   */
  URI uri;

  /**
   * The internal reference resolver.
   */
  InternalReferenceResolverInterface internalResolver;

  /**
   * The external reference resolver.
   */
  ExternalReferenceResolverInterface externalResolver;

  /**
   * Creates a new <code>UriResolverParameters</code> with the
   * <code>URI</code>, <code>InternalReferenceResolverInterface</code> and
   * <code>ExternalReferenceResolverInterface</code> arguments set to
   * <code>null</code>.
   */
  UriResolverParameters() {
    // All three fields start null and are filled in by the code that owns this object.
    uri = null;
    internalResolver = null;
    externalResolver = null;
  }

  /**
   * Creates a new <code>UriResolverParameters</code> with exactly the same
   * arguments as the <code>uriResolverParams</code> argument, i.e. the
   * argument references are put in the new object.
   * 
   * @param uriResolverParams
   *          the <code>UriResolverParameters</code> object this
   *          <code>UriResolverParameters</code> object is to be initiated
   *          with.
   */
  UriResolverParameters(UriResolverParameters uriResolverParams) {
    // This copy is shallow: the new object shares the same URI and resolver instances, but
    // reassigning a field in one object does not change the other. A null argument throws
    // NullPointerException.
    uri = uriResolverParams.uri;
    internalResolver = uriResolverParams.internalResolver;
    externalResolver = uriResolverParams.externalResolver;
  }

}
