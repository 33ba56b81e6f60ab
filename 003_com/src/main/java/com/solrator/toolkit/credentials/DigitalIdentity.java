/*
 * Exposes a logged-in user's keys and certificates and runs key management against the CMP server
 * reached through the user's manager transport. login must run first: it reads the credentials,
 * checks the root of trust and sets the user, credentialSet and certVerifier fields that the
 * accessors and key-management methods read. internalDoKeyManagement collects request-info objects
 * keyed by key identifier (expired, revoked, near expiry, forced, DN change). It then either rolls
 * keys over directly in manageKeysAndWrite or takes the event-driven path in manageEventKeys,
 * which can also certify new certificate definitions and synchronize the store. Both paths build
 * changes in a copy of the credential set, copy its state back, write through the user's
 * credential writer and confirm with the server, recording progress as named entries in the shared
 * UserStatus.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventIdentifier;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventReason;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustState;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.CertificationRootException;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserKeyManagementException;
import com.solrator.toolkit.exceptions.UserRecoverException;
import com.solrator.toolkit.security.provider.ConfinedKey;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.CertVerifier;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.UserRevocationInfo;
import com.solrator.toolkit.x509.certstore.CertificateGraph;
import com.solrator.toolkit.x509.policies.ClientSettings;
import com.solrator.toolkit.x509.policies.EntrustCertDefnSettings;
import com.solrator.toolkit.x509.policies.EntrustCertTypeSettings;
import com.solrator.toolkit.x509.policies.PasswordRuleTester;
import com.solrator.toolkit.x509.testlets.ExtensionTester;
import com.solrator.toolkit.x509.testlets.ExtensionTestlet;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.asn1.structures.PolicyInformation;
import iaik.utils.Base64Exception;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.PrivateKeyUsagePeriod;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NameNotFoundException;

/**
 * One instance carries state from login through key management to logout; the class is final, so
 * none of its methods can be overridden.
 */
final public class DigitalIdentity
{
    /**
     * 100 days in milliseconds: 24*60*60*100 = 8,640,000 still fits an int, and the final 1000L
     * widens the product to long, giving 8,640,000,000. isNearExpiry subtracts it from the end of
     * the usable period when no certificate-definition percentage applies.
     */
    private static final long NEAR_EXPIRY_MARGIN_MILLIS = 24 * 60 * 60 * 100 * 1000L;
    /**
     * Default share of the usable period after which a certificate counts as near expiry; replaced
     * by the definition's update percentage when that lies strictly between 0 and 100.
     */
    private static final double DEFAULT_UPDATE_FRACTION = 0.5;
    /**
     * Share of the certificate validity kept as the usable period when there is no readable
     * private-key usage period and the key usage is absent or has bit 1 or bit 2 set.
     */
    private static final double USAGE_LIFETIME_FRACTION = 0.7;
    /**
     * Policy identifier searched for in the signing certificate's CertificatePolicies by
     * hasDigitalIdentityPolicy; a match permits server login.
     */
    private static final ObjectID CERT_POLICY_OID = new ObjectID("1.2.840.113533.7.75.3");
    /**
     * Extension identifier whose presence on the verification certificate makes
     * ensureClientSettings fail when no valid client settings can be obtained.
     */
    private static final ObjectID ENTRUST_POLICY_OID = new ObjectID("2.16.840.1.114027.30.2");

    /**
     * Used by checkPublicationPending to allow one day, 86,400 seconds, after the recorded
     * publication time.
     */
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;
    /**
     * Definition id that applyCertDefnsToEntries assigns to entries and requests whose definition
     * name is neither Verification nor Encryption.
     */
    private static final EntrustCertInfoId UNKNOWN_CERT_DEFN = new EntrustCertInfoId("Unknown", BigInteger.ZERO);

    /**
     * Set by login; the key-management methods read its credential writer and reader, client
     * settings, directory and manager transport through it.
     */
    private User user;
    /**
     * Status board shared by all operations: methods put and remove named entries, and
     * clearKeyManagementStatus resets the key-management ones before each run.
     */
    private UserStatus status;
    /**
     * Store taken from the credential reader at login; logout clears its entries, and key
     * management changes its contents through copyStateFrom instead of replacing the reference.
     */
    private CredentialSet credentialSet;
    /**
     * Certificate-type settings used to match entries to definitions. Null until a hardware login,
     * ensureClientSettings, isKeyRolloverNeeded, manageEventKeys or completeExport sets it; while
     * null, getEntryUpdateReason applies the default expiry rules.
     */
    private EntrustCertTypeSettings certTypeSettings;
    /**
     * Built in login from the root certificate; isRevoked and the CMP exchanges use it, so they
     * need a completed login.
     */
    private CertVerifier certVerifier;
    /**
     * True only after login reaches its last statement; logout sets it back to false.
     */
    private boolean loggedOn;

    public DigitalIdentity()
    {
        // status has no initializer, so this test always passes and each instance starts with its
        // own new UserStatus.
        if (status == null)
            status = new UserStatus();
    }

    /**
     * Returns the verification entry's private key, passed through wrapPrivateKey, or null when
     * the set has no verification entry.
     */
    public PrivateKey getSigningKey()
    {
        KeyInfo ke = credentialSet.getVerificationEntry();
        if (ke == null)
            return null;

        return wrapPrivateKey(ke.getPrivateKey());
    }

    /**
     * Same as getSigningKey but for the current encryption entry; null when the set has none.
     */
    public PrivateKey getDecryptionKey()
    {
        KeyInfo ke = credentialSet.getEncryptionEntry();
        if (ke == null)
            return null;

        return wrapPrivateKey(ke.getPrivateKey());
    }

    /**
     * Uses findUsableEntry for the issuer and serial, unlike getUserKey; null when the set returns
     * no entry.
     */
    public PrivateKey getDecryptionKey(Name issuer, BigInteger serialNumber)
    {
        KeyInfo ke = credentialSet.findUsableEntry(issuer, serialNumber);
        if (ke == null)
            return null;

        return wrapPrivateKey(ke.getPrivateKey());
    }

    /**
     * One wrapped key per element of getKeyEntries, in the same order, so index i matches index i
     * of getDecryptionSerialNumbers and getDecryptionIssuers, which walk the same list.
     */
    public PrivateKey[] getAllDecryptionKeys()
    {
        List keEntries = credentialSet.getKeyEntries();

        int numEntries = keEntries.size();
        PrivateKey results[] = new PrivateKey[numEntries];
        for (int i = 0; i < numEntries; i++) {
            KeyInfo currentKE;

            currentKE = (KeyInfo) keEntries.get(i);

            results[i] = wrapPrivateKey(currentKE.getPrivateKey());
        }

        return results;
    }

    /**
     * Uses findByIssuerAndSerial, the same lookup as getUserCertificate and getUpdateReason,
     * rather than findUsableEntry.
     */
    public PrivateKey getUserKey(Name issuer, BigInteger serialNumber)
    {
        KeyInfo ke = credentialSet.findByIssuerAndSerial(issuer, serialNumber);
        if (ke == null)
            return null;

        return wrapPrivateKey(ke.getPrivateKey());
    }

    public X509Certificate getVerificationCertificate()
    {
        KeyInfo ke = credentialSet.getVerificationEntry();
        if (ke == null)
            return null;

        return ke.getCertificate();
    }

    public X509Certificate getEncryptionCertificate()
    {
        KeyInfo ke = credentialSet.getEncryptionEntry();
        if (ke == null)
            return null;

        return ke.getCertificate();
    }

    /**
     * Collects the certificates of getActiveEntries and skips entries that hold none, so the array
     * can be shorter than the entry list.
     */
    public X509Certificate[] getUserCertificates()
    {
        Iterator entriesIt;
        List<X509Certificate> certs;

        entriesIt = credentialSet.getActiveEntries().iterator();
        certs = new ArrayList<X509Certificate>();

        while (entriesIt.hasNext()) {
            KeyInfo ke = (KeyInfo) entriesIt.next();
            X509Certificate cert = ke.getCertificate();
            if (cert != null)
                certs.add(cert);
        }

        return certs.toArray(new X509Certificate[certs.size()]);
    }

    /**
     * Filters non-archived entries that hold a certificate by key usage; certificates come back in
     * the order of getEntries.
     */
    public X509Certificate[] getUserCertificates(KeyUsage keyUsage, boolean acceptSuperset)
    {
        Iterator allEntriesIt;
        KeyAttributes2 attrs;
        X509Certificate cert;
        KeyUsage certKeyUsage;
        List<X509Certificate> results;
        KeyInfo ke;

        allEntriesIt = credentialSet.getEntries().iterator();
        results = new LinkedList<X509Certificate>();

        // With no requested usage, only certificates that carry no KeyUsage extension are
        // returned.
        if (keyUsage == null) {
            while (allEntriesIt.hasNext()) {
                ke = (KeyInfo) allEntriesIt.next();
                attrs = ke.getOtherData();
                // Only an archive flag equal to Boolean.TRUE skips the entry; a null flag counts
                // as not archived.
                if (Boolean.TRUE.equals(attrs.getArchiveInfo()))
                    continue;

                cert = ke.getCertificate();
                if (cert == null)
                    continue;

                certKeyUsage = cert.getKeyUsageExtension();
                if (certKeyUsage != null)
                    continue;

                results.add(cert);
            }
        } else {
            while (allEntriesIt.hasNext()) {
                ke = (KeyInfo) allEntriesIt.next();
                attrs = ke.getOtherData();
                if (Boolean.TRUE.equals(attrs.getArchiveInfo()))
                    continue;

                cert = ke.getCertificate();
                if (cert == null)
                    continue;

                certKeyUsage = cert.getKeyUsageExtension();

                // Usage is compared as raw bit masks from KeyUsage.get().
                int requestedUsage = keyUsage.get();
                // Superset mode: a certificate without the extension is accepted as allowing any
                // usage, and one with it must have every requested bit. Example: requested 0x01
                // and certificate 0x03 gives 0x01 & 0x03 = 0x01, equal to the request, so it
                // matches.
                if (acceptSuperset) {
                    if (certKeyUsage != null) {
                        if ((requestedUsage & certKeyUsage.get())
                            != requestedUsage)
                            continue;
                    }

                    results.add(cert);
                } else {
                    // Exact mode needs the extension and identical bits, so a 0x03 certificate
                    // does not match a request for 0x01.
                    if (certKeyUsage == null
                        || requestedUsage != certKeyUsage.get())
                        continue;

                    results.add(cert);
                }
            }
        }

        X509Certificate certArray[] = results.toArray(
          new X509Certificate[results.size()]);
        return certArray;
    }

    public X509Certificate getUserCertificate(Name issuer, BigInteger serialNumber)
    {
        KeyInfo ke = credentialSet.findByIssuerAndSerial(issuer, serialNumber);
        if (ke == null)
            return null;

        return ke.getCertificate();
    }

    /**
     * The CA certificate is the set's active primary certificate.
     */
    public X509Certificate getCaCertificate()
    {
        return credentialSet.getActivePrimaryCertificate();
    }

    /**
     * Prefers the active secondary certificate; otherwise falls back to the active primary only
     * when it is self-signed, and returns null when neither applies. login refuses a null result
     * and also rejects a non-self-signed secondary.
     */
    public X509Certificate getRootCertificate()
    {
        X509Certificate cert = credentialSet.getActiveSecondaryCertificate();
        if (cert != null)
            return cert;

        cert = credentialSet.getActivePrimaryCertificate();
        if (cert != null && cert.isSelfSigned())
            return cert;

        return null;
    }

    /**
     * Key identifiers have the form Base64 DER issuer, a comma, then the serial; this returns the
     * text after the first comma. With no comma indexOf gives -1 and the whole identifier is
     * returned.
     */
    public String[] getDecryptionSerialNumbers()
    {
        List keEntries = credentialSet.getKeyEntries();
        int numEntries = keEntries.size();
        String results[] = new String[numEntries];

        for (int i = 0; i < numEntries; i++) {
            KeyInfo ke = (KeyInfo) keEntries.get(i);
            String keyID = ke.getKeyIdentifier();
            String serialStr = keyID.substring(keyID.indexOf(',') + 1);
            results[i] = serialStr;
        }

        return results;
    }

    /**
     * Decodes the text before the first comma of each key identifier as Base64 DER into a Name. An
     * identifier without a comma makes substring(0, -1) throw StringIndexOutOfBoundsException; bad
     * Base64 or DER surfaces as the declared exceptions.
     */
    public Name[] getDecryptionIssuers()
      throws Base64Exception, CodingException
    {
        List keEntries = credentialSet.getKeyEntries();
        int numEntries = keEntries.size();
        Name results[] = new Name[numEntries];

        for (int i = 0; i < numEntries; i++) {
            KeyInfo ke = (KeyInfo) keEntries.get(i);
            String keyID = ke.getKeyIdentifier();
            String base64DER = keyID.substring(0, keyID.indexOf(','));
            byte derBytes[] = Util.Base64Decode(Util.toASCIIBytes(base64DER));
            Name name = new Name(DerCoder.decode(derBytes));
            results[i] = name;
        }

        return results;
    }

    /**
     * null when the store keeps no password history; otherwise the history's timestamp boxed as an
     * Integer.
     */
    public Integer getPasswordTimestamp()
    {
        PasswordHistory passHistory = credentialSet.getPasswordHolder();
        if (passHistory == null)
            return null;
        return new Integer(passHistory.getTimestamp());
    }

    public Name getUserDN()
    {
        return credentialSet.getSubjectName();
    }

    public boolean isLoggedOn()
    {
        return loggedOn;
    }

