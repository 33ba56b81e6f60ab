package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.KeyAndCertContainer;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.exceptions.UnknownURLProtocolException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.tracing.TraceLevel;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.revocation.ocsp.net.OCSPProtocolHandler;
import com.solrator.toolkit.x509.revocation.ocsp.net.OCSPProtocolHandlerFactory;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.x509.RevokedCertificate;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.ExtendedKeyUsage;
import iaik.x509.extensions.ReasonCode;
import iaik.x509.ocsp.BasicOCSPResponse;
import iaik.x509.ocsp.CertID;
import iaik.x509.ocsp.CertStatus;
import iaik.x509.ocsp.OCSPException;
import iaik.x509.ocsp.OCSPRequest;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.Request;
import iaik.x509.ocsp.RevokedInfo;
import iaik.x509.ocsp.SingleResponse;
import iaik.x509.ocsp.UnknownInfo;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.x509.ocsp.extensions.AcceptableResponses;
import iaik.x509.ocsp.extensions.Nonce;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * The OCSP RevocationChecker can check single certificates as well as certificate chains.  The RevocationChecker also
 * has an OCSPConfiguration which allows it to be customized for specific uses.
 * 
 */
public class OCSPRevocationChecker implements RevocationChecker {

	OCSPConfiguration configuration;
	ValidationInfo validationInfo;
	private static ObjectID ocspSigningOid = new ObjectID("1.3.6.1.5.5.7.3.9", "id-kp-ocspSigning");
	private static ObjectID ocspNoCheckOid = new ObjectID("1.3.6.1.5.5.7.48.1.5", "id-pkix-ocsp-nocheck");
	private static int fileCounter = 0;
	private static final int MAX_FILE_COUNT = 1000;
	/**
	 * Set by the check overloads from the position in the chain and read by findIssuerCertificate.
	 * It keeps its value between calls.
	 */
	X509Certificate issuerCandidate = null; //checked first when looking up the issuer of a certificate
	
	/**
	 * Maps a checked certificate to its last SingleResponse. It is used only when nonces are off.
	 */
	HashMap responseCache = new HashMap();
	RevocationManager revocationManager = null;
	private static final String FIPS_SIGNATURE_ALGORITHM = "FIPS186_2usingSHA1";
	private static final int NONCE_LENGTH = 16;
	private static final String PROVIDER_NAME = "Entrust";
	private KeyAndCertContainer keyContainer;
	/**
	 * 4,000,000 ms is 66 min 40 s. It widens both the thisUpdate check and the nextUpdate check by
	 * that amount.
	 */
	protected static final int CLOCK_SKEW = 4000000; //millisecs. Time in milliseconds that will be allowed between system times of the tookit host and the OCSP Responder
	

	/**
	 * Creates a new OCSPRevocationChecker.  To sign OCSP Requests, a KeyAndCertContainer with valid key information needs to be supplied and the OCSPConfiguration needs to be configured
	 * to sign OCSP requests.
	 */
	public OCSPRevocationChecker(OCSPConfiguration ocspConfig, KeyAndCertContainer keyContainer, ValidationInfo vi) {
		if (ocspConfig == null) {
			throw new IllegalArgumentException("The OCSPConfiguration cannot be null");
		}
		if (vi == null) {
			throw new IllegalArgumentException("ValidationInfo cannot be null");
		}
		this.configuration = ocspConfig;
		// May be null. Requests can then neither be signed nor carry a requestor name.
		this.keyContainer = keyContainer;
		this.validationInfo = vi;
	}

	/**
	 * Checks the status of each certificate in the supplied array, starting from the last index and ending with the
	 * zero index.  If the array is null nothing is checked.
	 * 
	 *@param certs - the certificate chain to be checked
	 *@throws CertificationException - if revocation checking is not successful or if an exception is thrown during the revocation checking 
	 */
	public void check(X509Certificate[] certs) throws CertificationException {
		// The chain is expected issuer first: the issuer of certs[i] is taken to be certs[i-1], so
		// the root sits at index 0. At index 0 the candidate from the previous step is kept;
		// findIssuerCertificate checks it before use.
		if (certs == null) {
			return;
		}
		//starts with index = length-1 (last cert in the chain)
		for (int i = certs.length -1; i >= 0; i--) {
			//use the previous certificate in the array as the issuer candidate
			if (i > 0) {
				issuerCandidate = certs[i-1];
			}
			this.check(certs[i], certs);
		}
	}
	
	/**
	 * Checks the status of the supplied certificate, which is found at the supplied index in the certificate array.
	 * 
	 * @param cert - the certificate for which revocation is to be checked
	 * @param certs - the certificate chain corresponding to the certificate being checked
	 * @param certIndex - the index of the certificate being checked in the chain.  If the certificate being checked is not in the array, set to 0.
	 * @throws CertificationException - if revocation checking is not successful or if an exception is thrown during the revocation checking 
	 */
	public void check(X509Certificate cert, X509Certificate[] certs, int certIndex) throws CertificationException {
		// A zero or out-of-range index leaves issuerCandidate unchanged.
		if (certIndex > 0 && certs != null && (certIndex < certs.length ) ) {
			//set the issuer candidate to the previous certificate in the array
			issuerCandidate = certs[certIndex -1];
		}
		this.check(cert, certs);
	}
		
	
	
