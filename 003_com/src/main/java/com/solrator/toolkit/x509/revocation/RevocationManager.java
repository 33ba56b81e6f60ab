package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.x509.CertVerifier;

import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks revocation with a list of checkers, tried in order: the first that determines the status
 * of a certificate decides; a revoked certificate fails at once, and when no checker can determine
 * the status the last failure is thrown. Roots of trust are not checked. Certificates found good
 * may be remembered for a trust cache interval.
 */
public class RevocationManager implements RevocationChecker {

  private final CertVerifier certVerifier;
  private final List checkers = new ArrayList();
  /**
   * Returned without copying by getCertificatesBeingChecked, so every caller sees and changes the
   * same list.
   */
  private final ArrayList certificatesBeingChecked = new ArrayList();
  /** certificate -> time (ms) until which it counts as not revoked */
  private final Map trustCache = new HashMap();
  private long trustCacheMillis = 0;

  public RevocationManager(CertVerifier certVerifier) {
    this.certVerifier = certVerifier;
  }

  /** Adds a checker after those already added; null is ignored. */
  public void addRevocationChecker(RevocationChecker checker) {
    if (checker != null)
      checkers.add(checker);
  }

  /** Remembers certificates found not revoked for the given number of seconds. */
  public void setTrustCache(int seconds) {
    // Multiplying by 1000L makes the product long, so large counts do not overflow int: 3,000,000
    // s gives 3,000,000,000 ms. Zero or less turns caching off, and clearing drops entries made
    // under the old interval.
    trustCacheMillis = seconds * 1000L;
    synchronized (trustCache) {
      trustCache.clear();
    }
  }

  /** The certificates whose OCSP responder certificates are being checked, to detect loops. */
  public ArrayList getCertificatesBeingChecked() {
    return certificatesBeingChecked;
  }

  public void check(X509Certificate[] certs) throws CertificationException {
    if (certs == null)
      return;
    // Walks from the end of the chain toward the root and skips trusted certificates, so roots of
    // trust are never passed to the checkers.
    for (int i = certs.length - 1; i >= 0; i--)
      if (!certVerifier.getCertificateStore().isTrustedCertificate(certs[i]))
        check(certs[i], certs, i);
  }

  public void check(X509Certificate cert, X509Certificate[] certs)
      throws CertificationException {
    // When cert is not in the chain, or certs is null, index 0 is passed; with duplicates the last
    // match wins.
    int index = 0;
    for (int i = 0; certs != null && i < certs.length; i++)
      if (certs[i].equals(cert))
        index = i;
    check(cert, certs, index);
  }

  public void check(X509Certificate cert) throws CertificationException {
    check(cert, null, 0);
  }

  public void check(X509Certificate cert, X509Certificate[] certs, int certIndex)
      throws CertificationException {
    if (cert == null)
      return;
    // An expired entry is removed so the map does not keep stale certificates; the checkers
    // themselves run outside this lock.
    synchronized (trustCache) {
      Long until = (Long) trustCache.get(cert);
      if (until != null && until.longValue() > System.currentTimeMillis())
        return;
      trustCache.remove(cert);
    }
    CertificationException last = null;
    for (int i = 0; i < checkers.size(); i++) {
      try {
        ((RevocationChecker) checkers.get(i)).check(cert, certs, certIndex);
        if (trustCacheMillis > 0)
          synchronized (trustCache) {
            trustCache.put(cert, Long.valueOf(System.currentTimeMillis() + trustCacheMillis));
          }
        return;
      } catch (RevocationException e) {
        throw e;
      } catch (CertificationException e) {
        LOG.trace("RevocationManager: the revocation status of '" + cert.getSubjectDN()
            + "' was not determined by checker " + i + ": " + e.getMessage());
        last = e;
      }
    }
    // With no checkers added, last stays null and the method returns normally.
    if (last != null)
      throw last;
  }
}
