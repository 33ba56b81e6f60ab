package com.wm.net;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens http and https URLs with NetURLConnection (see watt.net.useURLFactory); other protocols
 * are left to the JVM.
 */
public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory {

    static class Handler extends URLStreamHandler {
        private final int port;

        Handler(int port) {
            this.port = port;
        }

        protected URLConnection openConnection(URL u) throws IOException {
            return new NetURLConnection(u);
        }

        /**
         * The proxy is ignored, so the connection is opened as if no proxy were given.
         */
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return new NetURLConnection(u);
        }

        /**
         * Used when the URL names no port: 80 for http, 443 for https.
         */
        protected int getDefaultPort() {
            return port;
        }
    }

    public java.net.URLStreamHandler createURLStreamHandler(String protocol) {
        // Protocol names match in any case, so "HTTP" is handled too.
        if (protocol.equalsIgnoreCase("http"))
            return new Handler(80);
        if (protocol.equalsIgnoreCase("https"))
            return new Handler(443);
        // Null leaves the protocol to the JVM's own handler.
        return null;
    }
}
