package com.solrator.toolkit.roaming;

import com.solrator.toolkit.User;
import com.solrator.toolkit.credentials.CredentialCreator;
import com.solrator.toolkit.credentials.CredentialRecoverer;
import com.solrator.toolkit.credentials.StreamProfileReader;
import com.solrator.toolkit.credentials.StreamProfileWriter;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserCertificateRevokedException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.util.SecureStringBuffer;

import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyInformation;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.CertificatePolicies;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyException;
import java.security.cert.CertificateException;

/**
 * RoamingUser
 *
 * This class provides users the means to use Entrust's Roaming Server to store and retrieve their profiles.
 *
 * The RoamingUser class controls all exchanges between the client and the Roaming Server. The use of this
 * class is similar to the User class, except that here, the underlying transport is handled by this class. To
 * use the functionality in this class, first instantiate this class and then call the login() method to get the
 * users credentials from the server.
 *
 * Permanent changes to the crypto state are also handled by this class. For example, the changePassword()
 * and the updateSigningKeys() methods are situations in which the credentials on the server-side are 
 * updated.
 *
 * To create new crypto credentials, call the create() method; the user of this object does not need to be
 * logged in for that.
 */
public final class RoamingUser {
    private String profileName = null;
    private RoamingConfiguration configuration;
    private User user;
    private String username = null;
    private byte[] profile = null;
    private EntrustFiles requestedFiles = null;
    private boolean sslLogEnabled = false;

    public RoamingUser(String profileName) throws RoamingException, FileNotFoundException, UserFatalException {
        // Installs the toolkit security providers before any User or configuration object is
        // created.
        Initializer.getInstance().setProviders(1);
        this.profileName = profileName;
        configuration = new RoamingConfiguration(profileName);
        user = new User();
        user.setConnections(profileName);
    }

    /**
     * This method can be called before attempting to login the the roaming server. It simply retrieves the
     * version of the roaming server. This version of the roaming server can be compared to the static variables
     * in the RoamingFileUpdater class to determine which version of the roaming server you are talking too.
     *
     * Example usage:
     * if (Arrays.equals(roamingUser.getServerVersion(userId), RoamingFileUpdater.SERVER_VERSION_50)) {
     * }
     *
     * @param username The name to identify the user in the server.
     * @return The version of the Roaming Server as byte array. Compare these bytes the the static variables in RoamingFileUpdater.
     * @throws RoamingException
     * @throws IOException
     */
    public byte[] getServerVersion(String username) throws RoamingException, IOException {
        // With a null user, chain and key, only getServerVersion may be called on this updater,
        // because it never opens an SSL socket.
        RoamingFileUpdater updater = new RoamingFileUpdater(configuration, null, null, null);
        return updater.getServerVersion(username);
    }

    /**
     * The first thing to do is login the user to get the profile information.
     *
     * @param username The name to identify the user in the server.
     * @param password The password to retrieve the credentials with.
     * @return the result of logging in the underlying User.
     */
    public int login(String username, SecureStringBuffer password)
            throws RoamingException, IOException, CertificateException, UserBadPasswordException, UserFatalException, UserCertificateRevokedException {

        this.username = username;

        //
        // Get files from the Roaming Server.
        //

        RoamingFileRetriever retriever = new RoamingFileRetriever(this.username, configuration);
        // Throws if the server rejects the password; in that case no login state is kept except
        // the username.
        requestedFiles = retriever.retrieveFiles(password);

        //
        // Pass on files to user object for further processing...
        //

        profile = requestedFiles.getFile(EntrustFileContentType.entrustRoamingProfile).getWholeValue();

        //
        // Instantiate new input stream and pass to user object...
        // Create an output stream to watch for updates to the crypto state...
        //
        ByteArrayInputStream inputProfileFile = new ByteArrayInputStream(profile);
        StreamProfileReader reader = new StreamProfileReader(inputProfileFile);

        ByteArrayOutputStream profileChanges = new ByteArrayOutputStream();
        // The writer collects whatever the login rewrites in the profile; an empty buffer
        // afterwards means nothing changed.
        StreamProfileWriter writer = new StreamProfileWriter(profileChanges, null, 0);
        user.setCredentialWriter(writer);

        // do the login
        int status = user.login(reader, password);

        //
        // If the profile changed during login, send the new version to the server.
        //
        byte[] updatedProfile = profileChanges.toByteArray();
        // Only a profile that changed during login is pushed back to the server, replacing the
        // stored copy.
        if (updatedProfile.length > 0) {
            this.profile = updatedProfile;
            try {
                RoamingFileUpdater updater = new RoamingFileUpdater(configuration, user);
                if (sslLogEnabled) {
                    updater.setSslLogFile("ssl.log");
                }
                updater.update(profile);
            } catch (UserNotLoggedInException e) {
                // ignored
            }
        }
        inputProfileFile.close();
        return status;
    }