	/**
	 * Checks the status of the supplied certificate.
	 * 
	 *@param cert - the certificate for which revocation is to be checked
	 *@throws CertificationException - if revocation checking is not successful or if an exception is thrown during the revocation checking 
	 */
	public void check(X509Certificate cert) throws CertificationException {
		this.check(cert, null);
	}
	/**
	 * Checks the status of the supplied certificate.  The AIA access locations of the certificate are tried first if AIA checking
	 * is configured, then the locally configured access location.
	 * 
	 * @param cert - the certificate for which revocation is to be checked
	 * @param certs - the certificate chain corresponding to the certificate being checked
	 * @throws CertificationException - if revocation checking is not successful or if an exception is thrown during the revocation checking 
	 */
	public void check(X509Certificate cert, X509Certificate[] certs) throws CertificationException {
		if (cert == null) {
			throw new CertificationException("OCSRevocationChecker(): check() - The certificate being checked for revocation is null!");
		}
		URL location = configuration.getURLLocation();
		// At least one source of responder URLs is needed: the certificate's AIA extension or the
		// locally configured location.
		if (!configuration.getAIAChecking() && location == null) {
			throw new CertificationException("OCSRevocationChecker(): check() - AIA Revocation checking is not configured and no Locally configured accessLocation is specified.  OCSP Revocation checking cannot proceed with this configuration!");
		}
		boolean sameLocation = false;
		URL aiaLocation;
		GeneralNames aiaLocations = null;
		if (configuration.getAIAChecking()) {
			
			aiaLocations = cert.getExtensionLocations(ObjectID.OCSP, AuthorityInfoAccess.oid);
			if (aiaLocations != null) {
				Enumeration aiaIterator = aiaLocations.getNames();
				//check if the configured URL matches any specified through AIA 
				while (aiaIterator.hasMoreElements()) {
	
					aiaLocation = OCSPConfiguration.convertAccessLocation((GeneralName) aiaIterator.nextElement());
					//if aiaLocation is null, the access location could not be converted to an OCSP URL, so skip it
					if (aiaLocation == null) {
						continue;
					}
					try {
						// doProcessOCSP2 returns true only for a good status. It returns false
						// only for a status outside good, revoked and unknown, and that also moves
						// on to the next location.
						if (doProcessOCSP2(cert, certs, aiaLocation)) {
							//if the processOCSP call doesnt throw an exception then all is valid and revocation checking is successful
							return;
						}
					} catch (CertificationException e) {
						//if processOCSP call throws an exception do not throw immediately but try next access location first
						if (e instanceof RevocationException) {
							throw e;
						} else {
							LOG.trace("OCSPRevocationChecker(): check() - A problem occured when processing the OCSP Message: " + e.getMessage(), e, TraceLevel.BASIC);
						}
						
					}
					// This is reached only after that AIA location failed, since success returns
					// above. The local location then counts as already tried and is not asked
					// again.
					if (location != null && location.equals(aiaLocation)) {
						sameLocation = true;
					}
				}
			} else {
				//if we are set to check the AIA extension, and there isnt an extension, then we need a valid local accessLocation
				if (location == null) {
					throw new CertificationException("OCSRevocationChecker(): check() - The Certificate does not contain an AIA extension that can be followed by this configuration and no local access location has been configured!");
				}
				LOG.trace("OCSRevocationChecker(): check() - The Certificate does not contain an AIA extension that can be followed by this configuration", TraceLevel.FINER);
			} 
		}
		if (location == null) {
			throw new CertificationException("OCSRevocationChecker(): check() - No AccessLocation defined for this locally configured user.  OCSP Revocation cannot be checked!");
		}
		
		if (sameLocation == true) {
			throw new CertificationException("OCSRevocationChecker(): check() - No need to check the locally defined Access Location, it has already been checked by the certificates AIA location"); 
		}
		boolean issuerFound = false;
		ArrayList issuerList = configuration.getCADNList(); //if the list is null or empty, the local access location is used for any issuer
		
		// With issuer DNs configured, the local responder is used only for certificates whose
		// issuer DN is in the list. Here the return value of doProcessOCSP2 is not looked at; only
		// its exceptions count.
		if (issuerList != null && issuerList.size() > 0) {
			//check whether the issuerDN is in the list
			for (int i = 0; i < issuerList.size(); i++) {
				if (cert.getIssuerDN().equals(issuerList.get(i))) {
					issuerFound = true;
				}
			}
			if (issuerFound == true) {
				//run processOCSP
				doProcessOCSP2(cert, certs, location);
			} else {
				throw new CertificationException("skipping local configuration because the following issuer DN " + cert.getIssuerDN() + " is not configured by this OCSPRevocationChecker");
			}
		} else {
			doProcessOCSP2(cert, certs, location);	
		}
	}

	/*
	 * Will return the issuer certificate for a given certificate and cert chain.  A self-signed certificate is its own issuer.
	 * Will then return the issuerCandidate cert if it is set and is the issuer.
	 * Otherwise will search through the supplied certificate array for the issuer.  This is done by matching DN fields.
	 * If no certificates were supplied then a check is done in the CertificateStore
	 * @return the issuer certificate or null if issuer not found
	 */
	private X509Certificate findIssuerCertificate(X509Certificate certificate, X509Certificate[] certificateSet) {
		// issuerCandidate is used only after isIssuer confirms it, so a value left over from an
		// earlier check does no harm.
		X509Certificate issuerCertificate = null;
		if (certificate == null) {
			return null;
		}
	  if (certificate.isSelfSigned()) {
		return certificate;
	  }
	  //already found the issuer
	  if ((issuerCandidate != null) && (X509Certificate.isIssuer(issuerCandidate, certificate))) {
		return issuerCandidate;
	  }
	  // After a non-empty array is searched without a match, issuerCertificate still holds the
	  // last element. The certificate store below is therefore consulted only when the array was
	  // null or empty.
	  if (certificateSet != null) {
	    for (int i = 0; i < certificateSet.length; i++) {
		  issuerCertificate = certificateSet[i];
		  //check if issuerDN matches the subjectDN and (isIssuer) of the supplied certificate
		  if ( (certificate.getIssuerDN().equals(issuerCertificate.getSubjectDN())) && (X509Certificate.isIssuer(issuerCertificate, certificate)) ) { 
			return issuerCertificate;		        
		  } 
	    }
      }
	  //no certificate array was searched, so we run a search in the certificate store for the issuer
	    if (issuerCertificate == null) {
			LOG.trace("OCSPRevocationChecker: getIssuerCert(): The Certificate's issuer certificate was not found in the provided certificate chain; checking the certificate store", TraceLevel.FINEST);
	    	CertificateSet result =  validationInfo.getCertificateStore().find(certificate.getIssuerDN());
	    	X509Certificate[] results = null;
	    	int len = 0;
	    	if (result != null) {
	    		results = result.getCertificates();
	    		len = results.length;
		    } else {
	          return null;
	        } 
	    	for (int i = 0; i < len; i++) { 
	    	 		if (X509Certificate.isIssuer(results[i], certificate)) {
	    	 			return results[i]; 
	    	 		}	 
	    	 	} 
	    	}
	    return null;
	}
	
	//returns the single response if one is found
	SingleResponse findSingleResponse(X509Certificate requestedCertificate, X509Certificate[] certificateSet, BasicOCSPResponse basicResponse) throws OCSPException {
		X509Certificate issuerCertificate = null;
		if (requestedCertificate == null || basicResponse == null) {
			return null;
		}
	  	issuerCertificate = findIssuerCertificate(requestedCertificate, certificateSet);
		return basicResponse.getSingleResponse(requestedCertificate, issuerCertificate);
	}
	
