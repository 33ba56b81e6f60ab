package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.provider.ECParameters;
import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.policies.ClientSettings;

import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A controller that controls the creation/recovery of Credentials in Entrust profile format (EPF).
 */
class EpfCredentialCreator extends AbstractCredentialCreator {

    /**
     * Create a {@link AbstractCredentialCreator } for a single step creation/recovery flow.
     *
     * @param password2                  the password
     * @param authorizationCode          the authorization code
     * @param forRecovery                Digital Identity recovery or creation
     */
    EpfCredentialCreator(SecureStringBuffer password2,
                         AuthorizationCode authorizationCode,
                         boolean forRecovery) {
        super(password2, authorizationCode, forRecovery);
    }

    // Validate the password against the password rules of the user's policy-settings
    void loadCredentials(User user, SecureStringBuffer format2Password) throws
    UserBadPasswordException, CertificateException {

        // This settings object is used only to read the password rules and is never stored in
        // policySettings.
        CredentialData preRecoverySettings = null;
        try {

            preRecoverySettings =
                    CredentialData.create(user.getManagerTransport(), password2, authorizationCode.getValidatedAuthorizationCode());

        } catch (EntrustPKIXCMPException exception) {
            // Only the message chain is kept; the original exception is not attached as the cause.
            throw new CertificateException(
                    "Unable to retrieve the user's policy-settings from the Security Manager: " +
                    exception.getMessageChain());
        }

        // Capture the client user settings for the User
        ClientSettings clientSettings = preRecoverySettings.getClientSettings();
        user.getClientSettings().init(clientSettings);
        clientSettings.getPasswordRuleTester().validatePassword(format2Password);
    }

    /**
     * Create or recover the credentials for writing in Entrust profile format (EPF).
     *
     * @param user the user
     * @param format2Password the new password
     *
     * @throws UserFatalException unable to create an client user identity
     * @throws CertificateException a certificate related exception occurred
     * @throws UserBadPasswordException the password is not acceptable
     */
    void readCredentials(User user, SecureStringBuffer format2Password)
    throws UserFatalException, CertificateException, UserBadPasswordException {

        checkUserReady(user);
        // Must be set before loadSettings, which reads this.user.
        this.user = user;

        // Verify we have a valid credential-writer being used
        CredentialWriter credentialWriter = user.getCredentialWriter();
        if (credentialWriter == null) {
            throw new UserFatalException("Digital Identity creation/recovery is not possible without a credential-writer");
        }
        CredentialKind credKind = credentialWriter.getCredentialKind();
        // Only password-protected writer kinds can take an EPF profile.
        if (!credKind.isPasswordType()) {
            throw new UserFatalException("When a Digital Identity is being created/recovered " +
                    "in software using Entrust profile format(EPF), a StreamProfileWriter " +
                    "or FilenameProfileWriter must be used");
        }

        // Retrieve policy settings from server
        this.loadSettings(user);
        // Runs after loadSettings, so policySettings is already set by the time this creator is
        // handed to the writer kind.
        credKind.loadFrom(this);

        // Check the password against the password rules
        super.policySettings.getClientSettings().getPasswordRuleTester().validatePassword(format2Password);

        // The password is set only after it has passed the policy rules.
        this.setPassword(format2Password);

        try {
            // Passing null means no KeyGenerationUtil is supplied to the request preparation.
            generateKeys(format2Password, null);
        } catch (Exception e) {
            // On any failure the password and authorization code are wiped. After that, finish and
            // completeWith can no longer be used, because both dereference them.
            release();
            throw new UserFatalException(
            "An error occurred while creating/recovering an Entrust Digital Identity " +
                    "in software using Entrust profile format(EPF)", e);
        }
    }

    int getCredentialType() {
        // Returns 2 when recovering and 3 when creating.
        return this.forRecovery ? 2 : 3;
    }

    void setEcParameters(AlgorithmParameterSpec aps) {
        try {
            // A null argument passes the cast and is stored as null. Any other spec type fails the
            // cast and is reported as IllegalArgumentException.
            this.reqInfos.put("ECDSA", (ECParameters)aps);
        }
        catch (ClassCastException exc) {
            throw new IllegalArgumentException("Currently only ECDSA parameters are supported " +
                "can be set; parameters must be an instance of "+
                "com.solrator.toolkit.security.provider.ECParameters");
        }
    }

}
