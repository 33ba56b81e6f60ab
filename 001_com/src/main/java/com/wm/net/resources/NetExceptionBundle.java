/*
 * Maps numeric message keys for network errors to English message text and supplies a facility
 * number, through the two overrides of its base bundle. Each key is a public string constant, so
 * callers can name a message without repeating its number. getContents hands the shared
 * key-to-text table to the base class.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

public class NetExceptionBundle extends B2BListResourceBundle {
    /**
     * Each key is the decimal text of its number, so CONNECTION_CLOSED is "9306". A new key must
     * not reuse a number already in this list.
     */
    public static final String CONNECTION_CLOSED = String.valueOf(9306);
    public static final String INVALID_HTTP_RESP = String.valueOf(9307);
    public static final String INVALID_HTTP_RESP_STATUS = String.valueOf(9308);
    public static final String EXPECTED_HEADER_NAME = String.valueOf(9309);
    public static final String EXPECTING = String.valueOf(9310);
    public static final String GOT = String.valueOf(9311);
    public static final String CONTEXT = String.valueOf(9312);
    public static final String CANNOT_WRITE = String.valueOf(9313);
    public static final String AUTH_REQUIRED = String.valueOf(9314);
    public static final String PROXY_AUTH_REQUIRED = String.valueOf(9315);
    public static final String MAX_REDIRECTS = String.valueOf(9316);
    public static final String SSL_NOT_AVAILABLE = String.valueOf(9317);
    public static final String NO_SSL_LIBS = String.valueOf(9318);
    public static final String EMAIL_NO_RECPT = String.valueOf(9319);
    public static final String MALFORMED_URL = String.valueOf(9320);
    /**
     * This key is separate from EXPECTED_HEADER_NAME, with its own number, and its text differs
     * only in the case of the first letter.
     */
    public static final String EXPECTED_HDR_NAME = String.valueOf(9321);
    /**
     * Unlike EXPECTING, GOT and CONTEXT, whose texts are fragments with their leading or trailing
     * spaces kept, this pattern has five placeholders, {0} to {4}, and embeds line breaks.
     */
    public static final String EXPECTING_ERROR = String.valueOf(9322);
    public static final String ILLEGAL_USE_WEBM_HTTPS = String.valueOf(9323);
    public static final String SERVER_ERROR = String.valueOf(9324);
    public static final String HTTP_HEADER_NOT_READ = String.valueOf(9325);
    public static final String HTTP_HEADER_READ = String.valueOf(9326);
    public static final String HTTP_HEADER_NOT_WRITTEN = String.valueOf(9327);
    /**
     * The numbering skips 9328 here, so this key is "9329", not "9328".
     */
    public static final String HTTP_HEADER_WRITTEN = String.valueOf(9329);

    /**
     * Each row pairs a key constant with its message text.
     */
    static final Object[][] contents = {
            {CONNECTION_CLOSED, "Connection was closed during read"},
            {INVALID_HTTP_RESP, "Invalid HTTP Response type: {0}"},
            {INVALID_HTTP_RESP_STATUS, "Invalid HTTP Response status"},
            {EXPECTED_HEADER_NAME, "Expected a header name."},
            {EXPECTING, "Expecting "},
            {GOT, " got "},
            {CONTEXT, "context: "},
            {CANNOT_WRITE, "Cannot write to output after opening input."},
            {AUTH_REQUIRED, "Authorization Required: {0}"},
            {PROXY_AUTH_REQUIRED, "Proxy Authorization Required: "},
            {MAX_REDIRECTS, "Maximum redirects reached: {0}"},
            {SSL_NOT_AVAILABLE, "SSL support not available"},
            {NO_SSL_LIBS, "SSL libraries not installed: "},
            {EMAIL_NO_RECPT, "No recipients to reply to"},
            {MALFORMED_URL, "Malformed URL: {0}"},
            {EXPECTED_HDR_NAME, "expected a header name."},
            {EXPECTING_ERROR, "expecting {0} ({1}) got {2} ({3})\ncontext: {4}\n"},
            {ILLEGAL_USE_WEBM_HTTPS, "Illegal call to webMethods https protocol handler"},
            {SERVER_ERROR, "Server Error: {0}"},
            {HTTP_HEADER_NOT_READ, "Attempt to read HTTP content before header has been read from the inputstream"},
            {HTTP_HEADER_READ, "Attempt to read the HTTP header after it already has been read from the inputstream"},
            {HTTP_HEADER_NOT_WRITTEN, "Attempt to write HTTP content before header has been written to the outputstream"},
            {HTTP_HEADER_WRITTEN, "Attempt to write the HTTP header after it already has been written to the outputstream"}
    };

    /**
     * Returns the fixed value 64 for every message in this bundle.
     */
    public int getFacility() {
        return 64;
    }

    /**
     * Returns the shared static array itself, not a copy, so any change a caller makes to it
     * alters this bundle's messages.
     */
    protected Object[][] getContents() {
        return contents;
    }
}
