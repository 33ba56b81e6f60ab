package com.solrator.toolkit.credentials;

/**
 * Credential writer used in single login mode.
 */
final class SingleLoginWriter extends CredentialWriter{

    /**
     * Every write goes through SingleLoginHandler, which always refuses to load.
     */
    SingleLoginWriter()
    {
        handler=new SingleLoginHandler();
    }

    public String getType()
    {
        return "SingleLoginWriter";
    }
}
