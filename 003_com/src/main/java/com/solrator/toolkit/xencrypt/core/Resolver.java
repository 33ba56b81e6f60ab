package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.ReferenceResolverException;

import iaik.ixsil.util.URI;

import org.w3c.dom.Element;

/**
 * Resolves a same-document reference to the element it names.
 */
abstract class Resolver
{
  /**
   * Both overloads resolve the same reference, given either as a URI or as a string.
   */
  abstract Element resolve(URI uri) throws ReferenceResolverException;

  abstract Element resolve(String uri) throws ReferenceResolverException;
}
