// Stand-in for the crypto module client library's exception for a command too big to send.
package com.solrilor.nfast.connect;

public class CommandTooBig extends Exception
{
    public CommandTooBig(String message)
    {
        super(message);
    }
}
