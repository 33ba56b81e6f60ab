package com.solrator.toolkit;

import com.solrator.toolkit.credentials.CredentialReader;
import com.solrator.toolkit.credentials.CredentialWriter;
import com.solrator.toolkit.credentials.DigitalIdentity;
import com.solrator.toolkit.credentials.FilenameProfileReader;
import com.solrator.toolkit.credentials.FilenameProfileWriter;
import com.solrator.toolkit.credentials.LogoutListener;
import com.solrator.toolkit.credentials.UserConfigSettings;
import com.solrator.toolkit.credentials.UserStatus;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.CertificationRootException;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserKeyManagementException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.exceptions.UserRecoverException;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.TransactionCounter;
import com.solrator.toolkit.x509.CertVerifier;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.certstore.CollectionCS;
import com.solrator.toolkit.x509.directory.JNDIDirectory;
import com.solrator.toolkit.x509.directory.MultipleDirectories;
import com.solrator.toolkit.x509.policies.ClientSettings;
import com.solrator.toolkit.x509.revocation.CollectionRS;
import com.solrator.toolkit.x509.testlets.ExtensionTester;
import com.solrator.toolkit.x509.testlets.ExtensionTestlet;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.utils.Base64Exception;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is a facade to the Entrust ToolKit. It connects to the
 * Entrust PKI, authenticates the user and retrieves the policy certificates. It
 * contains one or more access certificates (signing and encryption
 * certificates), which are used to retrieve additonal user certificates from
 * the directory.
 *
 * @see com.solrator.toolkit.credentials.DigitalIdentity
 * @see com.solrator.toolkit.credentials.UserStatus
 */
public final class User implements KeyAndCertContainer {

    // Status warning flags
    public static final int WARNING_OPTIONS_CHANGED = 1;
    /**
     * Warning flags are distinct powers of two, so several can be combined in one int with bitwise
     * OR and tested with AND. For example, 32 | 512 = 544 reports both a password expiry and a DN
     * change.
     */
    public static final int WARNING_OPTIONS_NOT_AVAILABLE = 2;
    public static final int WARNING_X500NAME_CHANGED = 4;
    public static final int WARNING_ENC_KEY_UPDATED = 8;
    public static final int WARNING_SIGN_KEY_UPDATED = 16;
    public static final int WARNING_PW_EXPIRED = 32;
    public static final int WARNING_SIGNING_KEY_NEEDS_UPDATE = 64;
    public static final int WARNING_ENCRYPTION_KEY_NEEDS_UPDATE = 128;
    public static final int WARNING_PW_NOT_VALID = 256;
    public static final int WARNING_DN_CHANGED = 512;
    public static final int WARNING_DN_CHANGE_REQUIRED = 1024;
    public static final int WARNING_DIRECTORY_IS_OLD = 2048;

    private IniFile iniFile;
    private DigitalIdentity digitalIdentity;
    private ManagerTransport managerTransport;
    private LdapDirectory directory;
    private IniFile policyCertificate;
    private ClientSettings clientSettings;
    private CredentialWriter credentialWriter;
    private CredentialReader credentialReader;

    private boolean online;
    private boolean keyUpdated;
    private Vector logoutListeners;
    private Hashtable extensionTestlets;
    private CertVerifier certVerifier;
    private X509Certificate[] caCertificateChain;

    private boolean eliLogoutBlocked;
    private boolean eliLogoutPending;

    private boolean writeCaUpdates;
    private boolean v2KeyPairUpgradeEnabled;
    private UserConfigSettings userConfigSettings;

    /**
     * Default constructor.
     * <br>
     * Associates a default version of {@link UserConfigSettings}; {@link #User(UserConfigSettings)}.
     * <br>
     * Alternatively, a developer may choose to associate their own object extending
     * {@code UserConfigSettings} in which
     * case settings may be configured between construction of the object extending
     * {@code UserConfigSettings}
     * and associating it with the instance of {@code User}.
     * @see UserConfigSettings
     */
    public User() {
        // Delegating with null already installs a default UserConfigSettings and sets
        // writeCaUpdates and v2KeyPairUpgradeEnabled to true. The assignment that follows replaces
        // that default with another fresh instance, so the end state is the same.
        this((UserConfigSettings)null);
        userConfigSettings = new UserConfigSettings();
    }

    /**
     * Associates a developer provided, potentially configured, object extending {@code UserConfigSettings}
     * with the instance of {@code User}.
     * <br>
     * This method has the following behavior:
     * <ul>
     * <li>Calling this method with a {@code null} value associates a default
     *     {@code UserConfigSettings}.</li>
     * <li>On a non-{@code null} value, a developer may pre-configure the settings prior
     *     to association.</li>
     * </ul>
     * @param userConfigSettings the object extending UserConfigSettings that developers may use to specify settings.
     */
    public User(UserConfigSettings userConfigSettings){
        writeCaUpdates = true;
        v2KeyPairUpgradeEnabled = true;
        if (userConfigSettings == null){
            this.userConfigSettings = new UserConfigSettings();
        } else {
            this.userConfigSettings = userConfigSettings;
        }
    }

    /**
     * Convenience constructor that creates a User from a local credential, using a filename as the
     * local credential ID.
     * 
     * @param filename
     *            the filename to open and use as the local credential ID
     * @param password
     *            the password associated with the local credential ID
     * @param entrustIniFile
     *            the entrust.ini to read connections from
     * @throws FileNotFoundException
     *             if the file cannot be found
     * @throws UserBadPasswordException
     *             if the password is invalid
     * @throws UserFatalException
     *             if user settings are fatal
     */
    public User(String filename, SecureStringBuffer password, String entrustIniFile) throws FileNotFoundException,
            UserBadPasswordException, UserFatalException {
        // This constructor does not chain to another one, so writeCaUpdates and
        // v2KeyPairUpgradeEnabled are set here to true, as in the other
        // constructors. The order is connections, then writer, then login: login may perform key
        // management, which needs the CA transport and the writer already in place.
        try {
            writeCaUpdates = true;
            v2KeyPairUpgradeEnabled = true;
            this.userConfigSettings = new UserConfigSettings();
            setConnections(entrustIniFile);
            setCredentialWriter(new FilenameProfileWriter(filename));
            login(new FilenameProfileReader(filename), password);
        } catch (CertificateException e) {
            // A CertificateException from login is wrapped, so this constructor only surfaces the
            // exceptions it declares.
            throw new UserFatalException("Error validating certificates", e); //$NON-NLS-1$
        }
    }

