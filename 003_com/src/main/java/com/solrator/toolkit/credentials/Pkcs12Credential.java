package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.provider.ECDSAPrivateKey;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;
import com.solrator.toolkit.x509.certstore.CertificateGraph;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs12.AuthenticatedSafe;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.pkcs.pkcs12.SafeBag;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.BasicConstraints;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the credential reader for loading PKCS#12 files.
 * 
 */
class Pkcs12Credential extends AbstractCredentials {
	/**
	 * Parsed once by the constructor; readCredentials verifies and decrypts this object in place.
	 */
	private PKCS12 pkcs12 = null;
	/**
	 * Stays null with the single-argument constructor, and then the CA chain is built only from
	 * certificates inside the PKCS#12 data.
	 */
	private X509Certificate[] certificates = null;

	/**
	 * Construct an object for use in reading PKCS#12 data from an
	 * InputStream.
	 */
	Pkcs12Credential(InputStream in) throws PKCSParsingException, IOException {
		pkcs12 = new PKCS12(in);
	}

	/**
	 * Construct an object for use in reading PKCS#12 data from an
	 * InputStream. The given certificates are used in addition to those in
	 * the PKCS#12 data when constructing the CA certificate chain; null
	 * entries are skipped.
	 */
	Pkcs12Credential(InputStream in, X509Certificate[] certs) throws PKCSParsingException, IOException {
		pkcs12 = new PKCS12(in);
		certificates = certs;
	}

    int getCredentialType() {
		return 7;
	}

	void loadCredentials(User user, SecureStringBuffer storePassword) throws UserBadPasswordException,
			CertificateException {
		// Can't load a credential from a temporary file
	}