	//checks that the signers certificate has not been revoked
	boolean checkSignerRevocation2(X509Certificate[] signerCerts, X509Certificate signeeCert, X509Certificate[] certChain) throws CertificationException {
		LOG.trace("OCSPRevocationChecker: checkSignerRevocation() -  Checking revocation of the certificate which signed the OCSP response!", TraceLevel.FINER);
		if (signerCerts == null) {
			LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() -  Cannot check revocation of the certificate which signed the OCSP response because the certificate(s) are null!", TraceLevel.FINER);
			return false;
		}
		CertificationException lastCertEx = null;
		RevocationException lastRevEx = null;

		// The RevocationManager's list of certificates being checked is shared by nested checks.
		// Checking a signer below can start another revocation check, and a signer already in the
		// list means that check would come back to itself. Every exit from this method clears the
		// list.
		RevocationManager revManager = validationInfo.getRevocationManager();
		ArrayList currentChain = revManager.getCertificatesBeingChecked();
		for (int i = 0; i < signerCerts.length; i++) {
			// A responder signing the answer about its own certificate is accepted without further
			// checks.
			if (signerCerts[i].equals(signeeCert)) {
				currentChain.clear();
				LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() - The certificate which signed the OCSP response matches certificate whose revocation has been requested.  Certificate has been authorized", TraceLevel.FINER);
				return true;
			}
			if (currentChain.contains(signerCerts[i])) {
				currentChain.clear();
				throw new CertificationException("OCSPRevocationChecker: checkResponderCertRevocation() - Loop detected when trying to check revocation of the certificate which signed the OCSP response.");
			}
			currentChain.add(signerCerts[i]);
			try {
				// Validity is checked before the nocheck extension, so an expired or not yet valid
				// signer is never exempted by that extension.
				signerCerts[i].checkValidity();
			} catch (CertificateExpiredException e) {
				LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() - Revocation check of the certificate which signed the OCSP response failed! CertificateExpiredException was thrown with the following message: " + e.getMessage(), e, TraceLevel.FINE); 
				currentChain.clear();
				lastCertEx = new CertificationException("OCSPRevocationChecker: checkResponderCertRevocation() - The certificate which signed the OCSP response has expired: " + e.getMessage());
				continue;
			} catch (CertificateNotYetValidException e) {
				LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() - Revocation check of the certificate which signed the OCSP response signer failed! CertificateNotYetValidException thrown with the following message: " + e.getMessage(), e, TraceLevel.FINE);
				currentChain.clear();
				lastCertEx = new CertificationException("OCSPRevocationChecker: checkResponderCertRevocation() - The certificate which signed the OCSP response is not yet valid: " + e.getMessage());
				continue;
			} 
			try {
				// A signer carrying id-pkix-ocsp-nocheck is accepted without checking its own
				// revocation status.
				if ((signerCerts[i].getExtension(ocspNoCheckOid)) != null) {
						currentChain.clear();
						LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() - Revocation check of the certificate which signed the OCSP response successful! Extended Key usage of the certificate which signed the OCSP response contains the id-pkix-ocsp-nocheck object id!", TraceLevel.FINEST);
						return true;
				} else {
						LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() - The certificate which signed the OCSP response does not contain the id-pkix-ocsp-nocheck extension!", TraceLevel.FINEST);
				}
			} catch (X509ExtensionInitException e) {
				 LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation(): Could not read the id-pkix-ocsp-nocheck extension properly.", e, TraceLevel.FINEST);
			}catch (Exception e) {
				LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation():  Unable to extract the id-pkix-ocsp-nocheck extension from the certificate: " + e.getMessage(), e, TraceLevel.FINER);
			}

			
			RevocationManager responderManager = null;
			try {
				responderManager = validationInfo.getRevocationManager();
				if (responderManager != null) {
					LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() - Using local Revocation configuration to try and find revocation information for the certificate which signed the OCSP response.", TraceLevel.FINEST);
					responderManager.check(signerCerts[i], certChain, 0);
					LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() - Revocation check of signer successful!  Local revocation configuration was used to find revocation status of the certificate which signed the OCSP response", TraceLevel.FINEST);
					return true;
				}
			} catch (RevocationException e) {
				// The failure is kept rather than thrown, so the remaining signer certificates are
				// still tried. If all of them fail, a revocation is thrown in preference to any
				// other failure.
				LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() -  The OCSP responder Certificate with DN " + e.getCertificate().getSubjectDN() + " is revoked! ", TraceLevel.FINER);
				//we want to try all the alternate certificates, so save this exception for later
				lastRevEx = e;
				continue;
			} catch (CertificationException e) {
				LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() -  Exception thrown when checking revocation of the certificate which signed the OCSP response: " + e.getMessage(), TraceLevel.FINER);
				//we want to try all the alternate certificates, so save this exception for later
				lastCertEx = e;
				continue;
			}
		}
		currentChain.clear();
		LOG.trace("OCSPRevocationChecker: checkResponderCertRevocation() -  Revocation check of all authorized responder certificates failed!", TraceLevel.FINEST);
		if (lastRevEx != null) {
			throw lastRevEx;
		}
		if (lastCertEx != null) {
			throw lastCertEx;
		}
		// False means no signer was settled either way: the array was empty, or no
		// RevocationManager was available.
		return false;
	} 
	