    /**
     * Establishes the connections to the CA and Directory for this user. The connection parameters are read from the
     * specified Entrust Initialization File.
     * @param entrustIniFile
     *            the location of the Entrust Initialization File which contains user settings and connection details
     * @throws FileNotFoundException
     *             if the INI file cannot be opened
     * @throws UserFatalException
     *             if other settings in INI file are fatal
     * @see CredentialReader
     */
    public synchronized void setConnections(String entrustIniFile) throws FileNotFoundException, UserFatalException {
        if (null == entrustIniFile) {
            throw new IllegalArgumentException("'entrustIniFile' cannot be null");
        }
        // A missing file surfaces as FileNotFoundException from the IniFile constructor before any
        // connection state changes.
        connectFromIniFile(new IniFile(entrustIniFile));
    }

    /**
     * Establishes the connections to the CA and Directory for this user. The connection parameters are read from the
     * specified stream to an Entrust Initialization File.
     * <br><br>
     * Please also see related method {@link #setConnections(String)}.
     * @param is
     *            InputStream to an Entrust Initialization File which contains connection details
     * @throws UserFatalException
     *             if other settings in INI file are fatal
     * @see CredentialReader
     */
    public synchronized void setConnections(InputStream is) throws UserFatalException {
        if (null == is) {
            // The message names 'entrustIniFile' to match the path-based overload, even though the
            // parameter here is a stream.
            throw new IllegalArgumentException("'entrustIniFile' cannot be null");
        }
        connectFromIniFile(new IniFile(is)); //delegate
    }

    /**
     * Establishes the connections to the CA and Directory for this user. The connection parameters are read from the
     * specified Entrust Initialization File.
     */
    private void connectFromIniFile(IniFile iniFile) throws UserFatalException {
        // The INI is stored before parsing, so getIniFile returns it even when a later step throws
        // UserFatalException.
        this.iniFile = iniFile;
        ManagerTransport transport = null;
        String propertyName = "Authority"; //$NON-NLS-1$
        // The INI lookup result is used with length() without a null check, so a missing key is
        // expected to come back as an empty string, which triggers the fallback.
        String pkiAddress = this.iniFile.getString("Entrust Settings", propertyName);

        if (pkiAddress.length() == 0) {
            // if the Authority entry is missing, fall back to the Manager entry
            propertyName = "Manager"; //$NON-NLS-1$
			pkiAddress= this.iniFile.getString("Entrust Settings", propertyName);
        }

        // After both lookups an empty address is fatal. The later length() > 0 check is therefore
        // always true.
        if (pkiAddress.length() == 0) {
            throw new UserFatalException(
                    "Entry specifying the connection to the CA ('Authority') is required in the Entrust INI file; it is either missing or empty");
        }

        if (pkiAddress.length() > 0) {
			try {
                int index = pkiAddress.indexOf(',');

                if (index != -1) {
                    pkiAddress = pkiAddress.substring(0, index);
                }

                index = pkiAddress.indexOf('+');

                // The accepted form is <host>+<port>. A missing '+', an empty host or an empty
                // port each raise a ParseException whose offset points at the fault.
                if (index < 0) {
                    throw new ParseException("'+' character not found in PKI Address", 0);
                }

                if (index == 0) {
                    throw new ParseException("'<IP>' is missing", 0);
                }

				String hostname = pkiAddress.substring(0, index).trim();
                int port = 0;

                if ((index + 1) == pkiAddress.length()) {
                    throw new ParseException("'<Port>' is missing", index);
                }

                try {
                    // Surrounding whitespace is trimmed, so " 829 " parses as 829. The range is
                    // not checked here, so negative or out-of-range values pass on to
                    // ManagerTransport.
                    port = Integer.parseInt(pkiAddress.substring(index + 1).trim());
                } catch (NumberFormatException e) {
                    throw new ParseException("'<Port>' must represent an integer", index + 1);
                }
                transport = new ManagerTransport(hostname, port);
            } catch (ParseException e) {
                // Every parse failure becomes a UserFatalException that quotes the property
                // actually used (Authority or Manager) and the truncated address.
                throw new UserFatalException("Invalid PKI Address found in Entrust INI file: found - " + propertyName
                        + "=" + pkiAddress + "', permitted - " + propertyName + "=<IP>+<Port>,<additional entries>: ",
                        e);
            }
        }

        // The CA connection is probed and stored before the directory is examined. A later
        // directory failure therefore leaves the new transport in place.
        connectManagerTransport(transport);

        propertyName = "Server"; //$NON-NLS-1$
        // An empty Server entry leaves ldapDirectory null, so connectDirectory marks the user
        // offline instead of failing.
        String directoryAddress = this.iniFile.getString("Entrust Settings", propertyName);
        LdapDirectory ldapDirectory = null;

        if (directoryAddress.length() > 0) {
            // A comma in the Server value means several directories. In that case
            // MultipleDirectories reads the INI itself, and the host+port parsing below is
            // skipped.
            final int position = directoryAddress.indexOf(',');

            try {
                if (position != -1) {
                    ldapDirectory = new MultipleDirectories(this.iniFile);
                } else {
                    JNDIDirectory jndiDirectory = null;

                    try {
                        // This uses the same <host>+<port> rules as the CA address. There is no
                        // comma here, so the whole value is parsed.
                        int index = directoryAddress.indexOf('+');

                        if (index < 0) {
                            throw new ParseException("'+' character not found in Directory Address", 0);
                        }

                        if (index == 0) {
                            throw new ParseException("'<IP>' is missing", 0);
                        }

                        String hostname = directoryAddress.substring(0, index).trim();
                        int port = 0;

                        if ((index + 1) == directoryAddress.length()) {
                            throw new ParseException("'<Port>' is missing", index);
                        }

                        try {
                            port = Integer.parseInt(directoryAddress.substring(index + 1).trim());
                        } catch (NumberFormatException e) {
                            throw new ParseException("'<Port>' must represent an integer", index + 1);
                        }
                        jndiDirectory = new JNDIDirectory(hostname, port);
                    } catch (ParseException e) {
                        throw new UserFatalException("Invalid Dirctory Address found in Entrust INI file: found - "
                                + propertyName + "=" + directoryAddress + "', permitted - " + propertyName
                                + "=<PKI IP>+<PKI Port>,<additional entries>: ", e);
                    }

                    // jndiDirectory is never null at this point, because every failure above
                    // throws.
                    if (jndiDirectory != null) {
                        // the INI time limits are in seconds
                        jndiDirectory.setConnectionTimeout(iniFile.getInt("Directory Connection Settings",
                                "DirectoryConnectTimeLimit", 30) * 1000);
                        jndiDirectory.setSearchTimeout(iniFile.getInt("Directory Connection Settings",
                                "DirectoryOperationTimeLimit", 30) * 1000);
                    }

                    ldapDirectory = jndiDirectory;
                }
            } catch (ParseException e) {
                // This catch turns ParseExceptions raised by MultipleDirectories into a
                // UserFatalException. The inner catch has already handled single-address parse
                // errors.
                throw new UserFatalException("Invalid Directory configuration from in Entrust INI file", e);
            }
        }
        connectDirectory(ldapDirectory);
    }
    /**
     * Establishes the connections to the CA and Directory for this user.
     * The arguments passed to this method can be <code>null</code>, in which
     * case, no connection to the corresponding resource will be made.
     *
     * @param ldapDir
     *            the LDAP directory
     * @param manTrans
     *            the transport to the CA
     * @throws UserFatalException
     *             if settings are fatal
     */
    public synchronized void setConnections(LdapDirectory ldapDir, ManagerTransport manTrans) throws UserFatalException {
        // The directory is connected before the CA transport. If the transport probe fails, the
        // new directory and online state have already been applied.
        connectDirectory(ldapDir);
        connectManagerTransport(manTrans);
    }

