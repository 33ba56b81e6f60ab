package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.capi.CertChainContext;
import com.solrator.toolkit.capi.CertContext;
import com.solrator.toolkit.capi.CertPropertyId;
import com.solrator.toolkit.capi.CryptKey;
import com.solrator.toolkit.capi.CryptKeyProvInfo;
import com.solrator.toolkit.capi.CryptProvider;
import com.solrator.toolkit.capi.ProviderType;
import com.solrator.toolkit.exceptions.CapiException;
import com.solrator.toolkit.exceptions.UserFatalException;

import iaik.x509.X509Certificate;

import java.util.Iterator;
import java.util.List;

/**
 * Reads credentials from an identity or an array of certificate contexts. If
 * the credentials are loaded from an identity, the identity supplies the keys
 * and the chain of certificates back to a root. If they are loaded from
 * contexts, each context is inspected and its chain built to see if it is a
 * valid entity certificate.
 * 
 */
final class CapiCredentialReader
        extends AbstractCredentials {
    private CertContext[] certContexts;
    private CapiIdentity identity;
    private static final iaik.asn1.ObjectID QC_COMPLIANCE_OID;
    private static final iaik.asn1.ObjectID QC_SYNTAX_OID;
    
    static {
        // Statement ids that mark a certificate as qualified; see isQualifiedCertificate.
        QC_COMPLIANCE_OID = new iaik.asn1.ObjectID("0.4.0.1862.1.1",
                    "id_etsi_qcs_QcCompliance");
        QC_SYNTAX_OID = new iaik.asn1.ObjectID("1.3.6.1.5.5.7.11.1",
                    "id_qcs_pkixQCSSyntax_v1");
    }

    /**
     * Constructs a credential reading object used to load credentials from an
     * array of certificate contexts. Once loaded the certificate contexts are
     * closed. Note that it clones the array of certificate contexts.
     */
    CapiCredentialReader(CertContext[] contexts) {
        // A null array fails here. The clone copies references only, so the contexts are shared
        // with the caller, and readCredentials closes them.
        certContexts  = contexts.clone();
    }

    /**
     * Constructs a credential reading object used to load credentials from a
     * CAPI identity.
     */
    CapiCredentialReader(CapiIdentity identity) {
        // A null identity is accepted here but makes readCredentials throw.
        this.identity = identity;
    }

    void readCredentials(User user,
                         com.solrator.toolkit.util.SecureStringBuffer password)
            throws UserFatalException {
        // Any earlier store is replaced. Each constructor sets only one of identity and
        // certContexts.
        store = new CredentialSet(password);
        try {
            if (identity != null) {
                loadFromIdentity();
            } else if (certContexts != null) {
                try {
                    loadFromContexts();
                } finally {
                    // Close the contexts whether or not loading succeeded.
                    for (int i=0; i<certContexts.length; i++) {
                        certContexts[i].close();
                    }
                }
            } else {
                throw new NullPointerException("Badly constructed CapiCredentialReader");
            }
        } catch (CapiException e) {
            // On failure the partly filled store is cleared, and any held password is wiped,
            // before rethrowing.
            release();
            throw new UserFatalException("Failed to read CAPI identity", e);
        } catch (UserFatalException e) {
            release();
            throw e;
        } catch (RuntimeException e) {
            release();
            throw e;
        }
     }
    
    void loadCredentials(User user,
            com.solrator.toolkit.util.SecureStringBuffer password) {
    	// no-op
    }

    private void loadFromContexts()
            throws CapiException, UserFatalException {
        X509Certificate cert, rootCert, capiCert;
        CertChainContext chain;
        CryptKeyProvInfo kpi;
        CryptProvider provider;
        CryptKey key;
        java.security.PrivateKey privateKey;
        KeyInfo keyInfo;

        rootCert = null;
        capiCert = null;

        for (int i=0; i<certContexts.length; i++) {
            // Contexts without key provider info are skipped, as are providers other than the four
            // RSA types below.
            kpi = (CryptKeyProvInfo)certContexts[i].getCertificateProperty(CertPropertyId.CERT_KEY_PROV_INFO_PROP_ID);
            if (kpi == null) {
                continue;
            }
            if ((kpi.getProviderType() != ProviderType.PROV_RSA_FULL) && (kpi.getProviderType() != ProviderType.PROV_RSA_AES) && (kpi.getProviderType() != ProviderType.PROV_RSA_SCHANNEL) && (kpi.getProviderType() != ProviderType.PROV_RSA_SIG)) {
                continue;
            }
            // Chains with fewer than two certificates have no issuer entry and are skipped.
            chain = certContexts[i].getCertificateChain(null, null, 0);
            if (chain == null) {
            	continue;
            }
            if (chain.getCertChain().size() < 2) {
                continue; // Only root
            }
            try {
                // The context's own certificate is used as the entity certificate. Index 1 of the
                // chain is the primary and the last entry is the root; in a two-certificate chain
                // they are the same, so no secondary is set.
                cert = new X509Certificate(certContexts[i].getCertBytes());
                CertContext rootContext = (CertContext) chain.getCertChain().get(chain.getCertChain().size() - 1);
                rootCert = new X509Certificate(rootContext.getCertBytes());
                CertContext issuerContext = (CertContext) chain.getCertChain().get(1);
                capiCert = new X509Certificate(issuerContext.getCertBytes());
            } catch (java.security.cert.CertificateException ce) {
                throw new UserFatalException("Bad certificate: ", ce);
            } finally {
                // The chain is closed even when a certificate fails to parse.
                chain.close();
            }

            /*
             * If it is a qualified certificate don't try to acquire the
             * key so that the user does not see a CAPI password prompt.
             */
            if (isQualifiedCertificate(cert) == true) {
                privateKey = new CapiDummyPrivateKey(kpi);
            } else {
                provider = CryptProvider.getInstance(kpi.getContainerName(), kpi.getProviderName(), kpi.getProviderType(), kpi.getFlags());
                key = CryptKey.getInstance(provider, kpi.getKeySpec());
                privateKey = CapiPrivateKey.getInstance(key);
            }
            keyInfo = new KeyInfo(privateKey,
                                  cert);
            store.addEntry(keyInfo);

            // Each accepted context overwrites the primary and the secondary, so the last one
            // accepted decides them. If none is accepted, neither is set.
            store.setPrimaryCertificate(capiCert);
            if (!capiCert.equals(rootCert)) {
                store.setSecondaryCertificate(rootCert);
            }
        }
    }

    /**
     * Every entry of the identity is used. Each chain from getChainToRoot must hold at least two
     * certificates, since index 1 is read.
     */
    private void loadFromIdentity()
            throws CapiException, UserFatalException {
        X509Certificate primaryCapiCertificate = null;
        X509Certificate secondaryCapiCertificate = null;
        KeyInfo keyInfo;
        java.security.PrivateKey privateKey;
        List chain;

        /*
         * While loading the keys, find the primary and the secondary
         * (if any) certificates.
         */
        for (Iterator iter = identity.getCertificatesAndKeys().iterator(); iter.hasNext(); ) {
            CapiCertificateAndKeyInfo userInfo = (CapiCertificateAndKeyInfo)iter.next();
            // Get the certifciate
            X509Certificate cert = userInfo.getCertificate();
            /*
             * If it is a qualified certificate don't try to acquire the
             * key so that the user does not see a CAPI password prompt.
             */
            if (isQualifiedCertificate(cert) == true) {
                privateKey = new CapiDummyPrivateKey(userInfo.getKeyProvInfo());
            } else {
                // Get the CRYPT_KEY_PROV_INFO
                CryptKeyProvInfo keyProvInfo = userInfo.getKeyProvInfo();
                // Acquire the provider
                CryptProvider key = CryptProvider.getInstance(keyProvInfo.getContainerName(), keyProvInfo.getProviderName(), keyProvInfo.getProviderType(), keyProvInfo.getFlags());
                CryptKey privKey = CryptKey.getInstance(key, keyProvInfo.getKeySpec());
                privateKey = CapiPrivateKey.getInstance(privKey);
            }
            keyInfo = new com.solrator.toolkit.credentials.KeyInfo(privateKey, cert);
            // The identity's archive flag is copied onto the key's attributes.
            keyInfo.getOtherData().setArchiveInfo(Boolean.valueOf(userInfo.isArchived()));
            store.addEntry(keyInfo);
            chain = userInfo.getChainToRoot();

            /*
             * Build up the certificate path. The second certificate in the
             * chain is taken as the primary; if the chain has more than two
             * certificates, the last one is taken as the secondary.
             */
            primaryCapiCertificate = (X509Certificate)chain.get(1);
            // A later entry with only two certificates leaves an earlier secondary in place.
            if (chain.size() > 2) { // Has root and intermediates
                secondaryCapiCertificate = (X509Certificate)chain.get(chain.size()-1);
            }
        }

        // With no entries the primary is set to null.
        store.setPrimaryCertificate(primaryCapiCertificate);
        /*
         * Only record the secondary certificate when it differs from the
         * primary one.
         */
        if (secondaryCapiCertificate != null
                && !primaryCapiCertificate.equals(secondaryCapiCertificate)) {
            store.setSecondaryCertificate(secondaryCapiCertificate);
        }
    }
    
    /**
     * Returns true when the QCStatements extension holds either statement id. An extension that
     * fails to parse counts as not qualified, so the real key is acquired.
     */
    private static boolean isQualifiedCertificate(iaik.x509.X509Certificate cert) {
    	iaik.x509.extensions.qualified.QCStatements qcStatements;
    	iaik.x509.extensions.qualified.structures.QCStatement statements[];

    	try {
    		qcStatements = (iaik.x509.extensions.qualified.QCStatements)cert.getExtension(iaik.x509.extensions.qualified.QCStatements.oid);
    		if (qcStatements != null) {
    			statements = qcStatements.getQCStatements();
    			if (statements != null) {
    				for (int i=0; i<statements.length; i++) {
    					if ((statements[i].getStatementID().equals(QC_COMPLIANCE_OID) == true) 
    						|| (statements[i].getStatementID().equals(QC_SYNTAX_OID) == true)){
    						return(true);
    					}
    				}
    			}
    		}
    	} catch (iaik.x509.X509ExtensionInitException ee) {
    	}
    	
    	return(false);
    }

	/**
	 * As EXTERNAL_TOKEN, this source fails all four type tests in the base class.
	 */
	int getCredentialType() {
		return (AbstractCredentials.EXTERNAL_TOKEN);
	}

}
