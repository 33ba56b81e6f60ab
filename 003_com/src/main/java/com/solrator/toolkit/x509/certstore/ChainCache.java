/*
 * Caches certificate chains keyed by their final certificate, so a chain that was built once can
 * be returned again by lookup. A static disable flag is shared by all instances. After it is set,
 * the next lookup, store, remove or isEmpty call on an instance empties that instance's map,
 * resets the flag and reports nothing found, and caching then works again.
 */
package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.tracing.TraceLevel;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;

import iaik.x509.X509Certificate;

import java.util.Hashtable;

class ChainCache
{
  private static TraceLog logger = TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.x509.certstore.b", "CertificateChains");

  private Hashtable chainsByCert = new Hashtable(5, 0.75F);

  private static boolean cacheDisabled = false;

  synchronized X509Certificate[] lookup(X509Certificate certificate)
  {
    if (cacheDisabled)
    {
      clearChains();
      return null;
    }

    return (X509Certificate[])this.chainsByCert.get(certificate);
  }

  synchronized void store(X509Certificate[] chain)
  {
    if (cacheDisabled)
    {
      clearChains();
      return;
    }

    // The chain must hold at least one certificate; an empty array makes this index throw.
    X509Certificate last = chain[(chain.length - 1)];

    X509Certificate[] existing = (X509Certificate[])this.chainsByCert.get(last);

    // The shorter chain wins: a stored chain of 3 is replaced by a new one of 2, but a chain of
    // equal length keeps the earlier entry.
    if ((existing == null) || (existing.length > chain.length))
    {
      this.chainsByCert.put(last, chain);
    }
  }

  synchronized void remove(X509Certificate certificate)
  {
    if (cacheDisabled)
    {
      clearChains();
      return;
    }

    if (certificate == null) {
      return;
    }
    this.chainsByCert.remove(certificate);
  }

  private synchronized void clearChains()
  {
    logger.trace("Clearing " + this.chainsByCert.size() + " chains.", TraceLevel.FINE);

    // Because the flag is static, resetting it here means only the first instance that notices a
    // disable() call clears its map.
    cacheDisabled = false;
    this.chainsByCert.clear();
  }

  static synchronized void disable()
  {
    cacheDisabled = true;
  }

  synchronized boolean isEmpty()
  {
    if (cacheDisabled)
    {
      clearChains();
      return true;
    }

    return this.chainsByCert.isEmpty();
  }

  static synchronized void traceChain(X509Certificate[] chain, TraceLog log)
  {
    if (chain == null) {
      return;
    }
    if (chain.length < 1) {
      return;
    }
    int length = chain.length;

    for (int i = 0; i < length; i++) {
      X509Certificate certificate = chain[i];
      if (i < length - 1)
        log.trace("[" + i + "]:[" + CertificateFormatter.describe(certificate) + "]" + "==>");
      else
        log.trace("[" + i + "]:[" + CertificateFormatter.describe(certificate) + "]");
    }
    log.trace("");
  }
}