    /**
     * A non-null transport is opened once as a probe and always closed in the finally block, even
     * when the probe throws. A null transport is stored as-is, meaning there is no CA connection.
     */
    private void connectManagerTransport(ManagerTransport managerTransport) throws UserFatalException {
        if (managerTransport != null) {
			try {
				managerTransport.beginNewSession();
				// A session that opens but yields no output stream is treated as an unreachable
				// CA.
				if (managerTransport.getOutputStream() == null) {
					throw new UserFatalException("A connection with the CA '" + managerTransport.getAddress() //$NON-NLS-1$
							+ "' could not be opened; IP/port may be invalid or the CA may not be running"); //$NON-NLS-1$
				}
			} finally {
				// Because the session is closed here, the stored transport is left with no open
				// session after connecting.
				managerTransport.endSession();
			}
        }
        // This is reached only when the probe succeeded or the transport is null, so a failed
        // transport is never stored.
        this.managerTransport = managerTransport;
    }

    private void connectDirectory(LdapDirectory directory) throws UserFatalException {
        // A null directory is allowed and means offline. An unavailable one is rejected without
        // changing the current directory or online state.
        if (directory != null && !directory.isAvailable()) {
            throw new UserFatalException(
					"A connection with the Directory could not be opened; IP/port may be invalid or the Directory may not be running"); //$NON-NLS-1$
        }

        this.directory = directory;
        // Online status depends only on having a directory, not on the CA transport.
        this.online = (this.directory != null);

        // Before login there is no verifier, so the new directory is picked up when login builds
        // one. After login the live verifier is updated, and it requires CRLs exactly when online.
        if (this.certVerifier != null) {
            this.certVerifier.setDirectory(this.directory);
            this.certVerifier.getRevocationStore().requireCRL(isOnline());
        }
    }

    /**
     * Closes the connections to the CA and LDAP Server
     */
    public synchronized void closeConnections() {
        // The references are simply dropped, and no close call is made on the transport or the
        // directory.
        directory = null;
        managerTransport = null;
        this.online = false;

        if (this.certVerifier != null) {
            this.certVerifier.setDirectory(null);
            this.certVerifier.getRevocationStore().requireCRL(false);
        }
    }

    /**
     * Returns <code>true</code> if the connection to the Directory is opened
     */
    public synchronized boolean isOnline() {
        return online;
    }

    /**
     * Returns <code>true</code> if the user is logged in.
     * <br><br>
     * Given successful login for a user, method {@link #getStatus()} can be used to determine
     * the state of the {@code User}.
     * @return <code>true</code> if the user is logged in
     */
    public synchronized boolean isLoggedIn() {
        // The identity is null before the first login and after logout().
        if (digitalIdentity == null) {
            return false;
        }

        return digitalIdentity.isLoggedOn();
    }

    /**
     * Sets an additional policy certificate.
     */
    public synchronized void setPolicyCertificate(IniFile iniFile) {
        this.policyCertificate = iniFile;
    }

    /**
     * Sets the credential writer to use in case of a key update occurs. Use this method to ask the toolkit to write the
     * updated keys back into the local ID.
     */
    public synchronized void setCredentialWriter(CredentialWriter credentialWriter) {
        this.credentialWriter = credentialWriter;
    }