	/**
	 * Read the credentials from the PKCS#12 format. E.g. this is called when
	 * the credential file is a PKCS#12 file.
	 */
	void readCredentials(User user, SecureStringBuffer storePassword) throws CertificateException,
			UserFatalException {
		this.user = user;

		List keysList = new ArrayList();
		List certsList = new ArrayList();

		/**
		 * Verify the password and decrypt the PKCS#12 data. The password
		 * characters are wiped whether this succeeds or not.
		 */
		char[] passwordBytes = null;
		try {
			passwordBytes = storePassword.toCharArray();

			// Verifying first means a wrong password gives "Incorrect password." instead of a
			// decryption error.
			if (pkcs12.verify(passwordBytes) == false) {
				throw new PKCSException("Incorrect password.");
			}

			pkcs12.decrypt(passwordBytes);
		} catch (Exception e) {
			// Only the message is kept here; the cause is not chained, unlike the wrapping catch
			// further down.
			throw new UserFatalException(e.getMessage());
		} finally {
			SecureUtils.wipe(passwordBytes);
			passwordBytes = null;
		}

		/**
		 * This is in a try catch block so that in the case of an uncaptured
		 * exceptions, we will throw a UserFatalException which will "wrap" the
		 * underlying exception.
		 */
		try {
			/**
			 * Grab all the safe bags from all the authentic safe objects. This
			 * method gets the keys and certificates.
			 */
			loadSafeBags(keysList, certsList);
			// Without this check an empty key list would give an empty array and keys[0] would
			// fail with an unclear error.
			if (keysList.size() == 0) {
				throw new PKCSException("Did not find any keys.");
			}

			/**
			 * This matches the keys to certificates. It removes those
			 * certificates that were matched to a key. So the remaining
			 * certificates in certsList are the CA certificates.
			 */
			KeyCertPair[] keys = matchKeysToCertificates(keysList, certsList);

			/**
			 * A CA certificate might not be in the PKCS12 file. So, also try
			 * to reconstruct the chain from the certificates that were passed
			 * in. It won't hurt if we have the same certificate more than
			 * once.
			 */
			if (certificates != null) {
				// These are added only after matching, so a passed-in certificate can never be
				// taken as a user certificate. It can only serve in chain building.
				for (int i = 0; i < certificates.length; i++) {
					if (certificates[i] != null) {
						certsList.add(certificates[i]);
					}
				}
			}

			/**
			 * Take the certificate that matches the first key. Use that
			 * certificate to find the CA/Root Certificate.
			 */
			X509Certificate userCertificate = keys[0].certificate;
			// subCaCertificate becomes the direct issuer of the user certificate.
			// rootCaCertificate stays null when that issuer is itself self-issued.
			X509Certificate subCaCertificate = null;
			X509Certificate rootCaCertificate = null;

			/**
			 * Try to find the intermediate (or the top level root CA
			 * certificate).
			 */
			for (int i = 0; i < certsList.size() && subCaCertificate == null; i++) {
				// The loop stops at the first candidate that survives every check, because its
				// condition requires subCaCertificate to still be null.
				subCaCertificate = (X509Certificate) certsList.get(i);

				/**
				 * The issuer of the user's certificate must be this CA
				 * certificate. This CA certificate may be self issued. In
				 * either case it must be a certificate that may act as a CA.
				 */
				if (userCertificate.getIssuerDN().equals(subCaCertificate.getSubjectDN()) == false) {
					subCaCertificate = null;
				} else if (subCaCertificate.isSelfIssued()) {
					/**
					 * If it is a self issued certificate, check that it is a
					 * valid CA certificate. Don't check the signature.
					 */
					if (isCaCertificate(subCaCertificate) == false) {
						subCaCertificate = null;
					}
				} else {
					if (isCaCertificate(subCaCertificate) == false) {
						subCaCertificate = null;
					} else {

						boolean foundTop = false;

						/**
						 * We are now at a certificate, which looks like it is
						 * a CA certificate suitable at the subordinate level.
						 * We need to run up the chain until we find the top
						 * level.
						 */
						Name expectedSubject = (Name) subCaCertificate.getIssuerDN();
						X509Certificate topLevelCa = null;

						// The loop exits only by setting foundTop or by throwing.
						while (foundTop == false) {
							topLevelCa = null;

							/**
							 * Look for the next certificate in the list of
							 * certs.
							 */
							for (int j = 0; j < certsList.size() && topLevelCa == null; j++) {
								X509Certificate temp = (X509Certificate) certsList.get(j);
								if (temp.getSubjectDN().equals(expectedSubject) == true) {
									topLevelCa = temp;
								}
							}

							/**
							 * After the search, if topLevelCa == null, then
							 * there were no more certificates.
							 */
							if (topLevelCa == null) {
								// A missing link above the sub-CA aborts the whole read even
								// though the sub-CA matched. The outer catch rethrows this
								// UserFatalException unchanged.
								throw new UserFatalException(
										"Unusable PKCS12 file: Could not find top-level root CA certificate.");
							} else {
								if (isCaCertificate(topLevelCa) == false) {
									throw new UserFatalException(
											"Unusable PKCS12 file: Could not find valid top-level root CA certificate.");
								}

								/**
								 * The ending condition is a certificate which
								 * is self-issued. If it is a self-issued
								 * certificate, the loop will stop.
								 */
								if (topLevelCa.isSelfIssued() == true) {
									foundTop = true;
									rootCaCertificate = topLevelCa;
								} else {
									/**
									 * We found one more CA certificate in the
									 * chain so we add it to the
									 * CertificateGraph.
									 */
									CertificateGraph.Graph().addCertificate(topLevelCa);

									/**
									 * The next certificate can be found by
									 * looking for the issuer of this
									 * certificate.
									 */
									expectedSubject = (Name) topLevelCa.getIssuerDN();
								}
							}
						} // end loop
					} // end else, i.e. this certificate is valid as a subCA
				} // end else (subCa certificate found but needs CA flag)
			} // end (for all CA certificates)

			/**
			 * We should have at least a sub-CA certificate, and possibly a root
			 * CA certificate.
			 */
			if (subCaCertificate == null) {
				// This is reached when no certificate names the user's issuer, or when every such
				// certificate failed isCaCertificate.
				throw new PKCSException("No valid CA certificate for this user");
			}

			/**
			 * Check that all the keys are from the same CA.
			 */
			for (int i = 1; i < keys.length; i++) {
				// keys[0] defined the sub-CA, so the check starts at 1. Only issuer names are
				// compared.
				if (keys[i].certificate.getIssuerDN().equals(subCaCertificate.getSubjectDN()) == false) {
					throw new PKCSException("User certificates are from different CAs.");
				}
			}

			// Add the keys, their certificates and the CA certificates to the
			// password protected CredentialSet.
			store = new CredentialSet(storePassword);

			for (int i = 0; i < keys.length; i++) {
				KeyInfo keyInfo = new KeyInfo(keys[i].privateKey, keys[i].certificate);

				store.addEntry(keyInfo);
			}

			// Primary is the issuer of the user certificates. Secondary is the self-issued top of
			// the chain, or null.
			store.setPrimaryCertificate(subCaCertificate);
			store.setSecondaryCertificate(rootCaCertificate);
		} catch (UserFatalException e) {
			throw e;
		} catch (Exception e) {
			// Every other failure, including the PKCSExceptions above, is wrapped with its cause.
			throw new UserFatalException("Invalid PKCS12 file", e);
		}

		// This is reached only when the store was fully built.
		setPassword(storePassword);
	}

