package com.solrator.toolkit.x509.revocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The CRLs the memory cache holds for one distribution point, each with the time it was added.
 * An entry older than the cache's entry lifetime is dropped; adding an equal CRL again renews it.
 */
class CRLBucket {

  private final CachedCRLRS cache;
  /**
   * Insertion order is kept. The value is the time in milliseconds the CRL was last added.
   */
  private final Map added = new LinkedHashMap();

  CRLBucket(CachedCRLRS cache, CRLHolder crl) {
    this.cache = cache;
    add(crl);
  }

  synchronized void add(CRLHolder crl) {
    // Removing first moves a re-added CRL to the end with a new time. put alone would keep its old
    // position.
    added.remove(crl);
    added.put(crl, Long.valueOf(System.currentTimeMillis()));
  }

  /** Iterates over a snapshot of the CRLs that have not outlived the entry lifetime. */
  synchronized Iterator iterator() {
    // Entries added before now minus the lifetime are removed from the map itself, not just
    // skipped.
    long oldest = System.currentTimeMillis() - cache.getCacheEntryLifetime();
    List current = new ArrayList();
    for (Iterator it = added.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      if (((Long) entry.getValue()).longValue() < oldest)
        it.remove();
      else
        current.add(entry.getKey());
    }
    // A copy is returned so callers can iterate outside the lock.
    return current.iterator();
  }
}
