package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.exceptions.RevocationException;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.x509.RevokedCertificate;
import iaik.x509.V3Extension;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.CRLNumber;
import iaik.x509.extensions.DeltaCRLIndicator;
import iaik.x509.extensions.FreshestCRL;
import iaik.x509.extensions.IssuingDistributionPoint;
import iaik.x509.extensions.ReasonCode;

import java.security.cert.CRLException;

/**
 * A CRL as the revocation stores handle it: with the certificate of its issuer once that has
 * been verified, and the delta CRL attached to it, if any. Extensions that cannot be read count
 * as absent.
 */
public class CRLHolder extends X509CRL {

  private X509Certificate issuer;
  private CRLHolder deltaCRL;

  public CRLHolder(byte[] encoding) throws CRLException {
    super(encoding);
  }

  /**
   * The CRL is copied by decoding its ASN.1 form. A coding error becomes an unchecked
   * IllegalArgumentException.
   */
  public CRLHolder(X509CRL crl) {
    try {
      decode(crl.toASN1Object());
    } catch (CodingException e) {
      throw new IllegalArgumentException("Invalid CRL: " + e.getMessage());
    }
  }

  /** Issuer, this update and CRL number, for messages. */
  public String getDescription() {
    CRLNumber number = getCRLNumber();
    return "issuer DN = '" + getIssuerDN() + "', thisUpdate = '" + getThisUpdate()
        + "', CRL number = " + (number == null ? "none" : number.getCRLNumber().toString())
        + (getDeltaIndicator() == null ? "" : ", delta CRL");
  }

  public IssuingDistributionPoint getIssuingDistributionPoint() {
    return (IssuingDistributionPoint) extension(IssuingDistributionPoint.oid);
  }

  public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
    return (AuthorityKeyIdentifier) extension(AuthorityKeyIdentifier.oid);
  }

  public CRLNumber getCRLNumber() {
    return (CRLNumber) extension(CRLNumber.oid);
  }

  public DeltaCRLIndicator getDeltaIndicator() {
    return (DeltaCRLIndicator) extension(DeltaCRLIndicator.oid);
  }

  /** The CRL number of this CRL if it is a delta CRL, else null. */
  public CRLNumber getDeltaCRLNumber() {
    // A CRL without a delta indicator gives null here even if it carries a CRL number.
    return getDeltaIndicator() == null ? null : getCRLNumber();
  }

  public FreshestCRL getFreshestCRL() {
    return (FreshestCRL) extension(FreshestCRL.oid);
  }

  public CRLHolder getDeltaCRL() {
    return deltaCRL;
  }

  public void setDeltaCRL(CRLHolder deltaCRL) {
    this.deltaCRL = deltaCRL;
  }

  /** The certificate of the issuer that verified this CRL, or null. */
  public X509Certificate getIssuerCertificates() {
    return issuer;
  }

  public void setIssuer(X509Certificate issuer) {
    this.issuer = issuer;
  }

  /**
   * Fails if this CRL or its delta CRL lists the certificate. A delta entry with the reason
   * removeFromCRL takes the certificate off the list.
   *
   * @exception RevocationException if the certificate is revoked
   */
  public void confirmNotRevoked(X509Certificate cert) throws RevocationException {
    // The base CRL entry is looked up first, and a delta entry for the same serial number
    // overrides it.
    RevokedCertificate entry = (RevokedCertificate) getRevokedCertificate(cert.getSerialNumber());
    if (deltaCRL != null) {
      RevokedCertificate deltaEntry = (RevokedCertificate) deltaCRL
          .getRevokedCertificate(cert.getSerialNumber());
      // A removeFromCRL entry clears the revocation. Any other delta entry replaces the base
      // entry, so its date is the one reported.
      if (deltaEntry != null)
        entry = reason(deltaEntry) == ReasonCode.removeFromCRL ? null : deltaEntry;
    }
    // Only one level of delta is consulted. A delta CRL's own delta is ignored.
    if (entry != null)
      throw new RevocationException("The certificate with serial number '"
          + cert.getSerialNumber() + "' and issuer DN '" + cert.getIssuerDN()
          + "' was revoked on " + entry.getRevocationDate() + " (" + getDescription() + ")",
          null, cert, entry);
  }

  private static int reason(RevokedCertificate entry) {
    try {
      // A missing or unreadable reason code counts as unspecified, which still means revoked.
      ReasonCode code = (ReasonCode) entry.getExtension(ReasonCode.oid);
      return code == null ? ReasonCode.unspecified : code.getReasonCode();
    } catch (Exception e) {
      return ReasonCode.unspecified;
    }
  }

  private V3Extension extension(ObjectID oid) {
    try {
      // Any exception while reading gives null, so a malformed extension looks absent to every
      // getter.
      return getExtension(oid);
    } catch (Exception e) {
      return null;
    }
  }
}
