/*
 * Reads a user's credentials after an ELI login, picking either a profile-based store or a PKCS#11
 * token and then passing store requests to the credential object it built. readCredentials must
 * run first. It logs in through JNIELI, registers a writer and a logout listener on the user, and
 * sets the delegate that getStore relies on. For EPF profiles it opens the store with key material
 * from the login. Otherwise it collects candidate Cryptoki libraries from the ini files, searches
 * their slots for the token matching the login's profile, and reads from that token; logout later
 * closes the connection kept from that search.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserCancelledException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.pkcs11.JNIPKCS11;
import com.solrator.toolkit.pkcs11.PKCS11Information;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A credential reader which reads a credential using ELI or Cryptoki.
 * 
 */

final class SingleLoginCredential extends AbstractCredentials {
	private static TraceLog LOG = TraceLogFactory
			.getInstance().getTraceLogInstance(
					"com.solrator.toolkit.credentials.SingleLoginReader",
					"SingleLoginReader");
	private String userId;
	private String iniPath;
	private String secondaryIniPath;
	/**
	 * Null until readCredentials assigns it, so getStore must not be called earlier.
	 */
	private AbstractCredentials delegate;
	private PKCS11LibraryConnection tokenConnection;
	private JNIELI eliConnection;
	/**
	 * Becomes true only when the login reports a non-EPF profile; getCredentialType reads it.
	 */
	private boolean usingToken;

	public SingleLoginCredential(String userId, String iniPath,
			String secondaryIniPath) {
		this.userId = userId;
		this.iniPath = iniPath;
		this.secondaryIniPath = secondaryIniPath;
		this.usingToken = false;
	}

    /**
     * Returns 9 once readCredentials has taken the token branch, and 8 otherwise, including before
     * any read.
     */
    int getCredentialType() {
		if (usingToken) {
			return 9;
		} else {
			return 8;
		}
	}

	CredentialSet getStore() {
		return delegate.getStore();
	}

