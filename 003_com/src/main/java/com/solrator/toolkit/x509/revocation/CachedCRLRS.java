package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * A memory cache representation of a set of CRLs, stored by distribution point name. The cache can be disabled, in
 * which case no CRLs are added to it and searches return nothing.
 */
public final class CachedCRLRS extends RevocationStore {

  // the default cache entry lifetime, in milliseconds
  public long DEFAULT_CACHE_ENTRY_LIFETIME = 2 * 60 * 60 * 1000; // 2 hours 

  /**
   * Maps each distribution point GeneralName to a CRLBucket. The map object is the lock for every
   * access.
   */
  private Map entries = null;
  /**
   * Starts at 7,200,000 ms, which is 2 hours.
   */
  private long lifetime = DEFAULT_CACHE_ENTRY_LIFETIME;
  private boolean disabled = false;

  // logger method
  String getLoggerName() {
    return "CachedCRLRS";
  }

  CachedCRLRS(ValidationInfo validationInfo) {
    super(validationInfo);
    entries = new HashMap(100);
  }

  /**
   * Return all of the CRLs currently stored in this memory cache
   * 
   * @return An array of all of the CRLs currently stored in this memory cache; no CRLs are removed from this memory
   *         cache
   */
  public DistPointAndCRL[] getCRLs() {
    // Returns one DistPointAndCRL per point and CRL pair, each wrapped in a single-name
    // GeneralNames. A CRL stored under several names appears once for each name. The array is a
    // snapshot taken under the lock.
    LinkedList l = new LinkedList();
    synchronized (entries) {
      Map.Entry entry = null;
      Iterator it = entries.entrySet().iterator(), it2 = null;
      GeneralName genName = null;
      CRLHolder crlHldr = null;
      while (it.hasNext()) {
        entry = (Map.Entry) it.next();
        genName = (GeneralName) entry.getKey();
        it2 = ((CRLBucket) entry.getValue()).iterator();
        GeneralNames genNames = new GeneralNames(genName);
        while (it2.hasNext()) {
          crlHldr = (CRLHolder) it2.next();
          l.add(new DistPointAndCRL(genNames, crlHldr));
        }
      }
    }
    return (DistPointAndCRL[]) l.toArray(new DistPointAndCRL[l.size()]);
  }

  /**
   * Get the lifetime of entries in this memory cache. By default this is 2 hours (2 * 60 * 60 * 1000 milliseconds)
   * 
   * @return the lifetime of cached entries in this memory cache, specified in milliseconds.
   */
  public long getCacheEntryLifetime() {
    return lifetime;
  }

  /**
   * Set the lifetime of entries in this memory cache.
   * 
   * @param cacheEntryLifetime
   *          the lifetime of cached entries in this memory cache, specified in milliseconds. A negative value sets the
   *          lifetime to the default
   */
  public void setCacheEntryLifetime(long cacheEntryLifetime) {
    // Zero is accepted as given; only negative values fall back to the default.
    if (cacheEntryLifetime < 0) {
      lifetime = DEFAULT_CACHE_ENTRY_LIFETIME;
    }
    else {
      lifetime = cacheEntryLifetime;
    }
  }

  /**
   * Remove a set of CRLs from this memory cache
   * 
   * @param distributionPointName
   *          a GeneralName object which corresponds to the distribution point for which all the CRLs are removed
   * 
   */
  public void removeCRLs(GeneralName distributionPointName) {
    synchronized (entries) {
      entries.remove(distributionPointName);
      if (tracer.isBasicTraceEnabled()) {
        log("All CRLs stored under the distribution point name '" + distributionPointName + "' were removed from the Memory CRL Cache");
      }
    }
  }

  public void flush() {
    synchronized (entries) {
      entries.clear();
      if (tracer.isBasicTraceEnabled()) {
        log("The Memory CRL Cache was flushed; all CRLs have been removed");
      }
    }
  }

  public void setDisabled(boolean state) {
    disabled = state;
  }

  public boolean isDisabled() {
    return disabled;
  }

  // our name
  protected String getName() {
    return "Memory CRL Cache revocation store";
  }

  // methods from RevocationStore
  // *************************************

  /**
   * Search the memory cache for CRLs at a given distribution point name
   * 
   * @param certs
   *          the Collection in which the found CRLs are stored
   * @param crlType
   *          the type of CRLs to look for, cannot be null
   * @param dpNames
   *          the distribution point names, cannot be null
   * @return the distribution point name for which at least one CRL was found; null if no CRLs were found
   */
  protected GeneralName getCrlsByType(Collection certs, CRLType crlType, GeneralNames dpNames) {

    // A disabled cache returns null without touching certs, so the caller moves on to other
    // stores.
    if (disabled) {
      if (tracer.isBasicTraceEnabled()) {
        tracer.trace("The CRL Memory Cache is disabled; aborting search");
      }
      return null;
    }

    GeneralName foundDp = null;
    synchronized (entries) {
      Enumeration genNmEnum = dpNames.getNames();
      GeneralName genName = null;
      Iterator currCrl = null;
      CRLBucket bucket = null;
      boolean found = false;
      while (genNmEnum.hasMoreElements()) {
        genName = (GeneralName) genNmEnum.nextElement();
        bucket = (CRLBucket) entries.get(genName);
        if (bucket == null) {
          continue; // none stored under this distribution point
        }
        currCrl = bucket.iterator();
        // An empty bucket counts as no CRLs, and the search continues with the next name.
        if (!currCrl.hasNext()) {
          continue; // none stored under this distribution point
        }
        while (currCrl.hasNext()) {
          certs.add(currCrl.next());
          found = true;
        }
        if (found) {
          foundDp = genName;
          break;
        }
      }
    }
    return foundDp;
  }

  // adds an entry for a single distribution point
  void addEntry(GeneralName distributionPointName, CRLHolder crl) {

    // While disabled, additions are dropped rather than queued. Entries added before disabling are
    // kept, since setDisabled does not flush.
    if (disabled) {
      return;
    }

    synchronized (entries) {
      CRLBucket bucket = (CRLBucket) entries.get(distributionPointName);
      if (bucket == null) {
        bucket = new CRLBucket(this, crl);
        entries.put(distributionPointName, bucket);
      }
      else {
        bucket.add(crl);
      }
    }
  }

  // adds a CRL found by a search of the revocation stores
  void addToCache(GeneralName distributionPointName, CRLHolder crl) {
    addEntry(distributionPointName, crl);
  }

  // copies this memory cache to a given archive CRL cache
  void copyToArchive(ArchiveCRLCache archive) {
    // Holds this cache's lock while ArchiveCRLCache.addEntry takes the archive's lock. Any new
    // code that locks both must keep this order.
    synchronized (entries) {
      GeneralName dp = null;
      Map.Entry entry = null;
      Iterator it = entries.entrySet().iterator(), it2 = null;
      CRLHolder crl = null;
      while (it.hasNext()) {
        entry = (Map.Entry) it.next();
        dp = (GeneralName) entry.getKey();
        it2 = ((CRLBucket) entry.getValue()).iterator();
        while (it2.hasNext()) {
          crl = (CRLHolder) it2.next();
          if (tracer.isFineTraceEnabled()) {
            archive.log("CRL (" + crl.getDescription() + ") at DP '" + dp + "' added from Memory CRL Cache");
          }
          archive.addEntry(dp, crl);
        }
      }
    }
  }
}