    /**
     * Returns the user's profile, or null if the user is not logged in.
     */
    public byte[] getProfile() throws UserNotLoggedInException {

        // Clears the cached profile once the underlying user is logged out, so stale profile bytes
        // are not returned.
        if (!isLoggedIn()) {
            profile = null;
        }
        return profile;
    }

    public void logout() throws UserNotLoggedInException {
        profile = null;
        username = null;
        requestedFiles = null;
        user.logout();
    }

    /**
     * Registers the local profile and the files beside it with the Roaming Server.
     */
    public void register(String username, String password, SecureStringBuffer keyStoragePassword)
            throws UserCertificateRevokedException, UserFatalException, UserBadPasswordException, RoamingException, IOException {

        // Logs in locally from the profile file named by username, which is also used as the base
        // path for the companion files.
        User serverUser = new User(username, keyStoragePassword, profileName);
        EntrustFiles entrustFiles = loadLocalFiles(username);

        try {
            RoamingFileUpdater updater = new RoamingFileUpdater(configuration, serverUser);
            if (sslLogEnabled) {
                updater.setSslLogFile("ssl.log");
            }
            // Here the password argument is passed as the user id for the shared secret, and the
            // key storage password as the secret itself; the argument order of setPasswordInfo is
            // userId, password, sendUserId.
            updater.setPasswordInfo(password, keyStoragePassword, true);
            updater.update(entrustFiles);
        } catch (UserNotLoggedInException e) {
            throw new UserFatalException("Could not register as user is not logged in");
        } finally {
            // Logs out the temporary user on both success and failure, so its login state does not
            // remain after registration.
            try {
                serverUser.logout();
            } catch (UserNotLoggedInException e) {
                // ignored
            }
        }
    }

    /**
     * This method deregisters the owner of this object from the Roaming Server.
     *
     * @throws RoamingException
     * @throws IOException
     */
    public void deregister() throws UserNotLoggedInException, RoamingException, IOException {

        RoamingFileUpdater updater = new RoamingFileUpdater(configuration, user);

        if (sslLogEnabled) {
            updater.setSslLogFile("ssl.log");
        }
        // Sends the username captured at login; after logout, or before login, this value is null.
        updater.deregister(username);
    }

    /**
     * This method creates new profile credentials and stores them on the Roaming Server.
     *
     * @param username The name to identify the user in the server.
     * @param password The password to use to encrypt the credentials.
     * @param creator A credential creator passed in to generate password credentials.
     */
    public void create(String username, SecureStringBuffer password, CredentialCreator creator)
            throws RoamingException, IOException, UserBadPasswordException, UserFatalException, 
            UserCertificateRevokedException, CertificateException, KeyException {

        // A separate User performs the creation, so the credentials written to profileChanges form
        // the whole new profile that is uploaded.
        User serverUser = new User();
        serverUser.setConnections(profileName);
        ByteArrayOutputStream profileChanges = new ByteArrayOutputStream();
        StreamProfileWriter writer = new StreamProfileWriter(profileChanges, null, 0);
        serverUser.setCredentialWriter(writer);
        serverUser.login(creator, password);

        try {
            RoamingFileUpdater updater = new RoamingFileUpdater(configuration, serverUser);
            if (sslLogEnabled) {
                updater.setSslLogFile("ssl.log");
            }
            updater.setPasswordInfo(username, password, true);
            updater.update(profileChanges.toByteArray());  // just use the profile...
        } catch (UserNotLoggedInException e) {
            throw new UserFatalException("Could not create profile", e);
        }
        // On failure the exception skips the logout below, and serverUser stays logged in.
        profileChanges.close();
        try {
            serverUser.logout();
        } catch (UserNotLoggedInException e) {
            // ignored
        }
    }