	/**
	 * Load the safe bags into the keysList and certificatesList arrays.
	 */
	private void loadSafeBags(List keysList, List certificatesList) {
		AuthenticatedSafe[] authentic = pkcs12.getAuthenticatedSafes();
		// With no safes both lists stay empty, which readCredentials reports as "Did not find any
		// keys."
		if (authentic == null) {
			return;
		}

		for (int i = 0; i < authentic.length; i++) {
			SafeBag[] safeBags = authentic[i].getSafeBags();
			for (int j = 0; j < safeBags.length; j++) {

				// Capture any keys or certificates.
				ObjectID type = safeBags[j].getBagType();
				// Shrouded and plain key bags are both taken as keys. Bags of any other type are
				// ignored.
				if (type.equals(ObjectID.pkcs12_pkcs8ShroudedKeyBag) || type.equals(ObjectID.pkcs12_keyBag)) {
					KeyBag keyBag = (KeyBag) safeBags[j];
					PrivateKey privateKey = keyBag.getPrivateKey();
					keysList.add(privateKey);
				} else if (type.equals(ObjectID.pkcs12_certBag)) {
					CertificateBag certBag = (CertificateBag) safeBags[j];
					// Bag order decides which candidate CA certificate is tried first.
					certificatesList.add(certBag.getCertificate());
				}
			}
		}
	}

