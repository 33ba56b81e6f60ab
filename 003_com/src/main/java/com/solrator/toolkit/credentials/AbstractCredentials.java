/*
 * Base class for credential sources. Each subclass reports one of the integer type codes below and
 * implements reading and loading, while this class holds the shared store, user and password
 * fields. saveCredentials and prepare are empty hooks a subclass may override. setPassword keeps
 * its own buffer, and release empties the store and wipes the password. The isFileBased,
 * isTokenBased, isHardwareBased and isSoftwareOnly checks sort the type code into groups that
 * overlap, so one type can pass several checks and some pass none.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import java.io.FileNotFoundException;
import java.security.cert.CertificateException;

abstract class AbstractCredentials {
    // Enumeration of the different types of resources storing credentials
    static final int SOFTWARE_FILE = 0; // Credentials stored in ITF8
                                        // format
    static final int SOFTWARE_PKCS12 = 1; // Credentials stored in
                                          // PKCS#12 format
    static final int HARDWARE_TOKEN = 2;
    static final int HARDWARE_SMARTCARD = 3;
    static final int CAPI_STORE = 4;
    static final int CAPI_IDENTITY = 5;
    static final int CAPI_CERT_ONLY = 6;
    static final int REMOTE_SOURCE = 7;
    static final int SOFTWARE_KEY_ONLY = 8;
    static final int ROAMING_PROFILE = 9;
    static final int LEGACY_STORE = 10;
    static final int EXTERNAL_TOKEN = 11;
    static final int UNKNOWN_SOURCE = 12;
    
    /**
     * Filled by the subclass while reading. release clears its entries and drops the reference, so
     * it is null after release.
     */
    CredentialSet store;
    User user;
    SecureStringBuffer password;
    
    /**
     * Must return one of the codes above. The four classification checks branch on it, and any
     * other value makes each of them return false.
     */
    abstract int getCredentialType();
    
    abstract void loadCredentials(User user,
                                  SecureStringBuffer password)
                                                              throws UserBadPasswordException,
                                                              CertificateException;

    abstract void readCredentials(User user,
                                  SecureStringBuffer password)
                                                              throws com.solrator.toolkit.exceptions.UserFatalException,
                                                              java.security.cert.CertificateException,
                                                              UserBadPasswordException;

    /** Saves the credentials where that is not done by the credential writer; nothing by default. */
    void saveCredentials(User user, SecureStringBuffer password) throws UserBadPasswordException, CertificateException {}

    CredentialSet getStore() {
        return store;
    }

    User getUser() {
        return this.user;
    }

    SecureStringBuffer getPassword() {
        return password;
    }
    
    /**
     * Stores a copy of the given password.
     * @param password the new password to set.
     */
    void setPassword(SecureStringBuffer password) {
    	char [] tmp = null;
    	try {
    		// The caller's buffer is not kept; a new buffer is built from its characters. If
    		// building it fails with a runtime exception, the temporary array is wiped before the
    		// exception is rethrown.
    		tmp = password.toCharArray();
        	this.password = new SecureStringBuffer(tmp, 2);
    	}
    	catch (RuntimeException e) {
    		SecureUtils.wipe(tmp);
    		throw e;
    	}
    	finally {
    		tmp = null;
    	}
    }

    void release() {
        // Each step is null-guarded and nulls its field afterwards, so a second call to release
        // does nothing.
        if (store != null) {
            store.clearEntries();
            store = null;
        }
        if (password != null) {
            password.wipe();
            password = null;
        }
    }

    boolean isFileBased() {
        int type = getCredentialType();
        // SOFTWARE_KEY_ONLY also passes isSoftwareOnly.
        if (type == AbstractCredentials.SOFTWARE_FILE ||
            type == AbstractCredentials.SOFTWARE_PKCS12 ||
            type == AbstractCredentials.SOFTWARE_KEY_ONLY) {
            return true;
        }
        return false;
    }
    
    boolean isTokenBased() {
        int type = getCredentialType();
        // CAPI_STORE and CAPI_IDENTITY also pass isHardwareBased, and ROAMING_PROFILE also passes
        // isSoftwareOnly.
        if (type == AbstractCredentials.CAPI_CERT_ONLY ||
            type == AbstractCredentials.CAPI_STORE ||
            type == AbstractCredentials.CAPI_IDENTITY ||
            type == AbstractCredentials.ROAMING_PROFILE) {
            return true;
        }
        return false;
    }
    
    boolean isHardwareBased() {
        int type = getCredentialType();
        if (type == AbstractCredentials.HARDWARE_TOKEN ||
            type == AbstractCredentials.HARDWARE_SMARTCARD ||
            type == AbstractCredentials.CAPI_STORE ||
            type == AbstractCredentials.CAPI_IDENTITY) {
            return true;
        }
        return false;
    }
    
    /**
     * By default no prompt is needed; a subclass can override this to ask for one.
     */
    boolean requiresPrompt() {
    	return false;
    }
    
    boolean isSoftwareOnly() {
        int type = getCredentialType();
        if (type == AbstractCredentials.SOFTWARE_KEY_ONLY ||
            type == AbstractCredentials.ROAMING_PROFILE) {
            return true;
        }
        return false;
    }
    
    void prepare()
    	throws UserFatalException, FileNotFoundException {
    }
}
