/*
 * Opens an Entrust profile held in a SecureIniFile and loads its keys, certificates, options and
 * password history into a new CredentialSet. Both readCredentials and openWithProtectionKeys first
 * call readPasswordToken, which checks the token CRC, sets protection, macAlgorithm, hashCount and
 * profileVersion, and configures the MAC. They then initialize epf's keys, from a password or from
 * supplied keys, and call readProtectedSections, whose branches depend on those fields. Missing or
 * altered optional sections are recorded as user status entries rather than failures. A
 * UserFatalException during opening runs close(), which leaves epf null.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.SecureStringBuffer;

import iaik.asn1.DerCoder;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Entrust Profile File credentials.  This class contains the code shared
 * between roaming and file-based Entrust profiles.
 */
class EpfCredentials extends AbstractCredentials
{
    /**
     * Reader for the profile contents.
     */
    SecureIniFile epf;

    /**
     * The protection in use.
     */
    int protection;
    
    /**
     * MAC algorithm named in the password token.
     */
    String macAlgorithm;
    
    /**
     * Hash count from the password token.
     */
    int hashCount;

    /**
     * The profile version of the EPF file.
     */
    int profileVersion;

    /**
     * Leaves epf null, so a subclass must assign it before any read; EpfFileCredentials and
     * RoamingEpfCredentials both do.
     */
    EpfCredentials() { }
    
    /**
     * @param epf stream with the profile contents
     */
    EpfCredentials(InputStream epf) {
        this.epf = new SecureIniFile(epf);
    }
    
    /**
     * Checks the password only against the user's client password rules; it neither opens the
     * profile nor reads any entry.
     */
    final void loadCredentials(User user, SecureStringBuffer pwd) 
        throws UserBadPasswordException, CertificateException {

        user.getClientSettings().getPasswordRuleTester().validatePassword(pwd);
    }

    /** 
     * Opens the profile with the given password and reads all entries.
     */
    void readCredentials(User context, SecureStringBuffer password)
        throws UserFatalException, UserBadPasswordException {

        this.user = context;
        // A new CredentialSet on each open means entries from an earlier read are not carried
        // over.
        this.store = new CredentialSet();
        try {
            // This must run before key derivation, because it also configures epf's MAC; index 0
            // of the result is the salt and index 1 is the stored token.
            String []tokenInfo = readPasswordToken();
    
            // We don't know if the real password used to encrypt the in this file
            // was in any particular encoding, so we try some common ones.
            // 1. Try UTF8...
                   
            epf.initializeFromSecret(password.toUTF8ByteArray(), tokenInfo[0]);
            // Each attempt derives keys from the salt and the password bytes in one encoding, then
            // compares the recomputed token with the stored one, ignoring case. The encodings give
            // the same bytes for ASCII-only passwords, so the retries matter only for other
            // characters; for example, 'é' is C3 A9 in UTF-8 but E9 in ISO-8859-1.
            if (!epf.calculatePasswordToken().equalsIgnoreCase(tokenInfo[1])) {
                // 2. Try USASCII....              
                epf.initializeFromSecret(password.toUSASCIIByteArray(), tokenInfo[0]);
                if (!epf.calculatePasswordToken().equalsIgnoreCase(tokenInfo[1])) {
                    // 3. Try ISO8859-1...
                    epf.initializeFromSecret(password.toISO88591ByteArray(), tokenInfo[0]);
                    if (!epf.calculatePasswordToken().equalsIgnoreCase(tokenInfo[1])) {
                        // This exception is not caught below, so close() is not run for a wrong
                        // password.
                        throw new UserBadPasswordException("Incorrect Password!");
                    }
                }
            }
            // The password is kept only after a token match; readProtectedSections uses it to seed
            // the history when pwHistory is absent.
            setPassword(password);
            readProtectedSections();
        }
        catch (UserFatalException ex) {
            close();
            throw new UserFatalException(
                "An error occured while reading the file-based "
                    + "Entrust Digital Identity (EPF)", ex);
        }
    }

    /**
     * Opens the profile with keys already derived instead of a password. The token is still read
     * and CRC-checked for its settings, but its salt and token are not compared. Key setup
     * failures become UserFatalException and so lead to close().
     */
    final void openWithProtectionKeys(User context, byte[] faKey, byte[] maKey,
        byte[] faEnc) throws UserFatalException {

        this.user = context;
        this.store = new CredentialSet();
        try {
            readPasswordToken();
    
            try {
                epf.initializeFromKeys(faKey, maKey, faEnc);
            }
            catch (GeneralSecurityException gsex) {
                throw new UserFatalException(
                    "Invalid EPF protection keys", gsex);
            }
            readProtectedSections();
        }
        catch (UserFatalException ex) {
            close();
            throw new UserFatalException(
                "An error occured while reading the file-based "
                    + "Entrust Digital Identity (EPF)", ex);
        }
    }

    int getCredentialType() {
        // Base type code; the file subclass returns 1 and the roaming subclass returns 12.
        return 0;
    }

    int getProfileVersion() {
        return profileVersion;
    }

