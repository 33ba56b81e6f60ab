package com.solrator.toolkit.x509.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrator.toolkit.User;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.x509.Pki;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

/** The client settings are read from the CA's policy certificates in the user's cache. */
public class ClientSettingsTest {

  /**
   * Builds SEQUENCE { type, SET { value } }, an attribute with exactly one value.
   */
  private static ASN1Object attribute(ObjectID type, ASN1Object value) {
    SEQUENCE attr = new SEQUENCE();
    attr.addComponent(type);
    SET values = new SET();
    values.addComponent(value);
    attr.addComponent(values);
    return attr;
  }

  /**
   * One directoryName, used for both the owner and the issuer.
   */
  private static GeneralNames names(Name name) {
    return new GeneralNames(new GeneralName(GeneralName.directoryName, name));
  }

  /** A policy certificate of the owner, issued by the CA and signed with the given key. */
  private static ModernPolicyCertificate policy(Name owner, X509Certificate ca, PrivateKey key,
      ASN1Object... attributes) throws Exception {
    // Field order: version, owner, issuer, signature algorithm, serial, validity, attributes.
    SEQUENCE body = new SEQUENCE();
    body.addComponent(new INTEGER(1));
    SEQUENCE ownerSeq = new SEQUENCE();
    // The owner names sit under context tag [1] inside their own SEQUENCE.
    ownerSeq.addComponent(new CON_SPEC(1, names(owner).toASN1Object()));
    body.addComponent(ownerSeq);
    SEQUENCE issuerSeq = new SEQUENCE();
    issuerSeq.addComponent(names((Name) ca.getSubjectDN()).toASN1Object());
    body.addComponent(issuerSeq);
    // This algorithm must match the outer one and the Signature below, or verification fails.
    body.addComponent(AlgorithmID.sha256WithRSAEncryption.toASN1Object());
    body.addComponent(new INTEGER(7));
    SEQUENCE validity = new SEQUENCE();
    // Validity runs from one day back to one day ahead, so the certificate holds now despite small
    // clock differences.
    validity.addComponent(new ChoiceOfTime(new Date(System.currentTimeMillis() - Pki.DAY)).toASN1Object());
    validity.addComponent(new ChoiceOfTime(new Date(System.currentTimeMillis() + Pki.DAY)).toASN1Object());
    body.addComponent(validity);
    SEQUENCE attrs = new SEQUENCE();
    for (ASN1Object a : attributes)
      attrs.addComponent(a);
    body.addComponent(attrs);
    Signature signer = Signature.getInstance("SHA256withRSA");
    signer.initSign(key);
    // The signature covers the DER of body exactly; body must not change after this line.
    signer.update(DerCoder.encode(body));
    SEQUENCE cert = new SEQUENCE();
    cert.addComponent(body);
    cert.addComponent(AlgorithmID.sha256WithRSAEncryption.toASN1Object());
    cert.addComponent(new BIT_STRING(signer.sign()));
    return new ModernPolicyCertificate(DerCoder.encode(cert));
  }

