package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventReason;
import com.solrator.toolkit.asn1.crmf.POPOSigningKey;
import com.solrator.toolkit.asn1.crmf.regCtrl.PKIArchiveOptions;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.exceptions.KeyGenerationException;
import com.solrator.toolkit.x509.policies.ClientSettings;
import com.solrator.toolkit.x509.policies.EntrustCertDefnSettings;
import com.solrator.toolkit.x509.policies.EntrustCertTypeSettings;

import iaik.x509.X509Certificate;
import iaik.x509.X509Extensions;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Map;

/**
 * What a CMP request asks for one certificate definition: the definition and certificate type,
 * why (an event reason), the entry it replaces, and the client generated key pair, if any. The
 * key pair is made by prepare, following the policy.
 */
public class EntrustPKIXCMPInjectedCertReqInfo {

    EntrustCertInfoId certDefn;
    EntrustCertInfoId certType;
    EntrustEventReason reason;
    KeyInfo entry;
    X509Certificate certificate;
    PublicKey publicKey;
    PrivateKey privateKey;
    X509Extensions extensions;
    POPOSigningKey popoSigningKey;
    PKIArchiveOptions archiveOptions;

    public EntrustPKIXCMPInjectedCertReqInfo(EntrustCertInfoId certDefn) {
        // With no reason given, the request carries a null event reason.
        this(certDefn, null);
    }

    public EntrustPKIXCMPInjectedCertReqInfo(EntrustCertInfoId certDefn, EntrustEventReason reason) {
        this.certDefn = certDefn;
        this.reason = reason;
    }

    /** A request that updates an entry of the Digital Identity. */
    EntrustPKIXCMPInjectedCertReqInfo(KeyInfo entry, EntrustEventReason reason) {
        this.entry = entry;
        this.reason = reason;
        // The certificate being replaced, so getCertificate can report it.
        this.certificate = entry.getCertificate();
        KeyAttributes2 attrs = entry.getOtherData();
        // An entry without other data leaves certDefn and certType null, and prepare then takes
        // the key as a signing key.
        if (attrs != null) {
            certDefn = attrs.getCertDefnInfoId();
            certType = attrs.getCertTypeInfoId();
        }
    }

    /**
     * Makes the key pair of this request when the client generates it: always for a verification
     * (signing) key, and for other keys unless the CA generates and backs them up. The key type
     * ("RSA-2048") comes from the certificate definition, else from the client settings; the
     * parameters from reqInfos under the algorithm name. A KeyGenerationUtil makes the keys where
     * they are kept (a token), else they are made in software.
     */
    void prepare(KeyGenerationUtil keyGenerator, ClientSettings settings, EntrustCertTypeSettings certTypeSettings,
            X509Certificate caCertificate, Map reqInfos) throws EntrustPKIXCMPException {
        // With no definition the key counts as signing; otherwise only a definition named
        // Verification, in any case, does.
        boolean signing = certDefn == null || "Verification".equalsIgnoreCase(certDefn.getName());
        String keyType = signing ? settings.getSigningKeyType() : settings.getEncryptionKeyType();
        // Signing keys are always made by the client; other keys only when key backup is not
        // allowed.
        boolean clientGenerated = signing || !settings.getKeyBackupAllowed();
        // Null type settings, or no definition for certDefn, keep the choice made from the client
        // settings.
        EntrustCertDefnSettings defn = certTypeSettings == null ? null : certTypeSettings.getCertdefn(certDefn);
        if (defn != null) {
            // The definition overrides the client settings: any key usage but encryption counts as
            // signing, and asking for client generation or for no backup gets a client key.
            signing = !"encryption".equalsIgnoreCase(defn.getKeyUsage());
            clientGenerated = signing || defn.isKeyClientGen() || !defn.isKeyBackup();
            if (defn.getKeyType() != null)
                keyType = defn.getKeyType();
        }
        // The CA generates this key, so publicKey and privateKey stay unset.
        if (!clientGenerated)
            return;
        // The key type supplies both the algorithm name and the strength passed on below.
        String algorithm = CredentialData.getAlgorithmName(keyType);
        int strength = CredentialData.getKeyStrength(keyType);
        // A missing map or entry gives null parameters; a value that is not an
        // AlgorithmParameterSpec throws ClassCastException.
        AlgorithmParameterSpec params = reqInfos == null ? null : (AlgorithmParameterSpec) reqInfos.get(algorithm);
        KeyPair keyPair;
        try {
            // A token generator gets the definition name as the purpose, or null when there is no
            // definition.
            if (keyGenerator != null)
                keyPair = keyGenerator.generateKeyPair(algorithm, strength, params, certDefn == null ? null : certDefn.getName());
            else
                keyPair = CredentialData.generateKeyPair(algorithm, strength, params);
        } catch (KeyGenerationException e) {
            // Both kinds of failure become an EntrustPKIXCMPException that names the key type and
            // keeps the cause.
            throw new EntrustPKIXCMPException("Unable to generate the " + keyType + " key-pair", e);
        } catch (GeneralSecurityException e) {
            throw new EntrustPKIXCMPException("Unable to generate the " + keyType + " key-pair", e);
        }
        // Set only after generation succeeds, so a failure leaves both keys as they were.
        publicKey = keyPair.getPublic();
        privateKey = keyPair.getPrivate();
    }

    public EntrustCertInfoId getCertDefnId() {
        return certDefn;
    }

    public void setCertDefn(EntrustCertInfoId certDefn) {
        this.certDefn = certDefn;
    }

    /** The certificate type of the request. */
    public EntrustCertInfoId getCertInfoId() {
        return certType;
    }

    public void setCertType(EntrustCertInfoId certType) {
        this.certType = certType;
    }

    public EntrustEventReason getReason() {
        return reason;
    }

    /** The key identifier of the entry this request updates, or null. */
    String getEntryKey() {
        return entry == null ? null : entry.getKeyIdentifier();
    }

    /** The certificate this request replaces, or null. */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /** Extensions asked for in the certificate, or null. */
    public X509Extensions getX509Extensions() {
        return extensions;
    }

    /** A proof of possession made elsewhere for the public key, or null. */
    public POPOSigningKey getPOPOSigningKey() {
        return popoSigningKey;
    }

    /** Archive options asked for a client generated key, or null for the default. */
    public PKIArchiveOptions getArchiveOptions() {
        return archiveOptions;
    }
}
