package com.wm.lang.xml.token;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * Raised by a TokenSource when the input is not well-formed XML.
 */
public class TokenException extends LocalizedException
{
    /**
     * Carries the parser's own error message as TokenSource passes it on.
     */
    public TokenException(String message)
    {
	super(message);
    }

    public TokenException(LocalizedExceptionInfo info)
    {
	super(info);
    }
}
