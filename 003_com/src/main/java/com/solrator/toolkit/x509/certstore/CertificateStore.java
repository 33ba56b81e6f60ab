package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;

import iaik.asn1.structures.GeneralName;

import java.security.Principal;

/**
 * A source of certificates, searched by the subject name or by a location (a GeneralName such as
 * a directory name or a URL).
 */
public abstract class CertificateStore {

  /**
   * One trace log shared by every store subclass.
   */
  protected static TraceLog traceLog = TraceLogFactory.getInstance().getTraceLogInstance(
      "com.solrator.toolkit.x509.certstore.CertificateStore", "CertificateStore");

  /** Returns the certificates issued to the given name, or null if there are none. */
  public abstract CertificateSet findCerts(Principal principal) throws CertificationException;

  /** Returns the certificates found at the given location, or null if there are none. */
  public abstract CertificateSet findCerts(GeneralName name) throws CertificationException;

  /**
   * Like findCerts, but a failing store gives null.
   */
  public CertificateSet find(Principal principal) {
    // Only CertificationException becomes null, so a failed search and an empty result look the
    // same to callers; runtime exceptions still propagate.
    try {
      return findCerts(principal);
    } catch (CertificationException e) {
      traceLog.trace("Certificate search for '" + principal + "' failed: " + e.getMessage());
      return null;
    }
  }
}
