package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.CRLNumber;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.DeltaCRLIndicator;
import iaik.x509.extensions.ExtendedKeyUsage;
import iaik.x509.extensions.FreshestCRL;
import iaik.x509.extensions.IssuerAltName;
import iaik.x509.extensions.IssuingDistributionPoint;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.PrivateKeyUsagePeriod;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectInfoAccess;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Checks the extensions of certificate chains and CRLs: every critical extension must be one this
 * class knows or one an application registered a testlet for, the issuers of a chain must be CA
 * certificates allowed to sign certificates, within their path length.
 */
public class ExtensionTester {

  private static final ObjectID[] KNOWN_CERTIFICATE_EXTENSIONS = { BasicConstraints.oid,
      KeyUsage.oid, ExtendedKeyUsage.oid, SubjectAltName.oid, IssuerAltName.oid,
      CertificatePolicies.oid, AuthorityKeyIdentifier.oid, SubjectKeyIdentifier.oid,
      CRLDistributionPoints.oid, FreshestCRL.oid, AuthorityInfoAccess.oid, SubjectInfoAccess.oid,
      PrivateKeyUsagePeriod.oid };

  private static final ObjectID[] KNOWN_CRL_EXTENSIONS = { CRLNumber.oid, DeltaCRLIndicator.oid,
      IssuingDistributionPoint.oid, AuthorityKeyIdentifier.oid, FreshestCRL.oid,
      IssuerAltName.oid };

  /**
   * Keyed by the dotted OID string, which is the form found in the critical extension sets; a
   * second testlet for the same OID replaces the first.
   */
  private final Hashtable testlets = new Hashtable();

  /** Registers a testlet for the extension with the given object identifier. */
  public void addTestlet(ExtensionTestlet testlet, ObjectID oid) {
    testlets.put(oid.getID(), testlet);
  }

  /**
   * Checks the extensions of a chain.
   *
   * @param target the certificate being validated
   * @param chain the chain from the root of trust, usually ending with the target
   */
  public void validate(X509Certificate target, X509Certificate[] chain)
      throws ExtensionException {
    // With an empty chain last is -1, the loop does not run and only the target is checked below.
    int last = chain.length - 1;
    int intermediates = 0;
    // Walks from the target end toward the root, so intermediates counts the non-self-issued
    // certificates below the current one. For root, CA1, CA2, target: CA2 sees 0, CA1 sees 1, the
    // root sees 2, so a root path length of 1 fails.
    for (int i = last; i >= 0; i--) {
      X509Certificate certificate = chain[i];
      checkCritical(certificate, certificate.getCriticalExtensionOIDs(),
          KNOWN_CERTIFICATE_EXTENSIONS, chain);
      runTestlets(certificate, chain);
      // A target at the end gets only the critical extension and testlet checks; it need not be a
      // CA.
      if (i == last && certificate.equals(target))
        continue;
      BasicConstraints bc = (BasicConstraints) extension(certificate, BasicConstraints.oid);
      // A version 1 root of trust carries no extensions and is accepted as a CA.
      boolean v1Root = i == 0 && certificate.getVersion() < 3;
      if (!v1Root && (bc == null || !bc.ca()))
        throw new ExtensionException("The issuer '" + certificate.getSubjectDN()
            + "' is not a CA certificate");
      // Only a non-negative value is treated as a constraint.
      if (bc != null && bc.getPathLenConstraint() >= 0
          && intermediates > bc.getPathLenConstraint())
        throw new ExtensionException("The path length constraint of '"
            + certificate.getSubjectDN() + "' is exceeded");
      KeyUsage ku = (KeyUsage) extension(certificate, KeyUsage.oid);
      // A certificate without KeyUsage is not restricted from signing certificates.
      if (ku != null && !ku.isSet(KeyUsage.keyCertSign))
        throw new ExtensionException("The key of '" + certificate.getSubjectDN()
            + "' may not sign certificates");
      // Self-issued certificates do not count toward the path length.
      if (!certificate.isSelfIssued())
        intermediates++;
    }
    // A target that is not the last element is checked separately; the length test comes first so
    // chain[-1] is never read.
    if (chain.length == 0 || !chain[last].equals(target)) {
      checkCritical(target, target.getCriticalExtensionOIDs(), KNOWN_CERTIFICATE_EXTENSIONS,
          chain);
      runTestlets(target, chain);
    }
  }

  /**
   * Checks the extensions of a CRL: every critical one must be understood.
   *
   * @param crl the CRL
   * @param issuer the certificate of the CRL issuer
   */
  public void validate(X509CRL crl, X509Certificate issuer) throws ExtensionException {
    // Testlets registered for an OID also make a critical CRL extension understood, though none is
    // run here.
    checkCritical(null, crl.getCriticalExtensionOIDs(), KNOWN_CRL_EXTENSIONS, null);
  }

  private void checkCritical(X509Certificate certificate, Set critical, ObjectID[] known,
      X509Certificate[] chain) throws ExtensionException {
    if (critical == null)
      return;
    for (Iterator it = critical.iterator(); it.hasNext();) {
      String oid = (String) it.next();
      // A registered testlet makes the extension understood whether or not it is in the known
      // list.
      if (testlets.containsKey(oid))
        continue;
      boolean understood = false;
      for (int i = 0; i < known.length && !understood; i++)
        understood = known[i].getID().equals(oid);
      if (!understood)
        throw new ExtensionException("Unknown critical extension " + oid
            + (certificate == null ? "" : " in '" + certificate.getSubjectDN() + "'"));
    }
  }

  private void runTestlets(X509Certificate certificate, X509Certificate[] chain)
      throws ExtensionException {
    for (Iterator it = testlets.keySet().iterator(); it.hasNext();) {
      String oid = (String) it.next();
      // Every registered OID is looked up in each certificate; testlets run for extensions
      // present, critical or not.
      V3Extension ext = extension(certificate, new ObjectID(oid));
      if (ext != null)
        ((ExtensionTestlet) testlets.get(oid)).test(ext, certificate, chain);
    }
  }

  private static V3Extension extension(X509Certificate certificate, ObjectID oid)
      throws ExtensionException {
    try {
      // An extension that cannot be decoded becomes an ExtensionException naming the certificate
      // and the OID.
      return certificate.getExtension(oid);
    } catch (X509ExtensionInitException e) {
      throw new ExtensionException("The extension " + oid.getID() + " of '"
          + certificate.getSubjectDN() + "' cannot be read", e);
    }
  }
}
