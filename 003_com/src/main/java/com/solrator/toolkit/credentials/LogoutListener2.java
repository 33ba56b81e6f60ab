/*
 * Ends a PKCS#11 session as a LogoutListener. It logs out of the session unless skipLogout was
 * set, closes the session, then closes the temporary sessions. Each call catches its own
 * UserFatalException, so a failed step does not stop the later ones.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.pkcs11.JNIPKCS11;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;

class LogoutListener2
	implements LogoutListener {

	private long tempSessionHandle;
	private long sessionHandle;
	private PKCS11LibraryConnection connection;
	private boolean skipLogout;
	
	LogoutListener2(PKCS11LibraryConnection connection, long tempSessionHandle, long sessionHandle, boolean skipLogout) {
		this.connection = connection;
		this.tempSessionHandle = tempSessionHandle;
		this.sessionHandle = sessionHandle;
		this.skipLogout = skipLogout;
	}
	
	public void logout() {
		JNIPKCS11 jni = null;
		try {
			// If the library interface cannot be obtained, logout returns silently and nothing is
			// closed.
			jni = connection.getJNIPKCS11();
		} catch (Exception ex) {
			return;
		}
		
		try {
			if (skipLogout == false) {
				jni.logout(sessionHandle);
			}
		} catch (com.solrator.toolkit.exceptions.UserFatalException ufe) {
		}
		try {
			jni.closeSession(sessionHandle);
		} catch (com.solrator.toolkit.exceptions.UserFatalException ufe) {
		}
		try {
			jni.closeTemporarySessions(tempSessionHandle);
		} catch (com.solrator.toolkit.exceptions.UserFatalException ufe) {
		}
	}
}