    final void close() {
        // The credentials are released before epf's keys are destroyed, and the reader is dropped
        // afterwards.
        super.release();
        epf.destroyKeys();
        epf = null;
    }
    
    final int getProtection() {
        return protection;
    }

    final String getMacAlgorithm() {
        return macAlgorithm;
    }

    final int getHashCount() {
        return hashCount;
    }

    /**
     * Reads seven 'Password Token' entries and checks them against the CRC before trusting any of
     * them. It returns the salt and token and leaves the remaining values in fields.
     */
    private String []readPasswordToken() throws UserFatalException {
        
        // Salt Value.
        String saltValue = epf.getRequiredString("Password Token", "SaltValue", true);

        // Token.
        String token = epf.getRequiredString("Password Token", "Token",  true);

        // Protection.
        this.protection = epf.getInteger("Password Token", "Protection", true).intValue();

        // Profile Version.
        this.profileVersion = epf.getInteger("Password Token",
            "Profile Version",  true).intValue();

        // MAC Algorithm.
        this.macAlgorithm = epf.getRequiredString("Password Token",
            "MAC Algorithm", true);

        // Hash Count
        this.hashCount = epf.getInteger("Password Token", "HashCount", true).intValue();

        // CRC
        String crc = epf.getRequiredString("Password Token", "CRC", true);
        
        // Make sure the CRC has four hex characters
        while (crc.length() < 4) {
            // For example, '1a3' becomes '01a3'; a value that is already four characters long is
            // left unchanged.
            crc = '0' + crc;
        }

        // Check the CRC.
        if (!crc.equalsIgnoreCase(SecureIniFile.computeCrc(saltValue, token, protection,
            profileVersion, macAlgorithm, hashCount))) {
            // The CRC covers every token field, so a change to any one of them, such as the hash
            // count, fails here before any key is derived.
            throw new UserFatalException(
                "The 'Password Token' section has been tampered");
        }

        // Make sure that the profile version is supported.
        if (this.profileVersion < 3) {
            throw new UserFatalException(
                "Unsupported 'Profile Version'; 3 or greater is supported"
                    + this.profileVersion);
        }

        // Profiles without a 'Keys' section are handled as version 3.
        if (this.profileVersion != 3) {
            // A version 4 or later profile with an absent or empty 'Keys' section is treated as
            // version 3. It then takes the version 3 key path, fetches pwHistory with the flag
            // false, and skips the extra CA certificates.
            Vector keys = epf.getSection("Keys");
            if (keys == null || keys.size() == 0) {
                this.profileVersion = 3;
            }
        }

        try {
            epf.setMacAlgorithm(this.macAlgorithm, this.protection,
                this.hashCount);
        }
        catch (UserFatalException ex) {
            // Wraps a MAC setup failure; the cause stays attached.
            throw new UserFatalException("The "
            + "is an error in the 'Password Token' "
            + "section", ex);
        }

        // Select the protection
        this.protection = epf.getKeySizeBits();

        return new String[] {saltValue, token};
    }

