package com.wm.lang.xml.token;

import com.wm.lang.xml.WMDocumentException;

/**
 * Takes the tokens of a TokenSource one at a time.
 */
public interface TokenProcessor
{
    /** Reads and handles the next token; false once the source is exhausted. */
    boolean processNextToken()
	throws WMDocumentException;

    /** Handles one token. */
    void processNextToken(Token token)
	throws TokenException;

    /** Stops reading and releases the source. */
    void terminate();
}
