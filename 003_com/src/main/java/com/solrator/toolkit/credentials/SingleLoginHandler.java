/*
 * Stands in as the credential kind in single login mode. loadFrom always throws and isValid is
 * always false, so no store is ever written, and saveTo does nothing. authenticate ignores both
 * passwords and asks the held JNIELI handle to change the password.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.UserCancelledException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.util.SecureStringBuffer;

/**
 * Credential kind used in single login mode; it cannot write a Digital Identity store.
 */
final class SingleLoginHandler extends CredentialKind{

    private JNIELI loginHandle;

    public SingleLoginHandler(JNIELI loginHandle){
        this.loginHandle = loginHandle;
    }

    int getKind()
    {
        return 5;
    }

    void saveTo(KeyInfo dataCache)
    {
        // ignore this
    }

    void loadFrom(AbstractCredentials reader) throws UserFatalException
    {
        throw new UserFatalException("Cannot write a Digital Identity store in single login mode.");
    }

    boolean isValid()
    {
        return false;
    }

    void authenticate(SecureStringBuffer newPassword,SecureStringBuffer oldPassword) throws UserFatalException{
        try{
            loginHandle.changePassword();
        }catch(UserCancelledException e){
            // A cancellation is rethrown as a UserFatalException without the original exception as
            // its cause.
            throw new UserFatalException("User cancelled the password change!");
        }
    }
}
