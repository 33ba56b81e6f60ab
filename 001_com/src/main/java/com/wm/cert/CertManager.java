package com.wm.cert;

import java.security.cert.X509Certificate;

/**
 * Makes the X509CertIf objects that carry certificates to the server's code.
 */
public class CertManager {

    /** @return n new, empty certificate holders. */
    public static X509CertIf[] newInstanceArray(int n) {
        // An n of 0 gives an empty array; a negative n throws NegativeArraySizeException.
        X509CertIf[] certs = new X509CertIf[n];
        for (int i = 0; i < n; i++)
            certs[i] = new Cert();
        return certs;
    }

    static class Cert implements X509CertIf {
        private X509Certificate cert;

        public void setCertificate(X509Certificate cert) {
            this.cert = cert;
        }

        public X509Certificate getCertificate() {
            return cert;
        }
    }
}
