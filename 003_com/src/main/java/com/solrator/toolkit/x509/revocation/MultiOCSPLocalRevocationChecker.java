package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.KeyAndCertContainer;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.x509.CertVerifier;

import iaik.x509.X509Certificate;

/**
 * A failover group of OCSP responders: the first responder is asked, and when it cannot give the
 * status the next one, until one answers. A revoked certificate fails at once.
 */
public class MultiOCSPLocalRevocationChecker implements RevocationChecker {

  private final OCSPRevocationChecker[] checkers;

  public MultiOCSPLocalRevocationChecker(OCSPConfiguration[] configurations,
      KeyAndCertContainer keyContainer, CertVerifier certVerifier) {
    // With no configurations, every check returns without error.
    checkers = new OCSPRevocationChecker[configurations.length];
    for (int i = 0; i < configurations.length; i++)
      checkers[i] = new OCSPRevocationChecker(configurations[i], keyContainer, certVerifier);
  }

  public void check(X509Certificate[] certs) throws CertificationException {
    if (certs == null)
      return;
    // Certificates are checked from the end of the chain to the start, each with its index.
    for (int i = certs.length - 1; i >= 0; i--)
      check(certs[i], certs, i);
  }

  public void check(X509Certificate cert, X509Certificate[] certs)
      throws CertificationException {
    check(cert, certs, 0);
  }

  public void check(X509Certificate cert) throws CertificationException {
    check(cert, null, 0);
  }

  public void check(X509Certificate cert, X509Certificate[] certs, int certIndex)
      throws CertificationException {
    CertificationException last = null;
    for (int i = 0; i < checkers.length; i++) {
      try {
        checkers[i].check(cert, certs, certIndex);
        return;
      } catch (RevocationException e) {
        // This catch must stay ahead of the CertificationException catch, so a revoked answer is
        // final and never leads to failover.
        throw e;
      } catch (CertificationException e) {
        LOG.trace("MultiOCSPLocalRevocationChecker: responder " + i + " failed: "
            + e.getMessage());
        last = e;
      }
    }
    // The error reported is the one from the last responder tried.
    if (last != null)
      throw last;
  }
}
