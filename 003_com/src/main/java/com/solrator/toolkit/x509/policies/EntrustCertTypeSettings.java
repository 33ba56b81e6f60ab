package com.solrator.toolkit.x509.policies;

import com.solrator.toolkit.User;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertDefnInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.util.IniFile;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.utils.Util;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of a certificate type: its identifier and the settings of its certificate
 * definitions. They come from the certificate type policy a CA sends (EntrustCertPolicy ::=
 * SEQUENCE { certType EntrustCertInfoId, certDefns SEQUENCE OF EntrustCertDefnInfo }), or from
 * the user's policy certificate cache where updateUserPolicyCertCache keeps them: the type policy
 * under its identifier, the policy certificate of each definition under the definition's name.
 */
public class EntrustCertTypeSettings {

  /**
   * The cache section that holds each type policy, under the type's id.
   */
  private static final String TYPE_SECTION = "Certificate Type Policies";

  private EntrustCertInfoId certType;
  /** definition settings by lower-cased definition name */
  private final Map certDefns = new LinkedHashMap();
  /**
   * True when the CA sent the policy, or when the cache was read with policy certificates taken
   * from the directory.
   */
  private boolean fresh;

  /** Reads a certificate type policy as the CA sends it. */
  public EntrustCertTypeSettings(ASN1Object certPolicy) throws CodingException {
    try {
      // A null manager means policy certificates are not looked up, so definitions keep exactly
      // what the CA sent.
      load(certPolicy, null);
    } catch (CertificateException e) {
      // Only the message of the CertificateException is kept.
      throw new CodingException(e.getMessage());
    }
    fresh = true;
  }

  /**
   * Reads the settings of a certificate type from the user's policy certificate cache.
   *
   * @param typeId the identifier of the certificate type
   * @param fresh whether the policy certificates of the definitions are read again from the
   *        directory instead of the cache
   * @exception CertificateException if the type or a policy certificate cannot be found
   */
  public EntrustCertTypeSettings(User user, BigInteger typeId, boolean fresh)
      throws CertificateException {
    IniFile cache = user.getPolicyCertificate();
    // A user without a cache is treated like a missing entry.
    String encoded = cache == null ? "" : cache.getString(TYPE_SECTION, typeId.toString());
    if (encoded.length() == 0)
      throw new CertificateException("The policy of certificate type " + typeId
          + " is not in the policy certificate cache");
    PolicyCertificateManager manager = new PolicyCertificateManager(user);
    if (fresh)
      manager.setAccessMode(PolicyCertificateManager.SOURCE_DIRECTORY);
    try {
      // The cache holds the policy as Base64 of its DER encoding, as written by
      // updateUserPolicyCertCache.
      load(DerCoder.decode(Util.Base64Decode(Util.toASCIIBytes(encoded))), manager);
    } catch (CertificateException e) {
      // Rethrown unchanged so a missing policy certificate keeps its own message. Any other
      // failure is wrapped.
      throw e;
    } catch (Exception e) {
      throw new CertificateException("The policy of certificate type " + typeId
          + " cannot be read: " + e.getMessage());
    }
    this.fresh = fresh;
  }

  private void load(ASN1Object certPolicy, PolicyCertificateManager manager)
      throws CodingException, CertificateException {
    // Component 0 is certType and component 1 is the SEQUENCE OF certDefns.
    certType = new EntrustCertInfoId(certPolicy.getComponentAt(0));
    ASN1Object defns = certPolicy.getComponentAt(1);
    for (int i = 0; i < defns.countComponents(); i++) {
      EntrustCertDefnInfo info = new EntrustCertDefnInfo(defns.getComponentAt(i));
      String name = info.getCertdefn().getName();
      // Only when reading the cache: the definition is rebuilt with the policy certificate found
      // under the definition's name, the key updateUserPolicyCertCache stores it under.
      if (manager != null && info.getPolicycertdn() != null) {
        AttributeCertificateBase pc = manager.getPolicyCertByKey(info.getPolicycertdn(), name);
        info = new EntrustCertDefnInfo(info.getCertdefn(), info.getPolicycertdn(),
            pc.toASN1Object());
      }
      // The key is lower-cased, so a later definition whose name differs only in case replaces the
      // earlier one. LinkedHashMap keeps the policy's order.
      certDefns.put(name.toLowerCase(), new EntrustCertDefnSettings(info));
    }
  }

  /**
   * Keeps this certificate type policy and the policy certificates of its definitions in the
   * user's policy certificate cache.
   */
  public void updateUserPolicyCertCache(User user) {
    IniFile cache = user.getPolicyCertificate();
    if (cache == null) {
      // A user without a cache gets a new one, so the write below always has a target.
      cache = new IniFile();
      user.setPolicyCertificate(cache);
    }
    SEQUENCE defns = new SEQUENCE();
    for (Iterator it = certDefns.values().iterator(); it.hasNext();) {
      EntrustCertDefnSettings defn = (EntrustCertDefnSettings) it.next();
      AttributeCertificateBase pc = defn.getPolicyCert();
      if (pc != null)
        PolicyCertificateManager.storePolicyCertByKey(pc, defn.getCertdefn().getName(), cache);
      // Each definition is written as certdefn plus an optional [0] policy certificate DN. The
      // policy certificate itself is stored separately, under the definition name.
      SEQUENCE info = new SEQUENCE();
      info.addComponent(defn.getCertdefn().toASN1Object());
      if (defn.getPolicycertdn() != null)
        info.addComponent(new CON_SPEC(0, defn.getPolicycertdn().toASN1Object()));
      defns.addComponent(info);
    }
    SEQUENCE policy = new SEQUENCE();
    policy.addComponent(certType.toASN1Object());
    policy.addComponent(defns);
    // The reading constructor looks up typeId.toString(), so only a type with an id is found
    // again. A type without an id is stored under its name.
    cache.putString(TYPE_SECTION,
        certType.getId() != null ? certType.getId().toString() : certType.getName(),
        Util.toASCIIString(java.util.Base64.getEncoder().encode(DerCoder.encode(policy))));
  }

  public EntrustCertInfoId getCerttype() {
    return certType;
  }

  /** Iterates over the EntrustCertDefnSettings of the definitions. */
  public Iterator getCertdefns() {
    return certDefns.values().iterator();
  }

  /** The settings of the definition with the given name (case ignored), or null. */
  public EntrustCertDefnSettings getCertdefn(String name) {
    // Case is ignored through the lower-cased key. A null name throws NullPointerException.
    return (EntrustCertDefnSettings) certDefns.get(name.toLowerCase());
  }

  /** The settings of the definition equivalent to the given identifier, or null. */
  public EntrustCertDefnSettings getCertdefn(EntrustCertInfoId id) {
    for (Iterator it = certDefns.values().iterator(); it.hasNext();) {
      EntrustCertDefnSettings defn = (EntrustCertDefnSettings) it.next();
      // The first equivalent definition in policy order wins.
      if (defn.getCertdefn().isEquivalent(id))
        return defn;
    }
    return null;
  }

  /** Whether the settings were received from the CA or read again from the directory. */
  public boolean isFresh() {
    return fresh;
  }
}