	void readCredentials(User user, SecureStringBuffer storePassword)
			throws UserFatalException {
		// One ELI connection is shared by the writer, the logout listener and getEliConnection.
		eliConnection = new JNIELI();
		try {
			user.setCredentialWriter(new SingleLoginWriter(eliConnection));
		} catch (Exception e) {

		}

		user.addLogoutListener(new EliLogoutListener(eliConnection));

		ELIInformation eiInfo = null;
		try {
			// A cancel at the login prompt becomes a fatal error, so callers handle a single
			// failure type.
			eiInfo = eliConnection.login(userId, iniPath, user);
		} catch (UserCancelledException ex) {
			throw new UserFatalException("User cancelled login!");
		}

		if (eiInfo.isProfileEPF()) {
			byte[] keyEnvelope = eiInfo.getPassKey();
			byte[] keyParams = eiInfo.getPassKeyParams();
			byte[] password = eiInfo.getUserKey();
			String profileName = eiInfo.getProfilePath();

			try {
				// Roaming profiles arrive as bytes in the login result and are opened from memory;
				// others are opened from the profile path, and a missing file is fatal.
				if (eiInfo.isRoaming()) {
					ByteArrayInputStream profileInputStream = new ByteArrayInputStream(
							eiInfo.getProfile());
					delegate = new EpfCredentials(profileInputStream);

					((EpfCredentials) delegate).openWithProtectionKeys(user,
							keyEnvelope, password, keyParams);
				} else {
					try {
						delegate = new EpfFileCredentials(profileName);
					} catch (FileNotFoundException e) {
						throw new UserFatalException(
								"Digital Identity store not found", e);
					}

					((EpfFileCredentials) delegate).openWithProtectionKeys(user,
							keyEnvelope, password, keyParams);
				}
			} finally {
				// The key material is no longer needed, so wipe it.
				// NOTE: The profileName was of type String, so we don't need to
				// wipe it.
				SecureUtils.wipe(keyEnvelope);
				// Wiping happens in finally, so the key material is cleared even when opening the
				// store throws.
				SecureUtils.wipe(keyParams);
				SecureUtils.wipe(password);

				keyEnvelope = null;
				keyParams = null;
				password = null;
			}
		} else {
			// Set before the token search, so getCredentialType reports the token type even if the
			// search below fails.
			usingToken = true;
			byte[] pin = eiInfo.getPassword();
			SecureStringBuffer l_tokenPassword = new SecureStringBuffer(new StringBuffer(new String(pin)));

			String profilePath = eiInfo.getProfileName();

			// The PIN now lives only in the SecureStringBuffer, so the raw bytes are cleared
			// straight away.
			SecureUtils.wipe(pin);
			pin = null;


			IniFile entrustIniFile = null;

			// Open the ini file
			try {
				entrustIniFile = new IniFile(iniPath);
			} catch (Exception e) {
				throw new UserFatalException(
						"Could not read the Entrust ini file: " + iniPath);
			}

			// Get the cryptoki library that entelligence should have used
			LOG.trace("Searching for cryptoki libraries in " + iniPath);
			// Order matters: the primary ini's library is tried first, then the secondary ini's
			// entries, and the search stops at the first library holding a matching token.
			Vector librariesToTry = new Vector();

			// This is the library listed in the ini file under CryptokiLibrary
			// xx
			String profile = System.getProperties().getProperty("os.name");
			String cryptokiLibPath = null;

			// Windows 95, 98 and ME use the 95 keys, and every other OS name uses the NT keys; the
			// V2 key wins, with the older key used when V2 is missing or empty. Example: on
			// Windows XP with CryptokiV2LibraryNT empty, CryptokiLibraryNT is used.
			if (profile.equalsIgnoreCase("Windows 95")
					|| profile.equalsIgnoreCase("Windows 98")
					|| profile.equalsIgnoreCase("Windows ME")) {
				cryptokiLibPath = entrustIniFile.getString("Entrust Settings",
						"CryptokiV2Library95");

				if (cryptokiLibPath == null || cryptokiLibPath.length() == 0) {
					cryptokiLibPath = entrustIniFile.getString(
							"Entrust Settings", "CryptokiLibrary95");
				}
			} else {
				cryptokiLibPath = entrustIniFile.getString("Entrust Settings",
						"CryptokiV2LibraryNT");

				if (cryptokiLibPath == null || cryptokiLibPath.length() == 0) {
					cryptokiLibPath = entrustIniFile.getString(
							"Entrust Settings", "CryptokiLibraryNT");
				}
			}

			// If this exists, add it to the list of libraries to try
			cryptokiLibPath = cryptokiLibPath == null ? "" : cryptokiLibPath.trim();
			if (!cryptokiLibPath.equals("")) {
				librariesToTry.add(cryptokiLibPath);
				LOG.trace("- " + cryptokiLibPath);
			}

			// If necessary, include all cryptoki libraries mentioned in the
			// secondary ini
			if (secondaryIniPath != null) {
				LOG.trace("Searching for cryptoki libraries in "
						+ secondaryIniPath);
				IniFile oatIni = null;
				// If the secondary ini can't be read, it is skipped and the search continues with
				// the primary library alone.
				try {
					oatIni = new IniFile(secondaryIniPath);
				} catch (Exception e) {

				}
				if (oatIni != null) {
					Vector libraries = oatIni.getSection("CryptokiLibraries");
					// Each line is split at '=', and keys starting with ';' are comment lines.
					// Example: "CryptokiLibraryNT = c:\p11.dll" adds c:\p11.dll on Windows 2000
					// but is ignored on Windows 98. Unlike the primary lookup, OS names outside
					// the six listed match no entry here.
					for (int i = 0; i < libraries.size(); i++) {
						String currentLine = (String) libraries.elementAt(i);
						StringTokenizer tokens = new StringTokenizer(
								currentLine, "=");
						String libraryPlatform = ((String) tokens.nextElement())
								.trim();
						if (libraryPlatform.startsWith(";")) {
							continue;
						}
						// Is this the appropriate library for our platform?
						if ((libraryPlatform.endsWith("Library95") && (profile
								.equalsIgnoreCase("Windows 95")
								|| profile.equalsIgnoreCase("Windows 98") || profile
								.equalsIgnoreCase("Windows ME")))
								|| (libraryPlatform.endsWith("LibraryNT") && (profile
										.equalsIgnoreCase("Windows NT")
										|| profile.equalsIgnoreCase("Windows 2000") || profile
										.equalsIgnoreCase("Windows XP")))) {

							String libPath = ((String) tokens.nextElement())
									.trim();
							if (!libPath.equals("")) {
								librariesToTry.add(libPath);
								LOG.trace("- " + libPath);
							}
						}
					}
				}
			}

			// Now, look through all the Cryptoki devices to find the token
			// that was used to log into Entelligence
			boolean tokenFound = false;
			PKCS11LibraryConnection p11LibConn = null;
			JNIPKCS11 jniP11 = null;
			long readSlotId = 0;
			// The loop ends as soon as a token matches, leaving p11LibConn pointing at that
			// library.
			for (int i = 0; i < librariesToTry.size() && !tokenFound; i++) {
				long readSessionHandle = 0;

				try {
					String lib = (String) librariesToTry.elementAt(i);
					LOG.trace("Attempting to connect to token using " + lib
							+ "... ");
					p11LibConn = new PKCS11LibraryConnection(lib);

					PKCS11Information p11 = new PKCS11Information(
							p11LibConn);
					long[] slotList = p11.getSlotList(true).getSlotIDs();
					jniP11 = p11LibConn.getJNIPKCS11();
					LOG.trace("OK");

					// Go through each slot on the token
					for (int j = 0; j < slotList.length; j++) {
						// A failure on one slot is ignored, so the remaining slots and libraries
						// are still searched.
						try {
							long slotId = slotList[j];

							// Open a session
							readSessionHandle = jniP11.openSession(slotId,
									false);

							String entrustPath = jniP11.getStringObject(
									readSessionHandle, jniP11
											.getStringHandle(
													readSessionHandle, false,
													"Entrust Path"));
							String entrustUser = jniP11.getStringObject(
									readSessionHandle, jniP11
											.getStringHandle(
													readSessionHandle, false,
													"Entrust User"));

							String calculatedProfilePath = new File(
									entrustPath, entrustUser + ".tkn")
									.getAbsolutePath();

							if (profilePath.equals(calculatedProfilePath)) {
								tokenFound = true;
								readSlotId = slotId;
								LOG
										.trace("The Digital Identity was found on the token");
								// Breaking keeps the library connection open for the delegate,
								// while finally still closes this read session.
								break;
							} else if (j == slotList.length - 1) {
								// The token has been tried entirely and no match
								// was found
								p11LibConn.closeConnection();
								LOG
										.trace("The Digital Identity could not be found on the token");
							}
						} catch (Exception e) {
							// Ignore this exception
						} finally {
							try {
								// Close the session
								jniP11.closeSession(readSessionHandle);
							} catch (Exception ex) {
							}
						}
					}
				} catch (Exception e) {
					// A library that can't be loaded or queried is traced and closed, and the
					// search moves on.
					LOG.trace("Failed to access token", e);

					try {
						p11LibConn.closeConnection();
					} catch (Exception ex) {
					}
				}
			}

			// If nothing found, throw an exception
			if (!tokenFound) {
				throw new UserFatalException(
						"The token used to log into Entelligence could not be found");
			}

			// Use a Pkcs11Credential to read the credentials from the token
			// (with l_tokenPassword)
			delegate = new Pkcs11Credential(p11LibConn, readSlotId);
			// Kept so logout can close the token connection once the user logs out.
			tokenConnection = p11LibConn;
			Pkcs11Credential delegateTokenCredential = (Pkcs11Credential) delegate;
			delegateTokenCredential.markLogoutRequired();

			try {
				// The PIN came from ELI rather than from the user, so a rejected PIN can't be
				// re-prompted and is fatal.
				delegateTokenCredential.readCredentials(user, l_tokenPassword);
			} catch (UserBadPasswordException e) {
				throw new UserFatalException(
						"Token password returned from ELI is incorrect.");
			}
		}

		// Only online logins load connection settings, and they use the primary ini path.
		if (eiInfo.isOnline()) {
			try {
				user.setConnections(iniPath);
			} catch (FileNotFoundException e) {
				throw new UserFatalException(
						"Could not read the Entrust ini file: " + iniPath);
			}
		}
	}

	/**
	 * Does nothing; credentials are loaded only through readCredentials.
	 */
	void loadCredentials(User user, SecureStringBuffer password) {

	}

	void logout() throws UserFatalException {
		// For EPF logins tokenConnection stays null, so this does nothing; a connection that is
		// already closed is also left alone.
		if (tokenConnection != null && tokenConnection.isConnectionOpen()) {
			try {
				tokenConnection.closeConnection();
			} catch (Exception e) {
				throw new UserFatalException(
						"Unable to close the connection with the token", e);
			}
		}
	}

	/**
	 * Returns null until readCredentials has run.
	 */
	JNIELI getEliConnection() {
		return eliConnection;
	}
}
