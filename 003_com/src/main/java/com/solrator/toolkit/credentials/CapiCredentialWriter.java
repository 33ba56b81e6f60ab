/*
 * Copies a credential set from another credential reader into the Windows CAPI certificate stores.
 * CA and primary certificates go to ROOT or CA. Each active entry's private key is imported into a
 * key container and its certificate added to MY, while retired entries are removed or marked
 * archived. loadFrom must run first, because it is the only place reader is set. The private
 * helpers share the provider, store and two context fields, opening them per certificate and
 * closing them through releaseResources, which saveTo also calls in its finally block.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.JniInitializer;
import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.capi.CapiKeyFormatter;
import com.solrator.toolkit.capi.CertContext;
import com.solrator.toolkit.capi.CertPropertyId;
import com.solrator.toolkit.capi.CertStore;
import com.solrator.toolkit.capi.CertStoreAddDisposition;
import com.solrator.toolkit.capi.CryptKey;
import com.solrator.toolkit.capi.CryptKeyProvInfo;
import com.solrator.toolkit.capi.CryptProvider;
import com.solrator.toolkit.capi.KeySpec;
import com.solrator.toolkit.capi.ProviderType;
import com.solrator.toolkit.exceptions.CapiException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserKeyManagementException;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 *  This plug-in supports the storage of credentials to the CAPI store.  <p>
 *
 *  Only the certificates, keys and key provider information are stored.  <p>
 *
 *  Changing the password is not supported on the CAPI identity store.
 */
class CapiCredentialWriter extends CredentialKind {
	/**
	 *  Information entered through the constructor.
	 */
	private boolean exportKeys;

	/**
	 *  This field is set in loadFrom.
	 */
	private AbstractCredentials reader;

	/**
	 * Set at the start of each saveTo: true only when the source settings carry both an identity
	 * version and an identity type. buildContainerName uses it to choose between the "4|" and "1|"
	 * container name layouts.
	 */
	private boolean hasKeyInfo;

	/**
	 * Opened per certificate by addCaCertificate and addKeyCertificate according to the public key
	 * type. importPrivateKey reads its provider name and type when a certificate has no key
	 * provider info, so it must be set before that call.
	 */
	private CryptProvider provider;

	private CertStore store;

	/**
	 *  This certificate will be the certificate passed to CAPI.
	 */
	private CertContext certificateContext;

	/**
	 * Holds the store's matching certificate when one exists; releaseResources closes it together
	 * with the other handles.
	 */
	private CertContext existingCertificateContext;

	CapiCredentialWriter(boolean export) {
		// Later passed to CryptKey.importKey as 1 when true and 0 when false.
		exportKeys = export;
	}

	/**
	 * Changing the password is not supported with this credential kind; this
	 * always throws.
	 */
	void authenticate(SecureStringBuffer oldPass, SecureStringBuffer newPass) throws UserFatalException {
		throw new UserFatalException("Change password is not supported with a CAPI credential writer.");
	}

	/**
	 *  Tests to see if this plug-in can be used.
	 *
	 *@return    Returns true if the CAPI JNI library has been initialized.
	 */
	boolean isValid() {
		return JniInitializer.isCapiInitialized();
	}

	/**
	 *  Stores the credentials reader after checking its kind.
	 */
	void loadFrom(AbstractCredentials reader) throws UserFatalException {
		if (!isValid()) {
			throw new UserFatalException("Cannot write to CAPI as JNI library has not been loaded.");
		}
		int type = reader.getCredentialType();
		// The accepted set includes 7, the value getKind returns for this writer; any other type
		// fails here before reader is changed.
		if (type != 2 && type != 3 && type != 1 && type != 0 && type != 7 && type != 12) {
			throw new UserFatalException("CAPI credential writers cannot be used with the given credential reader type");
		}
		this.reader = reader;
	}

	/**
	 *  Gets the kind of this credential writer.
	 *
	 *@return    the type of credentials this class writes
	 */
	int getKind() {
		return 7;
	}