    /**
     * Changes the store password after checking the current one, the policy rules and the reuse
     * history, then writes the store; a wrong current password raises UserBadPasswordException
     * before anything changes.
     */
    public void changePassword(SecureStringBuffer password,
      SecureStringBuffer newPassword)
      throws UserFatalException, UserBadPasswordException
    {
        CredentialKind credKind;

        CredentialWriter credWriter = user.getCredentialWriter();
        // A writer is required even for software-only credentials, so this check comes before the
        // branch below.
        if (credWriter == null) {
            throw new UserFatalException(
              "Password-change operation requires a credential-writer");
        }

        AbstractCredentials credentials;

        credentials = user.getCredentialReader().getCredentials();
        credKind = credWriter.getCredentialKind();

        // Software-only credentials hand the whole change to the credential kind; no
        // current-password, rule or history check happens here and nothing is written.
        if (credentials.isSoftwareOnly()) {
            credKind.authenticate(password, newPassword);
            return;
        }

        try {
            credKind.loadFrom(credentials);

            // The current password is compared before any rule is applied; the resulting
            // UserBadPasswordException is not wrapped by the outer catch.
            if (!credentials.getPassword().equals(password)) {
                throw new UserBadPasswordException(
                  "The current password provided is incorrect");
            }

            PasswordRuleTester passTester;

            passTester = null;
            // Client settings are made valid first so the password rules come from current policy
            // where possible.
            ensureClientSettings();
            try {
                passTester = user.getClientSettings().getPasswordRuleTester();
            } catch (CertificateException e) {
                throw new UserFatalException(
                  "Unable to extract the password rules from the client policy settings",
                  e);
            }

            PasswordHistory passHistory = credentialSet.getPasswordHolder();

            // Rejects a new password whose digest is in the stored history; skipped when the store
            // keeps no history.
            if (passHistory != null)
                passTester.checkHistory(newPassword, passHistory.getDigests());

            if (!credKind.isKeyPairType()) {
                // Key-pair credentials skip the password constraint checking.
                passTester.validatePassword(newPassword);
            }

            // Authentication with old and new passwords runs only after every rule check passes,
            // and the in-memory password and history change only after it succeeds.
            credKind.authenticate(password, newPassword);

            credentials.setPassword(newPassword);
            // The history is trimmed to the rule's not-reuse count as the new password is added.
            if (passHistory != null)
                passHistory.addPasswordWithLimit(newPassword,
                  passTester.getNotReuseLastPasswords());

            // saveTo(null) writes the whole store; release sits in finally so the kind is freed
            // even when the write fails.
            try {
                credKind.saveTo(null);
            } finally {
                credKind.release();
            }
        } catch (UserFatalException e) {
            // Only UserFatalException is rewrapped; other exceptions propagate unchanged.
            throw new UserFatalException("Password change failed", e);
        }
    }

    /**
     * Writes the current store through the credential writer: load the credentials into the kind,
     * saveTo(null), then release in finally.
     */
    public void write()
      throws UserFatalException
    {
        AbstractCredentials credentials = user.getCredentialReader().getCredentials();
        CredentialWriter credWriter = user.getCredentialWriter();

        // The software-only test comes before the writer test, so such credentials get this error
        // even when no writer is set.
        if (credentials.isSoftwareOnly()) {
            throw new UserFatalException(
              "A Digital Identity write operation is not possible using "
              + "Entrust Single Login");
        }
        if (credWriter == null) {
            throw new UserFatalException(
              "In order for the Digital Identity to be written, a credential-writer is required");
        }

        CredentialKind credKind = credWriter.getCredentialKind();
        credKind.loadFrom(credentials);

        try {
            credKind.saveTo(null);
        } finally {
            credKind.release();
        }
    }

    public CertVerifier getCertVerifier()
    {
        return certVerifier;
    }

    /**
     * loggedOn becomes false and the set's entries are cleared; the user, verifier and settings
     * fields are kept.
     */
    public void logout()
    {
        loggedOn = false;
        credentialSet.clearEntries();
    }

    public UserStatus getUserStatus()
    {
        return status;
    }

    /**
     * Delegates to isUpdateRequired: true as soon as any entry has an update reason.
     */
    public boolean isUserKeyUpdateRequired()
    {
        return isUpdateRequired();
    }

    /**
     * Returns the reason for the entry that matches the certificate's issuer and serial, or null
     * if the set has no such entry or it needs no update.
     */
    public EntrustEventReason isUserKeyUpdateRequired(
      X509Certificate certificate)
    {
        return getUpdateReason(certificate);
    }

    /**
     * Certificates of the entries that have an update reason; an entry without a certificate never
     * has one, so the array holds no nulls.
     */
    public X509Certificate[] isUserKeyUpdatesRequired()
    {
        return getUpdateRequiredCertificates();
    }

    /**
     * Flags each non-archived entry with reason other and runs key management.
     */
    public void updateAllUserKeysAndCerts()
      throws UserFatalException, UserKeyManagementException,
      UserRecoverException
    {
        updateAllEntries();
    }

    /**
     * Requests updates for the given certificates; fails before contacting the server if any of
     * them is unknown or archived.
     */
    public void updateUserKeysAndCerts(X509Certificate[] decryptCerts)
      throws UserFatalException, UserKeyManagementException,
      UserRecoverException
    {
        updateEntries(decryptCerts);
    }

    /**
     * Passes a new empty map rather than null, so internalDoKeyManagement treats it as
     * caller-supplied: with a V2 upgrade enabled this sends control to the event path.
     */
    public void doRequiredKeyManagement()
      throws UserKeyManagementException, UserFatalException,
      UserRecoverException
    {
        Map certRequestInfo;

        certRequestInfo = new HashMap();
        internalDoKeyManagement(certRequestInfo);
    }

    /**
     * Completes an export of this user into the server reached through the given transport; see
     * completeExport.
     */
    public void completeUserExport(ManagerTransport protocolTransport)
      throws UserKeyManagementException, UserFatalException,
      UserRecoverException
    {
        completeExport(protocolTransport);
    }

    /**
     * Returns keys that callers can use without direct access to the stored key object.
     */
    private PrivateKey wrapPrivateKey(PrivateKey key)
    {
        com.solrator.toolkit.security.provider.PrivateKey ePrivKey;

        try {
            // Each stored key must be the toolkit provider's PrivateKey; anything else is turned
            // into a RuntimeException.
            ePrivKey = (com.solrator.toolkit.security.provider.PrivateKey) key;
        } catch (ClassCastException e) {
            throw new RuntimeException(
              "Logic error: Private keys in the Digital Identity must be internally represented as Entrust private-keys");
        }

        // Keys whose getType() equals the string tested here are returned inside a ConfinedKey;
        // other provider keys are returned as they are.
        if (ePrivKey.getType().equals("EntrustPrivateKey"))
            return new ConfinedKey((EntrustPrivateKey) ePrivKey);

        return ePrivKey;
    }

    /**
     * Step order matters: the store is read before any certificate check, the transports get
     * credentials before policy is fetched, and loggedOn is set only at the end. A failure at any
     * step leaves loggedOn false while user and credentialSet already point at the new
     * credentials.
     */
    public void login(CredentialReader credentialReader, User user,
      SecureStringBuffer password, boolean newest)
      throws UserFatalException, UserBadPasswordException,
      CertificateException
    {
        X509Certificate certToVerify;

        this.user = user;

        AbstractCredentials credentials;

        credentials = credentialReader.getCredentials();

        // The store is read with the password before getStore is called, so the set reflects the
        // credentials just read.
        credentials.readCredentials(user, password);

        credentialSet = credentials.getStore();
        // newest makes the set prefer the newest entries; updateCaCertificates uses the same flag
        // to apply CA changes at once instead of as pending.
        credentialSet.setPreferNewest(newest);

        // The secondary certificate is checked when present, else the primary; any exception from
        // verify(), not only a bad signature, becomes a CertificateException carrying just the
        // text.
        certToVerify = credentialSet.getSecondaryCertificate();
        if (certToVerify == null)
            certToVerify = credentialSet.getPrimaryCertificate();

        try {
            certToVerify.verify();
        } catch (Exception e) {
            throw new CertificateException(e.toString());
        }

        // Provide the user's credentials to the Directory and Security
        // Manager transports.

        if (user.isOnline()) {
            // Only online users pass the signing certificate, CA certificate and signing key to
            // the transports; a null directory or manager transport is skipped.
            X509Certificate sigCert = getVerificationCertificate();
            PrivateKey sigKey = getSigningKey();
            X509Certificate clientCACert = credentialSet.getActivePrimaryCertificate();

            LdapDirectory ldapTransport = this.user.getDirectory();
            if (ldapTransport != null)
                ldapTransport.setClientCredentials(sigCert, clientCACert, sigKey);

            ManagerTransport protocolTransport = this.user.getManagerTransport();
            if (protocolTransport != null)
                protocolTransport.setClientCredentials(sigCert, clientCACert, sigKey);
        }

        // Hardware-based credentials act as a creator: type settings come from it, the store is
        // written at once and finish marks success. On a write failure completeWith receives the
        // message chain before the exception is rethrown; the password and CA checks of the other
        // branch do not run.
        if (credentials.isHardwareBased()) {
            AbstractCredentialCreator credCreator =
              (AbstractCredentialCreator) credentials;

            certTypeSettings = credCreator.getCertTypeSettings();

            CredentialWriter credentialWriter = this.user.getCredentialWriter();
            CredentialKind credentialKind = credentialWriter.getCredentialKind();

            credentialKind.loadFrom(credentials);

            try {
                credentialKind.saveTo(null);
                credCreator.finish();
            } catch (UserFatalException e) {
                credCreator.completeWith(e.getMessageChain());
                throw e;
            } finally {
                credentialKind.release();
            }
        } else {
            ClientSettings clientSettings;

            // Non-hardware logins load client settings first because the password rules and CA
            // certificates come from them.
            clientSettings = ensureClientSettings();
            PasswordRuleTester passTester = clientSettings.getPasswordRuleTester();

            try {
                // A password that fails the current rules does not stop login; it is only recorded
                // as PASSWORD_NOT_VALID.
                credentialReader.checkPwd(user, password);
            } catch (UserBadPasswordException e) {
                status.putStatus("PASSWORD_NOT_VALID", e.getMessage());
            }

            PasswordHistory passHistory;

            passHistory = credentialSet.getPasswordHolder();
            // Expiry is tested against the history timestamp and, like the rule check, only
            // recorded as PASSWORD_EXPIRED.
            if (passHistory != null) {
                try {
                    passTester.assertNotExpired(passHistory.getTimestamp());
                } catch (UserBadPasswordException e) {
                    status.putStatus("PASSWORD_EXPIRED",
                      e.getMessage());
                }
            }

            updateCaCertificates(newest);
        }

        // When requiresPrompt() is true, login continues only if isServerLoginAllowed agrees; the
        // same flag later triggers credentials.prepare().
        if (credentials.requiresPrompt() && !isServerLoginAllowed(credentials)) {
            throw new UserFatalException(
              "An attempt was made to login to a user's digital identity using Entrust Server Login (Unattended Login) but the user's client policy settings do not permit Server Login");
        }

        X509Certificate rootCaCert;

        // The trust anchor must exist and be self-signed; getRootCertificate can return a
        // non-self-signed active secondary, which the second test rejects.
        rootCaCert = getRootCertificate();
        if (rootCaCert == null)
        {
            throw new UserFatalException(
              "The user's digital identity does not contain a Root CA certificate (root of trust); a root of trust is required");
        }
        if (!rootCaCert.isSelfSigned())
        {
            throw new UserFatalException(
              "The Root CA certificate must be self-signed");
        }

        UserRevocationInfo userRevocationInfo;

        userRevocationInfo = null;
        // Revocation info is optional; when present it is bound to the user before the verifier
        // receives it.
        UserConfigSettings userSettings = user.getUserConfigSettings();
        if (userSettings != null) {
            userRevocationInfo = userSettings.getRevocationInfo();
        }

        if (userRevocationInfo != null)
            userRevocationInfo.setKeyAndCertContainer(user);

        // Built from the root, the directory, the client settings and the revocation info;
        // isRevoked and the CMP exchanges use this verifier from now on.
        certVerifier = new CertVerifier(rootCaCert, user.getDirectory(),
          user.getClientSettings(), userRevocationInfo);

        X509Certificate issuingCaCert;

        issuingCaCert = credentialSet.getActivePrimaryCertificate();

        // The issuing CA certificate enters the shared CertificateGraph only when the set has an
        // active secondary certificate; extra certificates are added either way.
        boolean isActiveSecondary = true;

        if (credentialSet.getActiveSecondaryCertificate() == null)
            isActiveSecondary = false;

        if (isActiveSecondary)
            CertificateGraph.Graph().addCertificate(issuingCaCert);

        List extraCertificates;

        extraCertificates = credentialSet.getExtraCertificates();
        if (extraCertificates != null) {
            Iterator caIt = extraCertificates.iterator();
            while (caIt.hasNext()) {
                X509Certificate cert = (X509Certificate) caIt.next();
                CertificateGraph.Graph().addCertificate(cert);
            }
        }

        Hashtable extensionTestlets;

        extensionTestlets = user.getExtensionTestlets();
        // Each testlet is registered under its map key, an extension ObjectID; a key or value of
        // another type would throw ClassCastException.
        if (extensionTestlets != null && !extensionTestlets.isEmpty()) {
            Set testletEntries;

            ExtensionTester extensionTester = certVerifier.getExtensionTester();

            // Copy the extension-testlets and extensions to the CertVerifier so
            // that the extensions can be validated.

            testletEntries = extensionTestlets.entrySet();
            Iterator eit = testletEntries.iterator();
            while (eit.hasNext()) {
                Map.Entry ent = (Map.Entry) eit.next();
                extensionTester.addTestlet((ExtensionTestlet) ent.getValue(),
                  (ObjectID) ent.getKey());
            }
        }

        // The issuing CA chain is validated only for non-hardware credentials with an active
        // secondary; a failure aborts login as CertificateException.
        if (!credentials.isHardwareBased() && isActiveSecondary) {
            try {
                // Ensure that the certificate chain is valid.

                certVerifier.getCertificateStore().validate(issuingCaCert);
            } catch (CertificationException e) {
                throw new CertificateException("The CA certificate is not valid: "
                  + e.getMessage());
            }
        }

        // Failures of prepare() do not abort login; they are recorded with the exception's
        // message.
        if (credentials.requiresPrompt()) {
            try {
                credentials.prepare();
            } catch (Exception e) {
                // Report that the User Activation List update failed.
                status.putStatus("UAL_UPDATE_FAILED",
                  e.getMessage());
            }
        }

        loggedOn = true;
    }