  @Test
  public void readsSettingsFromPolicyCertificatesInTheCache() throws Exception {
    KeyPair caKeys = Pki.rsa(), otherKeys = Pki.rsa();
    X509Certificate ca = Pki.cert("CN=Policy CA,O=Test", caKeys.getPublic(), null,
        caKeys.getPrivate(), true, 10);
    Name roleDN = new Name(DerCoder.decode(
        new X500Principal("CN=Officer Policy,O=Test").getEncoded()));

    // The main policy maps the officer role (the default) to its role policy certificate.
    SEQUENCE roleEntry = new SEQUENCE();
    // The entry is role number, an empty SEQUENCE, then the DN of the role policy certificate.
    roleEntry.addComponent(new INTEGER(ClientSettings.ROLE_OFFICER));
    roleEntry.addComponent(new SEQUENCE());
    roleEntry.addComponent(roleDN.toASN1Object());
    SEQUENCE roleMap = new SEQUENCE();
    roleMap.addComponent(roleEntry);
    ModernPolicyCertificate main = policy((Name) ca.getSubjectDN(), ca, caKeys.getPrivate(),
        attribute(AttributeCertificateBase.entrustAttrOid77_0, roleMap),
        attribute(AttributeCertificateBase.entrustAttrOid77_16,
            new OCTET_STRING("RSA-2048".getBytes("US-ASCII"))));
    ASN1Object grace = attribute(AttributeCertificateBase.entrustAttrOid77_17, new INTEGER(5));
    ASN1Object permits = attribute(AttributeCertificateBase.entrustAttrOid77_5,
        new BIT_STRING(new byte[] { (byte) 0x80 }));

    IniFile cache = new IniFile();
    PolicyCertificateManager.storePolicyCertificate(main, cache);
    // The role policy's owner is roleDN, the DN the main policy maps the officer role to.
    PolicyCertificateManager.storePolicyCertificate(
        policy(roleDN, ca, caKeys.getPrivate(), grace, permits), cache);
    User user = new User();
    user.setPolicyCertificate(cache);

    ClientSettings settings = new ClientSettings(user, ca, null, null);
    assertTrue(settings.isValid());
    assertEquals(ClientSettings.SOURCE_CACHE, settings.getClientSettingsSource());
    assertEquals("RSA-2048", settings.getUserEncKeyAlgm());
    assertEquals(5, settings.getCRLGracePeriod());
    assertTrue(settings.getPermitRoaming());
    assertFalse(settings.getPermitNonRoaming());

    // A role policy certificate not signed by the CA gives no settings.
    PolicyCertificateManager.storePolicyCertificate(
        policy(roleDN, ca, otherKeys.getPrivate(), grace, permits), cache);
    settings = new ClientSettings(user, ca, null, null);
    assertFalse(settings.isValid());
    // Invalid settings fall back to the default grace period.
    assertEquals(ClientSettings.DefaultPolicyValues.CRL_GRACE_PERIOD,
        settings.getCRLGracePeriod());
  }

  @Test
  public void readsTheKeyBackupFlagAsBitZeroOfItsBitString() throws Exception {
    KeyPair caKeys = Pki.rsa();
    X509Certificate ca = Pki.cert("CN=Policy CA,O=Test", caKeys.getPublic(), null,
        caKeys.getPrivate(), true, 10);
    Name roleDN = new Name(DerCoder.decode(
        new X500Principal("CN=Officer Policy,O=Test").getEncoded()));
    SEQUENCE roleEntry = new SEQUENCE();
    roleEntry.addComponent(new INTEGER(ClientSettings.ROLE_OFFICER));
    roleEntry.addComponent(new SEQUENCE());
    roleEntry.addComponent(roleDN.toASN1Object());
    SEQUENCE roleMap = new SEQUENCE();
    roleMap.addComponent(roleEntry);
    SEQUENCE policyFlags = new SEQUENCE();
    // The flags are an INTEGER, an empty SEQUENCE, then a BIT STRING whose bit 0 is the key backup
    // flag.
    policyFlags.addComponent(new INTEGER(0));
    policyFlags.addComponent(new SEQUENCE());
    // A single true bit is bit 0.
    policyFlags.addComponent(new BIT_STRING(new boolean[] { true }));
    ModernPolicyCertificate main = policy((Name) ca.getSubjectDN(), ca, caKeys.getPrivate(),
        attribute(AttributeCertificateBase.entrustAttrOid77_0, roleMap),
        attribute(AttributeCertificateBase.entrustAttrOid68_0, policyFlags));

    IniFile cache = new IniFile();
    PolicyCertificateManager.storePolicyCertificate(main, cache);
    // A role policy without attributes still gives valid settings.
    PolicyCertificateManager.storePolicyCertificate(policy(roleDN, ca, caKeys.getPrivate()), cache);
    User user = new User();
    user.setPolicyCertificate(cache);

    ClientSettings settings = new ClientSettings(user, ca, null, null);
    assertTrue(settings.isValid());
    assertTrue(settings.getKeyBackupAllowed());
  }
}
