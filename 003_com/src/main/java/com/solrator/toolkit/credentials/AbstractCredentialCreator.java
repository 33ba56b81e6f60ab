package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.policies.ClientSettings;
import com.solrator.toolkit.x509.policies.EntrustCertDefnSettings;
import com.solrator.toolkit.x509.policies.EntrustCertTypeSettings;

import iaik.x509.X509Certificate;

import java.security.KeyException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A controller that controls the generation/recovery of Credentials of various kinds.
 */
abstract class AbstractCredentialCreator extends AbstractCredentials {

    /**
     * Shared by every certificate-definition request in generateKeys; setEcParameters stores its
     * parameters here under "ECDSA", so they must be set before the keys are generated.
     */
    Map reqInfos;
    SecureStringBuffer password2;
    AuthorizationCode authorizationCode;
    boolean forRecovery;
    boolean useRecovery;
    CredentialData policySettings;

    /**
     * Create a {@link AbstractCredentialCreator } for a single step creation/recovery flow.
     *
     * @param password2          the password
     * @param authorizationCode  the authorization code
     * @param forRecovery        Digital Identity recovery or creation
     */
    AbstractCredentialCreator(SecureStringBuffer password2,
                             AuthorizationCode authorizationCode,
                             boolean forRecovery) {

        this.password2 = password2;
        this.authorizationCode = authorizationCode;
        this.forRecovery = forRecovery;
        this.reqInfos = new HashMap();
    }

    // Return the parsed policy settings
    EntrustCertTypeSettings getCertTypeSettings() {
        // Stays null until loadSettings has run.
        if (policySettings == null) {
            return null;
        }
        return policySettings.getCertTypeSettings();
    }

    // Release held assets
    void release() {
        // The null checks let release run more than once, and after finish or completeWith.
        super.release();
        if (password2 != null) {
            password2.wipe();
            password2 = null;
        }
        if (authorizationCode != null) {
            authorizationCode.wipe();
            authorizationCode = null;
        }
    }

    // Finish the creation/recovery
    void finish() throws UserFatalException {

        // Must come after loadSettings and before release: policySettings, password2 and
        // authorizationCode are used here without null checks.
        try {
            policySettings.sendConfirmation();
        } catch (EntrustPKIXCMPException exception) {
            // When the confirmation fails, the wipe below does not run, and the secrets stay held
            // until release is called.
            throw new UserFatalException("User creation/recovery failed", exception);
        }

        // Explicitly clear sensitive data
        password2.wipe();
        password2 = null;
        authorizationCode.wipe();
        authorizationCode = null;
    }

    /**
     * Sends an error to the server in place of a confirmation. It has the same preconditions as
     * finish.
     */
    void completeWith(String errorString) {
        policySettings.sendError(errorString);

        // Explicitly clear sensitive data
        password2.wipe();
        password2 = null;
        authorizationCode.wipe();
        authorizationCode = null;
    }

    // Check that the User is ready for credentials to be written
    void checkUserReady(User user) throws UserFatalException {
        if (!user.isOnline()) {
            throw new UserFatalException("Credentials cannot be created/recovered while the user is offline");
        }
        if (user.getCredentialWriter() == null) {
            throw new UserFatalException("A CredentialWriter must be set when credentials are being created/recovered");
        }
    }

    // Retrieve the user's policy settings from the Security Manager
    void loadSettings(User user) throws UserFatalException {

        try {

            // useRecovery comes only from setUseRecovery and is separate from forRecovery. It must
            // be set before this call to choose the general-message path.
            if (useRecovery) {

                policySettings = new PkixKeyManager(user.getManagerTransport());
                policySettings.requestGeneralMessage(password2, authorizationCode.getValidatedAuthorizationCode()); }

            else {

                policySettings = CredentialData.create(
                        user.getManagerTransport(), password2, authorizationCode.getValidatedAuthorizationCode());
            }

        } catch (EntrustPKIXCMPException exception) {
            throw new UserFatalException(
                    "Unable to retrieve the user's policy-settings from the Security Manager", exception);
        }

        // Capture the client user settings for the User
        ClientSettings clientSettings = policySettings.getClientSettings();
        user.getClientSettings().init(clientSettings);
        // Uses this.user, not the parameter, so the caller must assign this.user before calling
        // loadSettings, as readCredentials does.
        clientSettings.updateUserPolicyCertCache(this.user);

        // Handling the client user settings for the certificate types
        EntrustCertTypeSettings certTypeSettings = policySettings.getCertTypeSettings();

        // Add the certificate types to the cache
        if (certTypeSettings != null) {
            certTypeSettings.updateUserPolicyCertCache(user);
        }
    }

