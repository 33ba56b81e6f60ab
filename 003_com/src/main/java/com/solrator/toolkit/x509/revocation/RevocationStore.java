package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;

import java.util.Collection;

/**
 * A source of CRLs, searched by CRL type and distribution point names.
 */
public abstract class RevocationStore {

  protected final ValidationInfo m_validationInfo;
  protected final TraceLog tracer;

  protected RevocationStore(ValidationInfo validationInfo) {
    this.m_validationInfo = validationInfo;
    // getLoggerName is abstract and called from this constructor, so a subclass must answer it
    // without fields set in its own constructor.
    this.tracer = TraceLogFactory.getInstance().getTraceLogInstance(
        "com.solrator.toolkit.x509.revocation." + getLoggerName(), getLoggerName());
  }

  /** The name of this store's trace log. */
  abstract String getLoggerName();

  /** The name of this store in messages. */
  protected abstract String getName();

  /**
   * Adds the CRLs of the given type found at the first of the distribution point names that has
   * any to the collection (as CRLHolder or iaik.x509.X509CRL objects).
   *
   * @return the name under which CRLs were found, or null
   */
  protected abstract GeneralName getCrlsByType(Collection certs, CRLType crlType,
      GeneralNames dpNames);

  /**
   * The store name is prefixed so traces of several stores can be told apart.
   */
  void log(String message) {
    tracer.trace(getName() + ": " + message);
  }

  void log(String message, Throwable cause) {
    tracer.trace(getName() + ": " + message, cause);
  }
}