	/**
	 * This method matches each found key to a certificate. A certificate
	 * that can successfully verify a signature made with the key is
	 * considered the key's end user certificate.
	 * <p>
	 * Certificates that have been matched to a key are removed from
	 * certsList.
	 * 
	 * @param keysList
	 *            a list of private keys. Each key should have a matching
	 *            certificate.
	 * @param certsList
	 *            a list of certificates. Either matching a key or belonging
	 *            to the CA.
	 * @return KeyCertPair(s) are pairs of keys to certificates.
	 */
	private KeyCertPair[] matchKeysToCertificates(List keysList, List certsList) throws PKCSException {
		KeyCertPair[] keyCerts = new KeyCertPair[keysList.size()];
		KeyCertPair keyCert = null;
		// The content is irrelevant; only whether a signature made with the key verifies under a
		// certificate's public key matters. The same bytes are used for both steps, so the default
		// charset does not affect the outcome.
		byte[] signBytes = "fixed string for signing".getBytes();

		/**
		 * Loop until every key is matched. So in this loop, we will try to
		 * match the ith key to a certificate.
		 */
		for (int i = 0; i < keysList.size(); i++) {
			keyCert = null;

			/**
			 * Try all certificates until one matches this key.
			 */
			for (int c = 0; c < certsList.size(); c++) {
				X509Certificate certificate = (X509Certificate) certsList.get(c);
				PrivateKey privateKey = (PrivateKey) keysList.get(i);

				try {
					/**
					 * Get a signature instance and check that the given
					 * certificate is valid for the key given.
					 */
					Signature signature = null;
					int privateKeyType = 0;
					// Each key type gets its SHA-1 signature variant. Any other key type skips
					// every certificate and ends in "Could not match keys to certificates."
					if (privateKey instanceof RSAPrivateKey) {
						signature = AlgorithmID.SignatureAlgs.sha1WithRSAEncryption.getSignatureInstance();
						// The type code is passed on to EntrustPrivateKey and must agree with the
						// signature algorithm chosen.
						privateKeyType = 1;
					} else if (privateKey instanceof DSAPrivateKey) {
						signature = AlgorithmID.SignatureAlgs.dsaWithSHA1.getSignatureInstance();
						privateKeyType = 2;
					} else if (privateKey instanceof ECDSAPrivateKey) {
						signature = AlgorithmID.SignatureAlgs.ecdsaWithSHA1.getSignatureInstance();
						privateKeyType = 3;
					} else {
						// not a private key we can handle
						continue;						
					}					

					// A mismatch either returns false or throws. Both leave keyCert null for this
					// certificate.
					signature.initSign(privateKey);
					signature.update(signBytes);
					byte[] sigBytes = signature.sign();

					signature.initVerify(certificate.getPublicKey());
					signature.update(signBytes);
					boolean verified = signature.verify(sigBytes);
					if (verified) {
						/**
						 * If we get here, then the ith key matches the found
						 * certificate. So remember it. Whether a match was
						 * found is known by checking keyCert for each key.
						 */
						keyCerts[i] = new KeyCertPair(new AccessMarker());

						// The pair holds this wrapper built from the encoded key, not the key
						// object read from the bag.
						EntrustPrivateKey entKey = new EntrustPrivateKey(privateKeyType,
								privateKey.getEncoded(), true, true, certificate);

						keyCerts[i].privateKey = entKey;
						keyCerts[i].certificate = certificate;
						keyCert = keyCerts[i];

						/**
						 * Remove the matched certificate from the list, so it
						 * is not taken for a CA certificate later on when the
						 * CA certificate chain is reconstructed.
						 */
						certsList.remove(c);

						// Leaving right after remove(c) matters, because the indexes have shifted
						// and continuing the loop would skip a certificate.
						break;
					}
				} catch (Exception e) {
					// Assume that this is just some key mismatch
				}
			} // end for all certificates

			// One unmatched key fails the whole file, even if every other key matched.
			if (keyCert == null) {
				throw new PKCSException("Could not match keys to certificates.");
			}
		} // end for all keys.

		// No entry is null here, because every key either matched or caused a throw.
		return keyCerts;
	}

	/**
	 * Check that the specified certificate is valid as a CA certificate. Make
	 * sure that if a BasicConstraints extension is present, the CA flag is
	 * set.
	 */
	private boolean isCaCertificate(X509Certificate certificate) {
		BasicConstraints constraints = null;

		try {
			Object obj = certificate.getExtension(BasicConstraints.oid);
			constraints = (BasicConstraints) obj;
		} catch (X509ExtensionInitException e) {
			// an unparsable constraints extension does not reject the
			// certificate
			return true;
		}

		if (constraints != null) {
			// Only an explicit cA=false rejects the certificate; pathLenConstraint is not
			// considered.
			return constraints.ca();
		} else {
			// a certificate without BasicConstraints is accepted as a CA
			// certificate
			return true;
		}
	}
}