	//generates an OCSPRequest populated with all the correct data values 
	OCSPRequest generateOCSPRequest2(X509Certificate cert, X509Certificate[] certificates, Nonce nonce) throws OCSPException, X509ExtensionException, NoSuchAlgorithmException, InvalidKeyException {
		if (cert == null) {
			throw new OCSPException("OCSPRevocationChecker: generateOCSPRequest() - The OCSP Request could not be generated because the target certificate was not supplied!");
		}
		// Signing needs the key container, so this combination fails before any of the request is
		// built.
		if (configuration.getSignRequest() && keyContainer == null) {
			throw new OCSPException("OCSPRevocationChecker: generateOCSPRequest() - This OCSPConfiguration is configured to sign OCSP requests, but no signing information is available!");
		}
		
		OCSPRequest request = new OCSPRequest();
		
		// Failing to get a requestor name is logged, not fatal, so the request, even a signed one,
		// may go out without one.
		if (configuration.getSignRequest() || configuration.getIncludeRequestorName()) {
		  try {
			if (keyContainer != null) {
				if (keyContainer.getVerificationCertificate() != null) {
					request.setRequestorName(new GeneralName(GeneralName.directoryName, keyContainer.getVerificationCertificate().getSubjectDN()));
				} else {
		    		LOG.trace("OCSPRevocationChecker: generateOCSPRequest() - The supplied KeyAndCertContainer does not include a verification certificate which can be used to generate the Requestor Name!  No Requestor Name can be included in the OCSP request!", TraceLevel.FINER);
		    	}
		    } else {
		    	LOG.trace("OCSPRevocationChecker: generateOCSPRequest() - No Key material has been supplied which can be used to generate a requestor Name!  No Requestor Name will be included in the OCSP request!", TraceLevel.FINER);
		    }
		  } 
			catch (UserNotLoggedInException ulIgnore) {
			  LOG.trace("OCSPRevocationChecker: generateOCSPRequest() - The User is Not Logged in, so it was impossible to get access to the verification certificate which is used to generate the Requestor Name!   No Requestor Name will be included in the OCSP request!", ulIgnore, TraceLevel.FINE);
		  	}
			catch (IllegalArgumentException iae) {
			  LOG.trace("OCSPRevocationChecker: generateOCSPRequest() - An IllegalArgumentException was thrown when trying to include the requestor Name.  No requestor name will be included!", iae, TraceLevel.FINE);
		  	} 
		}
		
		// The nonce, the other extensions and the request list are all set before sign() further
		// down, because the signature covers only what is present when sign() runs.
		if (nonce != null) {
			request.addExtension(nonce);
		}
		if (configuration.getIncludeAcceptableResponses()) {
			try {
				AcceptableResponses acceptableResponses = new AcceptableResponses();
				acceptableResponses.setAcceptableResponseTypes(new ObjectID[]{BasicOCSPResponse.responseType});
				request.addExtension(acceptableResponses);
			} catch (X509ExtensionException xe) {
				LOG.trace("OCSPRevocationChecker: generateOCSPRequest() - The AcceptableResponseTypes extension could not be added to the request: " + xe.getMessage(), xe, TraceLevel.FINEST);
			}
		}
		CertID certID = null;
		try {
			// The CertID is built from the issuer certificate found for cert. The issuer must
			// therefore be reachable through the chain, through issuerCandidate or in the
			// certificate store.
			certID  = new CertID(toIaik(configuration.getCertIDHashAlgorithm()), findIssuerCertificate(cert, certificates), cert.getSerialNumber());
		} catch (NoSuchAlgorithmException cide) {
			throw new NoSuchAlgorithmException("The Certificate ID could not be created because the algorithm " + configuration.getCertIDHashAlgorithm() + " was not defined: " + cide.getMessage());
		} catch (IllegalArgumentException iae) {
			throw new OCSPException("The Certificate ID could not be created because the issuer certificate " + cert.getIssuerDN() + " could not be found! " + iae.getMessage());
		}
		
		Request singleRequest = new Request(certID);
		
		Request[] reqList = {singleRequest};
        request.setRequestList(reqList);
		try {
			
			if (configuration.getSignRequest() && keyContainer != null && keyContainer.getSigningKey() != null) {
				X509Certificate[] verificationCertChain = findSignerCertChain2(keyContainer, configuration.getIncludeVerificationChain());
				if (verificationCertChain != null) {
				  request.setCertificates(verificationCertChain);
				} else {
					
				  //2 means that no certificates are to be included
				  if (configuration.getIncludeVerificationChain() != 2) {
					LOG.trace("OCSPRevocationChecker: generateOCSPRequest() - Could not include certificates because they were not available!", TraceLevel.FINE);
				  }
				}
				request.sign(toIaik(configuration.getSigningAlgorithm()), keyContainer.getSigningKey(), PROVIDER_NAME);
			}
		} catch (InvalidKeyException ike) {
			throw new InvalidKeyException("InvalidKeyException encountered when signing the OCSP Request: " + ike.getMessage());
		} catch (UserNotLoggedInException unle) {
			throw new InvalidKeyException("UserNotLoggedInException encountered when signing the OCSP Request.  Cannot access the private signing key material: " + unle.getMessage());
		} catch (NoSuchAlgorithmException nsae) {
			throw new InvalidKeyException("NoSuchAlgorithmException encountered when signing the OCSP Request: " + nsae.getMessage());
		} catch (OCSPException ose) {
			throw ose;
		}
		return request;
	}
	
	/**
	 * Option 0 includes only the verification certificate, 1 adds the CA chain, and 2 includes
	 * none and returns null. Any other value matches no case and yields an empty array. If
	 * UserFatalException interrupts, whatever was collected before it is returned.
	 */
	private X509Certificate[] findSignerCertChain2(KeyAndCertContainer keyAndCerts, int includeVerificationChainOption) throws OCSPException {
		if (keyAndCerts == null) {
			LOG.trace("OCSPRevocationChecker(): findSignerCertChain() - The supplied key material is null!", TraceLevel.FINE);
			return null;
		}
		ArrayList chainList = new ArrayList();
		X509Certificate[] chain = null;
		try {
			switch (includeVerificationChainOption) {
	  		case 0 :
	  			//include only the verification certificate, which must be present
	  			LOG.trace("OCSPRevocationChecker: findSignerCertChain() - Will try to include verification certificate in OCSP request", TraceLevel.FINER);
	  			if (keyAndCerts.getVerificationCertificate() != null) {
	  				chainList.add(keyAndCerts.getVerificationCertificate());
	  			} else {
	  				throw  new OCSPException("OCSPRevocationChecker(): findSignerCertChain() - Error:  No verification certificate found in supplied key container!");
	  			}
	  			break;
	  		case 1 :
	  			//include the verification certificate and the CA certificate chain
	  			LOG.trace("OCSPRevocationChecker: findSignerCertChain() - Will try to including full verification certificate chain in OCSP request", TraceLevel.FINER);
    			if (keyAndCerts.getVerificationCertificate() != null) {
    				chainList.add(keyAndCerts.getVerificationCertificate());
	  			} else {
	  				throw new OCSPException("OCSPRevocationChecker(): findSignerCertChain() - Error:  No verification certificate found in supplied key container!");
	  			}				
    			chain = keyAndCerts.getCaCertificateChain();
	  			if (chain != null) {
	  			    for (int i = 0; i < chain.length; i++) {
    			      chainList.add(chain[i]);
	  			    }
	  			} else {
	  				LOG.trace("OCSPRevocationChecker(): findSignerCertChain() - Warning:  No CA certificate chain available, cannot add to OCSP request!", TraceLevel.FINER);
	  			}
	  			break;
	  		case 2 :
	  			//omit all certificates
	  			LOG.trace("OCSPRevocationChecker: findSignerCertChain() - No signer certificates will be included in OCSP request", TraceLevel.FINER);
	  			return null;
	  		}
		}  catch (UserNotLoggedInException unle) {
			LOG.trace("OCSPRevocationChecker(): findSignerCertChain() - Cannot get any certificates, user not logged in!", unle, TraceLevel.FINER);
			return null;
		} catch (UserFatalException ufe) {
			LOG.trace("OCSPRevocationChecker(): findSignerCertChain() - Cannot build verification chain, only verification certificate will be returned", ufe, TraceLevel.FINER);
		}
			return (X509Certificate[]) chainList.toArray(new X509Certificate[0]);
	}
	