	/**
	 * Order matters: CA certificates are added first, then the identity name is fixed, then every
	 * entry is processed. KeyException and CapiException failures become UserFatalException, and
	 * the finally block releases any handles left open.
	 */
	void saveTo(KeyInfo currentKeyInfo) throws UserFatalException {
		try {
			CredentialSet sourceSet = reader.getStore();
			boolean generation4;

			// Determine whether to use the generation 4 key naming scheme
			try {
				generation4 = (sourceSet.getSettings().getIdentityVersion() != null && sourceSet.getSettings().getIdentityType() != null);
			} catch (UserKeyManagementException e) {
				throw new UserFatalException("Could not extract required information from digital identity", e);
			}
			hasKeyInfo = generation4;

			// Add CA Certificates: Secondary & Extra
			X509Certificate secondaryCert = sourceSet.getSecondaryCertificate();
			if (secondaryCert != null) {
				addCaCertificate(secondaryCert);
			}
			List extras = sourceSet.getExtraCertificates();
			if (extras != null) {
				Iterator it = extras.iterator();
				while (it.hasNext()) {
					X509Certificate extra = (X509Certificate) it.next();
					addCaCertificate(extra);
				}
			}
			// Add the primary certificate
			addCaCertificate(sourceSet.getPrimaryCertificate());

			// Retrieve the stored identity name
			String name = sourceSet.getSettings().getOption("UniqueID");
			// Without a stored UniqueID, the name is built from the subject DN of the verification
			// certificate or, failing that, the encryption certificate.
			if (name == null) {
				// No stored name, derive one from the DN
				X509Certificate signingCert = sourceSet.getVerificationEntry().getCertificate();
				if (signingCert == null) {
					signingCert = sourceSet.getEncryptionEntry().getCertificate();
				}
				if (signingCert == null) {
					// With neither certificate present, a fixed string of 32 '1' characters is
					// used; otherwise the name is the hex form of the MD5 digest of the subject
					// DN's comparable string.
					char[] charname = new char[32];
					Arrays.fill(charname, '1');
					name = new String(charname);
				} else {
					ByteArray digest = null;
					AlgorithmID algorithm = null;
					try {
						byte[] dn = Util.toASCIIBytes(((Name) signingCert.getSubjectDN()).getComparableString());
						algorithm = AlgorithmID.MessageDigestAlgs.md5;
						MessageDigest hasher = algorithm.getMessageDigestInstance();
						digest = new ByteArray(hasher.digest(dn));
					} catch (NoSuchAlgorithmException e) {
						throw new SecurityException("An MS-CAPI credential writer a JCA/JCE cryptographic service provider (CSP) be installed that supports the '"
								 + algorithm.getJCAAlgName() + "' message digest algorithm: " + e.toString());
					}
					name = digest.toHexString();
				}
			}

			KeyInfo material = null;
			// Retired entries are passed to deleteCertificate. Active ones are imported only when
			// they have both a certificate and a private key, so certificate-only entries are
			// skipped.
			List energieses = sourceSet.getEntries();
			Iterator i = energieses.iterator();
			while (i.hasNext()) {
				material = (KeyInfo) i.next();
				if (!material.getOtherData().isRetired()) {
					if (material.getCertificate() != null && material.getPrivateKey() != null) {
						addKeyCertificate(material, name);
					}
				} else {
					deleteCertificate(material);
				}
			}
		} catch (KeyException e) {
			throw new UserFatalException("CAPI Export failed due to a bad key", e);
		} catch (CapiException e) {
			throw new UserFatalException("CAPI Export failed due to a problem in CAPI", e);
		} finally {
			releaseResources();
		}
	}

	/**
	 * Also receives the primary certificate, so a self-signed primary lands in ROOT and any other
	 * in CA. Only RSA and DSA keys select a provider; anything else raises InvalidKeyException,
	 * which saveTo reports as a bad key. A certificate already in the target store is left alone.
	 */
	private void addCaCertificate(X509Certificate cert) throws CapiException, InvalidKeyException {
		String target;
		if (cert.isSelfSigned()) {
			target = "ROOT";
		} else {
			target = "CA";
		}
		if (cert.getPublicKey() instanceof DSAPublicKey) {
			provider = CryptProvider.getInstance(null, null, ProviderType.PROV_DSS, -268435456);

		} else if (cert.getPublicKey() instanceof RSAPublicKey) {
			provider = CryptProvider.getInstance(null, null, ProviderType.PROV_RSA_FULL, -268435456);
		} else {
			throw new InvalidKeyException("Only RSA and DSA CA keys can be exported to CAPI at this time");
		}
		store = CertStore.openSystemStore(provider, target);
		certificateContext = CertContext.createCertificateContext(1, cert);
		existingCertificateContext = store.findCertificateInStore(certificateContext);
		if (existingCertificateContext != null) {
			releaseResources();
			return;
		}
		store.addCertificateContextToStore(certificateContext, CertStoreAddDisposition.CERT_STORE_ADD_USE_EXISTING);
		releaseResources();
	}