    /**
     * Needs loadSettings to have run first. keyGenerationUtil is passed unchanged to each prepare
     * call, and the EPF flow passes null.
     */
    void generateKeys(SecureStringBuffer newPassword, KeyGenerationUtil keyGenerationUtil)
            throws UserFatalException, EntrustPKIXCMPException {

        // A key pair is always needed when creating
         boolean generatingKeys = forRecovery ? false : true;

         ClientSettings clientSettings = policySettings.getClientSettings();
         EntrustCertTypeSettings certTypeSettings = policySettings.getCertTypeSettings();

        // Create request information for each certificate-definition
        Map certReqInfos = new HashMap();

        // A policy with certificate types
        if (certTypeSettings != null) {
            Iterator certdefns = certTypeSettings.getCertdefns();
            // The same CA certificate is passed to the prepare call of every certificate
            // definition.
            X509Certificate entrustRootCert = policySettings.getCaProtEncCert();
            while (certdefns.hasNext()) {
                EntrustCertDefnSettings certdefnSettings = (EntrustCertDefnSettings) certdefns.next();
                EntrustCertInfoId certInfoId = certdefnSettings.getCertdefn();

                // skip backed-up, server generated keys unless recovering
                if (!forRecovery && certdefnSettings.isKeyBackup() && !certdefnSettings.isKeyClientGen()) {
                    // A skipped definition gets no entry in certReqInfos, so nothing is requested
                    // for it and it never causes a key pair to be generated.
                    continue;
                }

                // create the certificate-definition request info
                EntrustPKIXCMPInjectedCertReqInfo certReqInfo = new EntrustPKIXCMPInjectedCertReqInfo(certInfoId);
                certReqInfo.prepare(keyGenerationUtil, clientSettings, certTypeSettings, entrustRootCert, reqInfos);
                // Keyed by certificate-definition id, so a repeated id replaces the earlier
                // request.
                certReqInfos.put(certInfoId, certReqInfo);

                // keys not generated by the client need a key pair
                generatingKeys |= !certdefnSettings.isKeyClientGen();
            }

        } else {

            /* Default policy - There is always a verification and an encryption certificate to
                    request (with key backup the CA makes the encryption key); a recovery needs the
                    protocol encryption key as well
                 */
            EntrustCertInfoId verificationCertInfoId = new EntrustCertInfoId("Verification");
            // The default policy has no certificate-type settings or CA certificate, so prepare
            // receives nulls for both.
            EntrustPKIXCMPInjectedCertReqInfo certReqInfo = new EntrustPKIXCMPInjectedCertReqInfo(verificationCertInfoId);
            certReqInfo.prepare(keyGenerationUtil, clientSettings, null, null, reqInfos);
            certReqInfos.put(verificationCertInfoId, certReqInfo);

            {
                EntrustCertInfoId encryptionCertInfoId = new EntrustCertInfoId("Encryption");
                EntrustPKIXCMPInjectedCertReqInfo encReqInfo = new EntrustPKIXCMPInjectedCertReqInfo(encryptionCertInfoId);
                encReqInfo.prepare(keyGenerationUtil, clientSettings, null, null, reqInfos);
                certReqInfos.put(encryptionCertInfoId, encReqInfo);
                // The default policy always forces a protocol key pair, even when recovering.
                generatingKeys |= true;
            }
        }

        // Generate the key(s) as needed
        PublicKey publicKey = null;
        PrivateKey privateKey = null;

        // When no key pair is needed, as in a recovery where every definition is client-generated,
        // recoverKeys receives null for both keys.
        if (generatingKeys) {
            // The argument is true when creating and false when recovering.
            KeyPair keyPair = policySettings.generateProtocolKeyPair(!forRecovery);
            publicKey = keyPair.getPublic();
            privateKey = keyPair.getPrivate();
        }

        // Pass the requests and keys on to the policy settings
        if (forRecovery) {
            policySettings.recoverKeys(certReqInfos, publicKey, privateKey);
        } else {
            policySettings.initialize(certReqInfos, publicKey, privateKey);
        }
        try {

            // Built only after initialize or recoverKeys has handed the requests and keys to
            // policySettings.
            this.store = new CredentialSet(policySettings, newPassword);

        } catch (KeyException exception) {
            throw new UserFatalException(
                    "Unable to protect the user's private-keys in memory", exception);
        }
    }

    /**
     * Takes effect only if called before loadSettings.
     */
    void setUseRecovery(boolean useRecovery) {
        this.useRecovery = useRecovery;
    }

}