    /**
     * Requires epf's keys to be initialized and profileVersion to be settled by readPasswordToken.
     */
    private void readProtectedSections() throws UserFatalException {
        
        // Randomseed option.
        epf.getProtectedBytes("Protected", "randomSeed", false);

        // Password history.
        byte[] pwHistoryEntry = epf.getProtectedBytes("Protected", "pwHistory", this.profileVersion > 3);

        // Status entries collect the non-fatal problems found below.
        UserStatus status = user.getStatus();
        
        /* If the Password History entry is missing, create it.
         * If it exists, parse the result.
         */
        if (pwHistoryEntry == null) {
            // With no history entry, a new history is seeded from the password stored by
            // setPassword.
            status.putStatus(
                "PASSWORD_HISTORY_NOT_AVAILABLE",
                "The 'pwHistory' entry in the 'Protected' "
                    + "section in the Entrust file-based Digital "
                    + "Identity store is missing or empty");
            store.setPasswordHolder(new PasswordHistory(password));
        }
        else {
            try {
                // Any parse failure of the stored history is fatal.
                store.setPasswordHolder(new PasswordHistory(pwHistoryEntry));
            }
            catch (Exception ex) {
                throw new UserFatalException("The entry 'pwHistory' in section "
                    + "'Protected' does not contain a properly "
                    + "formatted Password History", ex);
            }
        }

        // Options section.
        Vector options = epf.getSection("Options");
        String optionsMac = epf.getRequiredString("Password Token", "Options MAC", false);

        // The options are applied only when the section, its MAC entry and a matching MAC are all
        // present; each other case only records a status.
        if (options == null || options.size() == 0) {
            status.putStatus("OPTIONS_NOT_AVAILABLE",
                "The 'Options' section in the Entrust file-based Digital "
                    + "Identity is missing or empty");
        }
        else if (optionsMac == null) {
            status.putStatus("OPTIONS_NOT_AVAILABLE",
                "The 'Options MAC' entry from the 'Password Token' "
                    + "section in the Entrust file-based Digital Identity "
                    + "store is missing");
        }
        else if (!(optionsMac.equalsIgnoreCase(epf.calculateSectionMac("Options")))) {
            status.putStatus(
                "OPTIONS_CHANGED",
                "The 'Options' section in the Entrust file-base "
                    + "Digital Identity store has been tampered");
        }
        else {
            Iterator it = options.iterator();
            CredentialOptions optionsHolder = store.getSettings();
            while (it.hasNext()) {
                String option = (String) it.next();
                // Each option is split at its first '='; 'a=b=c' gives the name 'a' and the value
                // 'b=c'.
                int equalsIndex = option.indexOf('=');
                optionsHolder.setOption(option.substring(0, equalsIndex),
                    option.substring(equalsIndex + 1));
            }
        }

        // This is the store's own entry list, which the helper calls below fill in place.
        List list = store.getEntries();
        // Version 3 layout: a signing pair from 'Digital Signature', the other private keys via
        // the helper, and then the encryption certificate matched to one of those keys.
        if (this.profileVersion < 4) { // version 3 file.
            // signing certificate.
            X509Certificate cert1 = epf.getProtectedCertificate(
                "Digital Signature", "Certificate", true);
            // signing key.
            EntrustPrivateKey key1 = epf.getProtectedPrivateKey("Digital Signature", "Key", false, true);

            // The signing key is marked 'Verification', current (history false) and stream index
            // 0, and is added before readPrivateKeys, which receives its key identifier.
            KeyInfo keyInfo = new KeyInfo(key1, cert1);
            KeyAttributes2 att = keyInfo.getOtherData();
            att.setCertDefnName("Verification");
            att.setHistory(Boolean.FALSE);
            att.setStreamIndex(new Integer(0));
            store.addEntry(keyInfo);

            CredentialStoreHelper.readPrivateKeys(epf, list,
                keyInfo.getKeyIdentifier());

            // encryption certificate.
            X509Certificate cert2 = epf.getProtectedCertificate(
                "User Certificate", "Certificate", true);

            // The lookup uses the issuer and serial number of the encryption certificate; if no
            // entry matches, the read fails.
            KeyInfo curr = store.findByIssuerAndSerial((Name) cert2.getIssuerDN(),
                cert2.getSerialNumber());
            if (curr == null) {
                throw new UserFatalException(
                    "The 'Private Keys' section does not contain a key "
                        + "that corresponds to the encryption certificate");
            }

            // The matched key gets the certificate and is marked current.
            curr.applyCertificate(cert2);
            curr.getOtherData().setHistory(Boolean.FALSE);
        }
        else { // version 4 and later.
            // From version 4 on, the helper reads all keys and their certificates.
            CredentialStoreHelper.readKeys(epf, list);
        }

        // user x500 name.
        {
            // Only the MAC of the X.500 name is checked, and each problem becomes a status entry;
            // the name itself is not stored here.
            String x500Name = epf.getRequiredString("User X.500 Name", "X500name", false);
            String x500Mac = epf.getRequiredString("Password Token", "User X.500 Name MAC", false);

            if (x500Name == null) {
                status.putStatus(
                    "X500NAME_NOT_AVAILABLE",
                    "The 'User X.500 Name' section in the Entrust "
                        + "file-based Digital Identity store is missing "
                        + "or empty");
            }
            else if (x500Mac == null) {
                status.putStatus(
                    "X500NAME_NOT_AVAILABLE",
                    "The 'User X.500 Name MAC' entry from the "
                        + "'Password Token' section in the Entrust "
                        + "file-based Digital Identity store is missing");
            }
            else if (!(x500Mac.equalsIgnoreCase(
                epf.calculateSectionMac("User X.500 Name")))) {
                status.putStatus("X500NAME_CHANGED",
                    "The 'User X.500 Name' section in the Entrust "
                        + "file-base Digital Identity store has been tampered");
            }
        }

        // ca certificates.
        byte[] caCerts = epf.getProtectedBytes("CA Certificates", "Certificate", true);
        // Only the first component of the decoded DER structure becomes the primary certificate.
        // Any decode failure is fatal.
        X509Certificate caCrert = new X509Certificate();
        try {
            caCrert.decode(DerCoder.decode(caCerts).getComponentAt(0));
        }
        catch (Exception e) {
            throw new UserFatalException("The protected entry 'Certificate' "
                    + "in section 'CA Certificates' does not contain properly "
                    + "formatted X.509 Certificates", e);
        }
        store.setPrimaryCertificate(caCrert);

        // root certificate.
        X509Certificate rootCert = epf.getProtectedCertificate("ROOT CA", "Certificate", false);
        // The 'ROOT CA' certificate becomes the secondary certificate.
        store.setSecondaryCertificate(rootCert);

        // Extra CA certs.
        if (this.profileVersion > 3) {
            // Read only when profileVersion is above 3, after any downgrade to 3 in
            // readPasswordToken.
            List caCertsList = CredentialStoreHelper.readIntermediateCaCertificates(epf);
            store.setExtraCertificates(caCertsList);
        }
    }
}