    /**
     * Causes the user to login by specifying the credential reader and password. The credential referred to can
     * be local or remote, depending upon its type. Returns the login status of the user.
     * <br><br>
     * See state information for this {@code User} via the method {@link #getStatus()}.
     * @param credentialReader
     *            the reader of the credential used to login.
     * @param password
     *            the password of the credential
     * @see UserStatus
     * @throws UserFatalException if a fatal error occurred
     * @throws UserRecoverException if key management is required and failed
     * @throws UserBadPasswordException Authentication failed due to invalid password.
     * @throws CertificateException certificates cannot be processed as specified
     */
    public synchronized int login(CredentialReader credentialReader, SecureStringBuffer password)
            throws UserFatalException, UserRecoverException, UserBadPasswordException, CertificateException {

        if (credentialReader == null) {
            throw new IllegalArgumentException("'credentialReader' cannot be null");
        }

        this.credentialReader = credentialReader;

        // Each login resets client settings and the cached CA chain and builds a new
        // DigitalIdentity, so state from an earlier login is not reused. The old identity is
        // replaced without being logged out.
        clientSettings = new ClientSettings();
        caCertificateChain = null;
        digitalIdentity = new DigitalIdentity();
        // The verifier is read only after login succeeds. If login throws, certVerifier still
        // refers to the previous identity's verifier while digitalIdentity is the new, unlogged
        // one.
        digitalIdentity.login(credentialReader, this, password, writeCaUpdates);

        this.certVerifier = digitalIdentity.getCertVerifier();

        /*
         * Key updates are performed here.
         */
        String type = credentialReader.getType();
        // Automatic key management is skipped for readers whose type names one of these creation,
        // recovery, single-login or CAPI flows. Any other type, including null, gets key
        // management.
        if (!("CredentialCreator".equals(type) || "CredentialRecoverer".equals(type)
                || "TokenCredentialCreator".equals(type) || "TokenCredentialRecoverer".equals(type)
                || "SingleLoginReader".equals(type) || "CapiCredentialReader".equals(type)) ) {
            //if not creation, do key management
            try {
                // A UserRecoverException is passed to the caller. Key-management and fatal errors
                // are swallowed so the login still succeeds with the existing keys.
                digitalIdentity.internalDoKeyManagement(null);
            } catch ( UserRecoverException e ) {
                throw e; //let caller know
            } catch (UserKeyManagementException e) {
                //continue to work with the existing keys
            } catch (UserFatalException e){
                //continue to work with the existing keys
            }
        }

        // The result is recorded in keyUpdated and ignored here. Callers read it through
        // keyUpdatePerformed().
        checkKeyUpdated();

        LoginCounter.getInstance().trigger(TransactionCounter.LOGIN);
        // The returned int is the login status taken from the identity's UserStatus.
        return digitalIdentity.getUserStatus().getLoginStatus();
    }

    /**
     * This method returns the current overall state of the {@code User}, or <code>null</code>
     * if no login has been attempted.
     * @return {@link UserStatus} the current status of this {@code User}
     */
    public UserStatus getStatus() {
        // This method is not synchronized, so it reads whichever identity is current without
        // holding the lock.
        if (digitalIdentity != null) {
            return digitalIdentity.getUserStatus();
        }
        return null;
    }

    /**
     * Logs the user out.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized void logout() throws UserNotLoggedInException {

        // Logout the Logout listeners
        if (logoutListeners != null) {
            for (int i = 0; i < logoutListeners.size(); i++) {
                LogoutListener logoutListener = (LogoutListener) logoutListeners.elementAt(i);
                logoutListener.logout();
            }

            logoutListeners = null;
        }

        assertLoggedIn();

        digitalIdentity.logout();

        // After this, isLoggedIn() is false and every method guarded by assertLoggedIn throws
        // until the next login.
        certVerifier = null;
        digitalIdentity = null;

    }

    /**
     * Changes the password in the credential.
     * <p>
     * The User must logged on to succeed.
     * </p>
     *
     * @param oldPassword
     * @param password
     * @see DigitalIdentity#changePassword(SecureStringBuffer, SecureStringBuffer)
     *
     * @throws UserFatalException
     *             fatal exception occurs
     * @throws UserBadPasswordException
     *             the password is not accepted
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */

    public synchronized void changePassword(SecureStringBuffer oldPassword, SecureStringBuffer password)
            throws UserNotLoggedInException, UserFatalException, UserBadPasswordException {

        assertLoggedIn();

        digitalIdentity.changePassword(oldPassword, password);

    }

    /**
     * Retrieves the expiry date of the password.
     *
     * @return the expiry date of the password, <code>null</code> if no expiry date exists.
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @throws UserFatalException
     *             if password settings are invalid
     */

    public synchronized Date getPasswordExpiryDate() throws UserNotLoggedInException, UserFatalException {

        Date expiryDate = null;

        assertLoggedIn();

        // A null timestamp means no expiry is tracked, and the method returns null.
        Integer timestamp = digitalIdentity.getPasswordTimestamp();

        if (timestamp != null) {
            try {
                // This uses the client settings created at the last login to turn the stored
                // timestamp into a date.
                expiryDate = clientSettings.getPasswordRuleTester().getExpirationDate(timestamp);
            } catch (CertificateException e) {
                throw new UserFatalException("Unable to extract the password rules from the client policy settings", e);
            }
        }

        return expiryDate;
    }

