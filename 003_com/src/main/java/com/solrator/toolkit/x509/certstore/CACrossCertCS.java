package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.DerCoder;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.security.Principal;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.TimeLimitExceededException;

/**
 * Certificate store that reads the crossCertificatePair attribute of a CA entry in the directory
 * of the ValidationInfo. Each value is a CertificatePair: SEQUENCE { forward [0] Certificate
 * OPTIONAL, reverse [1] Certificate OPTIONAL }; both certificates are returned.
 */
class CACrossCertCS extends CertificateStore {

  private final ValidationInfo validationInfo;

  CACrossCertCS(ValidationInfo validationInfo) {
    // Fails at construction so a search never meets a missing ValidationInfo.
    if (validationInfo == null)
      throw new NullPointerException();
    this.validationInfo = validationInfo;
  }

  public CertificateSet findCerts(Principal principal) throws CertificationException {
    LdapDirectory directory = validationInfo.getDirectory();
    // Offline (no directory) or a principal that is not a Name, and so has no RFC 2253 form, means
    // no certificates.
    if (directory == null || !(principal instanceof Name))
      return null;
    byte[][] values;
    try {
      values = directory.getAttr(((Name) principal).getRFC2253String(), "crossCertificatePair");
    } catch (NamingException e) {
      // Only timeouts and communication errors are raised, so callers can tell an unreachable
      // directory from an entry or attribute that is simply absent.
      if (e instanceof TimeLimitExceededException || e instanceof CommunicationException)
        throw new CertificationException(
            "Could not find certificates due to a Directory communication error", e);
      return null;
    } catch (Exception e) {
      // Any other failure counts as no certificates found.
      return null;
    }
    if (values == null)
      return null;
    CertificateSet result = null;
    for (int i = 0; i < values.length; i++) {
      try {
        ASN1Object pair = DerCoder.decode(values[i]);
        // Each component is a [0] forward or [1] reverse Certificate, and either may be missing,
        // so a pair yields zero, one or two certificates.
        for (int j = 0; j < pair.countComponents(); j++) {
          ASN1Object certificate = (ASN1Object) ((CON_SPEC) pair.getComponentAt(j)).getValue();
          // The tagged content is re-encoded to DER so it can be parsed as a certificate.
          X509Certificate cert = new X509Certificate(DerCoder.encode(certificate));
          if (result == null)
            result = new CertificateSet(new X509Certificate[] { cert });
          else
            result.addElement(cert);
        }
      } catch (Exception e) {
        // A value that cannot be read is skipped so the other pairs are still returned; the result
        // stays null if none decodes.
        traceLog.trace("A crossCertificatePair value of '" + principal + "' cannot be read: "
            + e.getMessage());
      }
    }
    return result;
  }

  public CertificateSet findCerts(GeneralName name) throws CertificationException {
    if (name.getType() != GeneralName.directoryName)
      return null;
    return findCerts((Principal) name.getName());
  }
}