	//sends an OCSPRequest to the given location, using the protocol handler for the location's URL protocol
	OCSPResponse sendOCSPRequest2(OCSPRequest ocspRequest, URL location) throws UnknownURLProtocolException, IOException, InterruptedException, OCSPException {
		int success = 0;
		OCSPResponse response = null;
		OCSPProtocolHandler ocspConnect = null;
		// With finest tracing on, the request and the response are written to files numbered by
		// the shared static counter, so each pair carries the same number. The counter goes back
		// to 0 after 1000, so the names ocspRequest1.bin to ocspRequest1000.bin are reused.
		if (LOG.isFinestTraceEnabled()) {
			fileCounter++;
			ocspRequest.writeTo(new FileOutputStream("ocspRequest" + fileCounter + ".bin"));
		}

		try {
			ocspConnect = OCSPProtocolHandlerFactory.getOCSPProtocolHandler(location);
		} catch (UnknownURLProtocolException uperr) {
			throw new UnknownURLProtocolException("An Unknown protocol has been specified in the OCSP Access Location: " + location);
		}
		ocspConnect.setConnectTimeout(configuration.getConnectTimeout());
		ocspConnect.setReadTimeout(configuration.getReadTimeout());

		try {
			LOG.trace("OCSPRevocationChecker: sendOCSPRequest() - Sending OCSP request to " + ocspConnect.getResponderURL(), TraceLevel.BASIC);
			success = ocspConnect.sendRequest(ocspRequest);
		} catch (UnknownResponseException ure) {
			throw new UnknownResponseException("An unknown Response Exception was thrown while sending the OCSP Request: " + ure.getMessage(), ure.getResponseType(), ure.getUnknownResponse());
		} catch (IOException ie) {
			// A timeout keeps its own type, so callers can tell it apart from other I/O failures.
			if (ie instanceof SocketTimeoutException) {
				throw new SocketTimeoutException("The Connection timed out with the following message: " + ie.getMessage());
			} else {
			throw new IOException("An IOException was encountered while sending the OCSP Request: " + ie.getMessage());
			}
		} catch (InterruptedException ine) {
			throw new InterruptedException("An InterruptedException was thrown while sending the OCSP Request: " + ine.getMessage());
		} catch (CodingException ce) {
			// A CodingException is only logged. success then stays at 0 and is compared with the
			// handler's success code like any other result.
			LOG.trace("A CodingException was thrown while sending the OCSP Request: " + ce.getMessage(), ce, TraceLevel.FINEST);
		} 
		
		if (success != ocspConnect.getSuccessCode())
			LOG.trace("OCSPRevocationChecker: sendOCSPRequest() - Error connecting to " + location + ":" + ocspConnect.getResponseMessage(), TraceLevel.BASIC);
		else {
			LOG.trace("OCSPRevocationChecker: sendOCSPRequest() - Received response from " + ocspConnect.getResponderURL(), TraceLevel.BASIC);
			response = ocspConnect.getOCSPResponse();
		}
		
		if (response == null) {
			// A response is read only when the send reported the handler's success code, so any
			// other result ends here.
			throw new OCSPException("The Response received from the server is null");
		}
		if (LOG.isFinestTraceEnabled()) {
			response.writeTo(new FileOutputStream("ocspResponse" + fileCounter + ".bin"));
			if (fileCounter == MAX_FILE_COUNT) {
				fileCounter = 0;
			}
		}

	return response;
	}

	//checks whether the single response carries the CertID of the request
	boolean certIdMatches(SingleResponse response, Request request) {
		if (response == null || request == null) {
			return false;
		}
		if (response.getCertID().equals(request.getCertID())) {
			return true;
		} else {
			return false;
		}
	}

	//checks that the thisUpdate time of the response is not in the future, allowing for clock skew
	boolean checkThisUpdateTime2(SingleResponse response) {
		if (response == null) {
			return false;
		}
		Date thisUpdateTime = response.getThisUpdate();
		if (thisUpdateTime == null) {
			LOG.trace("OCSPRevocationChecker: checkThisUpdateTime() - The ThisUpdateTime field in the Single Response is null.  The OCSP response cannot be accepted!", TraceLevel.BASIC);
			return false;
		}
		LOG.trace("OCSPRevocationChecker: checkThisUpdateTime() -  ThisUpdateTime is " + thisUpdateTime, TraceLevel.FINEST);
		// A response may be dated up to CLOCK_SKEW ahead of the local clock. For example, with
		// 4,000,000 ms (66 min 40 s), a thisUpdate 60 minutes in the future passes and one 70
		// minutes in the future fails.
		if ((thisUpdateTime.getTime() - CLOCK_SKEW) < ((new Date()).getTime())) {
			return true;
		}
		return false;
	}

	//checks that the nextUpdate time of the response has not passed, allowing for clock skew. Returns null if no nextUpdate time is given.
	Boolean checkNextUpdateTime2(SingleResponse response) {
		// The result has three states. Null means the response has no nextUpdate; doProcessOCSP2
		// accepts that, while checkCache2 evicts the entry.
		if (response == null) {
			return new Boolean(false);
		}
		Date nextUpdateTime = response.getNextUpdate();
		if (nextUpdateTime == null) {
			return null;
		}
		LOG.trace("OCSPRevocationChecker: checkNextUpdateTime() -  NextUpdateTime is " + nextUpdateTime, TraceLevel.FINEST);
		// A response stays usable until CLOCK_SKEW after its nextUpdate. For example, a nextUpdate
		// of 12:00 is still accepted at 13:06 and rejected from 13:06:40 on.
		if ((nextUpdateTime.getTime() + CLOCK_SKEW) > ((new Date()).getTime())) {
			return new Boolean(true);
		} 
		return new Boolean(false);
	}

	
		
	/**
	 * Collects every signer allowed to answer for requestedCert, from three sources: certificates
	 * configured locally as responders, the CA that issued requestedCert, and delegated
	 * responders. Returns null, never an empty array, when none qualifies.
	 */
	X509Certificate[] checkCertificateAuthorization2(X509Certificate[] signerCerts, X509Certificate requestedCert) { // returns null if there are no authorized certs 
		if (signerCerts == null) {
			return null;
		}
		CertificateSet authSigners = null;
		//1. Specifically authorized by the local configuration 
		ArrayList authorizedList = configuration.getResponderCertificateList();
		try {
			authSigners = new CertificateSet();
		} catch (ClassNotFoundException e) {
		
			LOG.trace("OCSPRevocationChecker: checkCertificateAuthorization() - ClassNotFoundException thrown: " + e.getMessage());
			return null;
		}
		if (authorizedList != null && authorizedList.size() > 0) {
  			for (int i = 0; i < authorizedList.size(); i++) {
				for (int j = 0; j < signerCerts.length; j++) {
					//find the authorized certificates from the OCSP signerCerts and add these to the list of authorized certs
					if (signerCerts[j].equals(authorizedList.get(i))) {
						authSigners.addElement(signerCerts[j]);
					}
				}
			}
		} 
		for (int i = 0; i < signerCerts.length; i++) {
			if (X509Certificate.isIssuer(signerCerts[i], requestedCert)) {
				authSigners.addElement(signerCerts[i]);
			}
		}
		//2. OCSP Signer field of Extended Key Usage contains the OCSP OID
		//Certificate is designated by CA specifically to issue OCSP Responses
		X509Certificate caCert = findIssuerCertificate(requestedCert, null);
		for (int i = 0; i < signerCerts.length; i++) {
			ObjectID[] extendedKeyUsageList = null;
			try {
			   ExtendedKeyUsage extKeyUsageExtension = (ExtendedKeyUsage) signerCerts[i].getExtension(ExtendedKeyUsage.oid);
			   extendedKeyUsageList = extKeyUsageExtension.getKeyPurposeIDs();
			   for (int j = 0; j < extendedKeyUsageList.length; j++) {
				   // A delegated responder must carry id-kp-ocspSigning, have the same issuer DN
				   // as the requested certificate, and be signed by that issuer's key. verify
				   // throws on a bad signature, so the add is reached only for a verified signer.
				   // Any failure while reading the extension or verifying is logged, and that
				   // signer is skipped.
				   if ((extendedKeyUsageList[j].equals(ocspSigningOid)) && (caCert != null) && (signerCerts[i].getIssuerDN().equals(requestedCert.getIssuerDN()))) {
					   signerCerts[i].verify(caCert.getPublicKey());
					   authSigners.addElement(signerCerts[i]); 
				   }
			   }
			 } catch (Exception e) {
			   LOG.trace("OCSPRevocationChecker: checkCertificateAuthorization() - Unable to extract ExtendedKeyUsage from the certificate: " + e.getMessage(), e, TraceLevel.BASIC);
		     }
	     }
 		if (authSigners.size() == 0) {
			LOG.trace("OCSPRevocationChecker: checkCertificateAuthorization() - The OCSP Response signer certificate could not be authorized.  The OCSP Responders signer certificate may need to be locally configured.", TraceLevel.FINEST);
			return null;
		}
		return authSigners.getCertificates();
	}
	
