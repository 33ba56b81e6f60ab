/*
 * Writes an Entrust digital identity onto a PKCS#11 token through TokenStore and JNIPKCS11 session
 * calls, and can also write a matching APF file under the Entrust path. loadFrom checks the source
 * credential and stores it. Later calls cast it to WriteContext to get the library connection,
 * slot, session and key lists. saveTo runs writeIdentity, which calls writeToToken for a brand-new
 * identity on a token without a "Password Token" object and writeKeysToToken otherwise, then
 * writes the APF file when the aux-profile flag is 1. These steps share the writeSession field,
 * which openTokenWriter opens lazily and markChanged closes after destroying keys relabelled
 * "DELETE THIS".
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.pkcs11.JNIPKCS11;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.PEMString;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

class EntrustIdentityWriter extends CredentialKind
{

    // EntrustIdentityWriter instance can be re-used to create multiple digital identities, if so the write session is opened and closed for each identity
    int                 hashCount;
    /**
     * Protection algorithm code written to the Password Token entries and the APF; whenever
     * macAlgorithm is null at write time, it is replaced together with macAlgorithm.
     */
    int                 protectionAlgorithm;
    String              macAlgorithm;
    /**
     * Both flags are re-read from the WriteContext on each writeIdentity, and every certificate
     * call receives their negation as its flag argument.
     */
    boolean             publicCACerts;
    boolean             publicUserCerts;
    /**
     * For a new token identity this alone decides whether auxProfFlag is 1 or 0; for a
     * Pkcs11Credential source it forces the flag to 1 and makes sure an aux protection secret
     * exists.
     */
    boolean             hasAuxProt;
    private boolean     historyKeysEnabled;
    private boolean     includeIntermediates;
    /**
     * Random SALT_LENGTH bytes, generated only for a brand-new token identity and stored
     * Base64-encoded as the "Entrust Salt" object.
     */
    byte[]              salt;
    /**
     * Secret that initializes the APF writer and is stored as the "AuxProtSecret" token object;
     * release wipes it and sets it to null.
     */
    byte[]              auxProtSecret;
    /**
     * Key=value entries, including "pwHistory", that mapToString flattens into the "Protected"
     * token object.
     */
    Map                 protectedEntries;
    Map                 passwordTokenAttributes;
    // The key pairs can either be TokenPrivateKeys or EntrustPrivateKeys.
    List                keyInfoList;
    int                 profileVersion;
    /**
     * 1 when an aux profile is kept. It is stored as "HasAuxProf", and saveTo checks it to decide
     * whether to write the APF file.
     */
    int                 auxProfFlag;

    private String      entrustPath;
    private String      entrustUser;
    /**
     * Created from Entrust's default SecureRandom the first time a salt or secret is needed, then
     * reused.
     */
    private SecureRandom       random;
    AbstractCredentials      credential;
    PKCS11LibraryConnection libConnection;
    JNIPKCS11                pkcs11;
    long                     slotId;
    /**
     * Session handle from the WriteContext, passed to TokenStore.init next to writeSession.
     */
    long                     sessionHandle;
    /**
     * Session used for all token writes; 0 means none is open. openTokenWriter opens it when 0,
     * and markChanged or a failed writeIdentity closes it and sets it back to 0.
     */
    long                     writeSession;

    /**
     * Byte lengths of the generated aux protection secret and salt.
     */
    final static int SECRET_LENGTH = 16;
    final static int    SALT_LENGTH = 8;

    //-------------------------------------------------------------------------

    // if macAlgorithm is null. the protection algorithm and its properties are taken from the setting of the input AbstractCredentials when writing
    // otherwise pbeWithSHA1AndCAST5-CBC or the specified one is used to protect the keys and properties
    EntrustIdentityWriter(String entrustPath, String entrustUser, String macAlgorithm, int protectionAlgorithm, int hashCount)
    {
        // The path is made absolute at once and made canonical again just before it is stored on
        // the token.
        setEntrustPath(entrustPath);
        this.entrustUser = entrustUser;
        this.macAlgorithm = macAlgorithm;
        this.protectionAlgorithm = protectionAlgorithm;
        this.hashCount = hashCount;

        // these defaults can be changed through the setters
        this.hasAuxProt = true;
        this.historyKeysEnabled = true;
        this.includeIntermediates = false;
    }

    /**
     * Changes the token's normal user PIN in a session of its own. It reads the library and slot
     * from the WriteContext rather than from the fields, so it does not depend on
     * createKeyGenerator or writeIdentity having filled them, but loadFrom must already have
     * stored a WriteContext credential.
     */
    void authenticate(SecureStringBuffer oldPassword, SecureStringBuffer newPassword) throws UserFatalException, UserBadPasswordException
    {
        // change the Normal User's PIN
        WriteContext wc = (WriteContext)credential;
        JNIPKCS11 pkcs11 = wc.getJNIP11();
        long slotId = wc.getSlotId();
        long session = 0;

        try {
            session = pkcs11.openSession(slotId, true);

            // 256 is CKF_PROTECTED_AUTHENTICATION_PATH
            if(!pkcs11.getTokenInfo(slotId).isFlagSet(256L))
            {
                pkcs11.setPin(session, oldPassword.toString(), newPassword.toString());
            } else
            {
                // With a protected authentication path, both PINs are passed as null, so none of
                // the caller's password text reaches setPin.
                pkcs11.setPin(session, null, null);
            }

        } catch(com.solrator.toolkit.exceptions.UserFatalException e)
        {
            // Only a failure whose message contains CKR_PIN_INCORRECT becomes a bad-password
            // error; any other failure, including one from openSession, is rewrapped as fatal.
            String errorMsg = e.getMessage();
            if(errorMsg.indexOf("CKR_PIN_INCORRECT") != -1)
            {
                throw new UserBadPasswordException("Incorrect Password!");
            }

            throw new UserFatalException("Unable to change the Normal User's PIN on the token", e);

        } finally
        {
            try
            {
                // If openSession failed, session is still 0 here; errors from closing are ignored
                // so they cannot replace the exception already thrown.
                pkcs11.closeSession(session);

            } catch(Exception e){}
        }
    }

    boolean isValid()
    {
        return true;
    }

    /**
     * Types 4 and 5 fall through to case 6 after their check, so only types 4, 5 and 6 get past
     * the switch and are stored. Types 4 and 5 also need both the Entrust user and path from the
     * constructor.
     */
    void loadFrom(AbstractCredentials c) throws UserFatalException
    {
        int loadType = c.getCredentialType();
        switch(loadType)
        {
            default:
                throw new UserFatalException("Invalid credential-reader credential-writer combination; a TokenWriter cannot be used to write a Digital Identity that was read using the credential-reader");

            case 4: case 5:
                if(entrustUser == null || entrustPath == null)
                    throw new UserFatalException("The values 'Entrust User' and 'Entrust Path' are required by the TokenWriter when a Digital Identity is being created/recovered");

            case 6:
        }

        credential = c;
    }

    /**
     * Refreshes the token fields from the WriteContext and returns a TokenStore over all stored
     * entries with no user key. This opens writeSession if none is open, and markChanged closes it
     * later.
     */
    KeyGenerationUtil createKeyGenerator() throws UserFatalException
    {
        WriteContext wc = (WriteContext)credential;
        libConnection = wc.getP11LibConn();
        pkcs11 = wc.getJNIP11();
        slotId = wc.getSlotId();
        sessionHandle = wc.getSessionHandle();
        keyInfoList = wc.getAPFKeyInfo();
        return openTokenWriter(null);
    }

    /**
     * The APF file depends on macAlgorithm, hashCount, auxProtSecret and keyInfoList as
     * writeIdentity settles them, so it must be written second; if writeIdentity throws, no APF is
     * written.
     */
    final void saveTo(KeyInfo userKeyInfo) throws UserFatalException
    {
        writeIdentity(userKeyInfo);

        if(auxProfFlag == 1)
            writeApfFile();
    }

    /**
     * Ends a write. Keys labelled "DELETE THIS" by writeKeysToToken are destroyed, then the
     * session is closed and reset to 0 even if the lookup or destruction fails, and consumeChanged
     * runs in every case.
     */
    final void markChanged()
    {
        try
        {
            // destroy the keys that were relabelled "DELETE THIS" while writing
            long [] keyHandles = pkcs11.getPrivateKeyHandles(writeSession, "DELETE THIS");

            for(int i = 0, len = keyHandles.length; i < len; i++ )
            {
                pkcs11.destroyObject(writeSession, keyHandles[i]);
            }
        } catch(Exception e)
        {

        } finally
        {
            try
            {
                pkcs11.closeSession(writeSession);
            } catch(Exception e) {}

            writeSession = 0;
            super.consumeChanged();
        }
    }

    int getKind()
    {
        return 2;
    }

    /**
     * Only the aux protection secret is wiped. On the next write from a Pkcs11Credential, the
     * secret is fetched from the credential again or, with hasAuxProt, generated again.
     */
    void release()
    {
        if(auxProtSecret != null)
        {
            SecureUtils.wipe(auxProtSecret);
            auxProtSecret = null;
        }
    }

    final void setHasAuxProt(boolean b)
    {
        hasAuxProt = b;
    }

    final void setHistoryKeysEnabled(boolean b)
    {
        historyKeysEnabled = b;
    }

    final void setIntermediateCerts(boolean b)
    {
        includeIntermediates = b;
    }

    //-------------------------------------------------------------------------

    private TokenStore openTokenWriter(KeyInfo keyInfo) throws UserFatalException
    {
        // The TokenStore gets every stored entry, the APF key list and the optional user key;
        // keyInfo is null when called from createKeyGenerator.
        TokenStore writer = new TokenStore();

        writer.setKeyEntries(credential.getStore().getEntries(), keyInfoList, keyInfo);

        // An already open write session is reused, so several identities written by one instance
        // share it until markChanged closes it.
        if(writeSession == 0)
            writeSession = pkcs11.openSession(slotId, true);

        writer.init(libConnection, pkcs11, slotId, writeSession, sessionHandle);

        return writer;
    }

    /**
     * A null path stays null so writeIdentity can fill it from the source credential later;
     * otherwise a relative path is resolved against the working directory.
     */
    private void setEntrustPath(String entrustPath)
    {
        if(entrustPath != null)
            this.entrustPath = new File(entrustPath).getAbsolutePath();
        else
            this.entrustPath = null;
    }

    /**
     * Settles the protection settings for this write, then creates or updates the token objects. A
     * TokenCredential source means the identity is being loaded onto a token. If that token has no
     * "Password Token" string, a new salt and secret are made and writeToToken writes everything;
     * otherwise writeKeysToToken updates what exists. Any other source must be a Pkcs11Credential,
     * whose secret, entries and settings are reused, and it always takes the update path.
     */
    void writeIdentity(KeyInfo userKeyInfo) throws UserFatalException
    {
        WriteContext wc = (WriteContext)credential;

        libConnection = wc.getP11LibConn();
        pkcs11 = wc.getJNIP11();
        slotId = wc.getSlotId();
        sessionHandle = wc.getSessionHandle();
        publicUserCerts = wc.isPublicUserCerts();
        publicCACerts = wc.isPublicCACerts();
        keyInfoList = wc.getAPFKeyInfo();
        profileVersion = wc.getEntrustProfileVersion();

        boolean passwordEntryNotPresent = false;
        TokenStore tokenWriter = null;

        boolean loadToTokenCase = credential instanceof TokenCredential;

        try
        {
            // Opening the writer first ensures writeSession is open before any object is read or
            // written.
            tokenWriter = openTokenWriter(userKeyInfo);

            if(!loadToTokenCase)
            {
                Pkcs11Credential  c = (Pkcs11Credential)credential;

                // The source's secret is kept unless it is null while hasAuxProt is set, in which
                // case a fresh SECRET_LENGTH-byte secret is generated. Without hasAuxProt, the
                // source's aux-profile flag stays as it is.
                auxProtSecret = c.getAuxProtSecret();
                protectedEntries = c.getProtectedEntries();
                passwordTokenAttributes = c.getPasswordTokenEntries();
                auxProfFlag = c.getHasAuxProfile();

                if(hasAuxProt)
                {
                    auxProfFlag = 1;

                    if(auxProtSecret == null)
                    {
                        if (random == null) {
                            random = Entrust.getDefaultSecureRandomInstance();
                        }
                        auxProtSecret = new byte[SECRET_LENGTH];
                        random.nextBytes(auxProtSecret);
                    }
                }

                // use the settings of the input credential if they were not given to the constructor,
                // otherwise fall back to the defaults
                if(macAlgorithm == null)
                {
                    // macAlgorithm and protectionAlgorithm are always replaced as a pair, so the
                    // code matches its algorithm; for example, a source with no MAC algorithm ends
                    // up with pbeWithSHA1AndCAST5-CBC and the code looked up for it.
                    macAlgorithm = c.getMacAlgorithm();
                    protectionAlgorithm = c.getProtectionType();

                    if(macAlgorithm == null)
                    {
                        macAlgorithm = "pbeWithSHA1AndCAST5-CBC";
                        protectionAlgorithm = EntrustProfileProtectionAlgorithms.getProtectionAlgorithm(macAlgorithm);
                    }
                }

                // A hashCount of 0 from the constructor means unset: the source's count is used,
                // or 2 if the source also reports 0.
                if(hashCount == 0)
                {
                    hashCount = c.getHashCount();

                    if(hashCount == 0)
                        hashCount = 2;
                }

                // A path and user given to the constructor take precedence over the source's
                // values.
                if(entrustPath == null)
                    setEntrustPath(c.getEntrustPath());

                if(entrustUser == null)
                    entrustUser = c.getEntrustUser();

            } else // we are creating a new identity on a Cryptoki device so write out all the required objects
            {
                // A missing "Password Token" string is taken to mean the token holds no identity
                // yet. This flag chooses the write path and also decides whether objects are
                // deleted after a failure.
                passwordEntryNotPresent = tokenWriter.getString(true, "Password Token", false) == null;

                if(macAlgorithm == null)
                {
                    macAlgorithm = "pbeWithSHA1AndCAST5-CBC";
                    protectionAlgorithm = EntrustProfileProtectionAlgorithms.getProtectionAlgorithm(macAlgorithm);
                }

                if(hashCount == 0)
                    hashCount = 2;

                protectedEntries = new HashMap();

                // The credential store's password history is Base64-encoded and kept under
                // "pwHistory" in the protected entries.
                String historyStr = Util.toASCIIString(Util.Base64Encode(credential.getStore().getPasswordHolder().encode()));

                protectedEntries.put("pwHistory", historyStr);

                // the passwordTokenAttributes get "Protection" and "Profile Version" entries

                passwordTokenAttributes = new HashMap();

                passwordTokenAttributes.put("Protection",new Integer(protectionAlgorithm)); 
                passwordTokenAttributes.put("Profile Version",new Integer(profileVersion));

                auxProfFlag = 1;

                if(!hasAuxProt)
                    auxProfFlag = 0;

                // Salt and secret are generated only for a new identity; when the token already
                // has a Password Token, auxProtSecret keeps its current field value.
                if(passwordEntryNotPresent)
                {
                    if (random == null) {
                        random = Entrust.getDefaultSecureRandomInstance();
                    }
                    salt = new byte[SALT_LENGTH];
                    random.nextBytes(salt);
                    auxProtSecret = new byte[SECRET_LENGTH];
                    random.nextBytes(auxProtSecret);
                }
            }

            // The protection key is set only when some certificates are public, and the finally
            // block clears it again.
            if(publicUserCerts || publicCACerts)
                tokenWriter.setProtectionKey(auxProtSecret);


            // a new identity on the token: write all the objects
            if(loadToTokenCase && passwordEntryNotPresent)
            {
                writeToToken(tokenWriter);
            } else
            {
                writeKeysToToken(tokenWriter);
            }

        } catch(Exception e)
        {
            // On failure the secret is wiped, a partly created new identity is removed from the
            // token, and the write session is closed and reset so the next write opens a fresh
            // one.
            release();

            // Entrust objects are deleted only when this condition holds, that is when a new
            // identity was being written to a token that held none.
            if(loadToTokenCase && passwordEntryNotPresent && tokenWriter != null)
                tokenWriter.deleteEntrustObjects();

            try
            {
                pkcs11.closeSession(writeSession);
            } catch(Exception er){}

            writeSession = 0;

            throw new UserFatalException("An error occured while writing to an Entrust Digital Identity on a Cryptoki device", e);

        } finally
        {
            if(tokenWriter != null)
            {
                tokenWriter.clearProtectionKey();
                tokenWriter = null;
            }
        }
    }

    //-------------------------------------------------------------------------

    void writeToToken(TokenStore writer) throws UserFatalException
    {
            // Write the entrust User and other metadata to the token
            pkcs11.setStringObject(writeSession, false, "Entrust User", entrustUser );

            // Encodes the salt that writeIdentity generates only in its new-identity branch, so
            // this method relies on that branch having run first.
            pkcs11.setByteArrayObject(writeSession, false, "Entrust Salt", Util.Base64Encode(salt));

        try
        {
            // The path is made canonical before it is stored. A null path makes File throw, and
            // that is wrapped in the same UserFatalException.
            entrustPath = new File(entrustPath).getCanonicalPath();
        } catch(Exception e)
        {
            throw new UserFatalException("Unable to convert the 'Entrust Path' into canonical format", e);
        }

        pkcs11.setStringObject(writeSession, false, "Entrust Path", entrustPath);

            // The protected entries, the store options and the Password Token attributes are each
            // flattened by mapToString into key=value lines before being stored.
            String protectedStr = mapToString(protectedEntries);

            pkcs11.setStringObject(writeSession, true, "Protected", protectedStr);

            CredentialSet credSet = credential.getStore();

            String optionsStr = mapToString(credSet.getSettings().getOptions());

            pkcs11.setStringObject(writeSession, true, "Options", optionsStr );

            String passwTokStr = mapToString(passwordTokenAttributes);

            pkcs11.setStringObject(writeSession, true, "Password Token", passwTokStr);

            pkcs11.setByteArrayObject(writeSession, true, "AuxProtSecret", auxProtSecret);

            pkcs11.setStringObject(writeSession, true, "HasAuxProf", Integer.toString(auxProfFlag));

        // Store the CA certificate
        writer.setCertificate(credSet.getPrimaryCertificate(), !publicCACerts, "CA Certificates", null, true);

        // The secondary certificate is stored as "ROOT CA" only when present.
        X509Certificate rootCert = credSet.getSecondaryCertificate();

        if(rootCert != null)
            writer.setCertificate(rootCert, !publicCACerts, "ROOT CA", null, true);

        // we conditionally store the intermediate CA certificates
        List intermediateCaCerts = credSet.getExtraCertificates();

        // Intermediates are written only after setIntermediateCerts(true), each under the key
        // identifier computed from its issuer and serial.
        if(includeIntermediates && intermediateCaCerts != null)
        {
            X509Certificate cert = null;
            String currKeyIdentifier = null;

            for(Iterator i = intermediateCaCerts.iterator(); i.hasNext();)
            {
                cert = (X509Certificate)(i.next());

                currKeyIdentifier = KeyInfo.computeKeyIdentifier(cert);

                writer.setCertificate(cert, !publicCACerts, "Intermediate CA Certificates", currKeyIdentifier, false);
            }

        }

        List keyInfos = credSet.getEntries();

        KeyInfo keyInfo;
        ListIterator iterator;
        KeyAttributes2 keyAttributes;
        String currKeyIdentifier;
        String encProt;
        String certLabel;
        boolean signverKey;

        // go through the keys, last first
        iterator = keyInfos.listIterator(keyInfos.size());

        // Read once before the loop and passed to every importPrivateKey call.
        boolean protectKeyTransfer = credential.getUser().getClientSettings().getProtectKeyTransfer();
        while(iterator.hasPrevious())
        {
            keyInfo = (KeyInfo)(iterator.previous());
            keyAttributes = keyInfo.getOtherData();

            currKeyIdentifier =  keyInfo.getKeyIdentifier();
            encProt = keyAttributes.getDescription();

            // A current key that is a TokenPrivateKey is already on the token and only gets
            // relabelled. An EntrustPrivateKey is imported, and the KeyInfo then points at the
            // token key. Any other key type raises a RuntimeException.
            if(!keyAttributes.isHistory())
            {
                // if this cast fails that is OK we will try to convert it to an EntrustPrivateKey
                try
                {
                    TokenPrivateKey privKey = (TokenPrivateKey)keyInfo.getPrivateKey();
                    writer.setPrivateKeyLabel(privKey, keyLabel(encProt), currKeyIdentifier);

                }catch(ClassCastException e1)
                {
                    try
                    {
                        EntrustPrivateKey tmpKey = (EntrustPrivateKey)keyInfo.getPrivateKey();

                        keyInfo.setPrivateKey(writer.importPrivateKey(tmpKey, keyLabel(encProt), currKeyIdentifier, keyAttributes.getKeyUsage(), protectKeyTransfer, true));

                    } catch(ClassCastException e2)
                    {
                        throw new RuntimeException("Logic Error: When writing an Entrust Digital Identity to a token, the user's current keys must be either TokenPrivateKeys or EntrustPrivateKeys: " + e2.toString() );
                    }
                }

                // Labels follow the key description. For example, "Encryption" gives the key label
                // "Private Keys" and the certificate label "User Certificate", and its key
                // identifier is also stored as the "Certificate History" object.
                certLabel = certificateLabel(encProt);
                signverKey = "Verification".equals(encProt) || "Encryption".equals(encProt);

                writer.setCertificate(keyInfo.getCertificate(), !publicUserCerts, certLabel, currKeyIdentifier, signverKey);

                if( encProt.equals("Encryption") )
                    pkcs11.setStringObject(writeSession, true, "Certificate History", keyInfo.getKeyIdentifier());

                // Attribute data is written only for profile versions above 3.
                if(profileVersion > 3)
                    writer.setOtherData(keyAttributes, currKeyIdentifier);

            } else
            {
                // History keys are written only when enabled and must be EntrustPrivateKeys. A
                // failed import skips the key, and if the key's attribute data cannot be written,
                // the imported key is destroyed so it does not remain on the token without that
                // data.
                if(historyKeysEnabled)
                {
                    // it is a history key so try to import it
                    try
                    {
                        EntrustPrivateKey tmpKey = (EntrustPrivateKey)keyInfo.getPrivateKey();

                        // if the import failed we skip the key
                        try
                        {
                            TokenPrivateKey privKey = writer.importPrivateKey(tmpKey, keyLabel(encProt), currKeyIdentifier, keyAttributes.getKeyUsage(), protectKeyTransfer, false);

                            keyInfo.setPrivateKey(privKey);

                            try
                            {
                                if(profileVersion > 3)
                                    writer.setOtherData(keyAttributes, currKeyIdentifier);

                            } catch(com.solrator.toolkit.exceptions.UserFatalException e3)
                            {
                                // it failed so destroy the imported key
                                try
                                {
                                    pkcs11.destroyObject(writeSession, privKey.getObjectHandle());
                                } catch(com.solrator.toolkit.exceptions.UserFatalException e5) {}
                            }

                         // we skip the key as the import failed
                        } catch(com.solrator.toolkit.exceptions.UserFatalException e4) {}

                    } catch(ClassCastException e){
                        throw new RuntimeException("Logic Error: When writing an Entrust Digital Identity to a token, the user's history keys must be EntrustPrivateKeys: " + e.toString());
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------

    private void writeKeysToToken(TokenStore writer) throws UserFatalException
    {
        // NOTE: this code is executed when updating an existing Entrust Identity
        if(entrustUser != null)
        {
            // On the update path, user and path are rewritten only when known, so null values
            // leave the existing token objects as they are.
            writer.setString(entrustUser, false, "Entrust User");
        }

        if(entrustPath != null)
        {
            try
            {
                entrustPath = new File(entrustPath).getCanonicalPath();
            } catch(Exception e)
            {
                throw new UserFatalException("Unable to convert the 'Entrust Path' into canonical format", e);
            }

            writer.setString(entrustPath, false, "Entrust Path");
        }

        // the password history is updated with the new history
        byte[] historyBytes = credential.getStore().getPasswordHolder().encode();

        // Here the Base64 history is passed through PEMString before being stored, while the
        // new-identity path stores the plain Base64 string.
        PEMString tmpPemStr = new PEMString(Util.toASCIIString(Util.Base64Encode(historyBytes)));

        String pemHistoryStr = tmpPemStr.getPemString();

        protectedEntries.put("pwHistory", pemHistoryStr);

        String protectedStr = mapToString(protectedEntries);

        writer.setString(protectedStr, true, "Protected");

        CredentialSet credSet = credential.getStore();

        String optionsStr = mapToString(credSet.getSettings().getOptions());

        writer.setString(optionsStr, true,  "Options" );

        String passwTokStr = mapToString(passwordTokenAttributes);

        writer.setString(passwTokStr, true, "Password Token");

        // The secret is written only when there is an aux profile or a secret, and an
        // AuxProtSecret object already on the token is never overwritten.
        if(auxProfFlag == 1 || auxProtSecret != null)
        {
            // only write the AuxProtSecret if it is not there yet
            if( pkcs11.getByteArrayHandle(writeSession, true,"AuxProtSecret") == 0)
                pkcs11.setByteArrayObject(writeSession, true, "AuxProtSecret", auxProtSecret);
        }

        writer.setString(Integer.toString(auxProfFlag), true, "HasAuxProf");

        writer.updateCertificate(credSet.getPrimaryCertificate(), !publicCACerts, "CA Certificates", null, true);

        X509Certificate rootCert = credSet.getSecondaryCertificate();

        if(rootCert != null)
            writer.updateCertificate(rootCert, !publicCACerts, "ROOT CA", null, true);

        // write the intermediate CA certificates if asked to
        List intermediateCaCerts = credSet.getExtraCertificates();

        if(includeIntermediates && intermediateCaCerts != null)
        {
            X509Certificate cert;
            String currKeyIdentifier;

            for(int i = 0, len = intermediateCaCerts.size(); i < len; i++)
            {
                cert = ((X509Certificate)(intermediateCaCerts.get(i)));

                currKeyIdentifier = KeyInfo.computeKeyIdentifier(cert);

                // if it is unable to get the certificate then we go ahead and set the cert
                if(writer.getCertificate(!publicCACerts, "Intermediate CA Certificates", currKeyIdentifier, false, false) == null)
                {
                    writer.setCertificate(cert, !publicCACerts, "Intermediate CA Certificates", currKeyIdentifier, false);
                }
            }
        }

        KeyInfo keyInfo;
        ListIterator iterator;
        KeyAttributes2 keyAttributes;
        String currKeyIdentifier;
        long certHandle;
        String encProt;
        String certLabel;
        boolean signverKey;
        Integer keyUses;
        TokenPrivateKey privKey;

        // The first pass handles the active entries in reverse list order; the second pass below
        // handles history entries from the full list.
        List keyInfos = credSet.getActiveEntries();

        boolean protectKeyTransfer = credential.getUser().getClientSettings().getProtectKeyTransfer();

        iterator = keyInfos.listIterator(keyInfos.size());

        // write the current keys first
        while(iterator.hasPrevious())
        {
            keyInfo = (KeyInfo)(iterator.previous());
            keyAttributes = keyInfo.getOtherData();
            certHandle = 0;

            currKeyIdentifier = keyInfo.getKeyIdentifier();

            // if this is an exception then it is an EntrustPrivateKey
            try
            {
                // For a key already on the token, a certificate found under its key identifier
                // means the key and certificate were written earlier. In that case both the
                // relabelling here and the certificate step below are skipped.
                privKey = (TokenPrivateKey)keyInfo.getPrivateKey();

                // only label the key if its certificate is not on the token yet
                certHandle = pkcs11.getCertificateHandle(writeSession, !publicUserCerts, null, Util.toASCIIBytes(currKeyIdentifier));
                if(certHandle == 0)
                    writer.setPrivateKeyLabel(privKey, keyLabel(keyAttributes.getDescription()), currKeyIdentifier);

            } catch(ClassCastException e1)
            {
                try
                {
                    // A new EntrustPrivateKey is appended to the APF key list as a copy, and the
                    // nearest earlier APF entry with the same description is marked as history
                    // before the key is imported.
                    EntrustPrivateKey tmpKey = (EntrustPrivateKey)keyInfo.getPrivateKey();

                    // add a copy of the new key to the APF key list
                    keyInfoList.add(new KeyInfo(keyInfo));

                    // mark the previous key with the same purpose as a history key
                    ListIterator deltaIter = keyInfoList.listIterator(keyInfoList.size() - 1);

                    // The iterator starts just before the appended copy, so previous() walks
                    // earlier entries newest first and only the first match is marked. For
                    // example, with [A Encryption, B Verification] plus copy C Encryption, B is
                    // passed over and A becomes history. A null description marks nothing.
                    while (deltaIter.hasPrevious())
                    {
                        KeyInfo deltaKeyInfo = (KeyInfo) deltaIter.previous();
                        KeyAttributes2 deltaKeyAttrs = deltaKeyInfo.getOtherData();

                        String smallestKeyId = keyAttributes.getDescription();
                        if (smallestKeyId != null && smallestKeyId.equals(deltaKeyAttrs.getDescription()))
                        {
                            deltaKeyAttrs.setHistory(Boolean.TRUE);
                            break;
                        }
                    }

                    keyInfo.setPrivateKey(writer.importPrivateKey(tmpKey, keyLabel(keyAttributes.getDescription()), currKeyIdentifier, keyAttributes.getKeyUsage(), protectKeyTransfer, true));

                } catch(ClassCastException e2)
                {
                    throw new RuntimeException("Logic Error: When writing an Entrust Digital Identity to a token, the user's current keys must be either TokenPrivateKeys or EntrustPrivateKeys: " + e2.toString() );
                }
            }

            // certHandle stays 0 for every imported EntrustPrivateKey, so their certificates are
            // written here.
            if(certHandle == 0)
            {
                encProt = keyAttributes.getDescription();
                certLabel = certificateLabel(encProt);
                signverKey = "Verification".equals(encProt) || "Encryption".equals(encProt);

                // remove the existing certificate with this label
                if(signverKey)
                    writer.deleteCertificate(!publicUserCerts, certLabel, null, true);

                // write out the new Certificate
                writer.setCertificate(keyInfo.getCertificate(), !publicUserCerts, certificateLabel(encProt), currKeyIdentifier, signverKey);

                // replace the certificate history
                if( encProt.equals("Encryption") )
                {
                    // The single Certificate History object is destroyed and created again so that
                    // it holds the key identifier of the newest encryption key.
                    long certHistoryHandle = pkcs11.getStringHandle(writeSession, true, "Certificate History");
                    if (certHistoryHandle != 0)
                    {
                        pkcs11.destroyObject(writeSession, certHistoryHandle);
                    }
                    pkcs11.setStringObject(writeSession, true, "Certificate History", keyInfo.getKeyIdentifier());
                }

                if(profileVersion > 3)
                    writer.setOtherData(keyAttributes, currKeyIdentifier);
            }
        }

        // then go through the history keys
        List historyKeyInfos = credSet.getEntries();

        // The second pass walks the full entry list from the end and acts only on history entries.
        iterator = historyKeyInfos.listIterator(historyKeyInfos.size());

        while(iterator.hasPrevious())
        {
            keyInfo = (KeyInfo)(iterator.previous());
            keyAttributes = keyInfo.getOtherData();

            if(!keyAttributes.isHistory())
                continue;

            // An encryption history key is never verify-only. Any other key is verify-only when it
            // has no key usage, or has no bits beyond digitalSignature and nonRepudiation. For
            // example, digitalSignature alone ORed with the signing mask equals the mask, so the
            // key is verify-only; digitalSignature plus keyEncipherment does not equal it.
            boolean verifyOnly = true;

            if( "Encryption".equals(keyAttributes.getDescription()) )
                verifyOnly = false;
            else
            {
                keyUses = keyAttributes.getKeyUsage();

                // verification only if no usage beyond the signing usages is set
                if(keyUses != null)
                    verifyOnly = (keyUses.intValue() | (KeyUsage.digitalSignature | KeyUsage.nonRepudiation)) == (KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
            }

            currKeyIdentifier =  keyInfo.getKeyIdentifier();

            // if this cast fails it will throw and the we don't delete
            try
            {
                // Verify-only token keys are relabelled "DELETE THIS" rather than destroyed here,
                // and markChanged destroys them later. They also lose their attribute data and are
                // removed from the entry list through the iterator's own remove, which keeps the
                // iteration valid. A key that is not a TokenPrivateKey is left alone.
                privKey = (TokenPrivateKey)keyInfo.getPrivateKey();
                // if it is an verification only then we want to remove it from the token
                if(verifyOnly)
                {
                    pkcs11.setNewLabel(writeSession, privKey.getObjectHandle(), "DELETE THIS");

                    if(profileVersion > 3)
                        writer.deleteOtherData(currKeyIdentifier);

                    // remove from the list
                    iterator.remove();
                }

            } catch(ClassCastException e2){}

            // if a match occured, delete the certificate
            long existingCertHandle = pkcs11.getCertificateHandle(writeSession, !publicUserCerts, null, Util.toASCIIBytes(currKeyIdentifier));

            // A history key's certificate that is still found under its identifier is deleted,
            // whether or not the key is verify-only.
            if(existingCertHandle != 0)
            {
                encProt = keyAttributes.getDescription();

                certLabel = certificateLabel(encProt);
                signverKey = "Verification".equals(encProt) || "Encryption".equals(encProt);

                writer.deleteCertificate(!publicUserCerts, certLabel, currKeyIdentifier, signverKey);
            }

            // History keys that are not verify-only, such as encryption keys, keep their attribute
            // data, which is updated for profile versions above 3.
            if(profileVersion > 3)
            {
                if(!verifyOnly)
                    writer.updateOtherData(keyAttributes, currKeyIdentifier);
            }
        }
    }

    //-------------------------------------------------------------------------

    private String mapToString(Map m)
    {
        // Writes one key=value line per entry, in the map's iteration order, using each key's and
        // value's toString. For example, {Profile Version=4} gives "Profile Version=4\n", and an
        // empty map gives an empty string.
        StringBuffer appendable = new StringBuffer();
        for(Iterator iter = m.entrySet().iterator(); iter.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iter.next();
            appendable.append( entry.getKey());
            appendable.append( '=' );
            appendable.append( entry.getValue());
            appendable.append( '\n');
        }

        return appendable.toString();
    }

    /**
     * Any description other than "Verification" or "Encryption", including null, gets the generic
     * label "Keys".
     */
    static String keyLabel(String encipType)
    {
        if("Verification".equals(encipType))
            return "Signing Key";
        else if("Encryption".equals(encipType))
            return "Private Keys";

        return "Keys";
    }

    /**
     * Any other description, including null, falls back to "Certificates".
     */
    static String certificateLabel(String encipType)
    {
        if("Verification".equals(encipType))
            return "Signing Certificate";
        else if("Encryption".equals(encipType))
            return "User Certificate";

        return "Certificates";
    }

    /**
     * Builds a SecureIniFile protected with macAlgorithm and initialized from the aux protection
     * secret. It records the Password Token settings and the APF key list, then writes it as the
     * user name plus ".apf" inside entrustPath, replacing any existing file of that name. Any
     * failure becomes a UserFatalException, and destroyKeys runs in every case.
     */
    private void writeApfFile() throws UserFatalException
    {
        SecureIniFile apfWriter = new SecureIniFile();

        try
        {
            apfWriter.setMacAlgorithm(macAlgorithm, protectionAlgorithm, hashCount);
            apfWriter.initializeFromBytes(auxProtSecret);

            apfWriter.putInt( "Password Token", "Protection", protectionAlgorithm );

            CredentialSet credSet = credential.getStore();

            apfWriter.putInt( "Password Token", "Profile Version", profileVersion);
            apfWriter.putString( "Password Token", "MAC Algorithm", macAlgorithm);
            apfWriter.putInt( "Password Token", "HashCount", hashCount);

            CredentialStoreHelper.writePrivateKeys(apfWriter, keyInfoList);

            // Key attributes and intermediate CA certificates are added only for profile versions
            // above 3.
            if(profileVersion > 3)
            {
                CredentialStoreHelper.writeKeys(apfWriter, keyInfoList);
                CredentialStoreHelper.writeIntermediateCaCertificates(apfWriter, credSet.getExtraCertificates());
            }

            FileOutputStream os = new FileOutputStream( new File(entrustPath, entrustUser + ".apf"));
            try
            {
                apfWriter.writeStream(os);
            } finally
            {
                try{os.close();} catch(Exception e) {}
            }

        } catch(Exception e)
        {
            throw new UserFatalException("An error occured while writing to an Entrust Digital Identity in APF format", e);

        } finally
        {
            // wipe the sensitive data held by the writer
            apfWriter.destroyKeys();
            apfWriter = null;
        }
    }
}
