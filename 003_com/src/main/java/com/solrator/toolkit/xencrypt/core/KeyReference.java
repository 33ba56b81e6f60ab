package com.solrator.toolkit.xencrypt.core;

import iaik.ixsil.util.URI;

import org.w3c.dom.Element;

/**
 * A reference by URI from key information to an EncryptedData or EncryptedKey element.
 */
abstract class KeyReference
{
  /** Returns the URI of the reference. */
  abstract String getUri();

  /**
   * Sets the URI of the reference, which getUri reports as a string.
   */
  abstract void setUri(URI reference);

  /** Appends the reference element to the given parent. */
  abstract void appendTo(Element parent);
}
