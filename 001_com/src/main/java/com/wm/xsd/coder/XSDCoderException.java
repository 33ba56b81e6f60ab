package com.wm.xsd.coder;

/**
 * Raised when schema components cannot be written.
 */
public class XSDCoderException extends Exception
{
    /**
     * Carries only a message, with no cause.
     */
    public XSDCoderException(String message)
    {
	super(message);
    }
}
