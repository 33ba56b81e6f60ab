package com.wm.security.ssl;

import com.wm.security.resources.CertificateExceptionBundle;
import com.wm.util.LocalizedCertificateException;

import iaik.security.ssl.ChainVerifier;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A ChainVerifier with configurable handling of expired certificates
 * and unsupported critical extensions.
 *
 */
public class wmChainVerifier extends ChainVerifier {

    /**
     * The property to set in order to allow certificate chains containing
     * expired certificates.
     */
    final static String ALLOW_EXPIRED_CERTIFICATES_PROP = "watt.security.ssl.ignoreExpiredChains";

    /**
     * The property to set in order to enforce extension checks
     */
    final static String ENFORCE_EXTENSION_CHECKS_PROP = "watt.security.cert.enforceExtensionChecks";

    /**
     * Indicates whether certificate chains including expired certificates should be allowed
     */
    final static boolean ALLOW_EXPIRED_CERTIFICATES_DEFAULT = false;

    /**
     * Indicates whether a check for unprocessed critical extensions should be performed
     */
    final static boolean ENFORCE_EXTENSION_CHECKS_DEFAULT = false;

    /**
     * Read through checkExtensions; when false, certificates with unsupported critical extensions
     * pass verification.
     */
    protected boolean enforceExtensionChecks;

    /**
     * When true, verifyCertificate swallows CertificateExpiredException and goes on checking the
     * certificate.
     */
    protected boolean allowExpiredCertificates;

    /**
     * Constructor
     */
    public wmChainVerifier()
    {
        super();
        // Runs after super() so the system properties are read once per instance; later property
        // changes reach only new instances or the setters.
        init();
    }

    /**
     * Initialize the ChainVerifier
     */
    protected void init()
    {
        // has to be "explicitly set" to allow expired
        allowExpiredCertificates = System.getProperty(ALLOW_EXPIRED_CERTIFICATES_PROP) == null
                                    ? ALLOW_EXPIRED_CERTIFICATES_DEFAULT : Boolean.getBoolean(ALLOW_EXPIRED_CERTIFICATES_PROP);

        // has to be "explicitly set" to allow extensions check
        enforceExtensionChecks = System.getProperty(ENFORCE_EXTENSION_CHECKS_PROP) == null
                                    ? ENFORCE_EXTENSION_CHECKS_DEFAULT : Boolean.getBoolean(ENFORCE_EXTENSION_CHECKS_PROP);

    }

    /**
     * Query whether expired certificates should be allowed
     * @return boolean - True, if the ChainVerifier allows expired certificates
     */
    public boolean getAllowExpiredCertificate()
    {
        return allowExpiredCertificates;
    }

    /**
     * Query whether the ChainVerifier enforces extension checks.
     * @return boolean - True if the ChainVerifier enforces extension checks,otherwise false.
     */
    public boolean getEnforceExtensionChecks()
    {
        return enforceExtensionChecks;
    }

    public boolean getTrustByDefault()
    {
        // nullTrusted is the inherited flag that decides the result for a null certificate or an
        // empty or null chain.
        return nullTrusted;
    }

    public void setAllowExpiredCertificate(boolean allow)
    {
        allowExpiredCertificates = allow;
    }

    public void setEnforceExtensionChecks(boolean enforce)
    {
         enforceExtensionChecks = enforce;
    }

    public void setTrustByDefault(boolean tbd)
    {
        // Same effect as adding or removing a null trusted certificate.
        nullTrusted = tbd;
    }

    /**
     * Check if a certificate is valid.
     * Examines whether the certificate is within its validity period, and whether
     * the certificate is a trusted certificate, a cached (validated) certificate, or
     * a valid certificate of a trusted issuer.
     *
     * @param cert The certificate to be validated.
     * @param prevCert The trusted certificate to be used as the issuer's certificate
     * when verifying <code>cert</code>
     * @return boolean - True, if the certificate is cached or trusted.
     */
    protected boolean verifyCertificate(X509Certificate cert, X509Certificate prevCert)
                                        throws Exception
    {
        try
        {
            // Only expiry is tolerable; CertificateNotYetValidException is never caught here and
            // always propagates.
            cert.checkValidity();
        } catch (CertificateExpiredException cee)
        {
            if (!allowExpiredCertificates)
            {
                // Rethrows the original exception so callers still see the expiry type.
                throw cee;
            }
        }

        // Don't check anything if this certificate is found in the cache
        if (isCachedCertificate(cert))
        {
            // Returning true means the chain is accepted at this certificate; callers stop
            // verifying, so no issuer or extension check happens for cached or trusted
            // certificates.
            return true;
        }

        // Was this certificate found in the list of trusted Certificates?
        if (isTrustedCertificate(cert))
        {
            return true;
        }

        // Check extensions if necessary
        checkExtensions(cert);

        // Verify PrincipalName implicitly and the public key of the sender
        if (prevCert != null)
        {
            // A non-null prevCert implies that we are verifying an intermediate certificate
            // and the previous certificate in the chain is actually this certificate's Issuer.
            if (!cert.getIssuerDN().equals(prevCert.getSubjectDN()))
            {
                // Issuer and subject DNs are compared with equals, so a chain where one DN is
                // written differently fails here before any signature check.
                throw new LocalizedCertificateException(CertificateExceptionBundle.class, CertificateExceptionBundle.CERT_CHAIN_BROKEN, "");
            } else
            {
                // Throws if the signature does not match the previous certificate's key; there is
                // no catch, so the caller sees it.
                cert.verify(prevCert.getPublicKey());
            }
        }
        // We're ok with this certificate
        return false;
    }

