package com.wm.net;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * A connection was redirected: the request is to be sent again, to url, with the request header
 * and cookies given.
 */
public class RedirectException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * The fields are public and can be changed before the request is sent again.
     */
    public URL url;
    public HttpHeader requestHeader;
    public Vector cookies;

    public RedirectException(URL url, HttpHeader requestHeader, Vector cookies) {
        // The message is the target URL, or "null" when url is null.
        super(String.valueOf(url));
        this.url = url;
        this.requestHeader = requestHeader;
        this.cookies = cookies;
    }
}