	private void addKeyCertificate(KeyInfo material, String uniqueIdentityID) throws CapiException, KeyException {
		X509Certificate cert = material.getCertificate();
		if (cert.getPublicKey() instanceof DSAPublicKey) {
			provider = CryptProvider.getInstance(null, null, ProviderType.PROV_DSS, -268435456);
		} else if (cert.getPublicKey() instanceof RSAPublicKey) {
			provider = CryptProvider.getInstance(null, null, ProviderType.PROV_RSA_FULL, -268435456);
		} else {
			throw new InvalidKeyException("Only RSA and DSA keys can be exported to CAPI at this time");
		}
		store = CertStore.openSystemStore(provider, "MY");
		certificateContext = CertContext.createCertificateContext(1, cert);
		existingCertificateContext = store.findCertificateInStore(certificateContext);
		if (existingCertificateContext != null) {
			// A matching certificate that already carries key provider info is taken as installed
			// and skipped. One without it is closed, and the key is imported again before the new
			// context is added.
			if (hasKeyProvInfo(existingCertificateContext)) {
				releaseResources();
				return;
			}
			existingCertificateContext.close();
			existingCertificateContext = null;
		}
		importPrivateKey(certificateContext, material, uniqueIdentityID);
		store.addCertificateContextToStore(certificateContext, CertStoreAddDisposition.CERT_STORE_ADD_USE_EXISTING);
		releaseResources();
	}

	/**
	 * Sets the friendly name, then reuses container, provider name and type from the context's key
	 * provider info when present; otherwise it builds a container name and takes the provider name
	 * and type from the shared provider. After the import, or when the container reports
	 * NTE_EXISTS, it writes fresh key provider info with the chosen key spec onto the context,
	 * which addKeyCertificate then adds to MY.
	 */
	private void importPrivateKey(CertContext context, KeyInfo material, String uniqueIDID) throws CapiException, KeyException {
		setFriendlyName(context, material);
		CryptKeyProvInfo keyProvInfo = (CryptKeyProvInfo) context.getCertificateProperty(CertPropertyId.CERT_KEY_PROV_INFO_PROP_ID);
		String cName;
		String pName;
		ProviderType pt;
		if (keyProvInfo == null) {
			cName = buildContainerName(material, uniqueIDID);
			pName = provider.getProviderInfo().getProviderName();
			pt = provider.getProviderInfo().getProviderType();
		} else {
			cName = keyProvInfo.getContainerName();
			pName = keyProvInfo.getProviderName();
			pt = keyProvInfo.getProviderType();
		}
		// Stays AT_SIGNATURE for DSA keys; only the RSA exchange branch changes it.
		KeySpec keySpec = KeySpec.AT_SIGNATURE;
		try {
			CryptProvider cp
			 = CryptProvider.getInstance(cName, pName, pt, 8);
			byte[] keyData;
			PrivateKey key = material.getPrivateKey();
			byte[] data = CredentialKind.extractKeyData(key);
			if (key.getAlgorithm().equalsIgnoreCase("RSA")) {
				Integer usage = material.getOtherData().getKeyUsage();
				// Key usage bits keyEncipherment and dataEncipherment mark an exchange key. A key with usage set and
				// neither bit is imported as a signature key; a key with no usage at all, or
				// either bit, is imported as an exchange key.
				if (usage != null && (usage.intValue() & (KeyUsage.keyEncipherment | KeyUsage.dataEncipherment)) == 0) { // signature key
					// For example, a usage of digitalSignature alone masks to 0 and takes this
					// branch. keyEncipherment alone, or a null usage, goes to the exchange branch.
					keyData = CapiKeyFormatter.formatKey(data, 1);
				} else { // else create as exchange
					keyData = CapiKeyFormatter.formatKey(data, 0);
					keySpec = KeySpec.AT_KEYEXCHANGE;
				}
			} else if (key.getAlgorithm().equalsIgnoreCase("DSA")) {
				keyData = CapiKeyFormatter.formatKey(data, 2);
			} else {
				// Raw key bytes are wiped on this path too, since the wipe below is not reached
				// when throwing.
				SecureUtils.wipe(data);
				throw new CapiException("Only RSA and DSA keys can be exported at this time.");
			}
			// wipe private key data
			SecureUtils.wipe(data);
			try {
				// keyData is wiped in the finally whether the import succeeds or fails.
				CryptKey ck = CryptKey.importKey(cp, keyData, null, exportKeys ? 1 : 0);
				ck.close();
				cp.close();
			} catch (CapiException excp) {
				// On a failed import the provider is closed and the same container is opened again
				// with flag 16 before the original exception is rethrown.
				cp.close();
				CryptProvider.getInstance(cName, pName, pt, 16);
				throw excp;
			} finally {
				SecureUtils.wipe(keyData);
			}
		} catch (CapiException excp) {
			// NTE_EXISTS is tolerated, so an existing container with that name is kept and still
			// recorded in the key provider info below; every other CAPI error propagates.
			if (excp.getSystemError() != com.solrator.toolkit.capi.Error.NTE_EXISTS) {
				throw excp;
			}
		}
		keyProvInfo = new CryptKeyProvInfo(cName, pName, pt, 0, keySpec);
		context.setCertificateProperty(CertPropertyId.CERT_KEY_PROV_INFO_PROP_ID, keyProvInfo);
	}