    /**
     * Checks if this certificate has or needs any extensions processed.
     * @param cert The certificate for which the extensions should be checked
     */
    protected void checkExtensions(X509Certificate cert) throws CertificateException
    {
        // Throws only when both conditions hold; with checks off the extension flag is ignored
        // entirely.
        if (cert.hasUnsupportedCriticalExtension() && enforceExtensionChecks)
        {
            throw new LocalizedCertificateException(CertificateExceptionBundle.class, CertificateExceptionBundle.CERT_UNSUPPORTED_CRITICAL_EXT, "");
        }
    }

    /**
     * Verify a chain of certificates
     * @param certChain - An array of certificates, indexed in ascending order by the chain of trust
     * @return boolean - True if the passed in X.509 certificate chain is safe for storing
     */
    public boolean isTrustedChain(X509Certificate[] certChain)
    {
        boolean trusted = false;
        X509Certificate issuer;
        int len;

        if ((certChain == null) || ((len = certChain.length) == 0))
        {
            // An absent or empty chain is judged solely by the nullTrusted flag, not rejected
            // outright.
            return nullTrusted;
        }

        // Check the whole chain for any element that might be
        // in our list of trusted certificates
        for (int i = 0; i < len; i++)
        {
            // Any trusted element anywhere in the chain makes the whole chain trusted, with no
            // signature checks along it.
            if (isTrustedCertificate(certChain[i]))
            {
                trusted = true;
                return trusted;
            }
        }

        // Ok, we've searched through the entire certChain looking for
        // a certificate that might be in our list of trusted certificates
        // and we found nothing.  so we cannot trust.
        trusted = false;

        // Last chance here: trust the chain if one of our trusted certificates
        // is the verified issuer of the last element in the chain.
        if (((issuer = getIssuerCertificate(certChain[len - 1])) != null))
        {
            // Only the last element is checked against trusted issuers, and the chain elements
            // between it and the first are not verified here.
            trusted = true;
        }

        return trusted;
    }

    public void removeTrustedCertificate(X509Certificate cert)
    {
        if (cert == null)
        {
            // A null argument only clears the null-trust flag; trustedCerts is untouched.
            nullTrusted = false;
            return;
        }

        trustedCerts.remove(cert);
        // Clears the cache so certificates validated through the removed one are not accepted from
        // cache afterwards.
        clearCachedCertificates();
    }

    /**
     * Adds a new certificate to this ChainVerifier's list of trusted certificates.
     * @param newTrustedCert - the trusted Certificate to be added
     */
    public void addTrustedCertificate( X509Certificate newTrustedCert )
    {
        if (newTrustedCert == null)
        {
            // A null argument turns on trust for null or empty chains instead of storing an entry.
            nullTrusted = true;
            return;
        }

        // Each certificate is stored as its own key and value, so lookups by an equal certificate
        // return the stored one.
        trustedCerts.put( newTrustedCert, newTrustedCert );
    }

    /**
     * Search the list of trusted certificates for the passed in certificate.
     * @param cert - The certificate searched for in the list of trusted certificates
     * @return boolean - True, if the passed in X.509 certificate is found in the list of
     * trusted certificates.
     */
    protected boolean isTrustedCertificate(X509Certificate cert)
    {
        if (cert == null)
        {
            return nullTrusted;
        }

        X509Certificate trustedCert = (X509Certificate)trustedCerts.get( cert );
        if (trustedCert == null)
        {
            return false;
        }
        // Guards against a hash match whose stored value is not equal to the queried certificate.
        return cert.equals(trustedCert);
    }

    /**
     * Search the list of trusted certificates to locate the given certificate's issuer.
     * @param cert - The certificate for which to find an issuer
     * @return The issuer of <code>cert</code>, or null if none was found
     */
    protected X509Certificate getIssuerCertificate(X509Certificate cert)
    {
        X509Certificate trustedCert = null;
        boolean found = false;
        Enumeration keys = trustedCerts.keys();
        while (!found && keys.hasMoreElements())
        {
            trustedCert = (X509Certificate)keys.nextElement();
            // Several trusted certificates can share a subject DN; the loop keeps going until one
            // whose key verifies the signature.
            if (cert.getIssuerDN().equals(trustedCert.getSubjectDN()))
            {
                try
                {
                    cert.verify(trustedCert.getPublicKey());
                    found = true;
                } catch (Exception e)
                {
                }
            }
        }

        // trustedCert holds the last examined entry even when nothing matched, so found decides
        // the result.
        return (found) ? trustedCert : null;
    }

    /**
     * Get the list of trusted certificate authorities.
     * @return An enumeration of the subject DNs of the trusted certificates
     */
    public Enumeration getTrustedPrincipals()
    {
        Vector DNs = new Vector();
        Enumeration keys = trustedCerts.keys();
        while (keys.hasMoreElements())
        {
            DNs.addElement( ((X509Certificate)keys.nextElement()).getSubjectDN() );
        }
        // Hashtable key order, so the order of principals is unspecified; a subject shared by two
        // entries appears twice.
        return DNs.elements();
    }

}
