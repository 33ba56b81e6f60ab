/*
 * Writes a profile through ProfileWriter into memory and uploads the bytes to a roaming server
 * with RoamingFileUpdater. loadFrom must run before saveTo: it checks the source's credential type
 * and the server version, then stores the source that saveTo reads its user, certificates and
 * password from. Each saveTo builds an updater from either the logged-in user or a validated
 * certificate chain and verification key, decides whether to send password data, and uploads. The
 * passwordDirty and initialWriteDone flags carry state between saves.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.roaming.RoamingConfiguration;
import com.solrator.toolkit.roaming.RoamingException;
import com.solrator.toolkit.roaming.RoamingFileUpdater;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.CertVerifier;
import com.solrator.toolkit.x509.policies.ClientSettings;

import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

class RoamingCredentialWriter extends ProfileWriter {

    private String profileId;
    private RoamingConfiguration roamingConfig;
    private AbstractCredentials source;
    private boolean passwordDirty;
    private boolean initialWriteDone;

    RoamingCredentialWriter(String profileId, RoamingConfiguration config) {
	super();
	this.profileId = profileId;
	this.roamingConfig = config;
    }

    int getFormatCode() {
	return 6;
    }

    void setPasswords(SecureStringBuffer profilePassword, SecureStringBuffer transportPassword) {
	this.passwordDirty = true;
    }

    void loadFrom(AbstractCredentials source) throws UserFatalException {
	super.loadFrom(source);
	int sourceType = source.getCredentialType();
	// Only credential types 0, 1, 2, 3 and 12 may be written; any other type is rejected before
	// the server is contacted.
	if (sourceType != 0 && sourceType != 1 && sourceType != 2 && sourceType != 3 && sourceType != 12) {
	    throw new UserFatalException("Invalid Credential Reader; a RoamingCredentialWriter cannot be used to write a Digital Identity that was read using the given Credential Reader");
	}
	// Verify that we can use Roaming
	// (make sure the server version is not 5.0 or 5.1)
	RoamingFileUpdater updater = new RoamingFileUpdater(this.roamingConfig, null, null, null);
	try {
	    byte[] serverVersion = updater.getServerVersion(this.profileId);
	    if (Arrays.equals(serverVersion, RoamingFileUpdater.SERVER_VERSION_50)       || Arrays.equals(serverVersion, RoamingFileUpdater.SERVER_VERSION_51)) {
		throw new UserFatalException("Cannot write Digital Identity to the Roaming Server; Roaming Server version 6.0 or higher is required");
	    }
	} catch (IOException e) {
	    throw new UserFatalException("Cannot contact Roaming Server, writing a roaming Digital Identity is not possible.");
	} catch (RoamingException e) {
	    throw new UserFatalException("Error communicating with Roaming Server, writing a roaming Digital Identity is not possible.");
	}
	this.source = source;
    }
	
    void checkClientPolicy(AbstractCredentials source) throws UserFatalException {
        // A type 12 source skips the policy check; any other source needs valid client settings
        // that permit roaming.
        if (source.getCredentialType() != 12) {
            
            ClientSettings clientPolicy = source.getUser().getClientSettings();
            if (!clientPolicy.isValid()) {
                throw new UserFatalException("Valid client policy settings are required when creating a roaming digital identity or converting a desktop (non-roaming) digital identity to a roaming digital identity; valid client policy settings are automatically retrieved during online login (permission to use a roaming digital identity is controlled through client policy settings)");
            }
            if (!clientPolicy.getPermitRoaming()) {
                throw new UserFatalException("The user's client policy settings do not permit a roaming digital identity");
            }
        }
    }
    
    void saveTo(KeyInfo user) throws UserFatalException {
	// The profile is serialized into this buffer rather than a file so that its bytes can be
	// uploaded.
	ByteArrayOutputStream buff = new ByteArrayOutputStream();
	super.outputStream = buff;
	super.saveTo(user);
	// the profile is uploaded again on each write
	writable = true;
	byte[] profileBytes = buff.toByteArray();
	try { 
	    RoamingFileUpdater updater = null;
	    try {
		User ownerId = source.getUser();
		// A logged-in user authenticates the upload directly; otherwise the upload is signed with
		// the verification key and a chain validated from it.
		if (ownerId.isLoggedIn()) {
		    updater = new RoamingFileUpdater(this.roamingConfig, ownerId);				    
		} else {
		    // The pending-aware getters anchor the chain at the CA certificate that will be
		    // current, preferring the secondary over the primary.
		    X509Certificate signCert = source.getStore().getActiveSecondaryCertificate();
		    if (signCert == null) {
			signCert = source.getStore().getActivePrimaryCertificate();
		    }
		    CertVerifier chainFetcher = new CertVerifier(signCert, ownerId.getDirectory(), ownerId.getClientSettings());
		    X509Certificate[] chain = null;
		    try {
			X509Certificate[] rawChain = chainFetcher.validate(source.getStore().getVerificationEntry().getCertificate());
			// reverse the validated chain
			chain = new X509Certificate[rawChain.length];
			for (int i=0; i<rawChain.length; i++) {
			    chain[i] = rawChain[rawChain.length - i - 1];
			}
		    } catch (CertificationException e) {
			throw new UserFatalException("Could not write profile, could not find a certificate chain for the user");
		    }
		    updater = new RoamingFileUpdater(this.roamingConfig, ownerId, chain, source.getStore().getVerificationEntry().getPrivateKey());
		}
	    } catch (UserNotLoggedInException e) {
		throw new UserFatalException("Cannot update roaming profile as the user is not logged in");
	    }

	    boolean updatePassword = false;
            
	    // Password data is sent when the source is not a roaming identity, or is one under a
	    // different identity name, but only until this writer's first successful upload. It is
	    // also sent whenever setPasswords has been called since the last upload. Example:
	    // converting a desktop identity sends it on the first save, and a second save omits it.
	    if (this.source instanceof RoamingEpfCredentials) {
                String sourceProfileId = ((RoamingEpfCredentials)this.source).getIdentityName();
                if (!sourceProfileId.equals(this.profileId)) {
                    updatePassword = true;
                }
            } else {
                updatePassword = true;
            }
            if (updatePassword) {
                updatePassword = !this.initialWriteDone;
            }
	    if (passwordDirty || updatePassword) {
		// The password comes from the source, not from setPasswords, which only raises the dirty
		// flag.
		updater.setPasswordInfo(this.profileId, this.source.getPassword(), updatePassword);
	    }
	    updater.update(profileBytes);
	    // The flags are cleared only after the upload succeeds, so a failed attempt resends
	    // password data next time.
	    this.passwordDirty = false;
	    this.initialWriteDone = true;
	} catch (RoamingException e) {
	    throw new UserFatalException("Unable to write profile to Roaming Server", e);
	} catch (IOException e) {
	    throw new UserFatalException("Error communicating with Roaming Server", e);
	}
    }

    /**
     * Uses the same user-only updater as a logged-in saveTo and calls deregister for this writer's
     * profile id.
     */
    void deregisterProfile(AbstractCredentials orig) throws UserNotLoggedInException, RoamingException, IOException {
	RoamingFileUpdater updater = new RoamingFileUpdater(this.roamingConfig, orig.getUser());
	updater.deregister(this.profileId);
    }

}