	/**
	 * A CapiException while reading the property counts as no key provider info, so
	 * addKeyCertificate reimports rather than failing.
	 */
	private boolean hasKeyProvInfo(CertContext context) {
		try {
			if (null != context.getCertificateProperty(CertPropertyId.CERT_KEY_PROV_INFO_PROP_ID)) {
				return true;
			} else {
				return false;
			}
		} catch (CapiException excp) {
			return false;
		}
	}

	/**
	 * Uses the last common name RDN of the subject, or the whole DN when there is none, followed
	 * by the entry's description. For example, CN "Test User" with description "Signing" gives
	 * "Test User Signing certificate". A null subject gives "Unknown user ..." instead.
	 */
	private void setFriendlyName(CertContext context, KeyInfo material) throws CapiException {
		Name name = null;
		String n;
		name = (Name) material.getCertificate().getSubjectDN();
		if (name != null) {
			String[] ret = name.getRDNs(ObjectID.commonName);
			if (ret.length > 0) {
				n = ret[ret.length - 1];
				n += " " + material.getOtherData().getDescription() + " certificate";
			} else {
				n = name.toString() + " " + material.getOtherData().getDescription() + " certificate";
			}
		} else {
			n = "Unknown user " + material.getOtherData().getDescription() + " certificate";
		}
		context.setCertificateProperty(CertPropertyId.CERT_FRIENDLY_NAME_PROP_ID, n);
	}

	/**
	 * Generation 4 layout is 4|description|keyVersion|streamIndex|uniqueName, e.g.
	 * "4|Signing|2|0|abc". Otherwise it is 1|80| for a key with usage set and neither encipherment
	 * bit, else 1|20|, then streamIndex|uniqueName, e.g. "1|80|0|abc". The usage test is the same
	 * as in importPrivateKey, so the prefix agrees with the imported key spec.
	 */
	private String buildContainerName(KeyInfo material, String uniqueName) {
		StringBuffer rv = new StringBuffer(64);
		if (hasKeyInfo) {
			rv.append("4|");
			rv.append(material.getOtherData().getDescription());
			rv.append('|');
			rv.append(material.getOtherData().getKeyVersion());
			rv.append('|');
			rv.append(material.getOtherData().getStreamIndex());
			rv.append('|');
			rv.append(uniqueName);
		} else {
			rv.append("1|");
			Integer usage = material.getOtherData().getKeyUsage();
			if (usage != null && (usage.intValue() & (KeyUsage.keyEncipherment | KeyUsage.dataEncipherment)) == 0) { // signature key
				rv.append("80|");
			} else {
				rv.append("20|");
			}
			rv.append(material.getOtherData().getStreamIndex());
			rv.append('|');
			rv.append(uniqueName);
		}
		return rv.toString();
	}

