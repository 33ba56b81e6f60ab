package com.solrator.toolkit.x509.directory;

import java.util.NoSuchElementException;
import java.util.Vector;

import javax.naming.NamingEnumeration;

/**
 * The results of a directory search, read in full before the search context was closed.
 */
class SearchResultEnumeration implements NamingEnumeration {

  /**
   * Results are held in memory, so reading them needs no open context.
   */
  private final Vector results;
  private int next = 0;

  SearchResultEnumeration(Vector results) {
    this.results = results;
  }

  public boolean hasMore() {
    return next < results.size();
  }

  public Object next() {
    return nextElement();
  }

  public boolean hasMoreElements() {
    return hasMore();
  }

  public Object nextElement() {
    if (next >= results.size())
      throw new NoSuchElementException();
    return results.elementAt(next++);
  }

  public void close() {
    // There is nothing to release; close only moves to the end so hasMore() gives false.
    next = results.size();
  }
}
