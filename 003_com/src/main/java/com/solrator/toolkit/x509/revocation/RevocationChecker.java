package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;

import iaik.x509.X509Certificate;

/**
 * Checks whether certificates are revoked. A revoked certificate gives a RevocationException;
 * a status that cannot be determined gives another CertificationException.
 */
public interface RevocationChecker {

  /**
   * Shared trace log of the revocation package; as an interface field it is implicitly static and
   * final, so it is created once, when the interface is initialized.
   */
  TraceLog LOG = TraceLogFactory.getInstance().getTraceLogInstance(
      "com.solrator.toolkit.x509.revocation.RevocationChecker", "RevocationChecker");

  /** Checks the certificates of a chain (root of trust first). */
  void check(X509Certificate[] certs) throws CertificationException;

  /** Checks a certificate whose validated chain is given, which may be null. */
  void check(X509Certificate cert, X509Certificate[] certs) throws CertificationException;

  /** Checks a certificate found at the given index of the chain. */
  void check(X509Certificate cert, X509Certificate[] certs, int certIndex)
      throws CertificationException;

  /** Checks a single certificate. */
  void check(X509Certificate cert) throws CertificationException;
}
