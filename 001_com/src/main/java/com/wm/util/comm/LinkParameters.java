package com.wm.util.comm;

import com.wm.io.comm.ILinkParameters;

import java.util.Properties;

/**
 * Where a link goes ("host:port"), its arguments ("secure", "locale", "useSession") and the
 * security context that holds its credentials.
 */
public class LinkParameters implements ILinkParameters {

    private final String url;
    private final Properties args;
    private final Object securityContext;

    public LinkParameters(String url, Properties args, Object securityContext) {
        this.url = url;
        // A null args becomes an empty set, so getArgs never returns null.
        this.args = args == null ? new Properties() : args;
        this.securityContext = securityContext;
    }

    public String getURL() {
        return url;
    }

    public Properties getArgs() {
        return args;
    }

    public Object getSecurityContext() {
        return securityContext;
    }
}
