/*
 * Writes a Digital Identity, previously read into an AbstractCredentials, to one PKCS#11 token
 * slot, and can do so only once. Callers first pass the credential to loadFrom, which accepts
 * credential types 0, 1 and 7 while the writer is still writable, then call writeIdentity. That
 * method copies the suitable keys into keyInfoList, opens sessions and the token store, fills in
 * protection defaults, a random salt and a random secret, and hands off to writeToToken. Password
 * changes and key generation are refused with UserFatalException. The password buffers given to
 * the constructors are wiped after a write attempt, whether it succeeds or fails.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.util.SecureStringBuffer;

import iaik.utils.Util;
import iaik.x509.extensions.KeyUsage;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class TokenInitializer extends EntrustIdentityWriter
{
    /**
     * Wiped and set to null in writeIdentity's finally block, after the write attempt.
     */
    private SecureStringBuffer passwordBuffer;
    private SecureStringBuffer keyPasswordBuffer;
    private String passphrase;
    /**
     * Set to false only after a successful write; loadFrom checks it and isValid returns it.
     */
    private boolean writable;
    private TokenDeletionMechanism deletionMechanism;
    private boolean overwriteAllowed;

    /**
     * Passphrase form: keyPasswordBuffer stays null, and openToken is told a passphrase is in use.
     */
    TokenInitializer(long slotId, PKCS11LibraryConnection libConnection,
        SecureStringBuffer passwordBuffer, String passphrase, String entrustPath,
        String keyAlias, String certificateAlias, int writeOptions, int profile)
    {
        super(entrustPath, keyAlias, certificateAlias, writeOptions, profile);
        this.libConnection = libConnection;
        this.slotId = slotId;
        this.passwordBuffer = passwordBuffer;
        this.passphrase = passphrase;
        this.writable = true;
    }

    /**
     * Key-password form: passphrase stays null, so openToken receives false for its passphrase
     * flag.
     */
    TokenInitializer(long slotId, PKCS11LibraryConnection libConnection,
        SecureStringBuffer passwordBuffer, SecureStringBuffer keyPasswordBuffer, String entrustPath,
        String keyAlias, String certificateAlias, int writeOptions, int profile)
    {
        super(entrustPath, keyAlias, certificateAlias, writeOptions, profile);
        this.libConnection = libConnection;
        this.slotId = slotId;
        this.passwordBuffer = passwordBuffer;
        this.keyPasswordBuffer = keyPasswordBuffer;
        this.writable = true;
    }

    void changePassword(AbstractCredentials secretCredential, SecureStringBuffer oldPassword,
        SecureStringBuffer newPassword) throws UserFatalException
    {
        throw new UserFatalException(
            "Password-change operation is not supported with a TokenInitializer");
    }

    boolean isValid()
    {
        return writable;
    }

    void loadFrom(AbstractCredentials credential) throws UserFatalException
    {
        // Types other than 0, 1 and 7 are rejected before the single-write check.
        int k = credential.getCredentialType();
        if (k != 0 && k != 1 && k != 7)
        throw new UserFatalException(
            "Invalid credential-reader credential-writer combination; a TokenInitializer cannot be used to write a Digital Identity that was read using the credential-reader");
        if (!writable)
            throw new UserFatalException(
                "The credential-writer is only capable of a single write operation, which has already been done");
        // The credential is kept by reference and read later by writeIdentity.
        this.credential = credential;
    }

    KeyGenerationUtil createKeyGenerator() throws UserFatalException
    {
        throw new UserFatalException(
            "Key-Management operations are not supported with a TokenInitializer");
    }

    int getKind()
    {
        return 3;
    }

    void release()
    {
        super.release();
        // Destroys each key's private key and empties the list; writeIdentity's error path also
        // calls this.
        if (keyInfoList != null)
        {
            Iterator iter = keyInfoList.iterator();
            for (; iter.hasNext();)
            {
                KeyInfo current = (KeyInfo)iter.next();
                if (current != null)
                    current.destroyPrivateKey();
                iter.remove();
            }

        }
    }

    void setDeletionMechanism(TokenDeletionMechanism deletionMechanism)
    {
        this.deletionMechanism = deletionMechanism;
    }

    void setOverwriteAllowed(boolean flag)
    {
        overwriteAllowed = flag;
    }

    void writeIdentity(KeyInfo bKeyInfo) throws UserFatalException
    {
        // Profile version 3 is used unless the credential is EpfCredentials, which supplies its
        // own.
        profileVersion = 3;
        try
        {
            EpfCredentials epfCred = (EpfCredentials)credential;
            profileVersion = epfCred.getProfileVersion();
        } catch (ClassCastException e)
        {
            // Other credential types keep the default profile version
        }
        // A fresh list is built on every call, replacing any earlier one.
        keyInfoList = new ArrayList();
        KeyInfo otherKeyInfo;
        Iterator caKeyInfoIterator = credential.getStore().getEntries().iterator();

        for ( ; caKeyInfoIterator.hasNext(); )
        {
            otherKeyInfo = (KeyInfo) caKeyInfoIterator.next();
            Integer usage = otherKeyInfo.getOtherData().getKeyUsage();
            // Copies only keys with no usage or with usage dataEncipherment or keyEncipherment
            // alone; every other key is left off the token.
            if (usage == null || usage.intValue() == KeyUsage.dataEncipherment || usage.intValue() == KeyUsage.keyEncipherment)
            {
                keyInfoList.add(new KeyInfo(otherKeyInfo));
            }
        }

        User csuser = credential.getUser();
        // The user's client settings decide publicUserCerts, which together with overwriteAllowed
        // controls whether the protection key is set on the token.
        publicUserCerts = csuser.getClientSettings().getPublicTokenCerts();

        TokenStore tokenStore = null;

        try
        {
            pkcs11 = libConnection.getJNIPKCS11();
            // prepareToken returns two handles: index 0 becomes sessionHandle and index 1 becomes
            // writeSession, and both are closed again if the write fails.
            long ids[] = TokenStore.prepareToken(pkcs11, slotId, credential.getPassword(), passwordBuffer,
                keyPasswordBuffer, passphrase);
            sessionHandle = ids[0];
            writeSession = ids[1];
            tokenStore = TokenStore.openToken(libConnection, pkcs11, slotId, sessionHandle, writeSession,
                passphrase != null, deletionMechanism);
            // Defaults apply only when no MAC algorithm or hash count was set earlier; the
            // protection algorithm is derived from the MAC algorithm name.
            if (macAlgorithm == null)
            {
                macAlgorithm = "pbeWithSHA1AndCAST5-CBC";
                protectionAlgorithm = EntrustProfileProtectionAlgorithms.getProtectionAlgorithm(macAlgorithm);
            }
            if (hashCount == 0)
                hashCount = 2;
            protectedEntries = new HashMap();
            // Stores the credential's password holder, encoded and then Base64-encoded as ASCII,
            // under pwHistory.
            String pwHistStr = Util.toASCIIString(Util.Base64Encode(credential.getStore().getPasswordHolder().encode()));
            protectedEntries.put("pwHistory", pwHistStr);
            passwordTokenAttributes = new HashMap();
            passwordTokenAttributes.put("Protection", new Integer(protectionAlgorithm));
            passwordTokenAttributes.put("Profile Version", new Integer(profileVersion));
            int publicCACertsValue = 1;
            if (!publicCACerts)
                publicCACertsValue = 0;
            SecureRandom sr = Entrust.getDefaultSecureRandomInstance();
            // New random values on each call: an 8-byte salt and a 16-byte secret.
            salt = new byte[8];
            sr.nextBytes(salt);
            auxProtSecret = new byte[16];
            sr.nextBytes(auxProtSecret);
            // The secret is given to the token only when user certificates are public or overwrite
            // is allowed; the finally block clears it from the token store.
            if (publicUserCerts || overwriteAllowed)
                tokenStore.setProtectionKey(auxProtSecret);
            writeToToken(tokenStore);
            // Reached only if writeToToken returns normally, so a failed write leaves the writer
            // writable but with its passwords wiped.
            writable = false;
        } catch (Exception e) {
            // On failure, drops the keys, deletes objects already placed on the token, then logs
            // out and closes both sessions, ignoring errors from the logout and close steps.
            release();
            if (tokenStore != null)
                tokenStore.deleteEntrustObjects();
            try
            {
                pkcs11.logout(writeSession);
            } catch (Exception e1) { }
            try
            {
                pkcs11.closeSession(sessionHandle);
                pkcs11.closeSession(writeSession);
            } catch (Exception e1) { }
            writeSession = 0L;
            throw new UserFatalException(
                "An error occured while writing an Entrust Digital Identity to a Cryptoki device", e);
        } finally {
        if (tokenStore != null)
        {
            tokenStore.clearProtectionKey();
            tokenStore = null;
        }
        if (passwordBuffer != null)
        {
            passwordBuffer.wipe();
            passwordBuffer = null;
        }
        if (keyPasswordBuffer != null)
        {
            keyPasswordBuffer.wipe();
            keyPasswordBuffer = null;
        }
    }
    // Registered only after a successful write, since the catch block ends by throwing; the
    // listener gets the slot and the first session handle.
    csuser.addLogoutListener(new LogoutListener2(libConnection, slotId, sessionHandle, false));
    return;
}
}
