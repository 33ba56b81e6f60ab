package com.solrilor.nfast.marshall;

/**
 * Thrown when unmarshalling needs more bytes than the message holds.
 */
public class UnmarshallNoDataLeft extends Exception
{
    /**
     * Also thrown by pullBytes for a negative length, not only for short data.
     */
    public UnmarshallNoDataLeft(String message)
    {
        super(message);
    }
}
