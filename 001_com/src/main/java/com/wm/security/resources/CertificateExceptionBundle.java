package com.wm.security.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the certificate chain verifiers (facility 6, SSL).
 */
public class CertificateExceptionBundle extends B2BListResourceBundle {
    /**
     * 9701 to 9704 belong to facility 6. Only CERT_EXPIRED takes an argument, in {0}.
     */
    public static final String CERT_CHAIN_BROKEN = String.valueOf(9701);
    public static final String CERT_UNSUPPORTED_CRITICAL_EXT = String.valueOf(9702);
    public static final String CERT_EXPIRED = String.valueOf(9703);
    public static final String CERT_ERROR_IN_CHAIN = String.valueOf(9704);

    static final Object[][] contents = {
            {CERT_CHAIN_BROKEN, "Certificate chain is broken: a certificate is not signed by the next one"},
            {CERT_UNSUPPORTED_CRITICAL_EXT, "Certificate has an unsupported critical extension"},
            {CERT_EXPIRED, "Certificate has expired: {0}"},
            {CERT_ERROR_IN_CHAIN, "Error in certificate chain"},
    };

    /**
     * 6, unlike the network bundles, which use 64.
     */
    public int getFacility() {
        return 6;
    }

    protected Object[][] getContents() {
        return contents;
    }
}