    /**
     * Makes the user's client settings valid if possible and loads the certificate-type settings
     * once. Invalid settings are rebuilt from the active primary, verification and active
     * secondary certificates and copied into the existing object with init, so holders of that
     * ClientSettings see the change.
     */
    private ClientSettings ensureClientSettings()
      throws UserFatalException
    {
        ClientSettings clientSettings;

        clientSettings = user.getClientSettings();
        if (!clientSettings.isValid()) {
            ClientSettings latestSettings;

            try {
                latestSettings = new ClientSettings(user,
                  credentialSet.getActivePrimaryCertificate(),
                  getVerificationCertificate(),
                  credentialSet.getActiveSecondaryCertificate());
                clientSettings.init(latestSettings);
            } catch (CertificationRootException e) {
                throw new UserFatalException(
                  "Unable to retrieve the user's client policy settings", e);
            }

            // Still-invalid settings are accepted unless the verification certificate carries the
            // required-policy extension; an unreadable extension counts as absent, and a missing
            // verification certificate also lets it pass.
            if (!clientSettings.isValid()) {
                X509Certificate clientCert;

                clientCert = getVerificationCertificate();
                if (clientCert != null) {
                    boolean requireEntrustPolicy;

                    requireEntrustPolicy = true;
                    try {
                        if (clientCert.getExtension(ENTRUST_POLICY_OID) == null)
                            requireEntrustPolicy = false;
                    } catch (X509ExtensionInitException e) {
                        requireEntrustPolicy = false;
                    }

                    if (requireEntrustPolicy) {
                        throw new UserFatalException(
                          "Could not retrieve valid client policy settings, and the User requires valid policy signed by their CA");

                    }
                }
            }

            // The policy certificate cache is refreshed only on this rebuild path.
            clientSettings.updateUserPolicyCertCache(user);
        }

        // Type settings are loaded from the latest serial number only while none are held; a
        // CertificateException leaves them null and the caller continues.
        if (certTypeSettings == null) {
            BigInteger certTypeID;

            certTypeID = credentialSet.getLatestSerialNumber();
            if (certTypeID != null) {
                // Let's try to get the certificate type settings if we can get them.
                // If we can't, don't worry about it.
                try {
                    certTypeSettings = new EntrustCertTypeSettings(user,
                      certTypeID, false);
                } catch (CertificateException e) {
                    certTypeSettings = null;
                }
                if (certTypeSettings != null)
                    certTypeSettings.updateUserPolicyCertCache(user);
            }
        }

        return clientSettings;
    }

    /**
     * Compares the CA certificates in the client settings with the set's active ones and records
     * each difference in status. With newest the set's certificate is replaced at once; otherwise
     * it is stored as pending.
     */
    private void updateCaCertificates(boolean newest)
      throws UserFatalException
    {
        // Check whether the issuing CA certificate has been changed

        X509Certificate activePrimary;

        activePrimary = credentialSet.getActivePrimaryCertificate();
        // getCaCertificate(false) must return a certificate, since equals is called on it
        // directly.
        X509Certificate issuingCaCert = user.getClientSettings().getCaCertificate(false);
        if (!issuingCaCert.equals(activePrimary)) {
            status.putStatus("ISSUING_CA_CERTIFICATE_UPDATED",
              "The issuing CA certificate has been updated");
            if (newest) {
                credentialSet.setPrimaryCertificate(issuingCaCert);
            } else {
                credentialSet.setPendingPrimaryCertificate(issuingCaCert);
            }
        }

        // Check whether the Root CA certificate has been changed

        X509Certificate activeSecondary;

        activeSecondary = credentialSet.getActiveSecondaryCertificate();
        // The root is compared only when an active secondary exists, so a set without one never
        // gets a root update here.
        if (activeSecondary != null) {
            X509Certificate rootCaCert;

            rootCaCert = user.getClientSettings().getRootCaCertificate(true);
            if (!rootCaCert.equals(activeSecondary)) {
                status.putStatus("ROOT_CA_CERTIFICATE_UPDATED",
                  "The Root CA certificate has been updated");
                if (newest) {
                    credentialSet.setSecondaryCertificate(rootCaCert);
                } else {
                    credentialSet.setPendingSecondaryCertificate(rootCaCert);
                }

                // Reload the client policy settings.
                user.getClientSettings().clear();
                // ensureClientSettings rebuilds only if isValid() is now false; it never calls
                // back into this method, so the reload cannot recurse.
                ensureClientSettings();
            }
        }
    }

    /**
     * Credential type 7 always allows server login; otherwise the signing certificate's policy
     * decides first and the client setting second.
     */
    private boolean isServerLoginAllowed(AbstractCredentials credentials)
    {
        if (credentials.getCredentialType() == 7)
            return true;

        X509Certificate sigCert = getVerificationCertificate();
        if (hasDigitalIdentityPolicy(sigCert))
            return true;

        ClientSettings clientSettings = user.getClientSettings();
        return clientSettings.getAllowServerLogin();
    }

