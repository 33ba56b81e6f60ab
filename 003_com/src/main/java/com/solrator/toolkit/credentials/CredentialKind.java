package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import java.security.KeyException;
import java.security.PrivateKey;

/**
 * CredentialKind models a single unit of identity
 */
abstract class CredentialKind
{
    /**
     * the kind-of-credential...
     */
    static final int KIND_PASSWORD = 0;
    static final int KIND_CERTIFICATE = 1;
    static final int KIND_KEY_PAIR = 2;
    static final int KIND_SIGNING = 3;
    static final int KIND_ENCRYPTION = 4;
    static final int KIND_ROOT = 5;
    static final int KIND_HISTORY = 6;
    static final int KIND_CONTAINER = 7;
    
    boolean changed;

    /**
     * all subclass must return the kind-of-credential here (ie. one of the
     * KIND_ values above).
     */
    abstract int getKind();
    
    /**
     * loads the CredentialKind instance with its corresponding
     * part from the Entrust user's "credentials"...
     */
    abstract void loadFrom(AbstractCredentials creds)
        throws UserFatalException;
    
    /**
     * returns true if the credential is valid from a login point of view.
     */
    abstract boolean isValid();
    
    /**
     * authenticates the CredentialKind with the password AND (if a
     * password is required) password-confirmation.
     */
    abstract void authenticate(SecureStringBuffer password, SecureStringBuffer confirmPassword)
        throws UserFatalException, UserBadPasswordException;

    /**
     * saves the CredentialKind key-values into the specified KeyInfo...
     */
    abstract void saveTo(KeyInfo ki)
        throws UserFatalException;
    
    /**
     * creates a KeyGenerationUtil (if it is supported)...
     */
    KeyGenerationUtil createKeyGenerator()
        throws UserFatalException
    {
        return null;
    }
    
    /**
     * marks the kind as being changed...
     */
    void markChanged()
    {
        changed = true;
    }
    
    /**
     * consumes the change-marker flag, returning true if it has changed...
     */
    boolean consumeChanged()
        {
            if (changed){
                changed = false;
                return true;
            }
            return false;
        }

    /**
     * clears out the kind's key values...
     */
    void release()
    {
        ;
    }
    
    /**
     * helper predicate (returns true if we have a password-like kind)...
     */
    boolean isPasswordType()
    {
        int k = getKind();
        // Certificate and history kinds count as password-like, along with password itself.
        return k == KIND_PASSWORD || k == KIND_CERTIFICATE || k == KIND_HISTORY;
    }

    /**
     * helper predicate (returns true if we have a key-pair kind)...
     */
    boolean isKeyPairType()
    {
        int k = getKind();
        return k == KIND_KEY_PAIR || k == KIND_SIGNING;
    }
    
    /**
     * helper for cloning keys (the data is protected and scrambled) ...
     */
    static byte[] extractKeyData(PrivateKey key)
        throws KeyException
    {
        // Only Entrust private keys are supported; any other key type is treated as a logic error.
        EntrustPrivateKey epk;
        try{
            epk = (EntrustPrivateKey)key;
        }catch(ClassCastException cce){
            throw new RuntimeException("Logic Error: User keys must be all Entrust private-keys");
        }

        byte[] hashed = null;
        byte[] privateBytes = null;
        byte[] ephemeralTail = null;
        final int digestLength = 17;
        byte[] ephemeralHead = new byte[digestLength];
        ExtendedHasher hasher = new ExtendedHasher();
        
        byte[] protectedBytes = epk.getProtected();

        try{
            // The protected bytes are a 17-byte head followed by the masked key. The head seeds a
            // hasher whose output, as long as the tail, is XORed with the tail. For example, 100
            // protected bytes give 83 key bytes. Fewer than 17 bytes makes the array size negative
            // and raises a KeyException.
            ephemeralTail = new byte[protectedBytes.length - digestLength];
            System.arraycopy(protectedBytes, 0, ephemeralHead, 0, digestLength);
            System.arraycopy(protectedBytes, digestLength, ephemeralTail, 0, ephemeralTail.length);
            hasher.setInput(ephemeralHead);
            privateBytes = new byte[ephemeralTail.length];
            hashed = hasher.getOutput(ephemeralTail.length, 0x01);
            for(int l = 0; l < ephemeralTail.length; ++l){
                privateBytes[l] = (byte)((hashed[l] & 0xff) ^ (ephemeralTail[l] & 0xff));
            }
            return privateBytes;
        }
        catch(Exception e){
            SecureUtils.wipe(privateBytes);
            privateBytes = null;
            throw new KeyException("Unable to extract private-key data from an Entrust private-key: "+e.getMessage());
        }
        finally{
            hasher.wipe();
            hasher = null;
            // All temporary buffers, including the protected copy, are wiped; only the returned
            // key bytes survive, and the caller must wipe them.
            SecureUtils.wipe(protectedBytes);
            protectedBytes = null;
            SecureUtils.wipe(ephemeralTail);
            ephemeralTail = null;
            SecureUtils.wipe(ephemeralHead);
            ephemeralHead = null;
            SecureUtils.wipe(hashed);
            hashed = null;
        }
    }
}
