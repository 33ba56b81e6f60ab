package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;

/**
 * UalCredential is an AbstractCredentials-derived class, that handles
 * the reading of an Entrust user's credentials whose password is
 * extracted from a UAL.
 */
final class UalCredential
extends AbstractCredentials
{
    private AbstractCredentials delegate;
    private SecureStringBuffer password;
    private String updatePath;

    /**
     * used internally...
     */
    UalCredential(
            CredentialReader reader,
            InputStream serial,
            String updatePath
            )
        throws UserFatalException, IOException
    {
        if (reader == null){
            throw new IllegalArgumentException("The user's credential reader is required (cannot be null)");
        }
        // The credentials are taken from the reader before the UAL is read; the password comes
        // from the UAL, and the serial stream is closed once it has been extracted.
        this.delegate = reader.getCredentials();
        
        ExtractedUALData eud = UALUtil.extractPassword(serial);
        this.password = eud.getPassword();
        serial.close();
        // updatePath is only kept when the UAL says an update is needed; saveUpdates does nothing
        // otherwise.
        if (eud.isUpdateRequired()) {
            this.updatePath = updatePath;
        }
    }

    void saveUpdates()
        throws UserFatalException, FileNotFoundException
    {
        if (updatePath != null){
            UALUtil.bind(password, new FileOutputStream(updatePath));
        }
    }
    
    /**
     * is invoked during a user's login and should involve reading all
     * files/data-elements associated with the kind-of-credential...
     */
    void readCredentials(User user, SecureStringBuffer ignore)
        throws CertificateException, UserFatalException,
            UserBadPasswordException
    {
        // The password argument is ignored; the UAL-extracted password is always used, both here
        // and in saveCredentials.
        delegate.readCredentials(user, password);
    }

    /** Checks the UAL-extracted password (not the argument) against the password rules. */
    void loadCredentials(User user, SecureStringBuffer ignore) throws UserBadPasswordException, CertificateException {
        delegate.loadCredentials(user, password);
    }

    /**
     * returns the credential type that we represent...
     */
    int getCredentialType()
    {
        return delegate.getCredentialType();
    }
    
    /**
     * returns the user this credential is associated with...
     */
    User getUser()
    {
        return delegate.getUser();
    }
    
    /**
     * used to save the user's credentials from memory, depending on the type of
     * credential (ie. the subclass)...
     */
    void saveCredentials(User user, SecureStringBuffer changePassword)
        throws UserBadPasswordException, CertificateException
        {
            delegate.saveCredentials(user, this.password);
        }

    /**
     * return the user's keys we contain...
     */
    CredentialSet getStore()
    {
        return delegate.getStore();
    }
    
    /**
     * returns the user's current password or (null if it has yet to be read)...
     */
    SecureStringBuffer getPassword()
    {
        return delegate.getPassword();
    }

    /**
     * sets the user password on the wrapped credentials...
     */
    void setPassword(SecureStringBuffer password)
    {
        delegate.setPassword(password);
    }
    
    /**
     * for all fields that need destroying, do so here...
     */
    void release()
    {
        // The wrapped credentials are disposed first, then this object, and the extracted password
        // is wiped last.
        if (delegate != null){
            delegate.release();
        }
        super.release();
        password.wipe();
    }

    /**
     * returns true, these credentials wrap another set of credentials...
     */
    boolean isWrapped()
    {
        return true;
    }
}
