package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception texts of listeners and their secure sockets (facility 64, network services).
 */
public class ServerListenerExceptionBundle extends B2BListResourceBundle {

    /**
     * 9360 to 9364 follow the FTP range in facility 64.
     */
    public static final String PRIVKEY_NOT_SPECIFIED = String.valueOf(9360);
    public static final String PRIVKEY_FILE_NOT_EXIST = String.valueOf(9361);
    public static final String BAD_CERTIFICATE = String.valueOf(9362);
    public static final String NO_PEER_CERT_CHAIN = String.valueOf(9363);
    public static final String PEER_CERT_CHAIN_NOT_TRUSTED = String.valueOf(9364);

    /**
     * Only BAD_CERTIFICATE takes an argument, in {0}.
     */
    static final Object[][] contents = {
        {PRIVKEY_NOT_SPECIFIED, "No private key specified"},
        {PRIVKEY_FILE_NOT_EXIST, "Private key file does not exist"},
        {BAD_CERTIFICATE, "Bad certificate or private key: {0}"},
        {NO_PEER_CERT_CHAIN, "Peer certificate chain is not present"},
        {PEER_CERT_CHAIN_NOT_TRUSTED, "Peer certificate chain is not trusted"},
    };

    /**
     * Must stay 64 to match the other network bundles.
     */
    public int getFacility() {
        return 64;
    }

    protected Object[][] getContents() {
        return contents;
    }
}