    /**
     * Returns <code>true</code> if the signing key requires an update.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized boolean signingKeyUpdateRequired() throws UserNotLoggedInException {
        assertLoggedIn();

        X509Certificate verificationCertificate = digitalIdentity.getVerificationCertificate();

        // When there is no verification certificate there is nothing to update, so the answer is
        // false rather than an exception.
        if (verificationCertificate == null) {
            return false;
        }

        // isUserKeyUpdateRequired(cert) returns non-null when an update is due; only its nullness
        // is used here.
        return (digitalIdentity.isUserKeyUpdateRequired(verificationCertificate) != null);
    }

    /**
     * Returns <code>true</code> if the encryption key requires an update.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized boolean encryptionKeyUpdateRequired() throws UserNotLoggedInException {
        assertLoggedIn();

        X509Certificate encryptionCertificate = digitalIdentity.getEncryptionCertificate();

        if (encryptionCertificate == null) {
            return false;
        }

        return (digitalIdentity.isUserKeyUpdateRequired(encryptionCertificate) != null);
    }

    /**
     * Returns <code>true</code> if any key update is required.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #keyUpdateRequired(iaik.x509.X509Certificate)
     * @see #keyUpdatesRequired()
     */
    public synchronized boolean keyUpdateRequired() throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.isUserKeyUpdateRequired();
    }

    /**
     * Returns <code>true</code> if the specified certificate requires a key update. The <code>User</code>
     * user can call the {@link #updateUserKeys(iaik.x509.X509Certificate[]) updateUserKeys(...)}
     * on demand.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #keyUpdatesRequired()
     */
    public synchronized boolean keyUpdateRequired(X509Certificate certificate) throws UserNotLoggedInException {
        assertLoggedIn();

        return (digitalIdentity.isUserKeyUpdateRequired(certificate) != null);
    }

    /**
     * Returns the certificates that are due for key updates. The <code>User</code>
     * user can call the {@link #updateUserKeys(iaik.x509.X509Certificate[]) updateUserKeys(...)} methods
     * on demand.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #keyUpdateRequired()
     * @see #keyUpdateRequired(iaik.x509.X509Certificate)
     */
    public synchronized X509Certificate[] keyUpdatesRequired() throws UserNotLoggedInException {
        assertLoggedIn();

        return digitalIdentity.isUserKeyUpdatesRequired();
    }

    /**
     * Updates the signing keys. Returns <code>true</code> if a key update was performed.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized boolean updateSigningKeys() throws UserNotLoggedInException, UserRecoverException {
        assertLoggedIn();

        // This goes through the public getter, which repeats the login check under the lock it
        // already holds. This is safe because Java monitors are reentrant.
        X509Certificate certificate = getVerificationCertificate();

        if (certificate == null) {
            return false;
        }

        try {
            updateUserKeys(new X509Certificate[] { certificate });
		} catch ( UserRecoverException e){
			throw e;
        } catch (UserKeyManagementException e) {
            return false;
        } catch (UserFatalException e) {
            return false;
        }

        // The return value reflects the status flags after the attempt, which can include updates
        // from earlier operations still in the status.
        return checkKeyUpdated();
    }

    /**
     * Updates the encryption keys. Returns <code>true</code> if a key update was performed.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized boolean updateEncryptionKeys() throws UserNotLoggedInException, UserRecoverException {
        assertLoggedIn();

        X509Certificate certificate = getEncryptionCertificate();

        if (certificate == null) {
            return false;
        }

        try {
            updateUserKeys(new X509Certificate[] { certificate });
		} catch (UserRecoverException e) {
			throw e;
        } catch (UserKeyManagementException e) {
            return false;
        } catch (UserFatalException e) {
            return false;
        }

        return checkKeyUpdated();
    }

    /**
     * Updates the user keys (Encryption and/or Signing keys that were requested from call to {@link #keyUpdatesRequired()})
     * @throws UserNotLoggedInException
     * @throws UserKeyManagementException
     * @throws UserFatalException
     * @throws UserRecoverException
     * @throws IllegalArgumentException for bad parameters
     * @see DigitalIdentity#updateUserKeysAndCerts(X509Certificate[])
     */
    public synchronized void updateUserKeys(X509Certificate[] certs) throws UserNotLoggedInException, UserKeyManagementException,
            UserFatalException, UserRecoverException {
        assertLoggedIn();
        // The array must be non-null, non-empty and free of null entries. It is checked in full
        // before any key update starts.
        if (certs == null) {
            throw new IllegalArgumentException("'certificates' cannot be null");
        }
        int length = certs.length;

        if (length == 0) {
            throw new IllegalArgumentException("'certificates' must contain at least one entry");
        }

        for (int i = 0; i < length; i++) {
            if (certs[i] == null) {
                throw new IllegalArgumentException("'certificates' must NOT contain any null entries");
            }
        }

        digitalIdentity.updateUserKeysAndCerts(certs);

        checkKeyUpdated();
    }

    /**
     * Updates all the user keys.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #updateUserKeys(X509Certificate[])
     */
    public synchronized void updateAllKeys() throws UserNotLoggedInException, UserKeyManagementException,
            UserFatalException, UserRecoverException {
        assertLoggedIn();
        digitalIdentity.updateAllUserKeysAndCerts();
        checkKeyUpdated();
    }

    /**
     * Performs the required key management on the active user credential.
     * <br><br>
     * A caller should invoke method {@link #getStatus()} to determine whether key management happened.
     * @throws UserNotLoggedInException the user is not logged in.
     * @throws UserKeyManagementException if key management failed
     * @throws UserFatalException if a fatal error occurs
     * @throws UserRecoverException if key management is required and failed
     * @see #getStatus()
     */
    public synchronized void doRequiredKeyManagement() throws UserNotLoggedInException, UserKeyManagementException,
            UserFatalException, UserRecoverException {
        assertLoggedIn();

        digitalIdentity.doRequiredKeyManagement();

        checkKeyUpdated();
    }

    /**
     * Returns <code>true</code> if a key update has been performed,
     * such as after a successful login, updateSigningKeys, updateEncryptionKeys, updateUserKeys or updateAllKeys.
     * 
     * @return <code>true</code> if a key update is performed
     * @see #login
     * @see #updateSigningKeys
     * @see #updateEncryptionKeys
     * @see #updateUserKeys
     * @see #updateAllKeys()
     * @see #getStatus()
     */
    public boolean keyUpdatePerformed() {
        return keyUpdated;
    }

    /**
     * Returns <code>true</code> if the current status reports that key management was performed,
     * and records it for {@link #keyUpdatePerformed()}.
     * @see #keyUpdatePerformed()
     */
    private boolean checkKeyUpdated() {
        // This assumes a logged-in identity. getStatus() returns null before any login, which
        // would fail here.
        UserStatus status = getStatus();
        // Any of these status flags counts as a key update. Once set, keyUpdated stays true for
        // the life of this object, including across logout and later logins.
        if ( status.isStatusPresent("DN_CHANGE_OCCURRED") ||
                status.isStatusPresent("ENCRYPTION_CERTIFICATE_UPDATE_OCCURRED") ||
                status.isStatusPresent("USER_CERTIFICATE_SYNCHRONIZATION_OCCURRED") ||
                status.isStatusPresent("USER_CERTIFICATE_UPDATE_OCCURRED") ||
                status.isStatusPresent("USER_CERTIFICATION_OCCURRED")
                ||
                status.isStatusPresent("VERIFICATION_CERTIFICATE_UPDATE_OCCURRED") ) {
            keyUpdated = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the user's credential.
     */
    public synchronized void write() throws UserNotLoggedInException, UserFatalException {
        assertLoggedIn();
        digitalIdentity.write();
    }

    /**
     * Registers an extension testlet for certificate validation. The extensionOID is used to determine if the
     * testlet should be called for a given extension
     *
     * @param extensionTestlet
     *            the testlet to register
     * @param extensionOID
     *            the OID that must exist in the certificate to invoke the extensionTestlet.
     */

    public synchronized void registerExtensionTestlet(ExtensionTestlet extensionTestlet, ObjectID extensionOID) {

        // The testlet is applied right away to the live verifier when logged in, and is also kept
        // in the table for later use. A second registration for the same OID replaces the first in
        // the table.
        if (isLoggedIn()) {
            certVerifier.getExtensionTester().addTestlet(extensionTestlet, extensionOID);
        }

        if (null == extensionTestlets) {
            extensionTestlets = new Hashtable();
        }

        extensionTestlets.put(extensionOID, extensionTestlet);
    }

    /**
     * Returns the validation path for the specified certificate.
     * @param certificate
     *            the certificate to validate.
     * @return the validation path
     * @throws CertificationException
     *             if the certificate cannot be validated
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public X509Certificate[] validate(X509Certificate certificate) throws CertificationException,
            UserNotLoggedInException {
        assertLoggedIn();
        // This method is not synchronized. It relies on certVerifier, which logout() sets to null.
        return certVerifier.validate(certificate);
    }

    /**
     * Indicates to the toolkit that the ELI should not be permitted to Logout while this call is in effect.
     * An ELI logout that occurs when the ELI is
     * prohibited from logging out will be deferred until the ELI logout is again permitted.
     * @throws UserNotLoggedInException the user is not logged in.
     * @see #unblockELILogout()
     */
    public synchronized void blockELILogout() throws UserNotLoggedInException {
        assertLoggedIn();
        eliLogoutBlocked = true;
    }

    /**
     * Lifts the block set by blockELILogout. A logout deferred while blocked is performed now,
     * though eliLogoutPending itself is not cleared.
     */
    public synchronized void unblockELILogout() throws UserNotLoggedInException {
        assertLoggedIn();
        eliLogoutBlocked = false;

        if (eliLogoutPending) {
            digitalIdentity.logout();
        }
    }

    /**
     * This is called for an ELI-initiated logout. While blocked it only records a pending logout.
     * It affects only the identity and does not notify logout listeners or clear certVerifier.
     */
    private void eliLogout() {

        if (!isLoggedIn()) {
            return;
        }

        if (eliLogoutBlocked) {
            eliLogoutPending = true;
        } else {
            digitalIdentity.logout();
        }
    }

    /**
     * Adds a certificate that is not issued by the Entrust CA to the list of trusted roots.
     *
     * @param trustedCertificate
     *            the trusted certificate
     * @throws CertificationRootException
     *             if the specified CA certificate is not an appropriate root certificate.
     * @see #addTrustedCertificate(iaik.x509.X509Certificate, boolean)
     */
    public void addTrustedCertificate(X509Certificate trustedCertificate) throws CertificationRootException {

        // This is not synchronized and needs a verifier from a prior login. Before login
        // certVerifier is null.
        certVerifier.getCertificateStore().addTrustedCertificate(trustedCertificate);
    }

    /**
     * Adds a certificate that is not issued by the Entrust CA to the list of trusted roots.
     *
     * @param trustedCertificate
     *            the trusted certificate to check
     * @param iscrlChecked
     *            Indicates whether a revocation check must be performed before the certificate is added.
     * @throws CertificationException the certificate is not valid
     * @see #addTrustedCertificate(iaik.x509.X509Certificate)
     */

    public void addTrustedCertificate(X509Certificate trustedCertificate, boolean iscrlChecked) throws CertificationException {

        if (iscrlChecked) {
            // The revocation check runs first, so a revoked certificate fails with an exception
            // and is never added.
            certVerifier.getRevocationManager().check(trustedCertificate);
        }

        addTrustedCertificate(trustedCertificate);
    }



    /**
     * Indicates whether CRLs must be imported from Directory.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #isOnline
     */
    public synchronized void requireCRL(boolean doRequire) throws UserNotLoggedInException {
        assertLoggedIn();
        certVerifier.getRevocationStore().requireCRL(doRequire);
    }

    /**
     * Adds an object that is to handle the logout event.
     *
     * @param logoutListener
     *            a LogoutListener object.
     */
    public synchronized void addLogoutListener(LogoutListener logoutListener) {
        if (logoutListeners == null) {
            logoutListeners = new Vector();
        }
        // Duplicates and null are not filtered. A null listener would fail when logout() iterates
        // the list.
        logoutListeners.addElement(logoutListener);
    }

    private void assertLoggedIn() throws UserNotLoggedInException {
        if (!isLoggedIn()) {
            throw new UserNotLoggedInException("The user is not logged in!"); //$NON-NLS-1$;
        }
    }

    public IniFile getIniFile() {
        return iniFile;
    }

    /**
     * Returns the Directory object this User object is connected to or <code>null</code> if there is no connection
     * established.
     *
     * @see #setConnections
     */
    public synchronized LdapDirectory getDirectory() {
        return directory;
    }

    public synchronized ManagerTransport getManagerTransport() {
        return managerTransport;
    }

    public synchronized IniFile getPolicyCertificate() {
        return policyCertificate;
    }

    public synchronized ClientSettings getClientSettings() {
        return clientSettings;
    }

    public synchronized CredentialReader getCredentialReader() {
        return credentialReader;
    }

    public synchronized CredentialWriter getCredentialWriter() {
        return credentialWriter;
    }

    /**
     * Returns the verification certificate of the user.
     * @return the verification certificate of the user.
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized X509Certificate getVerificationCertificate() throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getVerificationCertificate();
    }

    /**
     * Returns the certificate used to encrypt data for this User.
     * @return the certificate is used to encrypt data for this User.
     * @see KeyAndCertContainer#getEncryptionCertificate()
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized X509Certificate getEncryptionCertificate() throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getEncryptionCertificate();
    }

    /**
     * Returns an array of the certificates of this user.
     *
     * @see #getCertVerifier()
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized X509Certificate[] getUserCertificates() throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getUserCertificates();
    }

    /**
     * Gets the certificate with the specified serial number and issuer.
     *
     * @param certificateSubject
     *            Distinguished name (DN) of the certificate.
     * @param certificateSerialNumber
     *            the serial number of the certificate.
     * @return the certificate with the specified serial number and issuer.
     * @see KeyAndCertContainer
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized X509Certificate getUserCertificate(Name certificateSubject, BigInteger certificateSerialNumber)
            throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getUserCertificate(certificateSubject, certificateSerialNumber);
    }

    /**
     * Returns the certificates of the user that have specific key type. All certificates that CAN be used are returned.
     *
     * @param keyType
     *            corresponds to the key types specified as in KeyUsage.
     * @return the certificates that have specific key type
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #getUserCertificatesByExactKeyUsage
     */
    public synchronized X509Certificate[] getUserCertificates(KeyUsage keyType) throws UserNotLoggedInException {
        assertLoggedIn();

        return digitalIdentity.getUserCertificates(keyType, true);
    }

    /**
     * Returns the certificates of the user that have specific key type. Only certificates that can be used are returned
     * by exact match.
     *
     * @param keyType
     *            corresponds to the key types specified as in KeyUsage.
     * @return the certificates that have specific key type
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #getUserCertificates
     */
    public synchronized X509Certificate[] getUserCertificatesByExactKeyUsage(KeyUsage keyType)
            throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getUserCertificates(keyType, false);
    }

    /**
     * Returns the signing private key of the user.
     * @return the signing private key of the user.
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized PrivateKey getSigningKey() throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getSigningKey();
    }

    /**
     * Returns the decryption private keys of the user.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized PrivateKey[] getDecryptionKeys() throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getAllDecryptionKeys();
    }

    /**
     * Returns the current set of decryption certificate serial numbers.
     *
     * @return the current set of decryption certificate serial numbers.
     * @see #keyUpdatePerformed()
     * @throws UserNotLoggedInException
     */
    public synchronized String[] getDecryptionSerialNumbers() throws UserNotLoggedInException {
        assertLoggedIn();

        return digitalIdentity.getDecryptionSerialNumbers();
    }

    /**
     * Returns the current set of decryption certificate issuers.
     *
     * @return the current set of decryption certificate issuers.
     * @see #keyUpdatePerformed()
     * @throws UserNotLoggedInException
     */
    public synchronized Name[] getDecryptionIssuers() throws UserNotLoggedInException, CodingException, Base64Exception {
        assertLoggedIn();

        return digitalIdentity.getDecryptionIssuers();
    }

    /**
     * Returns the default decryption private key of the user.
     * @return the default decryption private key of the user.
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized PrivateKey getDecryptionKey() throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getDecryptionKey();
    }

    /**
     * Gets the decryption private key with the specified serial number.
     *
     * @param issuer
     *            the issuer of the certificate for this decryption key.
     * @param serialNumber
     *            the serial number of the certificate for this decryption key.
     * @return the decryption private key with the specified serial number.
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized PrivateKey getDecryptionKey(Name issuer, String serialNumber) throws UserNotLoggedInException {
        assertLoggedIn();
        // serialNumber must be a decimal integer string. Anything else causes BigInteger to throw
        // NumberFormatException.
        return digitalIdentity.getDecryptionKey(issuer, new BigInteger(serialNumber));
    }

    /**
     * Returns the private key corresponding to the specified certificate.
     *
     * @return the <code>PrivateKey</code> that corresponds to the specified certificate,
     * <code>null</code> if the specified certificate is <code>null</code>
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized PrivateKey getUserPrivateKey(X509Certificate certificate) throws UserNotLoggedInException {
        assertLoggedIn();
        if (certificate == null) {
            return null;
        }
        // The issuer is cast to the IAIK Name type, which assumes the certificate exposes its
        // issuer DN as a Name.
        return digitalIdentity.getUserKey((Name) certificate.getIssuerDN(), certificate.getSerialNumber());
    }

    /**
     * Returns the private key corresponding to the specified certificate.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized PrivateKey getUserPrivateKey(Name certificateSubject, BigInteger certificateSerialNumber)
            throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getUserKey(certificateSubject, certificateSerialNumber);
    }

    /**
     * Returns the DN of the User.
     * @return user DN
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized Name getUserDN() throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getUserDN();
    }

    /**
     * Returns the CA certificate associated with the user.
     * @return the CA certificate associated with the user.
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized X509Certificate getCaCertificate() throws UserNotLoggedInException {
        assertLoggedIn();
        return digitalIdentity.getCaCertificate();
    }

    /**
     * Returns the root CA certificate associated with the user, or the CA certificate if there is no root.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized X509Certificate getRootCaCertificate() throws UserNotLoggedInException {
        assertLoggedIn();

        X509Certificate certificate = digitalIdentity.getRootCertificate();

        if (certificate != null) {
            return certificate;
        }

        return digitalIdentity.getCaCertificate();
    }

    /**
     * Returns the CA certificate chain.
     * @return the CA certificate chain.
     * @throws UserFatalException
     *             if fatal condition exists
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized X509Certificate[] getCaCertificateChain() throws UserFatalException, UserNotLoggedInException {

        // getCertificateStore() already throws when not logged in, so this null check only catches
        // a store that is itself null.
        if (getCertificateStore() == null) {
            throw new UserNotLoggedInException("The user is not logged in!"); //$NON-NLS-1$
        }

        // The chain is cached until the next login resets it, so later changes to the store are
        // not reflected.
        if (caCertificateChain != null) {
            return caCertificateChain;
        }

        try {
            X509Certificate[] certificates = getCertificateStore().validate(getCaCertificate());
            int length = certificates.length;
            caCertificateChain = new X509Certificate[length];

            for (int i = 0; i < length; i++) {
                // The validated path is reversed into a new array. For example, with length 3,
                // entries 2,1,0 become positions 0,1,2.
                caCertificateChain[i] = certificates[(length - i) - 1];
            }

            return caCertificateChain;
        } catch (Exception e) {
            // Any failure is rethrown as a UserFatalException carrying only the message, and the
            // cause is not attached.
            throw new UserFatalException(e.getMessage());
        }
    }

    /**
     * Returns the certificate store associated with the user.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #getRevocationStore
     * @see #getCertVerifier
     */
    public synchronized CollectionCS getCertificateStore() throws UserNotLoggedInException {
        assertLoggedIn();
        return certVerifier.getCertificateStore();
    }

    /**
     * Returns the collection revocation store associated with the user.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #getCertificateStore
     * @see #getCertVerifier
     */
    public synchronized CollectionRS getRevocationStore() throws UserNotLoggedInException {
        assertLoggedIn();
        return certVerifier.getRevocationStore();
    }

    /**
     * Returns the certificate validator associated with the user.
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     * @see #getCertificateStore
     * @see #getRevocationStore
     */
    public synchronized ValidationInfo getCertVerifier() throws UserNotLoggedInException {
        assertLoggedIn();
        return certVerifier;
    }

    /**
     * Returns the extension tester
     *
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public synchronized ExtensionTester getExtensionTester() throws UserNotLoggedInException {
        assertLoggedIn();
        return certVerifier.getExtensionTester();
    }

    /**
     * Returns the extension testlets
     */
    public Hashtable getExtensionTestlets() {
        return extensionTestlets;
    }

    /**
     * Enables or disables writing CA updates during {@link User#login}.
     *
     * @param writeCaUpdates
     *            whether CA updates are written.
     *
     */
    public void setWriteCaUpdates(boolean writeCaUpdates) {
        // This takes effect on the next login, which passes the flag to DigitalIdentity.login.
        this.writeCaUpdates = writeCaUpdates;
    }

    /**
     * Completes export of the user and sets the connections to the given directory and CA transport.
     * 
     * @param directory
     *            LDAP directory to use
     * @param managerTransport
     *            transport to the CA
     * @throws UserFatalException
     *             if the directory is not available or a fatal error occurs
     * @throws UserKeyManagementException
     *             Update key attempt failed
     * @throws UserRecoverException
     *             Failed to recover after key management attempt
     * @throws UserNotLoggedInException
     *             the user is not logged in.
     */
    public void completeUserExport(LdapDirectory directory, ManagerTransport managerTransport)
            throws UserNotLoggedInException, UserKeyManagementException, UserFatalException, UserRecoverException {

        // Both connections are required and the directory must be available before the identity
        // finishes the export. The connections are switched only after the export succeeds.
        assertLoggedIn();
        if (directory == null) {
            throw new IllegalArgumentException("'directory' cannot be null");
        }
        if (managerTransport == null) {
            throw new IllegalArgumentException("'managerTransport' cannot be null");
        }
        if (!directory.isAvailable()) {
            throw new UserFatalException("The Directory is not available");
        }

        digitalIdentity.completeUserExport(managerTransport);
        // setConnections probes the transport again, so a CA that has become unreachable still
        // fails here after the export.
        setConnections(directory, managerTransport);
    }


    /**
     * Sets the v2KeyPairUpgradeEnabled flag.
     * @param v2KeyPairUpgradeEnabled
     */
    public void setV2KeyPairUpgradeEnabled(boolean v2KeyPairUpgradeEnabled) {
        this.v2KeyPairUpgradeEnabled = v2KeyPairUpgradeEnabled;
    } //setV2KeyPairUpgradeEnabled

    /**
     * Returns whether key pairs are upgraded to v2 key pairs on key update.
     *
     * @see User#setV2KeyPairUpgradeEnabled
     */
    public boolean isV2KeyPairUpgradeEnabled() {
        return this.v2KeyPairUpgradeEnabled;
    } //isV2KeyPairUpgradeEnabled

    /**
     * Accesses the instance of {@link UserConfigSettings} associated with this {@link User} instance.
     * <br>
     * Developers may use this access to get or set current settings values on this object.
     * @return the instance of {@code UserConfigSettings} associated with this {@code User} instance.
     */
    public UserConfigSettings getUserConfigSettings(){
        return userConfigSettings;
    }

}
