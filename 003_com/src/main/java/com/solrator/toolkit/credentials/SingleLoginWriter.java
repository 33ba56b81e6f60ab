package com.solrator.toolkit.credentials;

/**
 * Credential writer used in single login mode.
 */
final class SingleLoginWriter extends CredentialWriter{

    /**
     * Every write goes through SingleLoginHandler, which always refuses to load; a password change
     * goes to the single-login client through the given bridge.
     */
    SingleLoginWriter(JNIELI loginHandle)
    {
        handler=new SingleLoginHandler(loginHandle);
    }

    public String getType()
    {
        return "SingleLoginWriter";
    }
}
