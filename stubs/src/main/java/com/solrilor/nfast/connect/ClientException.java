// Stand-in for the crypto module client library's exception for a failed or refused command.
package com.solrilor.nfast.connect;

public class ClientException extends Exception
{
    public ClientException(String message)
    {
        super(message);
    }
}