    /**
     * Package-visible and static, so it needs no logged-in instance. True if any policy in the
     * certificate's CertificatePolicies equals CERT_POLICY_OID; a null certificate, a missing or
     * undecodable extension, or a null policy array all give false.
     */
    static boolean hasDigitalIdentityPolicy(X509Certificate sigCert)
    {
        if (sigCert == null)
            return false;

        CertificatePolicies certPolicies;

        certPolicies = null;
        try {
            certPolicies = (CertificatePolicies) sigCert.getExtension(CertificatePolicies.oid);
        } catch (X509ExtensionInitException e) {
            return false;
        }

        if (certPolicies == null)
            return false;

        PolicyInformation pInfo[] = certPolicies.getPolicyInformation();
        if (pInfo == null)
            return false;

        for (int i = 0; i < pInfo.length; i++) {
            ObjectID policyID = pInfo[i].getPolicyIdentifier();
            if (CERT_POLICY_OID.equals(policyID)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a map from key identifier to request info, refuses offline or unmanaged credential
     * types, runs one of the two management paths and turns REQUIRED statuses into OCCURRED ones.
     * A null map is replaced by a new one and marked as created here, which matters for the V2
     * branch below.
     */
    public void internalDoKeyManagement(Map certRequestInfo)
      throws UserKeyManagementException, UserFatalException,
      UserRecoverException
    {
        // Statuses from an earlier run are cleared first so this run's results are not mixed with
        // stale ones.
        clearKeyManagementStatus();

        boolean requestInfoCreated;
        requestInfoCreated = false;
        if (certRequestInfo == null) {
            certRequestInfo = new HashMap();
            requestInfoCreated = true;
        }

        Iterator entryIt;
        X509Certificate cert;

        // Check if any certificates are expired
        entryIt = credentialSet.getEntries().iterator();
        // Expiry needs no network, so it is checked before the online test; archived entries are
        // skipped.
        while (entryIt.hasNext()) {
            KeyInfo ke = (KeyInfo) entryIt.next();
            KeyAttributes2 attrs = ke.getOtherData();
            if (attrs.isArchived())
                continue;

            cert = ke.getCertificate();
            if (cert != null && isExpired(cert)) {
                certRequestInfo.put(ke.getKeyIdentifier(),
                  new EntrustPKIXCMPInjectedCertReqInfo(ke,
                  EntrustEventReason.expired));
            }
        }

        // Offline: expired entries found so far are still reported as UPDATE_REQUIRED statuses
        // before the exception is thrown.
        if (!user.isOnline()) {
            reportUpdateStatus(certRequestInfo, credentialSet);

            UserKeyManagementException ex = new UserKeyManagementException(
              "Key management is not possible: A connection to the Directory is required");
            status.putStatus("KEY_MANAGEMENT_NOT_POSSIBLE", ex.getMessageChain());
            throw ex;
        }

        // Check if any certificates are revoked
        entryIt = credentialSet.getEntries().iterator();
        // Revocation is checked only for entries not yet flagged, so an expired entry keeps reason
        // expired and costs no revocation lookup.
        while (entryIt.hasNext()) {
            KeyInfo ke = (KeyInfo) entryIt.next();
            KeyAttributes2 attrs = ke.getOtherData();
            if (attrs.isArchived())
                continue;

            cert = ke.getCertificate();
            if (cert != null) {
                if (!certRequestInfo.containsKey(ke.getKeyIdentifier())
                  && isRevoked(cert)) {
                    certRequestInfo.put(ke.getKeyIdentifier(),
                      new EntrustPKIXCMPInjectedCertReqInfo(ke,
                      EntrustEventReason.revoked));
                }
            }
        }

        // Key management is not done for these credential types
        int credType;
        credType = user.getCredentialReader().getCredentials().getCredentialType();
        // Credential type 7, or a writer whose kind is 4, stops here with the same reporting as
        // the offline case.
        if (credType == 7
          || (user.getCredentialWriter() != null
          && user.getCredentialWriter().getCredentialKind().getKind() == 4)) {
            reportUpdateStatus(certRequestInfo, credentialSet);

            UserKeyManagementException ex = new UserKeyManagementException(
              "Key management is not possible: The user has a PKCS12 format Digitaly Identity store or is attempting to write one; PKCS12 format Digital Identities are not managed");
            status.putStatus("KEY_MANAGEMENT_NOT_POSSIBLE", ex.getMessageChain());
            throw ex;
        }

        boolean v2Upgrade;
        v2Upgrade = false;

        ClientSettings clientSettings;
        clientSettings = user.getClientSettings();

        // V2 check: needs valid settings, a V2-profile feature and a usable set; the status is set
        // even when the user has not enabled the upgrade, but v2Upgrade only when enabled.
        if (clientSettings.isValid()) {
            try {
                if (clientSettings.isFeatureV2Profile()
                  && credentialSet.isUsable()) {
                    if (user.isV2KeyPairUpgradeEnabled())
                        v2Upgrade = true;
                    status.putStatus("V2_UPGRADE_REQUIRED",
                      "The user's Digital Identity requires upgrade from V1-key-pair format to V2-key-pair format");
                }
            } catch (Exception e) {
                // Errors while checking for a V2 upgrade are ignored
            }
        }

        try {
            // Direct rollover runs for a usable set without a V2 upgrade, or with one when this
            // method made the map and nothing is flagged. Example: usable set, v2Upgrade true,
            // caller map holding one expired entry gives false || (false && ...) = false, so the
            // event path runs. A set that is not usable always takes the event path.
            if (credentialSet.isUsable() && (!v2Upgrade
              || (requestInfoCreated && certRequestInfo.isEmpty()))) {
                manageKeysAndWrite(v2Upgrade, certRequestInfo);
            } else {
                manageEventKeys(certRequestInfo);
            }
        } catch (UserKeyManagementException ex) {
            // Each failure is recorded in status and rewrapped with the same exception type and a
            // shorter message.
            status.putStatus("KEY_MANAGEMENT_NOT_POSSIBLE", ex.getMessageChain());

            throw new UserKeyManagementException(
              "Key management is not possible", ex);
        } catch (UserRecoverException ex) {
            status.putStatus("KEY_MANAGEMENT_FAILED", ex.getMessageChain());
            throw new UserRecoverException("Key management failed", ex);
        } catch (UserFatalException ex) {
            status.putStatus("KEY_MANAGEMENT_FAILED", ex.getMessage());
            throw new UserFatalException("Key management failed", ex);
        }

        // Runs only on success; a thrown exception leaves the REQUIRED statuses in place.
        reportCompletedOperations();
    }

    /**
     * Removes the statuses one key-management run can set, so reportCompletedOperations and
     * callers see only the current run's results.
     */
    private void clearKeyManagementStatus()
    {
        status.removeStatus("V2_UPGRADE_REQUIRED");
        status.removeStatus("V2_UPGRADE_OCCURRED");
        status.removeStatus("DIRECTORY_IS_OLD");
        status.removeStatus("DN_CHANGE_OCCURRED");
        status.removeStatus("DN_CHANGE_REQUIRED");
        status.removeStatus("ENCRYPTION_CERTIFICATE_UPDATE_OCCURRED");
        status.removeStatus("ENCRYPTION_CERTIFICATE_UPDATE_REQUIRED");
        status.removeStatus("KEY_MANAGEMENT_FAILED");
        status.removeStatus("KEY_MANAGEMENT_NOT_POSSIBLE");
        status.removeStatus("USER_CERTIFICATE_SYNCHRONIZATION_OCCURRED");
        status.removeStatus("USER_CERTIFICATE_SYNCHRONIZATION_REQUIRED");
        status.removeStatus("USER_CERTIFICATE_UPDATE_OCCURRED");
        status.removeStatus("USER_CERTIFICATE_UPDATE_REQUIRED");
        status.removeStatus("USER_CERTIFICATION_OCCURRED");
        status.removeStatus("USER_CERTIFICATION_REQUIRED");
        status.removeStatus("USER_EXPORT_COMPLETED");
        status.removeStatus("USER_EXPORT_DETECTED");
        status.removeStatus("USER_IS_BEING_EXPORTED");
        status.removeStatus("VERIFICATION_CERTIFICATE_UPDATE_OCCURRED");
        status.removeStatus("VERIFICATION_CERTIFICATE_UPDATE_REQUIRED");
        status.removeStatus("VERIFICATION_CERTIFICATE_UPDATE_OCCURRED");
    }

    /**
     * Chooses the key for signing CMP requests. A non-archived, unexpired, unrevoked entry with
     * usage bit 1 is returned at once; otherwise the first hit in this order wins: newest archived
     * bit-1 entry, first non-archived bit-2 entry, newest archived bit-2 entry, first non-archived
     * entry without recorded usage, newest archived entry without recorded usage. Entries without
     * a certificate, or whose recorded usage has neither bit, are never chosen. Throws
     * UserKeyManagementException when nothing qualifies.
     */
    private KeyInfo selectSigningEntry(CredentialSet credentialSet,
      boolean requireCmpValid,
      EntrustCertTypeSettings certTypeSettings)
      throws UserKeyManagementException
    {
        Iterator entries;

        KeyInfo validEncryptEntry;
        KeyInfo validVerificationEntry;
        KeyInfo usableUnspecified;
        KeyInfo usableSigning;
        KeyInfo validBothUsages;

        entries = credentialSet.getEntries().iterator();
        validEncryptEntry = null;
        validVerificationEntry = null;
        usableUnspecified = null;
        usableSigning = null;
        validBothUsages = null;

        while (entries.hasNext()) {
            KeyInfo ke = (KeyInfo) entries.next();
            X509Certificate cert = ke.getCertificate();
            if (cert == null)
                continue;

            // Usage comes from the stored attributes, not the certificate extension; null means
            // unspecified. With both bits set, bit 1 takes precedence below.
            Integer certUsage = ke.getOtherData().getKeyUsage();
            boolean usageNotDefined = (certUsage == null);
            boolean certKeyUsageSigning = false;
            boolean certKeyUsageEncipherment = false;

            if (!usageNotDefined) {
                certKeyUsageEncipherment =
                  ((certUsage.intValue() & 1) != 0);

                certKeyUsageSigning =
                  ((certUsage.intValue() & 2) != 0);

                if (!certKeyUsageSigning && !certKeyUsageEncipherment)
                    continue;
            }

            KeyAttributes2 attribs;

            boolean noArchiveInfo;

            attribs = ke.getOtherData();
            noArchiveInfo = !attribs.isArchived();

            // With requireCmpValid, an entry whose definition is found must allow CMP signing, and
            // an archived one is also refused when the definition demands the latest key. An entry
            // without a matching definition is not filtered.
            if (requireCmpValid) {
                EntrustCertDefnSettings certDefnSettings;

                certDefnSettings = findCertDefnSettings(attribs, certTypeSettings);
                if (certDefnSettings != null) {
                    if (certDefnSettings.isCMPSignCMP()
                      && (noArchiveInfo || !certDefnSettings.isCMPLatestSign())) {
                        // OK
                    } else
                        continue;
                }
            }

            // Check for expirations

            if (isExpired(cert))
                continue;

            // Non-archived entries are checked for revocation before use, and only the first bit-2
            // or unspecified match is kept.
            if (noArchiveInfo) {
                if (isRevoked(cert))
                    continue;

                if (certKeyUsageEncipherment)
                    return ke;

                if (certKeyUsageSigning) {
                    if (usableSigning == null)
                        usableSigning = ke;
                } else {
                    if (usableUnspecified == null)
                        usableUnspecified = ke;
                }
            } else {
                Date currentEntryNotBefore;

                // Archived entries: per usage, only the one with the latest notBefore is kept, and
                // a tie keeps the earlier-seen one because before() is strict. The revocation
                // lookup runs only once an entry would replace the current choice.
                currentEntryNotBefore = cert.getNotBefore();

                // Keep the most recent archived entry of each usage that is not revoked
                if (certKeyUsageEncipherment) {
                    if (validEncryptEntry != null
                      && !validEncryptEntry.getCertificate().getNotBefore().before(currentEntryNotBefore))
                        continue;
                    if (isRevoked(cert))
                        continue;

                    validEncryptEntry = ke;
                } else if (certKeyUsageSigning) {
                    if (validVerificationEntry != null
                      && !validVerificationEntry.getCertificate().getNotBefore().before(currentEntryNotBefore))
                        continue;
                    if (isRevoked(cert))
                        continue;

                    validVerificationEntry = ke;
                } else {
                    if (validBothUsages != null
                      && !validBothUsages.getCertificate().getNotBefore().before(currentEntryNotBefore))
                        continue;
                    if (isRevoked(cert))
                        continue;

                    validBothUsages = ke;
                }
            } // if noArchiveInfo
        } // while

        // Fallback order once no non-archived bit-1 entry was returned.
        if (validEncryptEntry != null)
            return validEncryptEntry;

        if (usableSigning != null)
            return usableSigning;

        if (validVerificationEntry != null)
            return validVerificationEntry;

        if (usableUnspecified != null)
            return usableUnspecified;

        if (validBothUsages != null)
            return validBothUsages;

        throw new UserKeyManagementException("The user does not have a valid signing private key that can be used to sign CMP messages");
    }

    /**
     * Stops at the first entry that has any update reason.
     */
    private boolean isUpdateRequired()
    {
        Iterator entriesIt;

        entriesIt = credentialSet.getEntries().iterator();
        while (entriesIt.hasNext()) {
            KeyInfo ke = (KeyInfo) entriesIt.next();
            EntrustEventReason eventReason = getEntryUpdateReason(ke);
            if (eventReason != null)
                return true;
        }

        return false;
    }

    /**
     * Looks the certificate up by issuer and serial, with getIssuerDN cast to Name; a certificate
     * not in the set gives null.
     */
    private EntrustEventReason getUpdateReason(X509Certificate certificate)
    {
        Name issuer;
        BigInteger serialNumber;
        KeyInfo ke;

        issuer = (Name) certificate.getIssuerDN();
        serialNumber = certificate.getSerialNumber();

        ke = credentialSet.findByIssuerAndSerial(issuer, serialNumber);
        if (ke == null)
            return null;

        return getEntryUpdateReason(ke);
    }

    private X509Certificate[] getUpdateRequiredCertificates()
    {
        Iterator entriesIt;
        List<X509Certificate> updReqCerts;

        entriesIt = credentialSet.getEntries().iterator();
        updReqCerts = new ArrayList<X509Certificate>();

        while (entriesIt.hasNext()) {
            KeyInfo ke = (KeyInfo) entriesIt.next();

            EntrustEventReason updateReason;

            updateReason = getEntryUpdateReason(ke);
            if (updateReason != null) {
                updReqCerts.add(ke.getCertificate());
            }
        }

        return updReqCerts.toArray(new X509Certificate[updReqCerts.size()]);
    }

    /**
     * Archived entries never need an update. With type settings loaded, an entry whose definition
     * cannot be matched is skipped; without them the default near-expiry rules apply with a null
     * definition.
     */
    private EntrustEventReason getEntryUpdateReason(KeyInfo ke)
    {
        EntrustCertDefnSettings certDefnSettings;
        KeyAttributes2 attrs;

        attrs = ke.getOtherData();
        if (attrs.isArchived())
            return null;

        certDefnSettings = null;
        if (certTypeSettings != null) {
            certDefnSettings = findCertDefnSettings(attrs, certTypeSettings);
            if (certDefnSettings == null)
                return null;
        }

        return getCertificateUpdateReason(ke.getCertificate(), certDefnSettings);
    }

    /**
     * Reason other is reported as a user request, and the near-expiry sweeps may still replace it
     * with a more specific reason.
     */
    private void updateAllEntries()
      throws UserFatalException, UserKeyManagementException,
      UserRecoverException
    {
        Iterator entriesIt;
        Map certRequestInfo;

        entriesIt = credentialSet.getEntries().iterator();

        certRequestInfo = new HashMap();
        while (entriesIt.hasNext()) {
            KeyInfo ke = (KeyInfo) entriesIt.next();
            if (ke.getOtherData().isArchived())
                continue;

            certRequestInfo.put(ke.getKeyIdentifier(),
              new EntrustPKIXCMPInjectedCertReqInfo(ke, EntrustEventReason.other));
        }

        internalDoKeyManagement(certRequestInfo);
    }

    /**
     * All certificates are resolved before any request is sent, so one unknown or archived
     * certificate aborts the whole batch with a message naming its serial and issuer.
     */
    private void updateEntries(X509Certificate[] updateCerts)
      throws UserFatalException, UserKeyManagementException,
      UserRecoverException
    {
        Map certRequestInfo;
        int numCerts;

        numCerts = updateCerts.length;

        certRequestInfo = new HashMap();

        for (int i = 0; i < numCerts; i++) {
            X509Certificate cert = updateCerts[i];
            Name issuer = (Name) cert.getIssuerDN();
            BigInteger serialNumber = cert.getSerialNumber();

            try {
                KeyInfo ke = credentialSet.findByIssuerAndSerial(issuer, serialNumber);
                if (ke == null) {
                    throw new UserKeyManagementException(
                      "The user's Digital Identity does not contain the indicated user key/certificate");
                }

                if (ke.getOtherData().isArchived()) {
                    throw new UserKeyManagementException(
                      "The indicated key/certificate is not the latest entry in the certificate stream; only the latest entry in a given certificate stream can be updated");
                }

                certRequestInfo.put(ke.getKeyIdentifier(),
                  new EntrustPKIXCMPInjectedCertReqInfo(ke,
                  EntrustEventReason.other));
            } catch (UserKeyManagementException e) {
                throw new UserKeyManagementException("Unable to update the user's key/certificate with serial number '"
                  + serialNumber + "' and issuer DN '"
                  + issuer + "'",
                  e);
            }
        }

        internalDoKeyManagement(certRequestInfo);
    }

    /**
     * The first matching reason wins in this order: expired, revoked, near expiry, forced update;
     * a null certificate has no reason.
     */
    private EntrustEventReason getCertificateUpdateReason(
      X509Certificate cert, EntrustCertDefnSettings certDefnSettings)
    {
        if (cert == null)
            return null;

        if (isExpired(cert))
            return EntrustEventReason.expired;

        if (isRevoked(cert))
            return EntrustEventReason.revoked;

        if (isNearExpiry(cert, certDefnSettings))
            return EntrustEventReason.nearExpired;

        if (isForcedUpdate(cert, certDefnSettings))
            return EntrustEventReason.forceUpdate;

        return null;
    }

    /**
     * Strictly after notAfter, so the notAfter instant itself still counts as valid.
     */
    private boolean isExpired(X509Certificate cert)
    {
        return new Date().after(cert.getNotAfter());
    }

    /**
     * Runs full validation through certVerifier and counts only RevocationException as revoked;
     * other validation failures return false. Needs a completed login, since certVerifier is set
     * there.
     */
    private boolean isRevoked(X509Certificate cert)
    {
        try {
            certVerifier.validate(cert);
        } catch (RevocationException e) {
            return true;
        } catch (CertificationException e) {
            // Other validation failures are not treated as revocation.
        }

        return false;
    }

    /**
     * Decides near expiry from a usable period: the private-key usage period if readable, else the
     * validity. Example with no definition, a 1000-day validity and no usage extension: the end
     * becomes day 700, nearExpiry is day 350 and expiryMargin is day 700 - 100 = 600; both must be
     * passed, so the result turns true after day 600.
     */
    private boolean isNearExpiry(X509Certificate cert,
      EntrustCertDefnSettings certDefnSettings)
    {
        long notBeforeMillis;
        long notAfterMillis;
        long nearExpiryMarginMillis;
        double nearExpiryFraction;

        notBeforeMillis = 0;
        notAfterMillis = 0;

        try {
            PrivateKeyUsagePeriod keyUsagePeriod;

            // A missing extension yields null and the dereference below throws, so the catch
            // handles both a missing and an undecodable extension.
            keyUsagePeriod = (PrivateKeyUsagePeriod) cert.getExtension(PrivateKeyUsagePeriod.oid);

            notBeforeMillis = keyUsagePeriod.getNotBefore().getTime();
            notAfterMillis = keyUsagePeriod.getNotAfter().getTime();
        } catch (Exception e) {
            KeyUsage keyUsage;

            // Without a private-key usage period extension, use the
            // certificate validity; for signing keys (or no key usage) only
            // the first 70% of that validity is used.

            notBeforeMillis = cert.getNotBefore().getTime();
            notAfterMillis = cert.getNotAfter().getTime();

            keyUsage = cert.getKeyUsageExtension();
            if (keyUsage == null
              || (keyUsage.get() & 1) != 0
              || (keyUsage.get() & 2) != 0) {
                notAfterMillis = notBeforeMillis
                  + (long) ((notAfterMillis - notBeforeMillis)
                  * USAGE_LIFETIME_FRACTION);
            }
        }

        nearExpiryMarginMillis = NEAR_EXPIRY_MARGIN_MILLIS;
        nearExpiryFraction = DEFAULT_UPDATE_FRACTION;
        if (certDefnSettings != null) {
            int updFraction;

            updFraction = certDefnSettings.getUpdPercent();
            // A percentage strictly between 0 and 100 replaces the fraction and drops the margin
            // to zero, so expiryMargin becomes the end of the period. Example: 80% of a 700-day
            // period gives nearExpiry day 560 and expiryMargin day 700, so the result is true only
            // after day 700.
            if (updFraction > 0 && updFraction < 100) {
                nearExpiryMarginMillis = 0;
                nearExpiryFraction = ((double) updFraction) / 100.0;
            }
        }

        long nearExpiry;
        long expiryMargin;

        nearExpiry = notBeforeMillis
          + (long) ((notAfterMillis - notBeforeMillis) * nearExpiryFraction);
        expiryMargin = notAfterMillis - nearExpiryMarginMillis;

        long currentMillis;

        currentMillis = System.currentTimeMillis();
        // Both limits must be passed; the later of the two decides.
        if (currentMillis > nearExpiry && currentMillis > expiryMargin) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs an enabled update date in the definition; true once that date is reached (equal
     * counts) and the certificate's notBefore is strictly earlier than it.
     */
    private boolean isForcedUpdate(X509Certificate cert,
      EntrustCertDefnSettings certDefnSettings)
    {
        if (certDefnSettings == null || !certDefnSettings.isUpdDateEnabled())
            return false;

        Date updateDate;
        updateDate = certDefnSettings.getUpdDate();
        if (updateDate == null)
            return false;

        Date currentDate;
        currentDate = new Date();

        // If the current time is after the update date
        // and the key is older than the update date
        // then we have a forced update time

        if (!currentDate.before(updateDate)
          && cert.getNotBefore().before(updateDate))
            return true;

        return false;
    }

    /**
     * Sets USER_IS_DEACTIVATED when the CMP exception reports a disabled user; the caller still
     * throws its own exception.
     */
    private void reportDisabledUser(EntrustPKIXCMPException e)
    {
        if (e.causedByDisabledUser()) {
            status.putStatus("USER_IS_DEACTIVATED",
              "The user has been disabled/deactivated");
        }
    }

    /**
     * Turns each queued request into UPDATE_REQUIRED statuses, plus the encryption or verification
     * variant when the entry equals that current entry of the given set. Null values are skipped;
     * a request whose entry cannot be found in credentials raises a RuntimeException.
     */
    private void reportUpdateStatus(Map certReqInfos, CredentialSet credentials)
    {
        Iterator reqInfoIt;

        reqInfoIt = certReqInfos.values().iterator();
        while (reqInfoIt.hasNext()) {
            EntrustPKIXCMPInjectedCertReqInfo certReqInfo;
            certReqInfo = (EntrustPKIXCMPInjectedCertReqInfo) reqInfoIt.next();
            if (certReqInfo == null)
                continue;

            EntrustEventReason reason = certReqInfo.getReason();

            KeyInfo ke = credentials.findEntryByKey(certReqInfo.getEntryKey());
            if (ke == null) {
                throw new RuntimeException(
                  "Logic Error: Unable to locate a key/certificate that was flagged for update in the user's digital identity");
            }

            // dnChange sets only DN_CHANGE_REQUIRED, naming the subject of the field credentialSet
            // rather than of the credentials argument.
            if (EntrustEventReason.dnChange.equals(reason)) {
                status.putStatus("DN_CHANGE_REQUIRED",
                  "A DN-Change operation is pending; DN = '" + credentialSet.getSubjectName() + "'");
            } else if (EntrustEventReason.forceUpdate.equals(reason)) {
                status.putStatus("USER_CERTIFICATE_UPDATE_REQUIRED",
                  "One or more of the user's keys/certificates require updating, a Forced-Update operation may be pending");

                if (ke.equals(credentials.getEncryptionEntry())) {
                    status.putStatus("ENCRYPTION_CERTIFICATE_UPDATE_REQUIRED",
                      "The user's decryption/encryption key/certificate "
                      + "requires updating, a Forced-Update operation may "
                      + "be pending");
                }
                if (ke.equals(credentials.getVerificationEntry())) {
                    status.putStatus("VERIFICATION_CERTIFICATE_UPDATE_REQUIRED",
                      "The user's signing/verification key/certificate "
                      + "requires updating, a Forced-Update operation may "
                      + "be pending");
                }
            } else if (EntrustEventReason.expired.equals(reason)
              || EntrustEventReason.revoked.equals(reason)
              || EntrustEventReason.nearExpired.equals(reason)
              || EntrustEventReason.defnUpdate.equals(reason)) {
                status.putStatus("USER_CERTIFICATE_UPDATE_REQUIRED",
                  "One or more of the user's keys/certificates requires updating (nearing expiration, expired, revoked, certification-definition forced update)");

                if (ke.equals(credentials.getEncryptionEntry())) {
                    status.putStatus("ENCRYPTION_CERTIFICATE_UPDATE_REQUIRED",
                      "The user's decryption/encryption key/certificate "
                      + "requires updating (nearing expiration, expired, "
                      + "revoked, certification-definition forced update)");
                }
                if (ke.equals(credentials.getVerificationEntry())) {
                    status.putStatus("VERIFICATION_CERTIFICATE_UPDATE_REQUIRED",
                      "The user's signing/verification key/certificate "
                      + "requires updating (nearing expiration, expired, "
                      + "revoked, certification-definition forced update)");
                }
            } else {
                // Any remaining reason, such as other, is reported as an update the user
                // requested.
                status.putStatus("USER_CERTIFICATE_UPDATE_REQUIRED",
                  "The user has requested that one or more of their keys/certificates be updated");

                if (ke.equals(credentials.getEncryptionEntry())) {
                    status.putStatus("ENCRYPTION_CERTIFICATE_UPDATE_REQUIRED",
                      "The user has requested that one or more of their "
                      + "decryption/encryption key/certificate be updated");
                }
                if (ke.equals(credentials.getVerificationEntry())) {
                    status.putStatus("VERIFICATION_CERTIFICATE_UPDATE_REQUIRED",
                      "The user has requested that one or more of their "
                      + "signing/verification be updated");
                }
            }
        }
    }

    /**
     * Converts each REQUIRED status still present into its OCCURRED form; the V2 status converts
     * only once credentialSet.isUsable() is false.
     */
    private void reportCompletedOperations()
    {
        if (status.isStatusPresent(
          "USER_CERTIFICATE_SYNCHRONIZATION_REQUIRED")) {
            status.removeStatus(
              "USER_CERTIFICATE_SYNCHRONIZATION_REQUIRED");
            status.putStatus(
              "USER_CERTIFICATE_SYNCHRONIZATION_OCCURRED",
              "A Certificate Store Synchronization operation occurred");
        }
        if (status.isStatusPresent(
          "DN_CHANGE_REQUIRED")) {
            status.removeStatus(
              "DN_CHANGE_REQUIRED");
            status.putStatus("DN_CHANGE_OCCURRED",
              "A DN-Change operation occurred; DN = '" + credentialSet.getSubjectName() + "'");
        }
        if (status.isStatusPresent(
          "VERIFICATION_CERTIFICATE_UPDATE_REQUIRED")) {
            status.removeStatus(
              "VERIFICATION_CERTIFICATE_UPDATE_REQUIRED");
            status.putStatus(
              "VERIFICATION_CERTIFICATE_UPDATE_OCCURRED",
              "The signing/verification key/certificate was updated");
        }
        if (status.isStatusPresent(
          "ENCRYPTION_CERTIFICATE_UPDATE_REQUIRED")) {
            status.removeStatus(
              "ENCRYPTION_CERTIFICATE_UPDATE_REQUIRED");
            status.putStatus(
              "ENCRYPTION_CERTIFICATE_UPDATE_OCCURRED",
              "The decryption/encryption key/certificate was updated");
        }
        if (status.isStatusPresent(
          "USER_CERTIFICATION_REQUIRED")) {
            status.removeStatus(
              "USER_CERTIFICATION_REQUIRED");
            status.putStatus(
              "USER_CERTIFICATION_OCCURRED",
              "One or more new keys/certificates were certified");
        }
        if (status.isStatusPresent(
          "USER_CERTIFICATE_UPDATE_REQUIRED")) {
            status.removeStatus(
              "USER_CERTIFICATE_UPDATE_REQUIRED");
            status.putStatus(
              "USER_CERTIFICATE_UPDATE_OCCURRED",
              "One or more existing keys/certificates were updated");

        }
        if (status.isStatusPresent(
          "V2_UPGRADE_REQUIRED")) {
            if (!credentialSet.isUsable()) {
                status.removeStatus(
                  "V2_UPGRADE_REQUIRED");
                status.putStatus(
                  "V2_UPGRADE_OCCURRED",
                  "The user's Digital Identity has been upgraded from V1-key-pair format to V2-key-pair format");
            }
        }

    }

    /**
     * Returns the first non-archived entry in getKeyEntries order; manageKeysAndWrite compares
     * directory certificates with its notBefore. null when the list holds only archived or null
     * entries.
     */
    private KeyInfo findLatestEntry()
    {
        List keEntries = credentialSet.getKeyEntries();
        for (int i = 0; i < keEntries.size(); i++) {
            KeyInfo ke = (KeyInfo) keEntries.get(i);
            if (ke != null && !ke.getOtherData().isArchived()) {
                return ke;
            }
        }
        return null;
    }

    /**
     * Direct key rollover without the event exchange. Directory certificates decide the reason:
     * none found means dnChange, an unknown newer one means forceUpdate, otherwise entries are
     * swept for near expiry by the default rule. The encryption key is updated before the
     * verification key, each through buildNewKeyEntry, with state copied from nextCredentials, a
     * write and a confirmation.
     */
    private void manageKeysAndWrite(boolean v2CertUpgrade,
      Map updatePackets)
      throws UserKeyManagementException, UserFatalException
    {
        boolean needToWrite;
        boolean needDN;
        boolean needForce;
        boolean needVerKeyUpdate;
        boolean needEncKeyUpdate;
        KeyInfo verificationEntryPriorToManage;
        KeyInfo encryptEntryPriorToManage;
        CredentialWriter credentialWriter;

        needToWrite = false;
        needDN = false;
        needForce = false;
        needVerKeyUpdate = false;
        needEncKeyUpdate = false;

        List certStoreCerts;
        // null means the directory could not be read; an empty list means it holds no certificate
        // for the subject.
        certStoreCerts = readDirectoryCertificates();

        credentialWriter = user.getCredentialWriter();
        if (credentialWriter != null)
            credentialWriter.getCredentialKind().isValid();

        // True when publication-pending state was resolved or unreadable, meaning the settings
        // changed in memory and the store should be written even if no key is updated.
        needToWrite = checkDirectoryOld(certStoreCerts);

        verificationEntryPriorToManage = credentialSet.getVerificationEntry();
        encryptEntryPriorToManage = credentialSet.getEncryptionEntry();

        if (certStoreCerts != null) {
            // An empty directory result is read as a DN change: both current entries get reason
            // dnChange.
            if (certStoreCerts.size() == 0) {
                needDN = true;

                if (verificationEntryPriorToManage != null) {
                    updatePackets.put(verificationEntryPriorToManage.getKeyIdentifier(),
                      new EntrustPKIXCMPInjectedCertReqInfo(verificationEntryPriorToManage,
                      EntrustEventReason.dnChange));
                }

                if (encryptEntryPriorToManage != null) {
                    updatePackets.put(encryptEntryPriorToManage.getKeyIdentifier(),
                      new EntrustPKIXCMPInjectedCertReqInfo(encryptEntryPriorToManage,
                      EntrustEventReason.dnChange));
                }
            } else {
                Iterator certIt;
                certIt = certStoreCerts.iterator();
                while (certIt.hasNext()) {
                    X509Certificate certStoreCert;
                    certStoreCert = (X509Certificate) certIt.next();

                    BigInteger certSerialNumber;
                    certSerialNumber = certStoreCert.getSerialNumber();

                    // A directory certificate whose serial the set lacks and whose notBefore is
                    // later than the latest entry's flags both current entries with forceUpdate
                    // and ends the scan.
                    KeyInfo ke = credentialSet.findBySerialNumber(certSerialNumber);
                    if (ke == null) {
                        KeyInfo latestEntry;

                        latestEntry = findLatestEntry();
                        if (latestEntry != null
                          && latestEntry.getCertificate() != null) {
                            if (certStoreCert.getNotBefore().after(latestEntry.getCertificate().getNotBefore())) {
                                if (verificationEntryPriorToManage != null) {
                                    updatePackets.put(verificationEntryPriorToManage.getKeyIdentifier(),
                                      new EntrustPKIXCMPInjectedCertReqInfo(verificationEntryPriorToManage,
                                      EntrustEventReason.forceUpdate));
                                }
                                if (encryptEntryPriorToManage != null) {
                                    updatePackets.put(encryptEntryPriorToManage.getKeyIdentifier(),
                                      new EntrustPKIXCMPInjectedCertReqInfo(encryptEntryPriorToManage,
                                      EntrustEventReason.forceUpdate));
                                }

                                needForce = true;
                                break;
                            }
                        }
                    }
                }

                // Without a forced update, non-archived entries not yet flagged with a reason
                // other than other are checked with the default near-expiry rule (null
                // definition).
                if (!needForce) {
                    Iterator keEntryIt;

                    keEntryIt = credentialSet.getEntries().iterator();
                    while (keEntryIt.hasNext()) {
                        KeyInfo ke = (KeyInfo) keEntryIt.next();
                        if (ke.getOtherData().isArchived())
                            continue;

                        X509Certificate cert = ke.getCertificate();
                        if (cert == null)
                            continue;

                        String keyID = ke.getKeyIdentifier();

                        EntrustPKIXCMPInjectedCertReqInfo updateInfo;

                        updateInfo = (EntrustPKIXCMPInjectedCertReqInfo) updatePackets.get(keyID);
                        if (updateInfo != null
                          && !EntrustEventReason.other.equals(updateInfo.getReason())) {
                            continue;
                        }

                        if (isNearExpiry(cert, null)) {
                            updatePackets.put(keyID,
                              new EntrustPKIXCMPInjectedCertReqInfo(ke,
                              EntrustEventReason.nearExpired));
                        }
                    }
                }
            }
        } else {
            // Directory unavailable: only the near-expiry sweep runs.
            Iterator keEntryIt;

            keEntryIt = credentialSet.getEntries().iterator();
            while (keEntryIt.hasNext()) {
                KeyInfo ke = (KeyInfo) keEntryIt.next();
                if (ke.getOtherData().isArchived())
                    continue;

                X509Certificate cert = ke.getCertificate();
                if (cert == null)
                    continue;

                String keyID = ke.getKeyIdentifier();

                EntrustPKIXCMPInjectedCertReqInfo updateInfo;

                updateInfo = (EntrustPKIXCMPInjectedCertReqInfo) updatePackets.get(keyID);
                if (updateInfo != null
                  && !EntrustEventReason.other.equals(updateInfo.getReason())) {
                    continue;
                }

                if (isNearExpiry(cert, null)) {
                    updatePackets.put(keyID,
                      new EntrustPKIXCMPInjectedCertReqInfo(ke,
                      EntrustEventReason.nearExpired));
                }
            }
        }

        // Only the current verification and encryption entries drive rollover; flags on other
        // entries are reported but not acted on here.
        if (verificationEntryPriorToManage != null) {
            needVerKeyUpdate =
              updatePackets.containsKey(verificationEntryPriorToManage.getKeyIdentifier());
        }

        if (encryptEntryPriorToManage != null) {
            needEncKeyUpdate =
              updatePackets.containsKey(encryptEntryPriorToManage.getKeyIdentifier());
        }

        // With a V2 upgrade due, directory- and expiry-based flags are dropped and the remaining
        // ones, such as expired, revoked or caller-supplied, go to the event path instead.
        if (v2CertUpgrade && (needVerKeyUpdate || needEncKeyUpdate)) {
            Collection packets;

            packets = updatePackets.values();
            Iterator pit = packets.iterator();
            while (pit.hasNext()) {
                EntrustPKIXCMPInjectedCertReqInfo reqInfo = (EntrustPKIXCMPInjectedCertReqInfo) pit.next();
                if (reqInfo == null)
                    continue;

                EntrustEventReason reason = reqInfo.getReason();
                if (EntrustEventReason.dnChange.equals(reason)
                  || EntrustEventReason.forceUpdate.equals(reason)
                  || EntrustEventReason.nearExpired.equals(reason)) {
                    pit.remove();
                }
            }

            manageEventKeys(updatePackets);

            return;
        }

        // Statuses are reported before any server exchange, so they stay set if the exchange
        // fails.
        reportUpdateStatus(updatePackets, credentialSet);

        // Nothing to roll over: the store is rewritten only when checkDirectoryOld asked for it
        // and the writer can still write; a write failure becomes UserRecoverException.
        if (!needVerKeyUpdate && !needEncKeyUpdate) {
            if (needToWrite && credentialWriter != null
              && credentialWriter.writePossible()) {
                try {
                    CredentialKind kind;

                    kind = credentialWriter.getCredentialKind();
                    kind.loadFrom(user.getCredentialReader().getCredentials());
                    kind.saveTo(null);
                    kind.release();
                } catch (UserFatalException e) {
                    throw new UserRecoverException(
                      "An error occurred while writing the user's Digital Identity store; the Digital Identity store could be corrupt "
                      + "and the user may need to be recovered", e);
                }
            }

            return;
        }

        if (credentialWriter == null) {
            throw new UserKeyManagementException(
              "A credential-writer is required");
        }
        if (!credentialWriter.writePossible()) {
            throw new UserKeyManagementException(
              "The specified credential-writer cannot do a write operation "
              + "(some credential-writers can only write once)");
        }

        CredentialKind credentialKind;
        KeyInfo newEntry;

        credentialKind = credentialWriter.getCredentialKind();
        credentialKind.loadFrom(user.getCredentialReader().getCredentials());

        newEntry = null;
        try {
            // Publication pending for less than a day blocks rollover with an exception; after a
            // day it only sets DIRECTORY_IS_OLD.
            checkPublicationPending();

            if (!credentialSet.getSettings().isRolloverAllowed()) {
                throw new UserKeyManagementException(
                  "The user's Digital Identity indicates that key-rollover is not allowed");
            }

            CredentialSet nextCredentials;

            PkixKeyManager cmpClient;
            try {
                cmpClient = new PkixKeyManager(user.getManagerTransport());
            } catch (IllegalArgumentException e) {
                throw new UserKeyManagementException(
                  "The user must have a valid connection to the Security Manager",
                  e);
            }
            // Server results are merged into this copy; credentialSet changes only through
            // copyStateFrom.
            nextCredentials = new CredentialSet(credentialSet);

            Name requestName;

            requestName = credentialSet.getSubjectName();

            Name currentDecName;
            currentDecName = (Name) credentialSet.getPrimaryCertificate().getSubjectDN();

            // Manage the 'Encryption' key/certificate
            if (needEncKeyUpdate) {
                newEntry = buildNewKeyEntry(cmpClient,
                  credentialKind.createKeyGenerator(),
                  nextCredentials.getEncryptionEntry(), nextCredentials,
                  requestName, currentDecName);

                // Encryption only: copy and write now. When the verification key follows and no DN
                // change or forced update is pending, the state is copied and needToWrite left
                // set, so the finally block writes it if the verification step fails before its
                // own write.
                if (!needVerKeyUpdate) {
                    credentialSet.copyStateFrom(nextCredentials);
                    try {
                        credentialKind.saveTo(newEntry);
                        needToWrite = false;
                    } catch (UserFatalException e) {
                        UserRecoverException ex;

                        needToWrite = false;
                        ex = new UserRecoverException(
                          "An error occurred while writing the user's Digital Identity store; the Digital Identity store could be corrupt "
                          + "and the user may need to be recovered", e);
                        // On a write failure the server receives sendError before the recover
                        // exception propagates.
                        cmpClient.sendError(ex.getMessageChain());
                        throw ex;
                    }
                } else if (!needDN && !needForce) {
                    credentialSet.copyStateFrom(nextCredentials);
                    needToWrite = true;
                }

                try {
                    // A failed confirmation becomes UserRecoverException after the new state may
                    // already be written.
                    cmpClient.sendConfirmation();
                } catch (EntrustPKIXCMPException e) {
                    throw new UserRecoverException(
                      "An error occurred while confirming the key-management operation with the Security Manager; the user keys/certificate will be revoked "
                      + "by the Security Manager and the user may need to be recovered", e);
                }

                // The kind stays loaded while the verification key is still to be processed.
                if (!needVerKeyUpdate)
                    credentialKind.release();
            }

            // Manage the 'Verification' key/certificate

            if (needVerKeyUpdate) {
                // buildNewKeyEntry initializes the same client again, and the encryption result
                // already merged into nextCredentials is kept.
                newEntry = buildNewKeyEntry(cmpClient,
                  credentialKind.createKeyGenerator(),
                  nextCredentials.getVerificationEntry(), nextCredentials,
                  requestName, currentDecName);

                credentialSet.copyStateFrom(nextCredentials);
                try {
                    credentialKind.saveTo(newEntry);
                    needToWrite = false;
                } catch (UserFatalException e) {
                    UserRecoverException ex;

                    needToWrite = false;
                    ex = new UserRecoverException(
                      "An error occurred while writing the user's Digital Identity store; the Digital Identity store could be corrupt "
                      + "and the user may need to be recovered", e);
                    cmpClient.sendError(ex.getMessageChain());
                    throw ex;
                }

                try {
                    cmpClient.sendConfirmation();
                } catch (EntrustPKIXCMPException e) {
                    throw new UserRecoverException(
                      "An error occurred while confirming the key-management operation with the Security Manager; the user keys/certificate will be revoked "
                      + "by the Security Manager and the user may need to be recovered", e);
                }

                credentialKind.release();
            }
        } finally {
            // Best-effort rescue write, attempted only while needToWrite is still set. Each
            // write, whether it succeeds or fails, clears it so the kind is not written again.
            if (needToWrite && credentialKind.isValid()) {
                try {
                    // newEntry holds the signing entry returned by buildNewKeyEntry, or null if
                    // the failure came before any was built.
                    credentialKind.saveTo(newEntry);
                    credentialKind.release();
                } catch (UserFatalException e) {
                    // Best-effort write; errors are ignored.
                }
            }
        }
    }

    /**
     * Runs one key-update exchange for nextEntry: picks a signing key, initializes the client with
     * the subject and current primary DN, adopts the server's client settings, prepares a request
     * with reason other, sends it and merges the response into nextCredentials. Returns the
     * signing entry, not a new entry.
     */
    private KeyInfo buildNewKeyEntry(PkixKeyManager cmpClient,
      KeyGenerationUtil keyGenUtil, KeyInfo nextEntry,
      CredentialSet nextCredentials, Name v2DNChange, Name v2CurrentEncDN)
      throws UserKeyManagementException, UserFatalException
    {
        // No CMP-validity filter and no type settings here, unlike the event path.
        KeyInfo signingEntry = selectSigningEntry(credentialSet, false, null);

        try {
            cmpClient.initialize(signingEntry.getPrivateKey(),
              signingEntry.getCertificate(), certVerifier, v2DNChange,
              v2CurrentEncDN);
        } catch (EntrustPKIXCMPException e) {
            reportDisabledUser(e);

            throw new UserFatalException(
              "An error occurred while retrieving general information from the Security Manager",
              e);
        }

        ClientSettings receivedSettings;
        receivedSettings = cmpClient.getClientSettings();
        // Server settings are copied into the user's existing ClientSettings, so later reads
        // through the user see them too.
        user.getClientSettings().init(receivedSettings);
        receivedSettings.updateUserPolicyCertCache(user);

        PublicKey protocolPub = null;
        PrivateKey protocolPriv = null;
        try {
            EntrustPKIXCMPInjectedCertReqInfo certReqInfo
              = new EntrustPKIXCMPInjectedCertReqInfo(nextEntry,
              EntrustEventReason.other);

            certReqInfo.prepare(keyGenUtil, receivedSettings, null, null, null);
            // A protocol key pair is generated only when prepare left the request without a public
            // key.
            if (certReqInfo.getPublicKey() == null) {
                KeyPair protocolPair;

                protocolPair = cmpClient.generateProtocolKeyPair(false);
                protocolPub = protocolPair.getPublic();
                protocolPriv = protocolPair.getPrivate();
            }

            cmpClient.keyUpdate(certReqInfo, signingEntry.getPrivateKey(),
              signingEntry.getCertificate(), protocolPub, protocolPriv);

            nextCredentials.mergeFrom(cmpClient);

            return signingEntry;
        } catch (EntrustPKIXCMPException e) {
            reportDisabledUser(e);
            // A server-side error also leaves a KEY_MANAGEMENT_NOT_POSSIBLE status.
            if (e.causedBySecurityManagerError())
            {
                status.putStatus("KEY_MANAGEMENT_NOT_POSSIBLE",
                  "The user identity may contain old key information which cannot be used to manage V1 profiles.");
            }
            throw new UserFatalException(
              "An error occurred while updating the user's keys and certificates: " + e.getMessageChain(), e);
        } catch (KeyException e) {
            // KeyException comes from protecting keys in memory; the server receives sendError
            // before the exception propagates.
            UserFatalException ex;
            ex = new UserFatalException(
              "Unable to protect the user's private-keys in memory", e);
            cmpClient.sendError(ex.getMessageChain());
            throw ex;
        }
    }

    /**
     * Three outcomes: null when the directory is missing, unavailable or fails; an empty list when
     * the subject is not found or has no userCertificate values; otherwise the certificates that
     * decode, with undecodable ones dropped.
     */
    private List readDirectoryCertificates()
    {
        byte certBytes[][];
        int numCerts;
        List<X509Certificate> readCerts;

        LdapDirectory ldapDirectory = user.getDirectory();
        if (ldapDirectory == null || !ldapDirectory.isAvailable()) {
            return null;
        }

        try {
            // The subject DN is sent as an RFC 2253 string and userCertificate values come back as
            // DER byte arrays.
            certBytes = ldapDirectory.getAttr(
              credentialSet.getSubjectName().getRFC2253String(),
              "userCertificate");
        } catch (NameNotFoundException e) {
            // Name has not been found in the Directory
            certBytes = null;
        } catch (Exception e) {
            return null;
        }

        if (certBytes == null)
            return new ArrayList<X509Certificate>(0);

        numCerts = certBytes.length;
        readCerts = new ArrayList<X509Certificate>(numCerts);

        for (int i = 0; i < numCerts; i++) {
            X509Certificate cert;

            try {
                cert = new X509Certificate(certBytes[i]);
                readCerts.add(cert);
            } catch (Exception e) {
                // Ignore certificates that cannot be decoded.
            }
        }

        return readCerts;
    }

    /**
     * Blocks rollover while certificate publication is pending. Example: pending time 1,000,000 s
     * and now 1,050,000 s is within 1,000,000 + 86,400, so it throws; at 1,090,000 s it only sets
     * DIRECTORY_IS_OLD and returns. null or 0 means nothing is pending.
     */
    private void checkPublicationPending()
      throws UserKeyManagementException
    {
        Integer publicationTime;

        publicationTime = credentialSet.getSettings().getCertificatePublicationPending();
        if (publicationTime == null)
            return;

        int publicationTimeIntVal = (int) publicationTime;
        if (publicationTimeIntVal == 0)
            return;

        int currentTimeSeconds = (int) (System.currentTimeMillis() / 1000);
        if (currentTimeSeconds > (publicationTimeIntVal + SECONDS_PER_DAY)) {
            // The current time is later than one day after the publication time.
            status.putStatus("DIRECTORY_IS_OLD",
              "The Directory is old; the user's 'Encryption' certificate has not been published to the Directory more than 24 hours after it was issued");
        } else {
            throw new UserKeyManagementException(
              "Certificate publication is pending");
        }
    }

    /**
     * True when the settings changed and the store should be written: reading the pending time
     * failed (it is reset), or some directory certificate has a notBefore not earlier than the
     * encryption certificate's, which resets the pending time and clears DIRECTORY_IS_OLD. Nothing
     * pending, no directory list or no encryption certificate give false.
     */
    private boolean checkDirectoryOld(List certStorePublicKeyCerts)
    {
        Integer publicationTime;

        try {
            publicationTime = credentialSet.getSettings().getCertificatePublicationPending();
        } catch (UserKeyManagementException e) {
            credentialSet.getSettings().resetCertificatePublicationPending();
            return true;
        }

        if (publicationTime == null)
            return false;

        int publicationTimeIntVal = (int) publicationTime;
        if (publicationTimeIntVal == 0)
            return false;

        if (certStorePublicKeyCerts == null)
            return false;

        X509Certificate keyCert = getEncryptionCertificate();
        if (keyCert == null)
            return false;

        Iterator certIt;
        Date ken = keyCert.getNotBefore();
        certIt = certStorePublicKeyCerts.iterator();
        while (certIt.hasNext()) {
            X509Certificate cert = (X509Certificate) certIt.next();
            if (!cert.getNotBefore().before(ken)) {
                credentialSet.getSettings().resetCertificatePublicationPending();
                status.removeStatus("DIRECTORY_IS_OLD");
                return true;
            }
        }

        return false;
    }

    /**
     * Event-driven key management. It compares the stored event indicator with the event server,
     * fetches event and policy data with a signed general message, applies the user state, flags
     * entries, handles events in a copy of the set, sends one combined key-update request, writes
     * the store and confirms. Returns early when no event changed, nothing is flagged and no
     * rollover is needed.
     */
    private void manageEventKeys(Map userCertReqInfo)
      throws UserKeyManagementException, UserFatalException,
      UserRecoverException
    {
        CredentialOptions credentialOptions;
        EntrustEventIdentifier eventID;
        BigInteger eventIndicator;

        eventID = null;
        eventIndicator = null;

        credentialOptions = credentialSet.getSettings();

        // Missing event data is not an error: both values become null and the run is treated as an
        // event change.
        try {
            eventID = credentialOptions.getEventIdentifier();
            eventIndicator = credentialOptions.getEventIndicator();
        } catch (UserKeyManagementException e) {
            // No event information available
            eventID = null;
            eventIndicator = null;
        }

        boolean isEventChange;
        isEventChange = false;

        EntrustCertTypeSettings receivedTypeSettings;
        EntrustEventInfo eventInfo;

        CredentialWriter credentialWriter;

        credentialWriter = null;

        RaPkixCmpClient raClient;
        KeyInfo signingEntry;

        raClient = null;
        signingEntry = null;
        eventInfo = null;
        try {
            try {
                raClient = new RaPkixCmpClient(user.getManagerTransport());
            } catch (IllegalArgumentException e) {
                throw new UserKeyManagementException(
                  "The user must have a valid connection to the Security Manager",
                  e);
            }

            if (eventID != null && eventIndicator != null) {
                try {
                    raClient.requestEventServerStatus(eventID, null,
                      certVerifier, credentialSet.getActivePrimaryCertificate());
                } catch (EntrustPKIXCMPException e) {
                    throw new UserFatalException(
                      "An error occurred while contacting the Event Server",
                      e);
                }

                BigInteger esIndicator;

                esIndicator = raClient.getEventIndicator();
                // A change means the server indicator is non-zero and differs from the stored one.
                // Example: stored 5, server 6 gives true; server 0 gives false whatever is stored.
                isEventChange = (esIndicator.intValue() != 0)
                  && !eventIndicator.equals(esIndicator);
            } else {
                isEventChange = true;
            }

            // Early exit: nothing to send, so no general message, write or confirmation happens.
            if (!isEventChange && userCertReqInfo.isEmpty() && !isKeyRolloverNeeded()) {
                return;
            }

            // Uses the current type settings, but requireCmpValid is false, so they do not filter
            // here.
            signingEntry = selectSigningEntry(credentialSet, false, certTypeSettings);

            try {
                raClient.requestGeneralMessageWithKey(signingEntry.getPrivateKey(),
                  signingEntry.getCertificate(), certVerifier,
                  credentialSet.getSubjectName(),
                  (Name) credentialSet.getPrimaryCertificate().getSubjectDN(),
                  eventID);
            } catch (EntrustPKIXCMPException e) {
                reportDisabledUser(e);
                throw new UserFatalException(
                  "An error occurred while retrieving event information from the Security Manager",
                  e);
            }
        } catch (UserKeyManagementException e) {
            // Setup failures of the UserKeyManagementException kind, such as no signing entry,
            // still report the queued statuses before propagating.
            reportUpdateStatus(userCertReqInfo, credentialSet);
            throw e;
        }

        ClientSettings receivedSettings;
        receivedSettings = raClient.getClientSettings();
        user.getClientSettings().init(receivedSettings);
        receivedSettings.updateUserPolicyCertCache(user);

        receivedTypeSettings = raClient.getCertTypeSettings();
        // A set that is not usable adopts the received type settings at once; a usable one adopts
        // them only after the update succeeds.
        if (!credentialSet.isUsable()) {
            certTypeSettings = receivedTypeSettings;
            certTypeSettings.updateUserPolicyCertCache(user);
        }

        CredentialSet nextCredentials;
        CredentialOptions nextOptions;

        // Changes from here on go into this copy; credentialSet is updated only by copyStateFrom
        // just before the write.
        nextCredentials = new CredentialSet(credentialSet);
        nextOptions = nextCredentials.getSettings();

        // Assign the received certificate-definitions to the entries and requests

        if (credentialSet.isUsable()) {
            // For a usable set, definition ids are assigned to entries and requests before
            // matching, so the filter below can find them.
            applyCertDefnsToEntries(nextCredentials, userCertReqInfo, receivedTypeSettings);
        }

        // Update and store the event information and index

        eventInfo = raClient.getEventInfo();
        // The new event id, indicator and rollover flag are stored in the copy, so they persist
        // only if the write happens.
        nextOptions.setEventIdentifier(raClient.getEventIdentifier());
        BigInteger rcvdEventIndicator;
        rcvdEventIndicator = eventInfo.getEventIndicator();
        nextOptions.setEventIndicator(rcvdEventIndicator);

        nextOptions.setRolloverAllowed(eventInfo.getRolloverAllowed());

        // Drop requests that have no matching certificate-definition

        Iterator certInfoIt;

        // Requests whose definition the received type settings do not contain are dropped and
        // never sent.
        certInfoIt = userCertReqInfo.values().iterator();
        while (certInfoIt.hasNext()) {
            EntrustPKIXCMPInjectedCertReqInfo certReqInfo;
            certReqInfo = (EntrustPKIXCMPInjectedCertReqInfo) certInfoIt.next();
            if (certReqInfo == null)
                continue;

            EntrustCertDefnSettings keCertDefnInfo;

            keCertDefnInfo = findCertDefnSettings(certReqInfo,
              receivedTypeSettings);
            if (keCertDefnInfo == null)
                certInfoIt.remove();
        }

        Collection typeCertChanges;
        typeCertChanges = new LinkedList();

        // Before any management occurs, deal with Event Server changes.

        try {
            EntrustState userState;

            // Disabled, export-hold and exported users stop here with a status; the finally block
            // still reports the queued requests.
            userState = eventInfo.getState();
            if (EntrustState.disabled.equals(userState)) {
                String disableMsg = "The user has been disabled/deactivated";

                status.putStatus("USER_IS_DEACTIVATED",
                  disableMsg + " (disabled state)");
                throw new UserKeyManagementException(disableMsg);
            }
            if (EntrustState.exporthold.equals(userState)) {
                String exportHoldMsg = "This user is in the process of being exported to another Security Manager";

                status.putStatus("USER_IS_BEING_EXPORTED",
                  exportHoldMsg
                  + " (exporthold state)");
                throw new UserKeyManagementException(exportHoldMsg);
            }
            if (EntrustState.exported.equals(userState)) {
                String exportedMsg = "The user has been exported to another Security Manager";
                GeneralName caNames[];
                String userInNewCA;

                caNames = eventInfo.getNewCAName();
                userInNewCA = "";
                // Only the first new CA name, if any, is appended to the status text.
                if (caNames != null && caNames.length > 0)
                    userInNewCA = " " + caNames[0];

                status.putStatus("USER_EXPORT_DETECTED",
                  exportedMsg
                  + " (exported state)"
                  + userInNewCA);
                throw new UserKeyManagementException(exportedMsg);
            }

            flagEntriesForUpdate(nextCredentials, receivedTypeSettings, userCertReqInfo);

            // Double-check on whether the user has just been activated or the event serial number has just increased.
            if (!isEventChange) {
                // Second chance to detect a change from the general message's indicator;
                // eventIndicator is non-null here because a null value set isEventChange to true
                // earlier.
                BigInteger rcvdEventIndicDef;
                rcvdEventIndicDef = eventInfo.getEventIndicator();
                isEventChange = (rcvdEventIndicDef.intValue() != 0)
                  && !eventIndicator.equals(rcvdEventIndicDef);
            }

            if (isEventChange) {
                handleEventInfo(eventInfo, raClient, nextCredentials,
                  receivedTypeSettings, typeCertChanges, userCertReqInfo);
            }
        } finally {
            // Reported against the copy, since synchronization may have changed the entries the
            // requests point at.
            reportUpdateStatus(userCertReqInfo, nextCredentials);
        }

        credentialWriter = user.getCredentialWriter();
        if (credentialWriter == null) {
            throw new UserKeyManagementException(
              "A credential-writer is required");
        }
        if (!credentialWriter.writePossible()) {
            throw new UserKeyManagementException(
              "The specified credential-writer cannot do a write operation "
              + "(some credential-writers can only write once)");
        }

        CredentialKind credentialKind;

        credentialKind = credentialWriter.getCredentialKind();
        credentialKind.loadFrom(user.getCredentialReader().getCredentials());

        // Type changes and user requests are merged by definition id; a user request replaces a
        // type change with the same id because it is put afterwards.
        Map allCertReqInfo = new HashMap();
        certInfoIt = typeCertChanges.iterator();
        while (certInfoIt.hasNext()) {
            EntrustPKIXCMPInjectedCertReqInfo certReqInfo;
            certReqInfo = (EntrustPKIXCMPInjectedCertReqInfo) certInfoIt.next();

            allCertReqInfo.put(certReqInfo.getCertDefnId(), certReqInfo);
        }
        certInfoIt = userCertReqInfo.values().iterator();
        while (certInfoIt.hasNext()) {
            EntrustPKIXCMPInjectedCertReqInfo certReqInfo;
            certReqInfo = (EntrustPKIXCMPInjectedCertReqInfo) certInfoIt.next();

            allCertReqInfo.put(certReqInfo.getCertDefnId(), certReqInfo);
        }

        if (!allCertReqInfo.isEmpty()) {
            // Rollover is checked against the flag just received, not the stored one.
            if (!nextOptions.isRolloverAllowed()) {
                throw new UserKeyManagementException(
                  "The user's Digital Identity indicates that key-rollover is not allowed");
            }

            // The signing entry is now chosen from the copy, with CMP validity enforced against
            // the received definitions.
            signingEntry = selectSigningEntry(nextCredentials, true, receivedTypeSettings);
            try {
                boolean protocolKeyRequired = false;

                certInfoIt = allCertReqInfo.values().iterator();
                while (certInfoIt.hasNext()) {
                    EntrustPKIXCMPInjectedCertReqInfo certReqInfo;
                    certReqInfo = (EntrustPKIXCMPInjectedCertReqInfo) certInfoIt.next();
                    certReqInfo.prepare(credentialKind.createKeyGenerator(),
                      receivedSettings, receivedTypeSettings,
                      raClient.getCaProtEncCert(), null);
                    // One protocol key pair is shared by the whole request and created only if
                    // some request lacks a public key.
                    protocolKeyRequired |= (certReqInfo.getPublicKey() == null);
                }

                PublicKey protocolPub = null;
                PrivateKey protocolPriv = null;
                if (protocolKeyRequired) {
                    KeyPair protocolPair;

                    protocolPair = raClient.generateProtocolKeyPair(false);
                    protocolPub = protocolPair.getPublic();
                    protocolPriv = protocolPair.getPrivate();
                }

                raClient.requestKeyUpdate(allCertReqInfo,
                  signingEntry.getPrivateKey(), signingEntry.getCertificate(),
                  protocolPub, protocolPriv);

                nextCredentials.mergeFrom(raClient);
            } catch (EntrustPKIXCMPException e) {
                reportDisabledUser(e);
                throw new UserFatalException(
                  "An error occurred while updating the user's keys and certificates",
                  e);
            } catch (KeyException e) {
                UserFatalException ex;
                ex = new UserFatalException(
                  "Unable to protect the user's private-keys in memory", e);
                raClient.sendError(ex.getMessageChain());
                throw ex;
            }
        }

        // For a usable set, the type settings are refreshed from the client after the exchange.
        if (credentialSet.isUsable()) {
            certTypeSettings = raClient.getCertTypeSettings();
            certTypeSettings.updateUserPolicyCertCache(user);
        }

        // The copy replaces the live state right before writing; the signing entry is passed to
        // saveTo.
        credentialSet.copyStateFrom(nextCredentials);
        try {
            credentialKind.saveTo(signingEntry);
        } catch (UserFatalException e) {
            UserRecoverException ex;

            ex = new UserRecoverException(
              "An error occurred while writing the user's Digital Identity store; the Digital Identity store could be corrupt "
              + "and the user may need to be recovered", e);

            // sendError is used only when a key-update request was sent; with nothing requested
            // there is nothing to reject.
            if (!allCertReqInfo.isEmpty()) {
                raClient.sendError(ex.getMessageChain());
            }
            throw ex;
        }

        // Confirmation and release follow only a key-update request; an event-only run ends with
        // the write.
        if (!allCertReqInfo.isEmpty()) {
            try {
                raClient.sendConfirmation();
            } catch (EntrustPKIXCMPException e) {
                throw new UserRecoverException(
                  "An error occurred while confirming the key-management operation with the Security Manager; the user keys/certificate will be revoked "
                  + "by the Security Manager and the user may need to be recovered", e);
            }
            credentialKind.release();
        }
    }

    /**
     * Acts on event data within nextCredentials: synchronizes the store when the server reports an
     * unknown sync serial, flags entries older than a newer event time, and queues certification
     * for definitions no entry has yet. Per-key requests go to userCertReqInfo, per-definition
     * ones to typeCertChanges.
     */
    private void handleEventInfo(EntrustEventInfo eventInfo,
      RaPkixCmpClient raClient, CredentialSet nextCredentials,
      EntrustCertTypeSettings receivedTypeSettings, Collection typeCertChanges,
      Map userCertReqInfo)
      throws UserKeyManagementException, UserFatalException
    {
        BigInteger csSyncSerialNumber;

        // Perform certificate store synchronization

        csSyncSerialNumber = eventInfo.getCsSyncNumber();
        // Sync serial zero means none; a serial already found in the set means the store is in
        // sync.
        if (!BigInteger.ZERO.equals(csSyncSerialNumber)
          && nextCredentials.findBySerialNumber(csSyncSerialNumber) == null) {
            status.putStatus("USER_CERTIFICATE_SYNCHRONIZATION_REQUIRED",
              "A Certificate Store Synchronization operation is pending");

            KeyInfo signingEntry;

            signingEntry = selectSigningEntry(nextCredentials, true, receivedTypeSettings);
            try {
                KeyPair rapair;

                // The sync uses its own protocol key pair, requested with true as in
                // completeExport, and is confirmed at once, separately from the later key update.
                rapair = raClient.generateProtocolKeyPair(true);
                raClient.requestCertStoreSync(signingEntry.getPrivateKey(),
                  signingEntry.getCertificate(), rapair.getPublic(), rapair.getPrivate());

                nextCredentials.updateFrom(raClient);
                raClient.sendConfirmation();
            } catch (EntrustPKIXCMPException e) {
                reportDisabledUser(e);
                throw new UserFatalException(
                  "An error occurred while synchronizing the user's keys and certificates",
                  e);
            } catch (KeyException e) {
                UserFatalException ex;

                ex = new UserFatalException(
                  "Unable to protect the user's private-keys in memory", e);
                raClient.sendError(ex.getMessageChain());
                throw ex;
            }

            // Entries are flagged again because synchronization may have added or replaced
            // entries.
            flagEntriesForUpdate(nextCredentials, receivedTypeSettings, userCertReqInfo);
        }

        EntrustEventReason eventReason;
        Date eventTime;

        eventReason = eventInfo.getEventReason();
        eventTime = eventInfo.getEventTime();
        // A usable event needs a non-zero time and a reason; the event time is saved in the copy
        // even when it is not newer.
        if (eventTime != null && eventTime.getTime() != 0 && eventReason != null) {
            Date lastEventTime;
            CredentialOptions credentialOptions;

            lastEventTime = null;
            credentialOptions = nextCredentials.getSettings();
            try {
                lastEventTime = credentialOptions.getEventTime();
            } catch (Exception e) {
                // No previous event time is available.
            }

            credentialOptions.setEventTime(eventTime);

            // If the event time is the same, then nothing has changed
            if (lastEventTime == null || eventTime.after(lastEventTime)) {
                Iterator certIt;

                // Newer event: each non-archived entry with a matching definition and a notBefore
                // before the event time is flagged with the event's reason, overwriting any
                // earlier request. Example: event at day 50 flags a certificate issued on day 40
                // but not one issued on day 60.
                certIt = nextCredentials.getEntries().iterator();
                while (certIt.hasNext()) {
                    KeyInfo ke = (KeyInfo) certIt.next();
                    KeyAttributes2 attrs = ke.getOtherData();
                    if (attrs.isArchived())
                        continue;

                    X509Certificate cert = ke.getCertificate();
                    if (cert == null)
                        continue;

                    EntrustCertDefnSettings keCertDefnInfo;

                    keCertDefnInfo = findCertDefnSettings(attrs, receivedTypeSettings);
                    if (keCertDefnInfo == null)
                        continue;

                    if (cert.getNotBefore().before(eventTime)) {
                        userCertReqInfo.put(ke.getKeyIdentifier(),
                          new EntrustPKIXCMPInjectedCertReqInfo(ke,
                          eventReason));
                    }
                }
            }
        } else {
            // No usable event: new definitions are queued as typeChange when the received type id
            // equals the latest serial number, otherwise as newCertDefn.
            BigInteger receivedTypeId;

            receivedTypeId = receivedTypeSettings.getCerttype().getId();
            if (receivedTypeId != null
              && receivedTypeId.equals(nextCredentials.getLatestSerialNumber()))
                eventReason = EntrustEventReason.typeChange;
            else
                eventReason = EntrustEventReason.newCertDefn;
        }

        // Prepare to certify any new certificate-definitions.

        Iterator certDefnIt;

        // A definition counts as present if any entry, archived or not, has an equal definition
        // id; otherwise a request for it is queued under the chosen reason.
        certDefnIt = receivedTypeSettings.getCertdefns();
        certSearch: while (certDefnIt.hasNext()) {
            EntrustCertDefnSettings keCertDefnSettings;
            EntrustCertInfoId certDefnInfoId;
            Iterator keEntryIt;

            keCertDefnSettings = (EntrustCertDefnSettings) certDefnIt.next();
            certDefnInfoId = keCertDefnSettings.getCertdefn();

            keEntryIt = nextCredentials.getEntries().iterator();
            while (keEntryIt.hasNext()) {
                KeyInfo keyEntry = (KeyInfo) keEntryIt.next();

                KeyAttributes2 attrs;
                attrs = keyEntry.getOtherData();

                EntrustCertInfoId existingCertDefn;
                existingCertDefn = attrs.getCertDefnInfoId();

                if (certDefnInfoId.equals(existingCertDefn))
                    continue certSearch;
            }

            // Certificate-definition not found.

            typeCertChanges.add(new EntrustPKIXCMPInjectedCertReqInfo(certDefnInfoId, eventReason));
            status.putStatus("USER_CERTIFICATION_REQUIRED",
              "Certification is required for one or more certificate-definitions that do not yet exist in the user's Digital Identity");
        }
    }

    /**
     * A usable set returns false at once. Otherwise the type settings are refreshed when missing
     * or stale, and the result is true if any non-archived entry with a matching definition is
     * near expiry or due a forced update. Any failure to fetch settings becomes
     * UserKeyManagementException.
     */
    private boolean isKeyRolloverNeeded()
      throws UserKeyManagementException
    {
        Iterator entriesIt;

        if (credentialSet.isUsable()) {
            return false;
        }

        if (this.certTypeSettings == null || !this.certTypeSettings.isFresh()) {
            // Get fresh certificate-type information.
            try {
                if (credentialSet.getLatestSerialNumber() == null)
                    throw new UserKeyManagementException("Unable to determine the user's certificate type");

                this.certTypeSettings = new EntrustCertTypeSettings(user,
                  credentialSet.getLatestSerialNumber(), true);
                this.certTypeSettings.updateUserPolicyCertCache(user);
            } catch (Exception e) {
                throw new UserKeyManagementException(
                  "Unable to retrieve fresh certificate-definition policy certificates", e);
            }
        }

        entriesIt = credentialSet.getEntries().iterator();
        while (entriesIt.hasNext()) {
            KeyInfo keyEntry = (KeyInfo) entriesIt.next();
            KeyAttributes2 attrs = keyEntry.getOtherData();
            if (attrs.isArchived())
                continue;

            X509Certificate cert = keyEntry.getCertificate();
            if (cert == null)
                continue;

            EntrustCertDefnSettings certDefnSettings;
            certDefnSettings = findCertDefnSettings(attrs, certTypeSettings);
            if (certDefnSettings == null)
                continue;

            if (isNearExpiry(cert, certDefnSettings))
                return true;

            if (isForcedUpdate(cert, certDefnSettings))
                return true;
        }

        return false;
    }

    /**
     * Stamps each entry, archived ones too, with the received type id and a definition chosen by
     * its stored name: the Verification or Encryption definition when the settings have it,
     * otherwise UNKNOWN_CERT_DEFN. Requests are mapped the same way by their definition id's name,
     * but only matched ones also get the type id.
     */
    private void applyCertDefnsToEntries(CredentialSet credentials,
      Map userCertReqInfo, EntrustCertTypeSettings receivedSettings)
    {
        EntrustCertDefnSettings verificationDefn;
        EntrustCertDefnSettings encryptionDefn;
        EntrustCertInfoId certTypeId;

        Iterator credentialsIt;

        verificationDefn = receivedSettings.getCertdefn("Verification");
        encryptionDefn = receivedSettings.getCertdefn("Encryption");
        certTypeId = receivedSettings.getCerttype();

        credentialsIt = credentials.getEntries().iterator();
        while (credentialsIt.hasNext()) {
            KeyInfo ke = (KeyInfo) credentialsIt.next();

            KeyAttributes2 attrs;

            attrs = ke.getOtherData();
            attrs.setCertTypeId(certTypeId);
            String certDefnName = attrs.getCertDefnName();
            if (verificationDefn != null && "Verification".equals(certDefnName)) {
                attrs.setCertDefnId(verificationDefn.getCertdefn());
            } else if (encryptionDefn != null && "Encryption".equals(certDefnName)) {
                attrs.setCertDefnId(encryptionDefn.getCertdefn());
            } else {
                attrs.setCertDefnId(UNKNOWN_CERT_DEFN);
            }
        }

        if (userCertReqInfo != null) {
            Collection certReqInfo;
            Iterator certReqInfoIT;

            certReqInfo = userCertReqInfo.values();
            certReqInfoIT = certReqInfo.iterator();
            while (certReqInfoIT.hasNext()) {
                EntrustPKIXCMPInjectedCertReqInfo reqInfo = (EntrustPKIXCMPInjectedCertReqInfo) certReqInfoIT.next();
                if (reqInfo == null)
                    continue;

                EntrustCertInfoId certInfoId;
                String certDefnName;

                certInfoId = reqInfo.getCertDefnId();
                if (certInfoId == null)
                    continue;

                certDefnName = certInfoId.getName();
                if (verificationDefn != null && "Verification".equals(certDefnName)) {
                    reqInfo.setCertDefn(verificationDefn.getCertdefn());
                    reqInfo.setCertType(certTypeId);
                } else if (encryptionDefn != null && "Encryption".equals(certDefnName)) {
                    reqInfo.setCertDefn(encryptionDefn.getCertdefn());
                    reqInfo.setCertType(certTypeId);
                } else {
                    reqInfo.setCertDefn(UNKNOWN_CERT_DEFN);
                }
            }
        }
    }

    /**
     * Adds requests for non-archived entries with a certificate and a matching definition that are
     * not already flagged with a specific reason (other may be replaced): nearExpired first, else
     * defnUpdate for a reached forced-update date.
     */
    private void flagEntriesForUpdate(CredentialSet nextCredentials,
      EntrustCertTypeSettings keCertTypeInfo, Map userCertReqInfo)
    {
        EntrustCertDefnSettings keCertDefnInfo;
        Iterator entriesIt;

        entriesIt = nextCredentials.getEntries().iterator();
        while (entriesIt.hasNext()) {
            KeyInfo ke = (KeyInfo) entriesIt.next();
            KeyAttributes2 attrs = ke.getOtherData();
            if (attrs.isArchived())
                continue;

            X509Certificate cert;

            cert = ke.getCertificate();
            if (cert == null)
                continue;

            String keyID;

            keyID = ke.getKeyIdentifier();
            EntrustPKIXCMPInjectedCertReqInfo reqInfo;
            reqInfo = (EntrustPKIXCMPInjectedCertReqInfo) userCertReqInfo.get(keyID);
            if (reqInfo != null && !EntrustEventReason.other.equals(reqInfo.getReason()))
                continue;

            keCertDefnInfo = findCertDefnSettings(attrs, keCertTypeInfo);
            if (keCertDefnInfo == null)
                continue;

            if (isNearExpiry(cert, keCertDefnInfo)) {
                userCertReqInfo.put(keyID,
                  new EntrustPKIXCMPInjectedCertReqInfo(ke,
                  EntrustEventReason.nearExpired));
                continue;
            }

            if (isForcedUpdate(cert, keCertDefnInfo)) {
                userCertReqInfo.put(keyID,
                  new EntrustPKIXCMPInjectedCertReqInfo(ke,
                  EntrustEventReason.defnUpdate));
            }
        }
    }

    /**
     * Looks up by the entry's stored type id and definition id.
     */
    private EntrustCertDefnSettings findCertDefnSettings(KeyAttributes2 attrs,
      EntrustCertTypeSettings keCertTypeInfo)
    {
        return findCertDefnSettings(
          attrs.getCertTypeId(),
          attrs.getCertDefnInfoId(),
          keCertTypeInfo);
    }

    /**
     * For a request, the type serial comes from getCertInfoId().getId() and the definition from
     * getCertDefnId(); a request without cert info has no definition.
     */
    private EntrustCertDefnSettings findCertDefnSettings(
      EntrustPKIXCMPInjectedCertReqInfo updateInfo,
      EntrustCertTypeSettings keCertTypeInfo)
    {
        EntrustCertInfoId certInfoId;

        certInfoId = updateInfo.getCertInfoId();
        if (certInfoId == null)
            return null;

        return findCertDefnSettings(
          certInfoId.getId(),
          updateInfo.getCertDefnId(),
          keCertTypeInfo);
    }

    /**
     * Matching needs loaded type settings and a non-null type serial equal to their type id, then
     * a definition for the given id; any mismatch gives null.
     */
    private EntrustCertDefnSettings findCertDefnSettings(
      BigInteger certTypeSerialNumber,
      EntrustCertInfoId certDefnInfoId,
      EntrustCertTypeSettings keCertTypeInfo)
    {
        if (keCertTypeInfo == null)
            return null;

        if (certTypeSerialNumber == null)
            return null;

        if (!certTypeSerialNumber.equals(keCertTypeInfo.getCerttype().getId()))
            return null;

        return keCertTypeInfo.getCertdefn(certDefnInfoId);
    }

    /**
     * Finishes an export into a new server. The writer and loaded kind are checked first, then a
     * signed general message must show the importkr state. A request is prepared per received
     * definition except those with key backup but no client key generation; the completion is sent
     * with a fresh protocol key pair, and a set built from the response and current password
     * replaces the state before the write and confirmation.
     */
    private void completeExport(ManagerTransport protocolTransport)
      throws UserKeyManagementException, UserFatalException,
      UserRecoverException
    {
        CredentialWriter credentialWriter;
        CredentialKind credentialKind;

        credentialWriter = null;

        try {
            credentialWriter = user.getCredentialWriter();
            if (credentialWriter == null) {
                throw new UserKeyManagementException(
                  "A credential-writer is required");
            }
            if (!credentialWriter.writePossible()) {
                throw new UserKeyManagementException(
                  "The specified credential-writer cannot do a write operation "
                  + "(some credential-writers can only write once)");
            }
            credentialKind = credentialWriter.getCredentialKind();
            credentialKind.loadFrom(user.getCredentialReader().getCredentials());
        } catch (Exception e) {
            // Any setup failure, including the writer checks, becomes UserKeyManagementException.
            throw new UserKeyManagementException(
              "Completion of user export is not possible", e);
        }

        RaPkixCmpClient raClient = new RaPkixCmpClient(protocolTransport);
        EntrustEventInfo eventInfo = null;
        try {
            KeyInfo signingEntry;

            signingEntry = selectSigningEntry(credentialSet, false, certTypeSettings);

            try {
                raClient.requestGeneralMessageWithKey(signingEntry.getPrivateKey(),
                  signingEntry.getCertificate(), certVerifier,
                  credentialSet.getSubjectName(),
                  (Name) credentialSet.getPrimaryCertificate().getSubjectDN(), null);
            } catch (EntrustPKIXCMPException e) {
                reportDisabledUser(e);
                throw new UserKeyManagementException(
                  "An error occurred while retrieving event information from the Security Manager",
                  e);
            }
        } catch (Exception e) {
            // Every failure in this block, including the UserKeyManagementException thrown just
            // above, is rewrapped as UserFatalException.
            throw new UserFatalException("Completion of user export failed", e);
        }
        eventInfo = raClient.getEventInfo();

        // Only the importkr state allows completion; in any other state the store is left
        // unchanged.
        if (!EntrustState.importkr.equals(eventInfo.getState()))
        {
            throw new UserKeyManagementException(
              "Completion of user export is not possible: The user must be in the 'import key recovery' state");
        }

        ClientSettings receivedSettings = raClient.getClientSettings();
        EntrustCertTypeSettings receivedTypeSettings = raClient.getCertTypeSettings();
        Map requestInfo = new HashMap();
        KeyInfo signingEntry;
        try {
            signingEntry = selectSigningEntry(credentialSet, true, receivedTypeSettings);
            Iterator certDefnIt = receivedTypeSettings.getCertdefns();
            while (certDefnIt.hasNext()) {
                EntrustCertDefnSettings defn = (EntrustCertDefnSettings) certDefnIt.next();
                EntrustCertInfoId certDefnId = defn.getCertdefn();
                if (defn.isKeyBackup() && !defn.isKeyClientGen())
                    continue;

                EntrustPKIXCMPInjectedCertReqInfo certReqInfo = new EntrustPKIXCMPInjectedCertReqInfo(certDefnId);
                certReqInfo.prepare(credentialKind.createKeyGenerator(),
                  raClient.getClientSettings(), receivedTypeSettings,
                  raClient.getCaProtEncCert(), null);
                requestInfo.put(certDefnId, certReqInfo);
            }

            KeyPair rapair;

            rapair = raClient.generateProtocolKeyPair(true);
            PublicKey protocolPub = rapair.getPublic();
            PrivateKey protocolPriv = rapair.getPrivate();
            try {
                raClient.requestCompleteUserExport(requestInfo,
                  signingEntry.getPrivateKey(), signingEntry.getCertificate(),
                  protocolPub, protocolPriv);
            } catch (EntrustPKIXCMPException e) {
                reportDisabledUser(e);
                throw new UserFatalException(
                  "An error occurred while recovering the user's keys and certificates",
                  e);
            }
        } catch (Exception e) {
            throw new UserFatalException("Completion of user export failed", e);
        }

        CredentialSet nextCredentials;
        try {
            // The new set is built from the server response and the existing password.
            nextCredentials = new CredentialSet(raClient,
              user.getCredentialReader().getCredentials().getPassword());
        } catch (KeyException e) {
            throw new UserFatalException(
              "Completion of user export failed: Unable to protect the user's private-keys in memory", e);
        }

        // Server and type settings are adopted only after the new set is built, so a failure
        // before this point leaves them unchanged.
        credentialSet.copyStateFrom(nextCredentials);

        user.getClientSettings().init(receivedSettings);
        this.certTypeSettings = receivedTypeSettings;

        receivedSettings.updateUserPolicyCertCache(user);
        if (certTypeSettings != null)
            certTypeSettings.updateUserPolicyCertCache(user);

        try {
            credentialKind.saveTo(signingEntry);
        } catch (UserFatalException e) {
            UserRecoverException ex;

            ex = new UserRecoverException(
              "Completion of user export failed: An error occurred while writing the user's Digital Identity store; the Digital Identity store could be corrupt "
              + "and the user may need to be recovered", e);

            raClient.sendError(ex.getMessageChain());
            throw ex;
        }

        try {
            raClient.sendConfirmation();
        } catch (EntrustPKIXCMPException e) {
            throw new UserRecoverException(
              "Completion of user export failed: An error occurred while confirming the key-management operation with the Security Manager; the user keys/certificate will be revoked "
              + "by the Security Manager and the user may need to be recovered", e);
        }
        credentialKind.release();
        // Statuses are cleared and the completion recorded on user.getStatus() only after the
        // confirmation succeeds.
        clearKeyManagementStatus();
        user.getStatus().putStatus("USER_EXPORT_COMPLETED",
          "The user export has been completed; the user now exists in the active state on a new Security Manager");
    }
}
