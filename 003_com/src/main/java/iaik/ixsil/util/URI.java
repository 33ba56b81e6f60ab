package iaik.ixsil.util;

import iaik.ixsil.exceptions.URIException;

import java.net.URISyntaxException;

/**
 * A URI reference (RFC 2396), parsed by java.net.URI. jar: URIs are resolved against on the
 * path inside the archive.
 */
public class URI {

  private final java.net.URI uri;

  public URI(String uri) throws URIException {
    try {
      this.uri = new java.net.URI(uri);
    } catch (URISyntaxException | NullPointerException ex) {
      throw new URIException("URI.01", new Object[] { uri }, ex);
    }
  }

  /**
   * Builds a URI from its parts, each of them null if absent.
   *
   * @exception IllegalArgumentException if the parts do not form a URI
   */
  public URI(String scheme, String authority, String path, String query, String fragment) {
    try {
      // A scheme with a relative path and no authority is opaque, such as urn:x, which the
      // five-part constructor rejects; it is built from the scheme-specific part.
      if (scheme != null && path != null && !path.startsWith("/") && authority == null)
        this.uri = new java.net.URI(scheme, path + (query == null ? "" : "?" + query), fragment);
      else
        this.uri = new java.net.URI(scheme, authority, path, query, fragment);
    } catch (URISyntaxException ex) {
      throw new IllegalArgumentException(scheme + ":" + path, ex);
    }
  }

  private URI(java.net.URI uri) {
    this.uri = uri;
  }

  /** Resolves a URI reference against a base URI. */
  public static URI absolutizeURI(URI base, URI reference) throws URIException {
    java.net.URI b = base.uri;
    // An absolute reference is returned as is, whatever the base.
    if (reference.uri.isAbsolute())
      return reference;
    // Opaque bases cannot be resolved by java.net.URI, so the part after "!/" is resolved as a
    // file path and rejoined. Example: jar:file:/a.jar!/d/b.xml with c.xml gives
    // jar:file:/a.jar!/d/c.xml.
    if (b.isOpaque()) {
      String s = b.toString();
      int bang = s.indexOf("!/");
      if (bang < 0)
        throw new URIException("URI.02", new Object[] { base, reference });
      // Spaces are escaped so the entry path parses as a URI.
      java.net.URI entry = java.net.URI.create("file://" + s.substring(bang + 1).replace(" ", "%20"))
          .resolve(reference.uri);
      return new URI(s.substring(0, bang + 1) + entry.getRawPath()
          + (entry.getRawFragment() == null ? "" : "#" + entry.getRawFragment()));
    }
    return new URI(b.resolve(reference.uri));
  }

  public String getScheme() {
    return uri.getScheme();
  }

  /** Returns the path as it is written (escaped); for opaque URIs the scheme-specific part. */
  public String getPath() {
    return uri.isOpaque() ? uri.getRawSchemeSpecificPart() : uri.getRawPath();
  }

  /** Returns the path with escaped octets decoded. */
  public String getPathUnescaped() {
    return uri.isOpaque() ? uri.getSchemeSpecificPart() : uri.getPath();
  }

  /** Returns the fragment, or null. */
  public String getReference() {
    return uri.getFragment();
  }

  public boolean isAbsolute() {
    return uri.isAbsolute();
  }

  public boolean isEmpty() {
    // The empty reference denotes the whole document.
    return uri.toString().length() == 0;
  }

  /** Returns true for a same-document reference ("#fragment"). */
  public boolean isReference() {
    // Example: "#id" is a reference; "doc.xml#id" and "" are not.
    return uri.getScheme() == null && uri.getRawAuthority() == null
        && (uri.getRawPath() == null || uri.getRawPath().length() == 0)
        && uri.getRawQuery() == null && uri.getRawFragment() != null;
  }

  public String getURIWithoutReference() {
    String s = uri.toString();
    int hash = s.indexOf('#');
    // Drops the fragment with its "#"; a URI without one is returned whole.
    return (hash < 0) ? s : s.substring(0, hash);
  }

  public boolean equals(Object o) {
    return (o instanceof URI) && uri.equals(((URI) o).uri);
  }

  public int hashCode() {
    return uri.hashCode();
  }

  public String toString() {
    return uri.toString();
  }
}
