package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings of one OCSP responder: where it is (a locally configured URL and/or the AIA
 * extension of the certificates), how requests are built (nonce, requestor name, acceptable
 * responses, CertID hash, signing) and sent (timeouts in milliseconds, retries), which CAs it
 * answers for (all when the CA DN list is empty) and which responder certificates are trusted.
 */
public class OCSPConfiguration {

  /**
   * accessLocation and urlLocation are kept in step only by setURLLocation.
   */
  private GeneralName accessLocation;
  private URL urlLocation;
  private boolean aiaChecking = true;
  /**
   * Timeouts are in milliseconds.
   */
  private int connectTimeout = 10000;
  private int readTimeout = 10000;
  private int retries = 0;
  private boolean includeRequestorName = false;
  private boolean includeAcceptableResponses = false;
  private boolean useNonce = false;
  private boolean signRequest = false;
  /**
   * 0 means the verification certificate alone. See setSignRequest.
   */
  private int includeVerificationChain = 0;
  private AlgorithmID signingAlgorithm = AlgorithmID.SignatureAlgs.sha1WithRSAEncryption;
  private AlgorithmID certIDHashAlgorithm = AlgorithmID.MessageDigestAlgs.id_sha1;
  /**
   * An empty list means the responder answers for all CAs.
   */
  private final ArrayList caDNList = new ArrayList();
  private final ArrayList responderCertificates = new ArrayList();

  /** The locally configured responder as a GeneralName, or null. */
  public GeneralName getAccessLocation() {
    return accessLocation;
  }

  public URL getURLLocation() {
    return urlLocation;
  }

  public void setURLLocation(URL location) {
    this.urlLocation = location;
    // null clears both locations.
    this.accessLocation = location == null ? null
        : new GeneralName(GeneralName.uniformResourceIdentifier, location.toString());
  }

  /**
   * Returns the URL of an access location (a uniformResourceIdentifier GeneralName), or null if
   * it is not one.
   */
  public static URL convertAccessLocation(GeneralName location) {
    if (location == null || location.getType() != GeneralName.uniformResourceIdentifier)
      return null;
    try {
      // A malformed URI gives null, like a name that is not a URI.
      return new URL(location.getName().toString());
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public boolean getAIAChecking() {
    return aiaChecking;
  }

  public void setAIAChecking(boolean aiaChecking) {
    this.aiaChecking = aiaChecking;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  public int getRetries() {
    return retries;
  }

  public void setRetries(int retries) {
    this.retries = retries;
  }

  public boolean getIncludeRequestorName() {
    return includeRequestorName;
  }

  public void setIncludeRequestorName(boolean include) {
    this.includeRequestorName = include;
  }

  public boolean getIncludeAcceptableResponses() {
    return includeAcceptableResponses;
  }

  public void setIncludeAcceptableResponses(boolean include) {
    this.includeAcceptableResponses = include;
  }

  public boolean getUseNonce() {
    return useNonce;
  }

  public void setUseNonce(boolean useNonce) {
    this.useNonce = useNonce;
  }

  public boolean getSignRequest() {
    return signRequest;
  }

  /**
   * @param sign whether requests are signed
   * @param includeCerts the certificates sent with a signed request: 0 the verification
   *        certificate, 1 it and the CA chain, 2 none
   * @param algorithm the signature algorithm name (sha1WithRSAEncryption,
   *        sha256WithRSAEncryption, sha384WithRSAEncryption, sha512WithRSAEncryption,
   *        dsaWithSHA1, ecdsaWithSHA1), or null for the current one
   */
  public void setSignRequest(boolean sign, int includeCerts, String algorithm) {
    this.signRequest = sign;
    this.includeVerificationChain = includeCerts;
    // The sign flag and includeCerts are set even when algorithm is null. includeCerts is not
    // range-checked.
    if (algorithm == null)
      return;
    AlgorithmID[] known = { AlgorithmID.SignatureAlgs.sha1WithRSAEncryption,
        AlgorithmID.SignatureAlgs.sha256WithRSAEncryption,
        AlgorithmID.SignatureAlgs.sha384WithRSAEncryption,
        AlgorithmID.SignatureAlgs.sha512WithRSAEncryption, AlgorithmID.SignatureAlgs.dsaWithSHA1,
        AlgorithmID.SignatureAlgs.ecdsaWithSHA1 };
    String[] names = { "sha1WithRSAEncryption", "sha256WithRSAEncryption",
        "sha384WithRSAEncryption", "sha512WithRSAEncryption", "dsaWithSHA1", "ecdsaWithSHA1" };
    // names and known are paired by index and must stay in the same order. A name that matches
    // nothing leaves the algorithm unchanged.
    for (int i = 0; i < names.length; i++)
      if (names[i].equalsIgnoreCase(algorithm))
        signingAlgorithm = known[i];
  }

  public int getIncludeVerificationChain() {
    return includeVerificationChain;
  }

  public AlgorithmID getSigningAlgorithm() {
    return signingAlgorithm;
  }

  public AlgorithmID getCertIDHashAlgorithm() {
    return certIDHashAlgorithm;
  }

  /** Sets the CertID hash by name (sha1, sha256, sha384, sha512); null or another name is SHA-1. */
  public void setCertIDHashAlgorithm(String name) {
    if ("sha256".equalsIgnoreCase(name))
      certIDHashAlgorithm = AlgorithmID.MessageDigestAlgs.id_sha256;
    else if ("sha384".equalsIgnoreCase(name))
      certIDHashAlgorithm = AlgorithmID.MessageDigestAlgs.id_sha384;
    else if ("sha512".equalsIgnoreCase(name))
      certIDHashAlgorithm = AlgorithmID.MessageDigestAlgs.id_sha512;
    else
      certIDHashAlgorithm = AlgorithmID.MessageDigestAlgs.id_sha1;
  }

  /** Adds the DNs (Name objects) of CAs this responder answers for. */
  public void addCADNList(ArrayList names) {
    // Entries must be Name objects, or getCADNs throws ArrayStoreException.
    if (names != null)
      caDNList.addAll(names);
  }

  public ArrayList getCADNList() {
    // This is the live list, so changes by the caller change this configuration.
    return caDNList;
  }

  public Name[] getCADNs() {
    return (Name[]) caDNList.toArray(new Name[caDNList.size()]);
  }

  /** Adds trusted responder certificates; null adds none. */
  public void addResponderCertificates(X509Certificate[] certificates) {
    // The array's elements are added; the array itself is not kept.
    if (certificates != null)
      responderCertificates.addAll(Arrays.asList(certificates));
  }

  public ArrayList getResponderCertificateList() {
    // This is the live list, so changes by the caller change this configuration.
    return responderCertificates;
  }

  /** The trusted responder certificates, or null if there are none. */
  public X509Certificate[] getResponderCertificates() {
    // Returns null, not an empty array, when there are none.
    if (responderCertificates.isEmpty())
      return null;
    return (X509Certificate[]) responderCertificates
        .toArray(new X509Certificate[responderCertificates.size()]);
  }
}