    /**
     * This method recovers profile credentials and stores them on the Roaming Server.
     *
     * @param username The name to identify the user in the server.
     * @param password The password to decrypt the credential file
     * @param creator A credential recoverer passed in to recover the credentials.
     */
    public void recover(String username, SecureStringBuffer password, CredentialRecoverer creator)
            throws RoamingException, IOException, UserBadPasswordException, UserFatalException,
            UserCertificateRevokedException, CertificateException, KeyException {

        User serverUser = new User();
        serverUser.setConnections(profileName);
        ByteArrayOutputStream profileChanges = new ByteArrayOutputStream();
        StreamProfileWriter writer = new StreamProfileWriter(profileChanges, null, 0);
        serverUser.setCredentialWriter(writer);
        // Recovery writes the recovered credentials through the writer in the same way as create.
        serverUser.login(creator, password);

        try {
            RoamingFileUpdater updater = new RoamingFileUpdater(configuration, serverUser);
            if (sslLogEnabled) {
                updater.setSslLogFile("ssl.log");
            }
            updater.setPasswordInfo(username, password, true);
            updater.update(profileChanges.toByteArray());  // just use the profile...
        } catch (UserNotLoggedInException e) {
            throw new UserFatalException("Could not recover profile", e);
        }
        profileChanges.close();
        try {
            serverUser.logout();
        } catch (UserNotLoggedInException e) {
            // ignored
        }
    }

    /**
     * This method sends the contents of an EntrustFiles objects to the Roaming Server,
     * which causes certain files to be updated (the entire file, not part of it).
     *
     * @param files is a list of entrust file descriptors that contain the file(s) to update.
     */
    public void update(EntrustFiles files) throws RoamingException, IOException {
        try {
            RoamingFileUpdater updater = new RoamingFileUpdater(configuration, user);
            if (sslLogEnabled) {
                updater.setSslLogFile("ssl.log");
            }
            updater.update(files);
        } catch (UserNotLoggedInException e) {
            throw new RoamingException("Could not update files as the user is not logged in", e);
        }
    }

    /**
     * Method to update an entire file that belongs to another user
     * than this object.
     *
     * @param username is the name that identifies the user that the files belongs to.
     * @param files list one or more EntrustFilesDesc objects.
     */
    public void updateAnother(String username, EntrustFiles files)
            throws RoamingException, IOException, UserNotLoggedInException {

        // Uses the certificate policy check as the permission for writing another user's files;
        // the message text is shared with deregistration.
        if (!hasAdminPolicy()) {
            throw new RoamingException("The user is not privileged to deregister another user.");
        }

        RoamingFileUpdater updater = new RoamingFileUpdater(configuration, this.user);

        if (sslLogEnabled) {
            updater.setSslLogFile("ssl.log");
        }

        updater.updateFilesFor(username, files);
    }

