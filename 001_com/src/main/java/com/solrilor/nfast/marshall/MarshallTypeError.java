package com.solrilor.nfast.marshall;

/**
 * Thrown when a value does not fit the type it is marshalled or unmarshalled as: a null field that
 * may not be null, a tag a variant does not accept, an unknown union tag on the wire.
 */
public class MarshallTypeError extends Exception
{
    /**
     * Keeps only a message; no cause is attached.
     */
    public MarshallTypeError(String message)
    {
        super(message);
    }
}