	/**
	 * Works only on MY and returns early when the entry has no certificate or the store holds no
	 * match.
	 */
	private void deleteCertificate(KeyInfo material) throws CapiException {
		X509Certificate cert = material.getCertificate();
		if (cert == null) {
			return;
		}
		store = CertStore.openSystemStore(null, "MY");
		certificateContext = CertContext.createCertificateContext(1, cert);
		existingCertificateContext = store.findCertificateInStore(certificateContext);
		if (existingCertificateContext == null) {
			releaseResources();
			return;
		}
		try {
			// Same usage test as importPrivateKey: a null usage or an encipherment bit counts as
			// non-signing, and such certificates stay in the store with the archived property set.
			boolean non_signing = true;
			Integer usage = material.getOtherData().getKeyUsage();
			if (usage != null && (usage.intValue() & (KeyUsage.keyEncipherment | KeyUsage.dataEncipherment)) == 0) { // signature key
				non_signing = false;
			}
			if (non_signing) {
				existingCertificateContext.setCertificateProperty(CertPropertyId.CERT_ARCHIVED_PROP_ID, null);
			} else {
				// For signature certificates, the key container named in the provider info is
				// opened with flag 16, ignoring CAPI errors, and then the certificate is removed
				// from the store.
				try {
					CryptKeyProvInfo keyProvInfo = (CryptKeyProvInfo) existingCertificateContext.getCertificateProperty(CertPropertyId.CERT_KEY_PROV_INFO_PROP_ID);
					if (keyProvInfo != null) {
						CryptProvider.getInstance(keyProvInfo.getContainerName(), keyProvInfo.getProviderName(), keyProvInfo.getProviderType(), 16);
					}
				} catch (CapiException excp) {
				}
				existingCertificateContext.deleteCertificateFromStore();
			}
		} finally {
			releaseResources();
		}
	}

	/**
	 * Closes and nulls each shared handle, so repeated calls do nothing more and the next helper
	 * starts with empty fields.
	 */
	private void releaseResources() {
		if (existingCertificateContext != null) {
			existingCertificateContext.close();
			existingCertificateContext = null;
		}
		if (certificateContext != null) {
			certificateContext.close();
			certificateContext = null;
		}
		if (store != null) {
			store.close();
			store = null;
		}
		if (provider != null) {
			provider.close();
			provider = null;
		}
	}

	/**
	 * Deletes a stored identity
	 */
	void deleteIdentity(CapiIdentity identity) throws CapiException {
		// For each certificate and key of the identity, the key container is opened with flag 16,
		// with CAPI errors ignored, and then the matching certificate is deleted from MY. Handles
		// are released after each pass, and again in finally if a step throws.
		try {
			Iterator i = identity.getCertificatesAndKeys().iterator();
			CapiCertificateAndKeyInfo certAndKeyInfo;
			while (i.hasNext()) {
				certAndKeyInfo = (CapiCertificateAndKeyInfo) i.next();
				// Delete the key
				CryptKeyProvInfo keyProvInfo
				 = certAndKeyInfo.getKeyProvInfo();
				try {
					CryptProvider.getInstance(keyProvInfo.getContainerName(), keyProvInfo.getProviderName(), keyProvInfo.getProviderType(), 16);
				} catch (CapiException excp) {}
				// Delete the certificate
				store = CertStore.openSystemStore(null, "MY");
				certificateContext = CertContext.createCertificateContext(1, certAndKeyInfo.getCertificate());
				CertContext foundContext = store.findCertificateInStore(certificateContext);
				if (foundContext != null) {
					foundContext.deleteCertificateFromStore();
				}
				releaseResources();
			}
		} finally {
			releaseResources();
		}
	}
}
