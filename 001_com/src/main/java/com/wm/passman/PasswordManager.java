package com.wm.passman;

import com.wm.util.security.WmSecureString;

/**
 * Keeps passwords under handles, each with the code of the encryption it is stored with.
 */
public interface PasswordManager {

    boolean storePassword(String handle, WmSecureString password) throws PasswordManagerException;

    /**
     * The encryption code is stored with the password, and retrieveEncryptionCode returns it.
     */
    boolean storePassword(String handle, WmSecureString password, String encryptionCode)
            throws PasswordManagerException;

    WmSecureString retrievePassword(String handle) throws PasswordManagerException;

    String retrieveEncryptionCode(String handle) throws PasswordManagerException;

    boolean removePassword(String handle) throws PasswordManagerException;

    /**
     * Tells whether a password is stored under handle.
     */
    boolean handleInUse(String handle);
}