    /**
     * If a user changes his password, the Roaming Server needs to be updated with that.
     *
     * Security TIP: Since oldPassword and newPassword are SecureStringBuffer objects, 
     * remember to wipe them (all their characters are zeroed) when they are no longer needed. 
     * Create a try-finally block around the caller of this method and put the call to wipe() 
     * in the finally clause.
     *
     * @param oldPassword must contain the password to change.
     * @param newPassword contains the new password to set.
     */
    public void changePassword(SecureStringBuffer oldPassword, SecureStringBuffer newPassword)
            throws RoamingException, IOException, UserBadPasswordException, UserFatalException, UserNotLoggedInException {

        // Create an output stream to watch for updates to the crypto state...
        ByteArrayOutputStream profileChanges = new ByteArrayOutputStream();
        StreamProfileWriter writer = new StreamProfileWriter(profileChanges, null, 0);
        // The writer must be installed before changePassword so that the re-encrypted profile is
        // captured.
        user.setCredentialWriter(writer);

        // Work on copies of the passwords.
        SecureStringBuffer copyOfOldPwd = new SecureStringBuffer(oldPassword);
        SecureStringBuffer copyOfNewPwd = new SecureStringBuffer(newPassword);

        user.changePassword(copyOfOldPwd, copyOfNewPwd);

        try {
            //
            // Update the profile on the server side.
            //
            RoamingFileUpdater updater = new RoamingFileUpdater(configuration, user);
            if (sslLogEnabled) {
                updater.setSslLogFile("ssl.log");
            }
            // The shared secret is derived from the new password, and the user id is not sent.
            updater.setPasswordInfo(username, newPassword, false);
            updater.update(profileChanges.toByteArray());
        } finally {
            copyOfOldPwd.wipe();
            copyOfNewPwd.wipe();
        }
    }