	//performs an OCSP request for the certificate at the given location. If an exception is thrown, revocation checking fails.
	boolean doProcessOCSP2(X509Certificate singleCert, X509Certificate[] certChain, URL location) throws CertificationException {
		if (singleCert == null) {
			throw new CertificationException("No Certificate was supplied for revocation checking.");
		}
		boolean success = false;
		SingleResponse singleResponse = null;
		BasicOCSPResponse basicOCSPResponse = null;
		CertificationException authorizationException = null;

		// The cache is read and written only when nonces are off, because a cached response cannot
		// echo the nonce of a new request. A cache hit skips the request, the signature and
		// responder checks, and the nonce check, and goes straight to the status switch.
		if (!configuration.getUseNonce()) {
			singleResponse = checkCache2(singleCert); 
		}
		
		if (singleResponse == null) {
			OCSPRequest ocspRequest = null;
			OCSPResponse ocspResponse = null;
			boolean responseSuccessful = false;
			
			Nonce nonce = null;
			try {
				if (configuration.getUseNonce()) {
					nonce = generateNonce();
				}
				ocspRequest = generateOCSPRequest2(singleCert, certChain, nonce);
			} catch (InvalidKeyException ike) {
				throw new CertificationException("Caught an InvalidKeyException when generating the OCSPRequest.  The Exception contained the following message: " + ike.getMessage());
			} catch (NoSuchAlgorithmException nsae) {
				throw new CertificationException("Caught a NoSuchAlgorithmException when generating the OCSPRequest.  The Exception contained the following message: " + nsae.getMessage());
			} catch (X509ExtensionException xee) {
				throw new CertificationException("Caught a X509ExtensionException when generating the OCSPRequest.  The Exception contained the following message: " + xee.getMessage());
			} catch (OCSPException ose) {
				throw new CertificationException("Caught an OCSPException when generating the OCSPRequest.  The Exception contained the following message: " + ose.getMessage());
			}
			try {
				ocspResponse = sendOCSPRequest2(ocspRequest, location);
				
				int retries = configuration.getRetries();
				// The first response is already in hand, so a retry count of N gives at most N+1
				// sends, and each response goes through the switch. For example, 2 retries means
				// sends at the start, after the first check and after the second check, then a
				// third check, and the loop ends. A successful status sets retries to 0, so no
				// further send happens and the loop ends with retries at -1. A status the switch
				// does not list falls to default and is retried like internalError.
				do {
					switch (ocspResponse.getResponseStatus()) {
					case OCSPResponse.successful:
						responseSuccessful = true;
						retries = 0;
						basicOCSPResponse = ocspResponse.getResponse();
						LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - The responder sent an OCSP Response type of Successful.  Response will now be processed.", TraceLevel.BASIC);
						break;
					case OCSPResponse.internalError: 
						//retry several times, hoping for something better.
						LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - The responder sent an OCSP Response type of internalError.  Request will be attempted " + retries + " more times", TraceLevel.BASIC); 
						break;
					case OCSPResponse.malformedRequest:
						LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - The responder sent an OCSP Response type of malformedRequest.  Request will be attempted " + retries + " more times", TraceLevel.BASIC); 
						break;
					case OCSPResponse.tryLater: 
						LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - The responder sent an OCSP Response type of tryLater.  Request will be attempted " + retries + " more times", TraceLevel.BASIC);
						break;
					default :
						break; 
					// These two statuses leave the loop at once, with no retry. The catch below
					// rewraps them, so callers see only their message, prefixed as a sending
					// error.
					case OCSPResponse.sigRequired:
						throw new CertificationException("The Responder has send a Response status of 'Signature Required' - The OCSP Request needs to be signed.  Make sure the OCSPConfiguration in use is configured for signing for this OCSP Responder");
					case OCSPResponse.unauthorized:
						throw new CertificationException("The Responder has sent a Response status of 'Unauthorized' - This means that either the requestor name was excluded from the request or the requestor name was included in the request but the OCSP responder is not permitted to respond to requests from this requestor");
					}
					
					//if retries value more than zero and response status unsuccessful then keep trying
					if (retries > 0) { 
						ocspResponse = sendOCSPRequest2(ocspRequest, location);
					}
					retries--;
				} while (retries >= 0); 
			} catch (Exception e) {
				throw new CertificationException("OCSPRevocationChecker(): doProcessOCSP() - The following error occured when sending the OCSPRequest: " + e.getMessage());
			}
				
				// Reached when every send came back with a status that is retried rather than
				// thrown.
				if (!responseSuccessful) {
					throw new CertificationException("The OCSPResponseStatus has not returned a successful response after " + configuration.getRetries() + " retries.  Revocation status cannot be determined at this time.");
				}

					//only the single response matching the certificate is used
					SingleResponse[] singleResponseArray = basicOCSPResponse.getSingleResponses();
					// Only the single response whose CertID matches singleCert is used; the others
					// are ignored.
					if (singleResponseArray != null && singleResponseArray.length != 1) {
						LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - More than 1 singleResponse was contained in the BasicResponse.  Only the first request matching the certificate in question will be processed. ", TraceLevel.BASIC);
					}
				try {
					singleResponse = findSingleResponse(singleCert, certChain, basicOCSPResponse );
				} catch (OCSPException ocspe) {
					throw new CertificationException("The OCSP response returned does not match the certificate whos status has been requested: " + ocspe.getMessage());
				}
					//check that the thisUpdateTime is current
					if (!checkThisUpdateTime2(singleResponse)) {
						throw new CertificationException("The Single Response was updated at a future date.  The reponse cannot be trusted. Check the system time on the current machine.");
					}
					Boolean nextUpdateTimeValid = checkNextUpdateTime2(singleResponse); 
					
					//working with the assumption that all values not explicitly stated (null vs true false) are to be interpreted as valid
					if (nextUpdateTimeValid != null) {
						if (nextUpdateTimeValid.booleanValue() == false) {
							throw new CertificationException("The Next Update Time indicates that the response should already have been updated!  The reponse cannot be trusted.");
						}
					} else { 
						LOG.trace("OCSPRevocationChecker(): doProcessOCSP() -  No NextUpdateTime was specified in the OCSP response", TraceLevel.FINEST);
					}
					
					LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - ThisUpdate and NextUpdate times are valid in the OCSP response", TraceLevel.BASIC);
					
				X509Certificate[] signerCerts;
				try {
					//returns the signers certificates if the response is properly valid
					signerCerts = checkResponseValid2(basicOCSPResponse, singleCert);  
					if (signerCerts == null || signerCerts.length == 0) { 
						throw new CertificationException("No authorized OCSP responder certificate could be found for the OCSP response!  The response cannot be validated!");
					}
				} catch (Exception e) { 
					throw new CertificationException("An Exception was thrown when trying to validate the OCSP response: " + e.getMessage()); 
				}
				try {
					// A failed or undecided check of the signer does not stop processing. It is
					// kept as authorizationException and rejects only a good status below; revoked
					// and unknown statuses still raise their own exception, with it as the cause.
					if (!checkSignerRevocation2(signerCerts, singleCert, certChain)) { 
						authorizationException = new CertificationException("The revocation status of the certificate which signed the OCSP response could not be determined");
					}
				} catch (RevocationException e) {
					LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - The OCSP Responder Certificate was revoked and contained the following data: " + e.getMessage(), TraceLevel.BASIC);
					authorizationException = e; 
				}	catch (CertificationException e) {
					LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - The OCSP Responder Certificate status is unknown " + e.getMessage(), TraceLevel.BASIC);
					authorizationException = e;
				}
				
				LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - The OCSP Response Signature has been validated!", TraceLevel.BASIC);
				
				// When a nonce was sent, the response must return the same value. A missing nonce
				// or a different one rejects the response.
				if (configuration.getUseNonce()) {
					try {
						Nonce nonceReceived = (Nonce) basicOCSPResponse.getExtension(Nonce.oid);
						if (nonceReceived != null) {
							byte[] nonceRec = nonceReceived.getValue(); 
							byte[] nonceSent = nonce.getValue();
							if (!Arrays.equals(nonceRec, nonceSent)) {
								throw new CertificationException("The Nonce values of the sent and received response did not match!  The Response cannot be trusted.", authorizationException);
							} else {
								LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - The Nonce values of the sent and received response matched!", TraceLevel.FINEST);
							}
						} else {
							throw new CertificationException("The OCSP Response did not contain a nonce value!  The Response cannot be trusted.", authorizationException);
						}
					} catch (X509ExtensionInitException e){
							throw new CertificationException("An X509ExtensionInitException was thrown when attempting to retrieve the Nonce from the singleResponse: " + e.getMessage(), authorizationException);
					}
					LOG.trace("OCSPRevocationChecker(): doProcessOCSP() - The Nonce has been processed Successfully!", TraceLevel.BASIC);
				}
			}
		
			// On a cache hit, a response without a status is also removed from the cache.
			CertStatus certStatus = singleResponse.getCertStatus();
			if (certStatus == null) {
			responseCache.remove(singleCert);
			throw new CertificationException("The OCSP response did not contain certificate status information!", authorizationException);
			}
			
			int status = certStatus.getCertStatus();
			
			switch (status) {
			case CertStatus.good :
				// A good status counts only when the responder's own status was established, and
				// only then is it cached.
				if (authorizationException != null) { 
					throw new CertificationException("The revocation status of certificate with DN " + singleCert.getSubjectDN() + " is Good but the revocation status of the responder certificate was the following: " + authorizationException.getMessage(), authorizationException);
				} else {
					LOG.trace("The Certificate Status is Good.  Revocation Check complete!", TraceLevel.BASIC);
				}
				if (!configuration.getUseNonce()) {
					responseCache.put(singleCert, singleResponse);
				}
				
				success = true;
				break;
			case CertStatus.revoked:
				RevokedInfo revokeInfo = certStatus.getRevokedInfo();
				ReasonCode reasonCode = revokeInfo.getRevocationReason();
				String reason = "No ReasonCode specified";
				if (reasonCode != null) {
					reason = reasonCode.getReasonCodeName(); 
				}
				RevokedCertificate revokedCert = new RevokedCertificate(singleCert, revokeInfo.getRevocationTime());
				
				// Revoked and unknown answers are cached as well. Repeated checks then fail from
				// the cache, without contacting the responder, until the entry expires.
				if (!configuration.getUseNonce()) {
					responseCache.put(singleCert, singleResponse); 
				}
				// The RevocationException carries the certificate and its revocation time. check()
				// rethrows it without trying other locations.
				throw new RevocationException("The revocation status of certificate with DN " + singleCert.getSubjectDN() + " was revoked on " + revokeInfo.getRevocationTime() + " for reason: " + reason, authorizationException, singleCert, revokedCert);
				
			case CertStatus.unknown:
				UnknownInfo unknownInfo = certStatus.getUnknownInfo();
				String unknown = "No UnknownInfo specified";
				if (unknownInfo != null) {
					unknown = unknownInfo.toString(); 
					if (unknown.length() == 0) {
						unknown = "No UnknownInfo specified";
					}
				}
				
				if (!configuration.getUseNonce()) {
					responseCache.put(singleCert, singleResponse); 
				}
				throw new CertificationException("The revocation status of certificate with DN " + singleCert.getSubjectDN() + " Unknown reason specified as the following: " + unknown, authorizationException);
			 
			}
		return success;
	}
	
	
	//the configuration holds the toolkit's AlgorithmIDs, the OCSP classes take the iaik ones
	private static iaik.asn1.structures.AlgorithmID toIaik(com.solrator.toolkit.asn1.structures.AlgorithmID algorithm) throws NoSuchAlgorithmException {
		// The conversion goes through the ASN.1 form. An encoding failure is reported as
		// NoSuchAlgorithmException, so callers treat it as an unsupported algorithm.
		try {
			return new iaik.asn1.structures.AlgorithmID(algorithm.toASN1Object());
		} catch (CodingException e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}

	//generates a random Nonce Extension that can be put into an OCSP request
	private Nonce generateNonce() {
		// 16 bytes from the provider's default SecureRandom give a 128-bit nonce.
		SecureRandom nonceGenerator = Entrust.getDefaultSecureRandomInstance();
		byte[] nonceValue = new byte[NONCE_LENGTH];
		nonceGenerator.nextBytes(nonceValue);
		return new Nonce(nonceValue);
	}
	
	/*
	* checks the cache for a certificate.  If its not null then this will return a valid cached SingleResponse.
	* If it is null then assume that the certificate does not have a currently cached response.
	* @param certificate 
	* @return the cached SingleResponse.
	*/
	private SingleResponse checkCache2(X509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		SingleResponse response = null;
		// Only entries that have a nextUpdate stay cached. A response without one is stored after
		// a good check but removed at its next lookup, so it serves only once.
		if (responseCache.get(certificate) instanceof SingleResponse) {
			response = (SingleResponse) responseCache.get(certificate);
			if (response != null) {
				if (!checkThisUpdateTime2(response)) {
					LOG.trace("OCSPRevocationChecker: checkCache() - The Single Response contained in the OCSP response cache was updated at a future date.  The reponse cannot be trusted. Check the system time on the current machine.", TraceLevel.FINER);
					responseCache.remove(certificate);
					return null;
				}
				Boolean nextUpdateValid = checkNextUpdateTime2(response);
				if (nextUpdateValid == null) {
					LOG.trace("OCSPRevocationChecker: checkCache():  No NextUpdateTime was specified by the cached SingleResponse.  SingleResponse will be removed from the cache", TraceLevel.FINER);
					responseCache.remove(certificate);
					return null;
				}
				if ((nextUpdateValid.booleanValue() == false)) {
					LOG.trace("OCSPRevocationChecker: checkCache() -The Next Update Time indicates that the response should already have been updated!  The reponse cannot be trusted.", TraceLevel.FINER);
					responseCache.remove(certificate);
					return null;
				}
				LOG.trace("OCSPRevocationChecker: checkCache():  A valid SingleResponse for certificate with DN " + certificate.getSubjectDN() + " was found in the OCSP single response cache!", TraceLevel.FINER);
			}
		}
		return response;
	}
	
	/**
	 * Certificates from the response must pass both authorization and signature verification.
	 * Locally configured responder certificates count as authorized and only need to verify. Both
	 * lists are first narrowed to certificates with the same issuer DN as singleCert.
	 */
	X509Certificate[] checkResponseValid2(BasicOCSPResponse basicResponse, X509Certificate singleCert) {
		if (basicResponse == null) {
			return null;
		}
		// If authorized certificates from the response verify the signature then those certificates are returned, if locally configured certificates verify
		//the signature then those certificates are returned, if the issuer certificate verifies the signature, then that certificate is returned, if no certificates verify then null is returned
		
		X509Certificate[] certificates = basicResponse.getCertificates(); 
		if (certificates != null) {
			X509Certificate[] issuerCerts = checkIssuers2(certificates, singleCert);
			if (issuerCerts != null && issuerCerts.length > 0) {
				X509Certificate[] authorized = checkCertificateAuthorization2(issuerCerts, singleCert);
				if (authorized != null && authorized.length > 0) {
					X509Certificate[] verified = validateSignature2(basicResponse, authorized);
					if (verified != null && verified.length > 0) {
						return verified;
					} else {
						LOG.trace("OCSPRevocationChecker: checkResponseValid(): The certificates in the OCSP Response could not be authorized", TraceLevel.FINER);
					}
				}
			}
		}
		//set certificates to locally configured responder certificates
		certificates = configuration.getResponderCertificates();
		if (certificates != null) {
			X509Certificate[] issuerCerts = checkIssuers2(certificates, singleCert);
			if (issuerCerts != null && issuerCerts.length > 0) {
				X509Certificate[] verified = validateSignature2(basicResponse, issuerCerts);
				if (verified != null && verified.length > 0){
					return verified;
				} else {
					LOG.trace("OCSPRevocationChecker: checkResponseValid(): The locally configured certificates could not verify the OCSP Responce", TraceLevel.BASIC);
				}
			}
		}
		//try the issuer of the certificate
		X509Certificate issuer = findIssuerCertificate(singleCert, null);
		
		if (issuer != null) {
			X509Certificate[] verified = validateSignature2(basicResponse, new X509Certificate[]{issuer});
			if (verified != null && verified.length > 0) {
				return verified;
			}
		} else {
			LOG.trace("OCSPRevocationChecker: checkResponseValid(): The OCSP response could not be validated.  No authorized certificates could verify the OCSP Response", TraceLevel.BASIC);
		}
		return null;
	}

	/**
	 * Returns null only when either argument is null. Otherwise it returns an array, possibly
	 * empty, of the signers whose issuer DN equals singleCert's issuer DN.
	 */
	private X509Certificate[] checkIssuers2(X509Certificate[] signerCerts, X509Certificate singleCert) {
		X509Certificate[] returnCerts = null;
		if (signerCerts != null && singleCert != null) {
			ArrayList issuerCerts = new ArrayList();
			for (int i = 0; i < signerCerts.length; i++) {
				if (signerCerts[i].getIssuerDN().equals(singleCert.getIssuerDN())) {
					issuerCerts.add(signerCerts[i]);
				}
			} 
			LOG.trace("OCSPRevocationChecker: checkIssuers() - found " + issuerCerts.size() + " issuers for certificate with DN " + singleCert.getIssuerDN(), TraceLevel.FINEST);
			//return those which have the same issuerDN as singleCert
			return (X509Certificate[]) issuerCerts.toArray(new X509Certificate[0]);
		} 
		LOG.trace("OCSPRevocationChecker: checkIssuers() - No signer certificates available", TraceLevel.FINEST);
		return returnCerts;
	}
	 
	//returns the certificates which verify the signature of the BasicOCSPResponse
	X509Certificate[] validateSignature2(BasicOCSPResponse basicResponse, X509Certificate[] responseSigners) {  
		// Every signer whose key verifies the response is returned, not only the first.
		// Verification failures are logged and skipped, so when no signer verifies, the result is
		// an empty array.
		if (responseSigners == null) {
			return null;
		}
		if (basicResponse == null) {
			return null;
		}
		ArrayList returnCerts = new ArrayList();
		for (int i = 0; i < responseSigners.length; i++) {
			try {
				basicResponse.verify(responseSigners[i].getPublicKey(), PROVIDER_NAME);
				LOG.trace("OCSPRevocationChecker: validateSignature():  Signature was verified by Cert with DN: " + responseSigners[i].getSubjectDN(), TraceLevel.BASIC);
				returnCerts.add(responseSigners[i]);
			} catch (InvalidKeyException e) {
				LOG.trace("InvalidKeyException thrown when attempting to locate OCSP response signer certificate: " + e.getMessage(), e, TraceLevel.BASIC);
			} catch (NoSuchAlgorithmException e) {
				LOG.trace("NoSuchAlgorithmException thrown when attempting to locate OCSP response signer certificate: " + e.getMessage(), e, TraceLevel.BASIC);
			} catch (SignatureException e) {
				LOG.trace("SignatureException thrown when attempting to locate OCSP response signer certificate: " + e.getMessage(), e, TraceLevel.BASIC);
			}
		}
		return (X509Certificate[]) returnCerts.toArray(new X509Certificate[0]);
	}

	/*
	 * Compares the configuration of the two objects.  
	 * @param obj - the object with which this object is to be compared
	 *@return true if both objects have equal configurations
	 */
	public boolean equals(Object obj) {
		if( obj == this )
			return true;
		if( (obj == null) || (obj.getClass() != this.getClass()) )
			return false;
		OCSPRevocationChecker test = (OCSPRevocationChecker)obj;
		// Only the configuration is compared. The cache, the key container and issuerCandidate
		// take no part.
		return !(!test.configuration.equals(this.configuration));
		
	}	
}
