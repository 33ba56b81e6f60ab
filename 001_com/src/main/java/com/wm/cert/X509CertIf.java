package com.wm.cert;

import java.security.cert.X509Certificate;

/**
 * A peer's X.509 certificate as the server's code sees it.
 */
public interface X509CertIf {

    void setCertificate(X509Certificate cert);

    /**
     * May return null: holders from CertManager start with none.
     */
    X509Certificate getCertificate();
}