    /**
     * Updates the underlying signing key.
     *
     * @return true if the signing keys and certs were updated, false is no update occurred.
     */
    public boolean updateSigningKeys() throws UserNotLoggedInException, UserFatalException, UserBadPasswordException, IOException, RoamingException {

        // Create an output stream to watch for updates to the crypto state...
        ByteArrayOutputStream profileChanges = new ByteArrayOutputStream();
        StreamProfileWriter writer = new StreamProfileWriter(profileChanges, null, 0);
        user.setCredentialWriter(writer);

        if (user.updateSigningKeys()) {
            // The cached profile is replaced only when keys were actually updated, and before the
            // upload, so it changes even if the upload fails.
            profile = profileChanges.toByteArray();
            RoamingFileUpdater updater = new RoamingFileUpdater(configuration, user);
            if (sslLogEnabled) {
                updater.setSslLogFile("ssl.log");
            }
            updater.update(profile);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the underlying encryption key.
     *
     * @return true if the encryption keys and certs were updated, false is no update occurred.
     */
    public boolean updateEncryptionKeys() throws UserNotLoggedInException, UserFatalException, UserBadPasswordException, IOException, RoamingException {

        // Create an output stream to watch for updates to the crypto state...
        ByteArrayOutputStream profileChanges = new ByteArrayOutputStream();
        StreamProfileWriter writer = new StreamProfileWriter(profileChanges, null, 0);
        user.setCredentialWriter(writer);

        if (user.updateEncryptionKeys()) {
            profile = profileChanges.toByteArray();
            RoamingFileUpdater updater = new RoamingFileUpdater(configuration, user);
            if (sslLogEnabled) {
                updater.setSslLogFile("ssl.log");
            }
            updater.update(profile);
            return true;
        } else {
            return false;
        }
    }

    /*
     * Returns true if this object's managed profile contains a signing key that
     * should be updated.
     */
    public boolean signingKeyUpdateRequired() throws UserNotLoggedInException, UserBadPasswordException {
        return user.signingKeyUpdateRequired();
    }

    /*
     * Returns true if the encryption keys should be updated.
     */
    public boolean encryptionKeyUpdateRequired() throws UserNotLoggedInException, UserBadPasswordException {
        return user.encryptionKeyUpdateRequired();
    }

    public boolean isLoggedIn() {
        return user.isLoggedIn();
    }

    /**
     * Returns true if SSL debug output is enabled.
     */
    public boolean sslLogEnabled() {
        return sslLogEnabled;
    }

    /**
     * Returns the list of files retrieved from the roaming server during login.
     */
    public EntrustFiles getRequestedFiles() {
        return requestedFiles;
    }

    /**
     * By setting this option, you enable the SSL debug output, which is written to the file ssl.log.
     */
    public void enableSSLLog(boolean log) {
        this.sslLogEnabled = log;
    }

    /**
     * This method gets the basename of the profile file and adds on the rest of the 
     * Entrust file extensions. The result is then opened and a local entrustFileDesc 
     * is instantiated and added to the entrustFiles object.
     */
    private EntrustFiles loadLocalFiles(String profilePath) throws RoamingException, IOException {

        // determine the basename of the profile and check each file under the same name...
        int dot = profilePath.lastIndexOf(".");

        // A path without a dot is rejected, since the companion file names are built from the part
        // up to and including the last dot.
        if (dot < 0) {
            throw new RoamingException("Invalid profile name");
        }

        // For example "c:/keys/alice.epf" gives the base "c:/keys/alice.", and the companion files
        // become "alice.pab", "alice.erl" and so on.
        String basename = profilePath.substring(0, dot + 1);
        int numFiles = 7;
        ObjectID[] types = new ObjectID[numFiles];
        types[0] = EntrustFileContentType.entrustRoamingProfile;
        types[1] = EntrustFileContentType.entrustRoamingPAB;
        types[2] = EntrustFileContentType.entrustRoamingRecipList;
        types[3] = EntrustFileContentType.entrustRoamingSLA;
        types[4] = EntrustFileContentType.entrustRoamingPRV;
        types[5] = EntrustFileContentType.entrustRoamingEOP;
        types[6] = EntrustFileContentType.entrustRoamingCAPAB;
        // Each extension corresponds position for position to the content type at the same index
        // in types.
        String[] extensions = {"epf", "pab", "erl", "sla", "ckl", "eao", "cpb"};

        EntrustFiles retFiles = new EntrustFiles();

        for (int i = 0; i < numFiles; i++) {
            String filename = basename + extensions[i];
            File f = new File(filename);
            // Files that are missing are skipped without error, so only the files that are present
            // are registered.
            if (f.isFile()) {
                FileInputStream entrustFile = new FileInputStream(filename);
                byte[] entrustFileBytes = new byte[(int)f.length()];
                try {
                    // A single read call may return fewer bytes than the file length, and the rest
                    // of the array would then stay zero.
                    entrustFile.read(entrustFileBytes);
                } finally {
                    entrustFile.close();
                }
                OCTET_STRING ostring = new OCTET_STRING(RoamingFileUpdater.toIso88591Bytes(entrustFileBytes));
                try {
                    // A CodingException drops that one file without notice.
                    retFiles.addFile(new EntrustFileDesc(types[i], EntrustFileOperation.REPLACE, ostring));
                } catch (CodingException e) {
                }
            }
        }
        return retFiles;
    }

    /**
     * Checks the certificate policies extension of the user's verification certificate
     * for the policy that allows updating other users' files.
     */
    private boolean hasAdminPolicy() throws UserNotLoggedInException, RoamingException {
        X509Certificate cert = user.getVerificationCertificate();

        CertificatePolicies policies;
        try {
            policies = (CertificatePolicies)cert.getExtension(CertificatePolicies.oid);
        } catch (X509ExtensionInitException e) {
            throw new RoamingException("Failed checking certificate policy. " + e.getMessage());
        }

        // A certificate without a policies extension grants no admin rights.
        if (policies == null) {
            return false;
        }

        String pa_oid = "1.2.840.113533.7.75.3";

        PolicyInformation[] infos = policies.getPolicyInformation();
        for (int i = 0; i < infos.length; i++) {
            // The policy identifier is compared by its dotted string form.
            if (infos[i].getPolicyIdentifier().getID().compareTo(pa_oid) == 0) {
                return true;
            }
        }
        return false;
    }
}
