package com.solrator.toolkit.x509.jsse;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Trust manager that accepts a certificate chain whose links verify and
 * which contains a certificate issued by one of the accepted issuers.
 */
class ChainTrustManager implements JsseTrustManager {
    private X509Certificate[] acceptedIssuers = null;
    private boolean debug = false;
    
    /**
     * Creates a new Trust Manager that knows about the following 
     * certificates by default: <I>acceptedIssuers</I>.
     */
    ChainTrustManager(X509Certificate [] acceptedIssuers) {
        this.acceptedIssuers = acceptedIssuers;
    }
    
    public X509Certificate [] getAcceptedIssuers() {
        return acceptedIssuers;
    }
    
    /**
     * Applies the same check as for server chains.
     */
    public boolean isClientTrusted(X509Certificate[] chain) {
        return isServerTrusted(chain);
    }

    /**
     * Returns true iff each certificate of the chain is currently valid and verifies
     * with the public key of the next one, and some certificate of the chain is
     * linked to and signed by one of the accepted issuers.
     */
    public boolean isServerTrusted(X509Certificate[] chain) {
        boolean result1 = false;
        boolean result2 = false;

        // if the issuers or the chain are null, then return false
        if (acceptedIssuers == null || chain == null) {
            return false;
        }

        // walk the ROT list of certificates
        for (int i=0; i<acceptedIssuers.length; i++) {
            // Null entries are skipped, so an issuer array holding only nulls rejects every chain.
            if (acceptedIssuers[i] == null) continue;

            // Reset for each issuer, then cleared by any failing link. An empty chain stays true
            // here but finds no link below, so it is rejected.
            result1 = true;

            for (int j=0; j<chain.length ; j++) {
                try {
                    chain[j].checkValidity();
                    // The last certificate has no successor. Only its validity is checked here;
                    // its tie to an accepted issuer is checked below.
                    if (j < chain.length-1) {
                        // A version 1 root carries no extensions and is accepted as a CA.
                        boolean v1Root = chain[j+1].getVersion() < 3
                                && chain[j+1].getIssuerX500Principal().equals(chain[j+1].getSubjectX500Principal());
                        // getBasicConstraints is -1 for a non-CA, so the next certificate must be
                        // a CA or a self-issued pre-v3 root. Its subject must also equal this
                        // certificate's issuer name.
                        if ((chain[j+1].getBasicConstraints() < 0 && !v1Root)
                                || !chain[j].getIssuerX500Principal().equals(chain[j+1].getSubjectX500Principal())) {
                            // Caught just below, where it only clears result1.
                            throw new CertificateException("Certificate chain is not properly linked");
                        }
                        chain[j].verify(chain[j+1].getPublicKey());
                    }
                } catch (Exception e) {
                    result1 = false;
                }
            }

            // continue looking if the results are false
            if (!result1) continue;

            // walk the chain to find a linked certificate back to the rot
            for (int j=0; j<chain.length; j++) {
                if (debug) {
                    System.out.println("Subject of ROT certificate: " + acceptedIssuers[i].getSubjectDN());
                    System.out.println("Issuer of chain certificate: " + chain[j].getIssuerDN());
                }
                // Any position in the chain may link to the issuer, not only the last. The
                // signature must still verify with that issuer's key.
                if (isLinkedIssuer(acceptedIssuers[i], chain[j])) {
                    try {
                        chain[j].verify(acceptedIssuers[i].getPublicKey());
                        if (debug) {
                            System.out.println("Verified link from: " + acceptedIssuers[i].getSubjectDN() + " to " + chain[j].getSubjectDN());
                        }
                        // One verified link is enough. A later failure in the loop does not clear
                        // it.
                        result2 = true;
                    } catch (Exception e) {
                        // when there is a failure just continue to the next
                    }
                }
            }

            // result2 is still false if no linked certificate was found
            if (result2) {
                // if we made it this far we found a chain to a rot cert so exit 
                return true;
            }
        }

        return false;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (! isClientTrusted(chain)) {
            throw new CertificateException("Certificate chain from client is not trusted");
        }
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (! isServerTrusted(chain)) {
            throw new CertificateException("Certificate chain from server is not trusted");
        }
    }
    
    /**
     * Returns the result of IAIK's isIssuer check for <I>cert1</I> and <I>cert2</I>;
     * false if either is null or cannot be encoded.
     */
    private boolean isLinkedIssuer(X509Certificate cert1, X509Certificate cert2) {
        boolean result = false;
        if (cert1 == null || cert2 == null) {
            return false;
        }
        try {
            // create iaik x509 certificates from the java.security.cert.Certificates
            iaik.x509.X509Certificate iaikCert1 = new iaik.x509.X509Certificate(cert1.getEncoded());
            iaik.x509.X509Certificate iaikCert2 = new iaik.x509.X509Certificate(cert2.getEncoded());

            // Any parse or encoding failure counts as not linked instead of propagating.
            result = iaik.x509.X509Certificate.isIssuer(iaikCert1, iaikCert2);
        } catch (CertificateEncodingException ex) {
            result = false;
        } catch (CertificateException ex2) {
            result = false;
        }
        return result;
    }
}
