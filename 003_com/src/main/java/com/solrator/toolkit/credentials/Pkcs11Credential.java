/*
 * Reads a user's credentials from a PKCS#11 token slot and can merge in keys from a local APF
 * profile file. readCredentials runs three steps in fixed order. readToken opens and logs into a
 * session, fills the CredentialSet with password history, options and CA certificates, and returns
 * the token's KeyInfo list. loadApfFile then depends on the hasAuxProfile, entrustPath,
 * entrustUser and auxProtSecret values that readToken set. reconcileKeys merges both key lists
 * into the store. The session fields stay live after reading and are handed to a LogoutListener2
 * registered on the user.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserAlreadyLoggedInException;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.pkcs11.JNIPKCS11;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * the Pkcs11Credential is a concrete internal class supporting the reading of the Entrust user's
 * credentials from a PKCS#11 library.
 */
final class Pkcs11Credential
extends AbstractCredentials
implements WriteContext
{
    //  the target device...
    private PKCS11LibraryConnection libConnection;
    /**
     * Obtained from libConnection inside readToken. It stays null if reading fails before that
     * assignment.
     */
    private JNIPKCS11 jniPkcs11;
    /**
     * Set by openSession in readToken. The same handle is later given to the LogoutListener2, so
     * the session outlives readCredentials.
     */
    private long sessionHandle;
    private long slotId;

    //  calculated during Password Token processing...
    private String entrustPath;
    /**
     * Together with entrustUser, this locates the APF file as entrustPath/entrustUser.apf. Only
     * loadApfFile uses them, and only when hasAuxProfile is 1.
     */
    private String entrustUser;
    /**
     * Name=value pairs parsed from the token's "Protected" entry. It is an empty map, never null,
     * when that entry is absent.
     */
    private Map protectedEntries;
    private Map passwordTokenEntries;
    /**
     * Normalised to 0 or 1. A missing entry or any value other than 1, e.g. 2, becomes 0.
     */
    private int hasAuxProfile;
    /**
     * Used as the TokenStore protection key for the unprotected token area and to initialise APF
     * decryption. release wipes it and sets it to null.
     */
    private byte[] auxProtSecret;
    
    //  calculated during APF processing...
    private int protectionType;
    /**
     * macAlgorithm and hashCount come from the APF "Password Token" section and stay unset when no
     * APF file is read.
     */
    private String macAlgorithm;
    private int hashCount;
    private boolean publicUserCerts;
    private boolean publicCaCerts;
    /**
     * Keys read from the APF file. After loadApfFile it is never null, but it is empty when there
     * is no aux profile or the file is missing.
     */
    private List apfKeyInfo;  //  KeyInfo(s)
    /**
     * The boolean is copied into LogoutListener2 when readCredentials registers it, so
     * markLogoutRequired has an effect there only if called before that point.
     */
    private boolean logoutRequired;     //  true once flagged
    /**
     * Parsed from the token's "Profile Version". Values below 4 select the older layout with
     * synthesized key attributes, and values above 3 select the newer "Keys" and "Certificates"
     * entries.
     */
    private int entrustProfileVersion;
    
    /**
     * used internally...
     */
    Pkcs11Credential(PKCS11LibraryConnection libConnection, long slotId)
    {
        // Only stores the connection and slot. No session is opened until readCredentials.
        this.libConnection = libConnection;
        this.slotId = slotId;
    }

    /**
     * for a PKCS#11 device this is a NOOP...
     */
    void saveCredentials(User user, SecureStringBuffer password)
    {}  //  NOOP
    
    /** The token checks its own PIN: there are no password rules to check. */
    void loadCredentials(User user, SecureStringBuffer password) {}

    /**
     * reads the user's credentials from the token and the optional local profile...
     */
    void readCredentials(User user, SecureStringBuffer password)
        throws UserFatalException, UserBadPasswordException
    {
        this.user = user;
        // Each read starts from a fresh CredentialSet, so entries from an earlier read are not
        // kept.
        store = new CredentialSet();

        List tokenKeyInfo = null;
        
        try
        {
            tokenKeyInfo = readToken(user, password);

            //  do we have a local profile of the same-name?
            loadApfFile();

            //  reconcile keys found on the token with those found in APF...
            reconcileKeys(tokenKeyInfo);
        }
        catch(UserFatalException ufex)
        {
            // Cleanup failures are swallowed so the original exception is rethrown. That includes
            // the NullPointerException when jniPkcs11 was never assigned.
            try{jniPkcs11.logout(sessionHandle);}catch(Exception ignore){}
            try{jniPkcs11.closeSession(sessionHandle);}catch(Exception ignore){}
            this.release();
            
            throw ufex;
        }
        catch(UserBadPasswordException ubpex)
        {
            // On a bad password, only the session is closed. There is no logout and no release,
            // unlike the fatal path.
            try{jniPkcs11.closeSession(sessionHandle);}catch(Exception ignore){}
            
            throw ubpex;
        }

        //  add a LogoutListener after a successful reading of the entire profile...
        user.addLogoutListener(new LogoutListener2(libConnection, slotId, sessionHandle, logoutRequired));
    }

    /**
     * will dispose all key material we have...
     */
    void release()
    {
        // Wipes the aux secret and destroys the private key of every APF KeyInfo. reconcileKeys
        // adds some of these same objects to the store, so their keys are destroyed here too.
        super.release();

        SecureUtils.wipe(auxProtSecret);    auxProtSecret = null;

        if (apfKeyInfo != null){ // no secret key data should be left over
            for(Iterator it = apfKeyInfo.iterator(); it.hasNext();){
                KeyInfo ki = (KeyInfo)it.next();
                if (ki != null){
                    ki.destroyPrivateKey();
                }
                it.remove();
            }
        }
    }

    /**
     * returns the credential's type...
     */
    int getCredentialType()
    {
        return 6;
    }

    /**
     * These getters return the live fields without copying the maps, list or byte array. Their
     * values are meaningful only after readCredentials, and release wipes the secret array.
     */
    public PKCS11LibraryConnection getP11LibConn()
    {
        return libConnection;
    }
    
    public JNIPKCS11 getJNIP11()
    {
        return jniPkcs11;
    }
    
    public long getSessionHandle()
    {
        return sessionHandle;
    }
    
    public long getSlotId()
    {
        return slotId;
    }
    
    String getEntrustPath()
    {
        return entrustPath;
    }
    
    String getEntrustUser()
    {
        return entrustUser;
    }
    
    Map getProtectedEntries()
    {
        return protectedEntries;
    }
    
    Map getPasswordTokenEntries()
    {
        return passwordTokenEntries;
    }
    
    int getHasAuxProfile()
    {
        return hasAuxProfile;
    }
    
    byte[] getAuxProtSecret()
    {
        return auxProtSecret;
    }
    
    /**
     * After an APF read this holds apfr.getKeySizeBits(), not the raw "Protection" value that was
     * read first.
     */
    int getProtectionType()
    {
        return protectionType;
    }
    
    String getMacAlgorithm()
    {
        return macAlgorithm;
    }
    
    int getHashCount()
    {
        return hashCount;
    }
    
    public boolean isPublicUserCerts()
    {
        return publicUserCerts;
    }
    
    public boolean isPublicCACerts()
    {
        return publicCaCerts;
    }
    
    public List getAPFKeyInfo()
    {
        return apfKeyInfo;
    }

    public int getEntrustProfileVersion()
    {
        return entrustProfileVersion;
    }
    
    void markLogoutRequired()
    {
        logoutRequired = true;
    }
    
    /**
     * Read the Entrust user's credentials from a PKCS#11 family library...
     */
    private List readToken(User user, SecureStringBuffer password)
        throws UserFatalException, UserBadPasswordException
    {
        List keyInfos = new ArrayList();
			// Holds the protection key set during lookups. The finally block clears it whatever
			// happens.
			TokenStore ts = new TokenStore();
        
        try
        {
            jniPkcs11 = libConnection.getJNIPKCS11();
            
            sessionHandle = jniPkcs11.openSession(slotId, false);

            //  make sure we're logged in...
            try
            {
                //  0x100 = CKF_PROTECTED_AUTHENTICATION_PATH, 1 = CKU_USER
                if (!jniPkcs11.getTokenInfo(slotId).isFlagSet(256L)) {
                    // Without a protected authentication path, the PIN text is sent. A
                    // UserAlreadyLoggedInException from either branch is accepted, and reading
                    // continues in the existing login.
                    jniPkcs11.login(sessionHandle, 1, password.toString());
                }
                else { /* the PIN is entered on the device itself */
                    jniPkcs11.login(sessionHandle, 1, null);
                }
            }catch(UserAlreadyLoggedInException e){ /* all is okay ! */ }
            
            //  initialize the token store...
            ts.init(libConnection, jniPkcs11, slotId, sessionHandle);

            // Must come before the pwHistory step, which seeds a new PasswordHistory from
            // this.password when no history is stored.
            setPassword(password);

            String tmp;

            //  Password Token entry...
            tmp = ts.getString(
                    true,
                    "Password Token",
                    true);
            // "Password Token" must parse into name=value lines. Its "Profile Version" is the one
            // entry required from it.
            passwordTokenEntries = parseEntries(tmp, "Password Token");

            //  Profile Version...
            tmp = (String)passwordTokenEntries.get("Profile Version");
            if (tmp == null) {
                throw new UserFatalException("The required entry 'Profile Version' in token entry 'Password Token' is missing");
            }
            try {
                // For example, "4" yields version 4. Text such as "4a" fails, and the outer catch
                // wraps that failure again as UserFatalException.
                entrustProfileVersion = Integer.parseInt(tmp);
            }catch(Exception ex){
                throw new UserFatalException("The required entry 'Profile Version' in token entry 'Password Token' does not represent an integer");
            }

            //  Protected entry...
            tmp = ts.getString(
                    true,
                    "Protected",
                    entrustProfileVersion > 3
                    );
            // An absent "Protected" entry becomes an empty map, so the pwHistory lookup below
            // still works.
            protectedEntries = (tmp == null) ? new HashMap() : parseEntries(tmp, "Protected");

            //  pwHistory...
            tmp = (String)protectedEntries.get("pwHistory");
            if (tmp == null) {
                // With no stored history, the history starts from the password just set.
                store.setPasswordHolder(new PasswordHistory(this.password));
            }
            else {
                try {
                    // The stored history is Base64 text. It is converted to ASCII bytes and
                    // decoded before PasswordHistory parses it.
                    byte[] bytes = Util.Base64Decode(Util.toASCIIBytes(tmp));
                    store.setPasswordHolder(new PasswordHistory(bytes));
                }catch(Exception ex){
                    throw new UserFatalException("The required entry 'pwHistory' in token entry 'Protected' does not contain a properly formatted Password History", ex);
                }
            }
            
            //  Options entry...
            tmp = ts.getString(
                    true,
                    "Options",
                    false);
            // A missing or empty "Options" entry is not fatal. It is only recorded as a status on
            // the user.
            if (tmp == null || tmp.length() == 0){
                this.user.getStatus().addStatus(
                    "OPTIONS_NOT_AVAILABLE",
                    "The 'Options' entry in the Entrust token-based profile is missing or empty");
            }
            else {
                // Each parsed option is copied into the store's settings, and later duplicates of
                // a name override earlier ones.
                Map map = parseEntries(tmp, "Options");
                CredentialOptions co = store.getSettings();
                for(Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry)it.next();
                    co.setOption((String)entry.getKey(), (String)entry.getValue());
                }
            }
            
            //  HasAuxProf...
            Integer hasAux =
                ts.getInteger(
                        true,
                        "HasAuxProf",
                        false);
            // Absent means no aux profile. A value other than 1 is also treated as none.
            if (hasAux == null){
                hasAuxProfile = 0;
            }
            else{
                hasAuxProfile = hasAux.intValue();
                if (hasAuxProfile != 1){
                    hasAuxProfile = 0;
                }
            }

            //  AuxProtSecret entry
            auxProtSecret =
                ts.getByteArray(
                        true,
                        "AuxProtSecret",
                        hasAuxProfile == 1);

            //  Entrust Path entry...
            entrustPath =
                ts.getString(
                        false,
                        "Entrust Path",
                        hasAuxProfile == 1);
            
            //  Entrust user entry...
            entrustUser =
                ts.getString(
                    false,
                    "Entrust User",
                    hasAuxProfile == 1);

            //  the public user certificates...
            publicUserCerts = false;
            
            // The signing certificate is first looked up in the protected area. The last flag is
            // true only when there is no aux secret and the profile is older than version 4.
            X509Certificate userCert =
                ts.getCertificate(
                    true,
                    "Signing Certificate",
                    null,
                    true,
                    auxProtSecret == null && entrustProfileVersion < 4);

            // authKey records whether any user certificate has been found so far. Once it is true,
            // the later lookups stop falling back to the unprotected area.
            boolean authKey = userCert != null;

            //  If not found, try the unprotected area and use the Protected secret...
            if (!authKey && auxProtSecret != null){
                // The fallback reads the unprotected area using the aux secret as protection key.
                // Success sets publicUserCerts, and that flips the later "User Certificate" and
                // "Certificates" lookups to the unprotected area as well.
                ts.setProtectionKey(auxProtSecret);
                userCert =
                    ts.getCertificate(
                            false,
                            "Signing Certificate",
                            null,
                            true,
                            entrustProfileVersion < 4);
                authKey |= userCert != null;
                publicUserCerts = authKey;
            }

            KeyInfo ki;
            
            if (userCert != null){
                TokenPrivateKey pk = ts.getPrivateKey("Signing Key");
                ki = new KeyInfo(pk, userCert);
                // Profiles older than version 4 store no key attributes. The signing key is given
                // digital-signature plus non-repudiation usage and marked as not history. Newer
                // profiles read the attributes by key identifier.
                if (entrustProfileVersion < 4){
                    KeyAttributes2 ka = ki.getOtherData();
                    ka.setKeyUsage(new Integer(KeyUsage.digitalSignature | KeyUsage.nonRepudiation)); // "Verification"
                    ka.setHistory(Boolean.FALSE);
                }
                else {
                    ki.setOtherData(ts.getOtherData(ki.getKeyIdentifier()));
                }
                keyInfos.add(ki);
            }

            // Reads from the same area in which the signing certificate was finally found:
            // protected unless publicUserCerts was set.
            userCert =
                ts.getCertificate(
                    !publicUserCerts,
                    "User Certificate",
                    null,
                    true,
                    entrustProfileVersion < 4);
            authKey |= userCert != null;
            
            // This fallback runs only if neither certificate has been found yet.
            if (!authKey && auxProtSecret != null){
                userCert =
                    ts.getCertificate(
                        false,
                        "User Certificate",
                        null,
                        true,
                        false);
                authKey |= userCert != null;
                publicUserCerts = authKey;
            }
            
            if (userCert != null){
                // "Certificate History" names the key id of the current encryption key. That key
                // gets the user certificate, and each other key is stored by id only. For example,
                // with keys K1, K2 and K3 and history "k2", only K2 gets the certificate, and for
                // profiles below 4 it alone is marked history FALSE.
                String fpHistory =
                    ts.getString(
                        true,
                        "Certificate History",
                        true);
                
                TokenPrivateKey[] pks =
                    ts.getPrivateKeys(
                        "Private Keys",
                        true);

                for(int l = 0, cnt = pks.length; l < cnt; l++){
                    String keyId =
                        ts.getKeyId(
                            "Private Keys",
                            pks[l].getObjectHandle());

                    Boolean value = Boolean.TRUE;
                    // With no history entry, every key is stored without a certificate. For
                    // profiles below 4 every key is then marked history TRUE.
                    if (fpHistory == null){
                        ki = new KeyInfo(pks[l], keyId);
                    }
                    else if (fpHistory.equalsIgnoreCase(keyId)){
                        ki = new KeyInfo(pks[l], userCert);
                        value = Boolean.FALSE;
                        // Clearing fpHistory means only the first case-insensitive match receives
                        // the certificate.
                        fpHistory = null;
                    }
                    else {
                        ki = new KeyInfo(pks[l], keyId);
                    }

                    if (entrustProfileVersion < 4){
                        KeyAttributes2 ka = ki.getOtherData();
                        ka.setKeyUsage(new Integer(KeyUsage.keyEncipherment | KeyUsage.dataEncipherment)); // "Encryption"
                        ka.setHistory(value);
                    }
                    else {
                        ki.setOtherData(
                            ts.getOtherData(ki.getKeyIdentifier()));
                    }
                    keyInfos.add(ki);
                }
            }

            // Each key in "Keys" takes its attributes from getOtherData by key id. Its certificate
            // is looked up under "Certificates" with the same key id, and history keys have
            // allowEncrypt false.
            if (entrustProfileVersion > 3){ //  newer profiles also keep keys in the 'Keys' entry...
                TokenPrivateKey[] pks =
                    ts.getPrivateKeys(
                        "Keys",
                        false);
                if (pks != null){
                    for(int l = 0; l < pks.length; l++){
                        String keyId =
                            ts.getKeyId(
                                "Keys",
                                pks[l].getObjectHandle());
    
                        ki = new KeyInfo(pks[l], keyId);
    
                        //  get the key's creation parameters...
                        KeyAttributes2 keyAttrs = ts.getOtherData(keyId);
                        ki.setOtherData(keyAttrs);
                        boolean allowEncrypt = !keyAttrs.isHistory();
                        
                        X509Certificate cert =
                            ts.getCertificate(
                                !publicUserCerts,
                                "Certificates",
                                keyId,
                                false,
                                allowEncrypt && (authKey || auxProtSecret == null));
                        authKey |= cert != null;
                        
                        if (!authKey && auxProtSecret != null){
                            cert =
                                ts.getCertificate(
                                    false,
                                    "Certificates",
                                    keyId,
                                    false,
                                    allowEncrypt);
                            authKey |= cert != null;
                            publicUserCerts = authKey;
                           }
                        // The KeyInfo is added even when no certificate was found and cert is
                        // null.
                        ki.setCertificate(cert);
                        keyInfos.add(ki);
                    }
                }
            }

            //  Read the CA certificates...
            publicCaCerts = false;
            // CA certificates are looked up in the protected area first. If none is found, the
            // unprotected area is read and publicCaCerts is set.
            X509Certificate caCert =
                ts.getCertificate(
                    true,
                    "CA Certificates",
                    null,
                    true,
                    auxProtSecret == null);

            if (caCert == null){
                if (!publicUserCerts){  //  try to re-use the earlier key...
                    // The protection key is set from auxProtSecret only if the user-certificate
                    // fallback did not already set it.
                    ts.setProtectionKey(auxProtSecret);
                }
                publicCaCerts = true;
                caCert =
                    ts.getCertificate(
                        false,
                        "CA Certificates",
                        null,
                        true,
                        true);
            }
            // "CA Certificates" becomes the primary certificate and "ROOT CA" the secondary one.
            // The intermediates come from the same area chosen for the CA certificates.
            store.setPrimaryCertificate(caCert);
            caCert =
                ts.getCertificate(
                    !publicCaCerts,
                    "ROOT CA",
                    null,
                    true,
                    false);
            store.setSecondaryCertificate(caCert);
            store.setExtraCertificates(
                ts.getCertificates(
                    !publicCaCerts,
                    "Intermediate CA Certificates",
                    false));
        }
        catch(Exception ex){    //  anything goes wrong, the key info is invalid...
            // Any exception whose message contains CKR_PIN_INCORRECT becomes a bad-password error.
            // Every other exception is wrapped in a new UserFatalException, including those thrown
            // deliberately above.
            if (ex.getMessage() != null
                    && ex.getMessage().indexOf("CKR_PIN_INCORRECT") != -1){
                throw new UserBadPasswordException("Incorrect Password!");
            }
            else {
                throw new UserFatalException("An error occured while reading from an Entrust Digital Identity on a Cryptoki device", ex);
            }
        }
        finally {
            // Clears only the TokenStore copy of the key. The auxProtSecret field is kept for
            // loadApfFile.
            ts.clearProtectionKey();
            ts = null;
        }
        return keyInfos;
    }

    /**
     * loads the locally saved Entrust digital identity (if one exists)...
     */
    private void loadApfFile()
        throws UserFatalException
    {
        // The list is reset before any early return, so reconcileKeys always iterates a non-null
        // list.
        apfKeyInfo = new ArrayList();
        if (hasAuxProfile != 1){    //  do we have a local filesystem profile...
            return;
        }

        SecureIniFile apfr = null;
        
        try
        {
            FileInputStream fis = null;

            try
            {
					// A missing APF file is not an error. The method returns with no APF keys.
					fis = new FileInputStream(
								new File(entrustPath, entrustUser + ".apf"));
            }
            catch(FileNotFoundException e){
					return;
            }

            try
            {
                apfr = new SecureIniFile(fis);
            }
            finally
            {
					// The stream is closed as soon as SecureIniFile's constructor returns or
					// throws.
					try{fis.close();}catch(Exception ignore){}
            }
            
            //  Read the protection system...
            protectionType =
                apfr.getInteger(
							"Password Token",
							"Protection", true);
            
            macAlgorithm =
                apfr.getRequiredString(
							"Password Token",
							"MAC Algorithm", true);
            
            hashCount =
                apfr.getInteger(
							"Password Token",
							"HashCount", true);
            
            // Only APF profile versions 3 and 4 are accepted. This value, not the token's, chooses
            // between the two key readers below.
            int profileVersion =
					apfr.getInteger(
						"Password Token",
						"Profile Version", true);
            
            if (profileVersion != 3 && profileVersion != 4){
                throw new UserFatalException("Unsupported 'Profile Version'; supported - 3 or 4, found - "+profileVersion);
            }

            try{
                // The inner error is wrapped to name the section. The outer catch then wraps it
                // once more.
                apfr.setMacAlgorithm(macAlgorithm, protectionType, hashCount);
            }catch(UserFatalException e){
                throw new UserFatalException("The is an error in the 'Password Token' section", e);
            }
            
            protectionType = apfr.getKeySizeBits();
            
            //  Read and initialize the protection engine using the auxiliary protection secret...
            apfr.initializeFromBytes(auxProtSecret);

            // Version 3 files are read with readPrivateKeys, and version 4 files with readKeys.
            // Both append to apfKeyInfo.
            if (profileVersion < 4){
                CredentialStoreHelper.readPrivateKeys(
                    apfr,
                    apfKeyInfo,
                    null);
            }
            else{
                CredentialStoreHelper.readKeys(
                    apfr,
                    apfKeyInfo);
            }
            
            if (profileVersion > 3){    //  are there any intermediate CAs to be read?
                // APF intermediate CA certificates are used only when the store holds none.
                if (store.getExtraCertificates() == null){
                    List caCerts = CredentialStoreHelper.readIntermediateCaCertificates(apfr);
                    store.setExtraCertificates(caCerts);
                }
            }
        }
        catch(Exception ex){
            throw new UserFatalException("An error occured while reading from an Entrust Digital Identity in APF format", ex);
        }
        
        finally
        {
            if (apfr != null){
                // The APF reader's keys are destroyed on both success and failure paths.
                apfr.destroyKeys();
            }
            apfr = null;
        }
    }

    /**
     * goes through the keys found in APF, comparing these with keys found on
     * the PKCS#11 token (if any). Any possible key merges or union operations
     * are performed here.
     */
    private void reconcileKeys(List tokenKeyInfo)
    {
        //  for keys in the APF, try to find a corresponding key on the token...
        for(Iterator it = apfKeyInfo.iterator(); it.hasNext();){
            // APF keys are matched against token keys through KeyInfo.equals. For example, with
            // APF {A,B} and token {B,C}, the store receives A from the APF, then the token's B,
            // then C.
            KeyInfo apfKi = (KeyInfo)it.next();
            //  check to see if there already are keys with the same identifier
            int found = tokenKeyInfo.indexOf(apfKi);
            
            // A key found only in the APF is added as is.
            if (found == -1){   //  we didn't find that key, store it
                store.addEntry(apfKi);
                continue;
            }
            //  get the key that was found in the token
            KeyInfo ki = (KeyInfo)tokenKeyInfo.get(found);
            
            // Removing the match from the caller's list keeps the second loop from adding it
            // twice.
            tokenKeyInfo.remove(found);
            
            // The token copy wins, but it borrows the APF certificate when the token holds none.
            if (ki.getCertificate() == null){
                ki.setCertificate(apfKi.getCertificate());
            }
            store.addEntry(ki);
        }
        
        //  the remaining keys found on the token were not found in the APF...
        for(Iterator it = tokenKeyInfo.iterator(); it.hasNext();){
            KeyInfo ki = (KeyInfo)it.next();
            store.addEntry(ki);
        }
    }

    /**
     * helper function that parses newline-separated name=value pairs into a map...
     */
    private Map parseEntries(String entriesText, String entryName)
        throws UserFatalException
    {
        // Splits on newline characters. StringTokenizer never returns empty tokens, so consecutive
        // newlines produce no entries.
        StringTokenizer st = new StringTokenizer(entriesText, "\n");
        Map map = new HashMap();
        while(st.hasMoreElements()){
            String entryPair = st.nextToken();
            //  skip empty lines...
            if (entryPair == null || entryPair.length() == 0){
                continue;
            }
            // Only the first '=' splits the line, so "a=b=c" gives name "a" and value "b=c". A
            // line with no '=' is fatal.
            int pivot = entryPair.indexOf('=');
            if (pivot == -1){
                throw new UserFatalException("The token entry '"+entryName+"' must contain a string of entry-value pairs (<entry-name>=<value>\n<entry-name>=<value>)");
            }
            String entryName2 = entryPair.substring(0, pivot);
            String entryValue = entryPair.substring(pivot + 1);
            // A repeated name keeps the last value seen.
            map.put(entryName2, entryValue);
        }
        return map;
    }
}
