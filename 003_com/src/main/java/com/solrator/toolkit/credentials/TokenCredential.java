package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.pkcs11.JNIPKCS11;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This credential is used when an Entrust Digital Identity is created/recovered on a Cryptoki device.
 * 
 */

class TokenCredential extends AbstractCredentialCreator implements WriteContext {
	/** A handle to the PKCS#11 library */
	private PKCS11LibraryConnection p11LibConn;
	/** The JNI interface to the PKCS#11 library */
	private JNIPKCS11 jniP11;
	/**
	 * The read-write session stays open after a successful read and is handed to the logout
	 * listener. The read session is always closed.
	 */
	private long sessionHandle;
	private long slotId;
	/** The token PIN */
	private SecureStringBuffer pin;
	/** The key password */
	private SecureStringBuffer keyPassword;
	/** The token label */
	private String label;
	/** Defines if the user certificates are public on the token */
	private boolean publicUserCerts;
	/** Defines if the CA certificates are public on the token */
	private boolean publicCACerts;
	/** Copies of the key information of the keys that are EntrustPrivateKeys */
	private List apfKeyInfoList;
	/** The mechanism used to delete objects from the token */
	private TokenDeletionMechanism deletionMechanism;
	/** The Entrust profile version of the token */
	private int entrustProfileVersion;

	/**
	 * publicCACerts is false unless setPublicCACerts is called later.
	 */
	private TokenCredential(SecureStringBuffer storePassword, AuthorizationCode authorizationCode,
			PKCS11LibraryConnection p11LibConn, long slotId, boolean forRecovery) {
		super(storePassword, authorizationCode, forRecovery);
		this.slotId = slotId;
		this.p11LibConn = p11LibConn;
		// By default, the CA certificates are not public
		this.publicCACerts = false;
	}

	TokenCredential(SecureStringBuffer storePassword, AuthorizationCode authorizationCode,
			PKCS11LibraryConnection p11LibConn, long slotId, SecureStringBuffer pin,
			String label, boolean forRecovery) {
		this(storePassword, authorizationCode, p11LibConn, slotId, forRecovery);
		this.pin = pin;
		this.label = label;
	}

	TokenCredential(SecureStringBuffer storePassword, AuthorizationCode authorizationCode,
			PKCS11LibraryConnection p11LibConn, long slotId, SecureStringBuffer pin,
			SecureStringBuffer keyPassword, boolean forRecovery) {
		this(storePassword, authorizationCode, p11LibConn, slotId, forRecovery);
		this.pin = pin;
		this.keyPassword = keyPassword;
	}

	void loadCredentials(User user, SecureStringBuffer password) {
		// Nothing to load for a token credential
	}

	void readCredentials(User user, SecureStringBuffer password) throws UserFatalException,
			CertificateException, UserBadPasswordException {
		try {
			checkUserReady(user);

			this.user = user;
			CredentialKind credentialKind = user.getCredentialWriter().getCredentialKind();
			// The writer kind is checked before settings are loaded or the token is touched.
			if (credentialKind.getKind() != 2)
				throw new UserFatalException("When an Entrust Digital Identity is "
						+ "be created/recovered on a Cryptoki device, a TokenWriter must be used");
			loadSettings(user);
			credentialKind.loadFrom(this);
			publicUserCerts = user.getClientSettings().getPublicTokenCerts();
			setPassword(password);

			long readSessionHandle = 0;
			try {
				jniP11 = p11LibConn.getJNIPKCS11();
				// Index 0 is kept as the working session and index 1 is used only while opening
				// the token.
				long[] sessions = TokenStore.prepareToken(jniP11, slotId, password, pin,
						keyPassword, label);
				sessionHandle = sessions[0];
				readSessionHandle = sessions[1];
				TokenStore tokenStore = TokenStore.openToken(p11LibConn, jniP11, slotId, sessionHandle,
						readSessionHandle, label != null, deletionMechanism);
				generateKeys(password, tokenStore);
			} catch (Exception e) {
				// An exception occurred: log out and close the token session
				try {
					jniP11.logout(readSessionHandle);
				} catch (Exception e2) {
				}
				try {
					jniP11.closeSession(sessionHandle);
				} catch (Exception e2) {
				}
				release();
				throw new UserFatalException(
						"An error occured while creating/recovering an Entrust Digital Identity on a Cryptoki device",
						e);
			} finally {
				try {
					jniP11.closeSession(readSessionHandle);
				} catch (Exception e) {
				}
			}
		} finally {
			// The PIN and key password are wiped whether or not setup succeeded, and the null
			// fields mean this object cannot prepare the token a second time.
			if (pin != null) {
				pin.wipe();
				pin = null;
			}
			if (keyPassword != null) {
				keyPassword.wipe();
				keyPassword = null;
			}
		}

		// A CA version below 7 gives profile version 3 and anything else gives 4; for example, 6
		// gives 3 and 7 gives 4.
		this.entrustProfileVersion = 4;
		if (user.getClientSettings().getCAVersion() < 7) {
			this.entrustProfileVersion = 3;
		}

		user.addLogoutListener(new LogoutListener2(p11LibConn, slotId, sessionHandle, false));
		apfKeyInfoList = new ArrayList();
		Iterator iter = store.getEntries().iterator();
		while (iter.hasNext()) {
			try {
				KeyInfo keyInfo = (KeyInfo) iter.next();
				// The cast serves only as a type test: entries whose key is not an
				// EntrustPrivateKey are left out of the copy list.
				EntrustPrivateKey key = (EntrustPrivateKey) keyInfo.getPrivateKey();
				apfKeyInfoList.add(new KeyInfo(keyInfo));
			} catch (ClassCastException e) {
				// Ignore it for any keys that are not EntrustPrivateKeys
			}
		}
	}

	void release() {
		// This also destroys the private keys of the copies and empties the list, but keeps the
		// list object itself.
		super.release();
		if (apfKeyInfoList != null) {
			Iterator iter = apfKeyInfoList.iterator();
			while (iter.hasNext()) {
				KeyInfo mKey = (KeyInfo) iter.next();
				if (mKey != null) {
					mKey.destroyPrivateKey();
				}
				iter.remove();
			}
		}
	}

	void setDeletionMechanism(TokenDeletionMechanism deletionMechanism) {
		this.deletionMechanism = deletionMechanism;
	}

	public final void setPublicCACerts(boolean publicCACerts) {
		this.publicCACerts = publicCACerts;
	}

	int getCredentialType() {
		if (forRecovery)
			return 4;
		return 5;
	}

	public PKCS11LibraryConnection getP11LibConn() {
		return p11LibConn;
	}

	public JNIPKCS11 getJNIP11() {
		return jniP11;
	}

	public long getSessionHandle() {
		return sessionHandle;
	}

	public long getSlotId() {
		return slotId;
	}

	public boolean isPublicUserCerts() {
		return publicUserCerts;
	}

	public boolean isPublicCACerts() {
		return publicCACerts;
	}

	public List getAPFKeyInfo() {
		return apfKeyInfoList;
	}

	public int getEntrustProfileVersion() {
		return entrustProfileVersion;
	}

}
