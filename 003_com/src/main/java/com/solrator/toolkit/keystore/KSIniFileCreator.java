/*
 * Writes and reads a password-protected INI settings file that records where a credential store
 * lives, optional PKCS#12 certificate stores with their passwords, and optional LDAP and authority
 * endpoints. When storing, a salt is created once and then reused. A cipher key, an IV and a MAC
 * key are derived from the password and the salt. A token MAC proves the password, each
 * certificate-store password is MACed and then encrypted, and a MAC over all the settings goes
 * into the Integrity section. Reading repeats the derivation and rejects the file if the token,
 * any entry MAC or the overall MAC differs. The keys and IV are instance fields set by deriveKeys,
 * so deriveKeys must run before any entry encryption, decryption or MAC.
 */
package com.solrator.toolkit.keystore;

import com.solrator.toolkit.credentials.UALUtil;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.MacGenerator;
import com.solrator.toolkit.util.PEMString;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import iaik.security.cipher.SecretKey;
import iaik.utils.Base64Exception;
import iaik.utils.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * One instance holds one configuration: either built through setters and then stored, or filled by
 * a reading constructor that has already checked the password and integrity.
 */
public class KSIniFileCreator {
    
    /**
     * These four strings are the only values setProtectionAlgorithm, deriveKeys, encryptEntry and
     * decryptEntry accept; each is tied to a key length in setProtectionAlgorithm.
     */
    public static final String ALG_STRING_CAST = "pbeWithSHA1AndCAST5-CBC";
    public static final String ALG_STRING_DES = "pbeWithSHA1AndDES-CBC";
    public static final String ALG_STRING_3DES = "pbeWithSHA1AndDES-EDE3-CBC";
    public static final String ALG_STRING_IDEA = "pbeWithSHA1AndIDEA-CBC";

    /**
     * Only the fields that match credentialStoreType are set; the rest stay null or 0 and are
     * neither written nor fed to the MAC.
     */
    private String epfPath = null;
    private String p12Path = null;
    private String libraryPath = null;
    private String credentialStoreType = null;
    private int slotNumber = 0;
    
    /**
     * Iteration count handed to the hasher for every derived key and the IV; readIniFile replaces
     * it with the value stored in the file.
     */
    private int hashCount = 10000;
    /**
     * Maps a p12 path to its password; a second put with the same path replaces the password, and
     * Hashtable rejects null keys and values with NullPointerException.
     */
    private Hashtable writeCertificateStores = new Hashtable();
    private Hashtable readCertificateStores = new Hashtable();
    /**
     * Must agree with keyLengthBits: setProtectionAlgorithm keeps the two in step, while
     * readIniFile loads both from the file independently.
     */
    private String protectionAlgorithm =  ALG_STRING_CAST;
    private int keyLengthBits = 128 ;

    private String ldapAddress = null;
    private int ldapPort = 0;
    private String authorityAddress = null;
    private int authorityPort = 0;
    
    /**
     * Null until the first store or read; after that every store reuses it, so the same password
     * yields the same keys and token.
     */
    private String saltValue = null;

    /**
     * Set by deriveKeys and shared by the token MAC, the entry MACs, the entry cipher and the
     * section MAC.
     */
    private AlgorithmParameterSpec ivSpec = null;
    private SecretKey             macKey = null;
    private SecretKey         cipherKey = null;

    /**
     * Created lazily by generateSalt on the first salt it needs.
     */
    private SecureRandom random;

    public final static boolean DEBUG = false;

    /**
     * Only the suffix is checked, so any path ending in "epf" or "p12" is accepted; the path field
     * for the other type stays null.
     */
    public KSIniFileCreator(String path) {
        if (path.endsWith("epf")) {
            epfPath = path;
            credentialStoreType = "EntrustProfile";
        } else if (path.endsWith("p12")) {
            p12Path = path;
            credentialStoreType = "PKCS12";
        } else {
            throw new IllegalArgumentException("The path must either point to a *.epf or to a *.p12 file");
        }
    }

    /**
     * PKCS11 store: the library path and slot number are written as CRLibrary and CRSlotNr.
     */
    public KSIniFileCreator(String library, int slotnumber) {
        libraryPath = library;
        slotNumber = slotnumber;
        credentialStoreType = "PKCS11";
    }

    /**
     * Reads and verifies at once; a wrong password or an altered file ends in an IOException and
     * no usable instance.
     */
    public KSIniFileCreator(String keyStoreIniFile, SecureStringBuffer ssb)
			throws FileNotFoundException, IOException,
			NoSuchAlgorithmException {

		readIniFile(new FileInputStream(keyStoreIniFile), ssb);

	}

	public KSIniFileCreator(InputStream in, SecureStringBuffer ssb)
			throws IOException, NoSuchAlgorithmException {

		readIniFile(in, ssb);

	}

	/**
	 * Returns the iteration count, which is either the default or the value read from the file.
	 */
	public final int getHashCount() {
        return hashCount;
    }

    /**
     * No range check is made; the value is used as the iteration count on the next store.
     */
    public final void setHashCount(int hashCount) {
        this.hashCount = hashCount;
    }
    
    public final String getProtectionAlgorithm() {
        return protectionAlgorithm;
    }

    /**
     * Unknown names throw before any field changes. Examples: DES gives 64 bits, so deriveKeys
     * makes an 8-byte key; 3DES gives 192 bits, so a 24-byte key.
     */
    public final void setProtectionAlgorithm(String pa) {
        if (pa.equals(ALG_STRING_CAST) || pa.equals(ALG_STRING_IDEA)) {
            keyLengthBits = 128;
        } else if (pa.equals(ALG_STRING_DES)) {
            keyLengthBits = 64;
        } else if (pa.equals(ALG_STRING_3DES)) {
            keyLengthBits = 192;
        } else {
            throw new IllegalArgumentException("Wrong protection algorithm!");
        }

        protectionAlgorithm = pa;
    }

    /**
     * Only paths ending in "p12" are accepted; the password object is kept by reference until
     * buildIniFile encrypts it.
     */
    public final void addWriteCertificateStore(String certificateStore, SecureStringBuffer password) {
        if (certificateStore.endsWith("p12")) {
            writeCertificateStores.put(certificateStore, password);
        } else {
            throw new IllegalArgumentException("The certificate store must be a p12 file");
        }
    }

    public final void addReadCertificateStore(String certificateStore, SecureStringBuffer password) {
        if (certificateStore.endsWith("p12")) {
            readCertificateStores.put(certificateStore, password);
        } else {
            throw new IllegalArgumentException("The certificate store must be a p12 file");
        }
    }

    /**
     * Returns null rather than an empty array when nothing is registered; the order is the
     * Hashtable enumeration order, not the order of insertion.
     */
    public final String[] getWriteCertificateStores() {
        if (writeCertificateStores.isEmpty()) {
            return null;
        } else {
            String[] res = new String[writeCertificateStores.size()];
            int i = 0;
            for (Enumeration en = writeCertificateStores.keys(); en.hasMoreElements(); i++) {
                res[i] = (String) en.nextElement();
            }
            return res;
        }
    }

    public final String[] getReadCertificateStores() {
        if (readCertificateStores.isEmpty()) {
            return null;
        } else {
            String[] res = new String[readCertificateStores.size()];
            int i = 0;
            for (Enumeration en = readCertificateStores.keys(); en.hasMoreElements(); i++) {
                res[i] = (String) en.nextElement();
            }
            return res;
        }
    }

    public final void removeWriteCertificateStore(String certificateStore) {
        writeCertificateStores.remove(certificateStore);
    }

    public final void removeAllWriteCertificateStores() {
        writeCertificateStores.clear();
    }

    public final void removeReadCertificateStore(String certificateStore) {
        readCertificateStores.remove(certificateStore);
    }

    public final void removeAllReadCertificateStores() {
        readCertificateStores.clear();
    }

    public final void setLdap(String address, int port) {
        ldapAddress = address;
        ldapPort = port;
    }

    public final String getLdapAddress() {
        return ldapAddress;
    }

    public final int getLdapPort() {
        return ldapPort;
    }

    public final void removeLdap() {
        ldapAddress = null;
        ldapPort = 0;
    }

    public final void setAuthority(String address, int port) {
        authorityAddress = address;
        authorityPort = port;
    }

    public final String getAuthorityAddress() {
        return authorityAddress;
    }

    public final int getAuthorityPort() {
        return authorityPort;
    }

    public final void removeAuthority() {
        authorityAddress = null;
        authorityPort = 0;
    }
    
    /**
     * Opens the file for writing and passes the stream to the password-based overload.
     */
    public final void store(String keyStoreIniFile, SecureStringBuffer ssb)
			throws IOException, NoSuchAlgorithmException {
		store(new FileOutputStream(keyStoreIniFile), ssb);

	}

	public final void store(OutputStream out, SecureStringBuffer ssb)
			throws IOException, NoSuchAlgorithmException {

		// Provider setup runs before buildIniFile derives keys or looks up ciphers by provider
		// name.
		Initializer.getInstance().setProviders(1);
		buildIniFile(ssb).writeStream(out);
	}

	public final void store(String keyStoreIniFile, String ualPath)
			throws UserFatalException, NoSuchAlgorithmException, IOException {
		store(new FileOutputStream(keyStoreIniFile), ualPath);
	}
	
	/**
	 * Takes the password from the UAL file; any failure while reading it becomes a
	 * UserFatalException.
	 */
	public final void store(OutputStream out, String ualPath)
			throws UserFatalException, NoSuchAlgorithmException, IOException {
		Initializer.getInstance().setProviders(1);

		SecureStringBuffer ssb;

		try {
			ssb = UALUtil.extractPassword(new FileInputStream(ualPath))
					.getPassword();

		} catch (Exception e) {
			throw new UserFatalException("Fail decoding UAL file. ", e);
		}

		// The password from the UAL file protects this file exactly as a directly supplied
		// password would.
		final IniFile iniFile = buildIniFile(ssb);

		// Added after buildIniFile has computed the Integrity MAC, so this entry is not part of
		// the string fed to the section MAC.
		iniFile.putString("Password Token", "UALPath", ualPath);
		iniFile.writeStream(out);
	}

	/**
	 * ************************ private functions
	 * ************************************
	 */

	private IniFile buildIniFile(SecureStringBuffer ssb)
			throws IOException, NoSuchAlgorithmException {

		IniFile iniFile = new IniFile();
		// A salt from an earlier store or read is kept, so storing again under the same password
		// reproduces the same token.
		if (saltValue == null) {
			saltValue = generateSalt();
		}

		// Sets cipherKey, ivSpec and macKey; every encryption and MAC below needs them.
		deriveKeys(ssb, saltValue, keyLengthBits, hashCount,
				protectionAlgorithm);

		// The token depends only on the password, salt, algorithm, key length and count, so
		// readIniFile can recompute it to test the password.
		String token = computeTokenMac(protectionAlgorithm, cipherKey,
				ivSpec);

		// *************** Password Token ***************
		iniFile.putInt("Password Token", "Magic Number", 0x6fd);
		// Format tag that readIniFile requires together with the magic number.
		iniFile.putString("Password Token", "Version", "6.0");
		iniFile.putString("Password Token", "SaltValue", saltValue);
		iniFile.putString("Password Token", "Token", token);
		// The key length in bits is stored so a reader derives keys of the same size.
		iniFile.putInt("Password Token", "Protection", keyLengthBits);
		iniFile.putString("Password Token", "MAC Algorithm",
				protectionAlgorithm);
		iniFile.putInt("Password Token", "HashCount", hashCount);

		// ***************** Credential Store ***************
		iniFile.putString("Credential Store", "CRType", credentialStoreType);
		// Exactly one of these three branches matches the type set by the constructor.
		if (credentialStoreType.equals("EntrustProfile")) {
			iniFile.putString("Credential Store", "CRPath", epfPath);
		}
		if (credentialStoreType.equals("PKCS12")) {
			iniFile.putString("Credential Store", "CRPath", p12Path);
		}
		if (credentialStoreType.equals("PKCS11")) {
			iniFile.putString("Credential Store", "CRLibrary", libraryPath);
			iniFile.putInt("Credential Store", "CRSlotNr", slotNumber);
		}

			// ************** Certificate Store ***********
		String[] writeStores = null;
		String[] writePasswords = null;
		// Entries are numbered from 1, so CSP12Write1 pairs with CSP12WritePwd1; the path and the
		// encrypted password are also kept in arrays for the MAC string below.
		if (!writeCertificateStores.isEmpty()) {
			iniFile.putInt("Certificate Store", "CSP12WriteCount",
					writeCertificateStores.size());

			writeStores = new String[writeCertificateStores.size()];
			writePasswords = new String[writeCertificateStores.size()];
			// Keys and values come from two enumerations of the same unchanged table, and the loop
			// relies on both walking it in the same order so that the i-th path meets its own
			// password.
			Enumeration en1 = writeCertificateStores.keys();
			Enumeration en2 = writeCertificateStores.elements();
			byte[] password = null;
			for (int i = 0; en1.hasMoreElements(); i++) {
				writeStores[i] = (String) en1.nextElement();
				iniFile.putString("Certificate Store", "CSP12Write"
						+ (i + 1), writeStores[i]);
				try {
					// The plaintext bytes are wiped in finally, whether encryption succeeds or
					// fails.
					password = ((SecureStringBuffer) en2.nextElement())
							.toUSASCIIByteArray();
					// The section and entry names go into the encrypted payload, so the value only
					// decrypts cleanly under the entry it was written for.
					writePasswords[i] = encryptEntry(password,
							"Certificate Store", "CSP12WritePwd"
									+ (i + 1));
				} catch (Exception ex) {
					// Only the message of the cause is carried into the IOException.
					throw new IOException("Could not protect password: "
							+ ex.getMessage());
				}
				finally {
					SecureUtils.wipe(password);
					password = null;
				}
				iniFile.putString("Certificate Store",
						"CSP12WritePwd" + (i + 1), writePasswords[i]);
			}
		}

		String[] readStores = null;
		String[] readPasswords = null;
		// Same layout as the write stores, under the keys CSP12ReadCount, CSP12Read<n> and
		// CSP12ReadPwd<n>.
		if (!readCertificateStores.isEmpty()) {
			iniFile.putInt("Certificate Store", "CSP12ReadCount",
					readCertificateStores.size());

			readStores = new String[readCertificateStores.size()];
			readPasswords = new String[readCertificateStores.size()];
			Enumeration en1 = readCertificateStores.keys();
			Enumeration en2 = readCertificateStores.elements();
			byte[] password = null;
			for (int i = 0; en1.hasMoreElements(); i++) {
				readStores[i] = (String) en1.nextElement();
				iniFile.putString("Certificate Store", "CSP12Read"
						+ (i + 1), readStores[i]);
				try {
					password = ((SecureStringBuffer) en2.nextElement())
							.toUSASCIIByteArray();
					readPasswords[i] = encryptEntry(password,
							"Certificate Store", "CSP12ReadPwd"
									+ (i + 1));
				} catch (Exception ex) {
					throw new IOException("Could not protect password: "
							+ ex.getMessage());
				}
				finally {
					SecureUtils.wipe(password);
					password = null;
				}
				iniFile.putString("Certificate Store",
						"CSP12ReadPwd" + (i + 1), readPasswords[i]);
			}
		}

		// ************** Ldap **************************
		if (ldapAddress != null) {
			// Address and port are joined by '+', e.g. "host" and 389 become "host+389";
			// readIniFile splits at the first '+'.
			iniFile.putString("Ldap", "LdapServer", ldapAddress + "+"
					+ ldapPort);
		}

		// ************** Authority *********************
		if (authorityAddress != null) {
			iniFile.putString("Authority", "Authority", authorityAddress
					+ "+" + authorityPort);
		}

		// The MAC input is the concatenation of every written value in a fixed order with no
		// separators; readIniFile rebuilds it in exactly this order, so a field added or moved
		// here must be mirrored there.
		String ms = "";

		// The magic number is appended as decimal text through string concatenation, not as the
		// hex form of the literal.
		ms += 0x6fd;
		ms += "6.0";
		ms += saltValue;
		ms += token;
		ms += keyLengthBits;
		ms += protectionAlgorithm;
		ms += hashCount;
		ms += credentialStoreType;

		if (credentialStoreType.equals("EntrustProfile")) {
			ms += epfPath;
		}
		if (credentialStoreType.equals("PKCS12")) {
			ms += p12Path;
		}
		if (credentialStoreType.equals("PKCS11")) {
			ms += libraryPath;
			ms += slotNumber;
		}

		// The encrypted PEM strings are MACed, not the plaintext passwords, which matches what
		// readIniFile has before it decrypts.
		if (writeStores != null) {
			for (int i = 0; i < writeStores.length; i++) {
				ms += writeStores[i];
				ms += writePasswords[i];
			}
		}

		if (readStores != null) {
			for (int i = 0; i < readStores.length; i++) {
				ms += readStores[i];
				ms += readPasswords[i];
			}
		}

		if (ldapAddress != null) {
			ms += ldapAddress;
			ms += ldapPort;
		}

		if (authorityAddress != null) {
			ms += authorityAddress;
			ms += authorityPort;
		}

		String mac = null;
		try {
			// Uses macKey, not cipherKey, and returns hex text for the Integrity section.
			mac = computeSectionMac(ms, protectionAlgorithm,
					macKey);
		} catch (Exception ex) {
			throw new IOException("Could not create MAC: "
					+ ex.getMessage());
		}
		iniFile.putString("Integrity", "MAC", mac);

		return iniFile;
	}

	/**
	 * The order matters: the header is checked, the parameters are loaded, the keys are derived
	 * and the token is verified before any entry is decrypted, and the overall MAC is checked
	 * last.
	 */
	private void readIniFile(InputStream in, SecureStringBuffer ssb)
			throws IOException, NoSuchAlgorithmException {

		Initializer.getInstance().setProviders(1);
		IniFile iniFile = new IniFile(in);

		// ************* Password Token ******************

		int magicNumber = 0;
		String version = null;

		magicNumber = iniFile.getInt("Password Token", "Magic Number");
		version = iniFile.getString("Password Token", "Version");
		// Both values must match what buildIniFile writes, or the file is rejected before any key
		// work.
		if (magicNumber != 0x6fd || !version.equals("6.0")) {
			throw new IOException("The KeyStore-Ini-File is corrupt!");
		}

		saltValue = iniFile.getString("Password Token", "SaltValue");
		// The key length is taken from the file without being cross-checked against the algorithm;
		// deriveKeys rejects only an unknown algorithm name.
		keyLengthBits = iniFile.getInt("Password Token", "Protection");
		protectionAlgorithm = iniFile.getString("Password Token",
				"MAC Algorithm");
		hashCount = iniFile.getInt("Password Token", "HashCount");

		deriveKeys(ssb, saltValue, keyLengthBits, hashCount,
				protectionAlgorithm);

		String token = computeTokenMac(protectionAlgorithm, cipherKey,
				ivSpec);

		// A wrong password yields a different cipherKey and therefore a different token, so the
		// failure happens here, before any decryption.
		if (!token.equals(iniFile.getString("Password Token", "Token"))) {
			throw new IOException(
					"Password is incorrect or KeyStore-Ini-File is corrupt!");
		}

		// *************** Credential Store ***************
		credentialStoreType = iniFile.getString("Credential Store",
				"CRType");
		if (credentialStoreType.equals("EntrustProfile")) {
			epfPath = iniFile.getString("Credential Store", "CRPath");
		}
		if (credentialStoreType.equals("PKCS12")) {
			p12Path = iniFile.getString("Credential Store", "CRPath");
		}
		if (credentialStoreType.equals("PKCS11")) {
			libraryPath = iniFile.getString("Credential Store", "CRLibrary");
			slotNumber = iniFile.getInt("Credential Store", "CRSlotNr");
		}

		// ************** Certificate Store ***********
		String[] writeStores = null;
		String[] writePasswords = null;
		// A count of zero or below skips the section entirely.
		int writeCount = iniFile
				.getInt("Certificate Store", "CSP12WriteCount");
		if (writeCount > 0) {
			writeStores = new String[writeCount];
			writePasswords = new String[writeCount];
			for (int i = 0; i < writeCount; i++) {
				writeStores[i] = iniFile.getString("Certificate Store",
						"CSP12Write" + (i + 1));
				writePasswords[i] = iniFile.getString(
						"Certificate Store", "CSP12WritePwd"
								+ (i + 1));

				try {
					// The decrypted bytes are read as ASCII text and stored under their path;
					// since the tables start empty in the reading constructors, this fills them.
					writeCertificateStores.put(writeStores[i],
							new SecureStringBuffer(new StringBuffer(
									new String(decryptEntry(
											writePasswords[i],
											"Certificate Store",
											"CSP12WritePwd" + (i + 1)),
											Util.getASCIIEncoding()))));
				} catch (Exception ex) {
					// The cause is discarded, so a failed MAC, a name mismatch and a padding error
					// all give this same message.
					throw new IOException(
							"Could not decrypt certificate store password!");
				}
			}
		}

		String[] readStores = null;
		String[] readPasswords = null;
		int readCount = iniFile.getInt("Certificate Store", "CSP12ReadCount");
		if (readCount > 0) {
			readStores = new String[readCount];
			readPasswords = new String[readCount];
			for (int i = 0; i < readCount; i++) {
				readStores[i] = iniFile.getString("Certificate Store",
						"CSP12Read" + (i + 1));
				readPasswords[i] = iniFile.getString("Certificate Store",
						"CSP12ReadPwd" + (i + 1));

				try {
					readCertificateStores.put(readStores[i],
							new SecureStringBuffer(new StringBuffer(
									new String(decryptEntry(
											readPasswords[i],
											"Certificate Store",
											"CSP12ReadPwd" + (i + 1)),
											Util.getASCIIEncoding()))));
				} catch (Exception ex) {
					throw new IOException(
							"Could not decrypt certificate store password!");
				}
			}
		}

		// ************* Ldap *****************
		String ldapAddressString = iniFile.getString("Ldap", "LdapServer");
		// An empty value means no LDAP entry. "host+389" gives address "host" and port 389; a
		// value without '+' makes substring throw, and a non-numeric port throws
		// NumberFormatException.
		if (!ldapAddressString.equals("")) {
			ldapAddress = ldapAddressString.substring(0, ldapAddressString
					.indexOf('+'));
			ldapPort = new Integer(ldapAddressString.substring(
					ldapAddressString.indexOf('+') + 1, ldapAddressString
							.length())).intValue();
		}

		// ************* Authority *****************
		String authorityAddressString = iniFile.getString("Authority",
				"Authority");
		// Parsed the same way as the LDAP entry: split at the first '+'.
		if (!authorityAddressString.equals("")) {
			authorityAddress = authorityAddressString.substring(0,
					authorityAddressString.indexOf('+'));
			authorityPort = new Integer(authorityAddressString.substring(
					authorityAddressString.indexOf('+') + 1,
					authorityAddressString.length())).intValue();
		}

		// ************* Integrity *****************
		String mac = iniFile.getString("Integrity", "MAC");
		// A missing MAC is rejected outright rather than compared.
		if (mac.equals(""))
			throw new IOException("Could not read MAC section");

		// Rebuilt in the same order as buildIniFile, using the token just verified and the stored
		// encrypted password strings, so the result matches byte for byte when nothing was
		// changed.
		String ms = "";
		ms += 0x6fd;
		ms += "6.0";
		ms += saltValue;
		ms += token;
		ms += keyLengthBits;
		ms += protectionAlgorithm;
		ms += hashCount;
		ms += credentialStoreType;
		if (credentialStoreType.equals("EntrustProfile")) {
			ms += epfPath;
		}
		if (credentialStoreType.equals("PKCS12")) {
			ms += p12Path;
		}
		if (credentialStoreType.equals("PKCS11")) {
			ms += libraryPath;
			ms += slotNumber;
		}

		if (writeStores != null) {
			for (int i = 0; i < writeStores.length; i++) {
				ms += writeStores[i];
				ms += writePasswords[i];
			}
		}

		if (readStores != null) {
			for (int i = 0; i < readStores.length; i++) {
				ms += readStores[i];
				ms += readPasswords[i];
			}
		}

		if (ldapAddress != null) {
			ms += ldapAddress;
			ms += ldapPort;
		}
		if (authorityAddress != null) {
			ms += authorityAddress;
			ms += authorityPort;
		}

		String mac2 = null;
		try {
			mac2 = computeSectionMac(ms, protectionAlgorithm, macKey);
		} catch (Exception ex) {
			throw new IOException("Could not create MAC: " + ex.getMessage());
		}

		// Any edited value, or an entry missing from the rebuilt string, gives a different MAC
		// here.
		if (!mac.equals(mac2)) {
			throw new IOException("The KeyStore-Ini-File is corrupt!");
		}
	}

	/**
	 * 8 random bytes become 12 Base64 characters; deriveKeys uses that text as ASCII bytes, not
	 * the decoded bytes.
	 */
	private String generateSalt() {
		byte[] saltBytes = new byte[8];

		if (random == null) {
			random = Entrust.getDefaultSecureRandomInstance();
		}

		random.nextBytes(saltBytes);
		return Util.toASCIIString(Util.Base64Encode(saltBytes));
	}

	/**
	 * The MAC is taken over eight zero bytes with the given key and parameters and returned as
	 * hex; only the key and IV change the result.
	 */
	private String computeTokenMac(String algo, SecretKey key,
			AlgorithmParameterSpec params) throws IOException {

		ByteArray ba = null;
		byte[] b = new byte[8];
		int i;

		for (i = 0; i < b.length; i++) {
			b[i] = (byte) 0;
		}

		try {
			ba = new ByteArray(MacGenerator
					.generate(algo, key, b, params));
		} catch (Exception ex) {
			// Any failure from the MAC generator becomes an IOException that carries only the
			// cause's message.
			throw new IOException("Could not generate Section MAC: "
					+ ex.getMessage());
		}
		return ba.toHexString();
	}

	/**
	 * Fills cipherKey, ivSpec and macKey. The cipher key and the IV come from one hasher over
	 * password||salt, and the MAC key comes from a fresh hasher over password||salt||"MAC".
	 * Example with CAST and 128 bits: a 16-byte cipher key, then 8 IV bytes, then a 16-byte MAC
	 * key.
	 */
	private void deriveKeys(SecureStringBuffer ssb, String saltingValue,
			int protectionBits, int nrOfIterations,
			String protectionAlgorithm) throws NoSuchAlgorithmException {
        byte[] password = null;
        int passwordLength;
        byte[] salt = null;
        int saltLength;
        byte[] macString = null;
        byte[] passwordPlusSalt = null;
        int passwordPlusSaltLength;
        byte[] passwordPlusSaltPlusMac = null;
        int passwordPlusSaltPlusMacLength;
        int keyLength;
        int ivLength;

        ExtendedHasher hasher = new ExtendedHasher();
		try {
			password = ssb.toUSASCIIByteArray();
			salt = Util.toASCIIBytes(saltingValue);
			macString = Util.toASCIIBytes("MAC");

			passwordLength = password.length;
			saltLength = salt.length;
			passwordPlusSaltLength =  passwordLength + saltLength;

			passwordPlusSalt = new byte[passwordPlusSaltLength];
			System.arraycopy(password, 0, passwordPlusSalt, 0, passwordLength);
			System.arraycopy(salt, 0, passwordPlusSalt, passwordLength,
					saltLength);

			hasher.setInput(passwordPlusSalt);
			// Bits to bytes: 128 gives 16, 64 gives 8, 192 gives 24.
			keyLength = protectionBits / 8;
			if (protectionAlgorithm.equals(ALG_STRING_CAST)) {
				cipherKey = new SecretKey(hasher.getOutput(keyLength, nrOfIterations), "CAST128");
			} else if (protectionAlgorithm.equals(ALG_STRING_DES)) {
				cipherKey = new SecretKey(hasher.getOutput(keyLength, nrOfIterations), "DES");
			} else if (protectionAlgorithm.equals(ALG_STRING_3DES)) {
				cipherKey = new SecretKey(hasher.getOutput(keyLength, nrOfIterations), "DESede");
			} else if (protectionAlgorithm.equals(ALG_STRING_IDEA)) {
				cipherKey = new SecretKey(hasher.getOutput(keyLength, nrOfIterations), "IDEA");
			} else {
				throw new NoSuchAlgorithmException("Unknown algorithm: "
						+ protectionAlgorithm);
			}

			ivLength = 8;
			// The IV is a second getOutput call on the same hasher, made after the cipher key is
			// taken, so the order of these two calls must be kept.
			ivSpec = new IvParameterSpec(hasher.getOutput(ivLength,
					nrOfIterations));

			passwordPlusSaltPlusMacLength = passwordPlusSaltLength +  macString.length;
			
			passwordPlusSaltPlusMac = new byte[passwordPlusSaltPlusMacLength];
			System.arraycopy(passwordPlusSalt, 0, passwordPlusSaltPlusMac, 0,
					passwordPlusSaltLength);
			System.arraycopy(macString, 0, passwordPlusSaltPlusMac,
					passwordPlusSaltLength, macString.length);
			// A new hasher over a different input, so the MAC key is not taken from the state used
			// for the cipher key and IV.
			hasher = new ExtendedHasher();
			hasher.setInput(passwordPlusSaltPlusMac);
			if (protectionAlgorithm.equals(ALG_STRING_CAST)) {
				macKey = new SecretKey(hasher.getOutput(keyLength, nrOfIterations), "CAST128");
			} else if (protectionAlgorithm.equals(ALG_STRING_DES)) {
				macKey = new SecretKey(hasher.getOutput(keyLength, nrOfIterations), "DES");
			} else if (protectionAlgorithm.equals(ALG_STRING_3DES)) {
				macKey = new SecretKey(hasher.getOutput(keyLength, nrOfIterations), "DESede");
			} else if (protectionAlgorithm.equals(ALG_STRING_IDEA)) {
				macKey = new SecretKey(hasher.getOutput(keyLength, nrOfIterations), "IDEA");
			} else {
				throw new NoSuchAlgorithmException("Unknown algorithm: " + protectionAlgorithm);
			}

		} finally {
            // The password buffers are zeroed whether derivation succeeds or throws
            // NoSuchAlgorithmException.
            SecureUtils.wipe(password);
            password = null;

            SecureUtils.wipe(passwordPlusSalt);
            passwordPlusSalt = null;

            SecureUtils.wipe(passwordPlusSaltPlusMac);
            passwordPlusSaltPlusMac = null;

            ivLength = 0;
            keyLength = 0;
		    
			hasher.wipe();
		}
	}

	/**
	 * Plaintext layout is section||entry||value||first 8 MAC bytes, encrypted in CBC with PKCS5
	 * padding, then Base64 and PEM-wrapped. Example: "Certificate Store" (17) plus
	 * "CSP12WritePwd1" (14) plus a 6-byte password gives 37 bytes; with the MAC that is 45, padded
	 * to 48 for the 8-byte block.
	 */
	private synchronized String encryptEntry(byte[] value, String sectionName,
			String entryName) throws NoSuchAlgorithmException,
			InvalidKeyException, GeneralSecurityException {
        
		Cipher cipher = null;
		if (protectionAlgorithm.equals(ALG_STRING_CAST)) {
			cipher = Cipher.getInstance("CAST5/CBC/PKCS5Padding", "Entrust");
		} else if (protectionAlgorithm.equals(ALG_STRING_DES)) {
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", "Entrust");
		} else if (protectionAlgorithm.equals(ALG_STRING_3DES)) {
			cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Entrust");
		} else if (protectionAlgorithm.equals(ALG_STRING_IDEA)) {
			cipher = Cipher.getInstance("IDEA/CBC/PKCS5Padding", "IAIK");
		} else {
            throw new NoSuchAlgorithmException("Unknown algorithm: " + protectionAlgorithm);
        }
		
		// Names are copied as ASCII bytes, one byte per character, so the buffer is sized from
		// String.length.
		byte[] macInputData = new byte[sectionName.length() + entryName.length()
				+ value.length];
		
		// decryptEntry splits off exactly 8 trailing bytes, so this length must stay the same on
		// both sides.
		int macLength = 8;

		System.arraycopy(Util.toASCIIBytes(sectionName), 0, macInputData, 0,
				sectionName.length());
		System.arraycopy(Util.toASCIIBytes(entryName), 0, macInputData,
				sectionName.length(), entryName.length());
		System.arraycopy(value, 0, macInputData, sectionName.length()
				+ entryName.length(), value.length);

		byte[] mac2 = MacGenerator.generate(protectionAlgorithm,
				macKey, macInputData);
		byte[] entireEntry = new byte[macInputData.length + macLength];
		System.arraycopy(macInputData, 0, entireEntry, 0, macInputData.length);
		System.arraycopy(mac2, 0, entireEntry, macInputData.length, macLength);

		// The key and IV from deriveKeys are used for every entry.
		cipher.init(Cipher.ENCRYPT_MODE, cipherKey, ivSpec);
		byte[] encrypted = cipher.doFinal(entireEntry);

		String base64Cipher = Util.toASCIIString(Util.Base64Encode(encrypted));

		return new PEMString(base64Cipher).getPemString();
	}

	/**
	 * Reverses encryptEntry: Base64-decode, decrypt, split off the last 8 bytes as the MAC,
	 * recompute the MAC over the rest, check that the leading bytes spell section+entry, and
	 * return what follows. A bad key or padding makes doFinal throw.
	 */
	private synchronized byte[] decryptEntry(String value, String sectionName,
			String entryName) 
		throws NoSuchAlgorithmException,
			GeneralSecurityException, InvalidKeyException, Base64Exception {
        byte[] decrypted = null;
        byte[] valueWithMac = null;
        byte[] returnValue = null;
        
		byte[] base64 = null;

		Cipher cipher = null;
		String al = protectionAlgorithm;
		if (al.equals(ALG_STRING_CAST)) {
			cipher = Cipher.getInstance("CAST5/CBC/PKCS5Padding", "Entrust");
		} else if (al.equals(ALG_STRING_DES)) {
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", "Entrust");
		} else if (al.equals(ALG_STRING_3DES)) {
			cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Entrust");
		} else if (al.equals(ALG_STRING_IDEA)) {
			cipher = Cipher.getInstance("IDEA/CBC/PKCS5Padding", "IAIK");
		} else {
			throw new NoSuchAlgorithmException("Unknown algorithm: " + al);
		}

		cipher.init(Cipher.DECRYPT_MODE, cipherKey, ivSpec);

		base64 = Util.toASCIIBytes(value);
		
		decrypted = cipher.doFinal(Util.Base64Decode(base64));

		// Fewer than 8 decrypted bytes make this array size negative, which throws.
		valueWithMac = new byte[decrypted.length - 8];
		System.arraycopy(decrypted, 0, valueWithMac, 0, valueWithMac.length);

		byte[] macOnly = new byte[8];
		System.arraycopy(decrypted, valueWithMac.length, macOnly, 0, 8);

		// The MAC must be recomputed with the same macKey and algorithm used when the entry was
		// written.
		byte[] mac3 = MacGenerator
				.generate(al, macKey, valueWithMac);
		
		// Both plaintext buffers are zeroed before throwing so the rejected data does not linger.
		if (!new ByteArray(macOnly).isEqual(mac3)) {
            wipe(decrypted);
			wipe(valueWithMac);

			throw new GeneralSecurityException("The MAC was not valid on entry "
					+ entryName);
		}

		// check if sectionName and entryName are inside.
		StringBuffer inputNames = new StringBuffer(sectionName + entryName);
		// Ties the value to its own entry: a value copied from CSP12ReadPwd1 into CSP12ReadPwd2
		// passes the MAC but fails here.
		for (int i = 0; i < inputNames.length(); i++) {
			if (inputNames.charAt(i) != (char) valueWithMac[i]) {
				wipe(decrypted);
				wipe(valueWithMac);

				throw new GeneralSecurityException(
						"The value for entry " + entryName
								+ " has been tampered.");
			}
		}

		// The remaining bytes are the value, e.g. 37 - 17 - 14 = 6 bytes of password.
		returnValue = new byte[valueWithMac.length - sectionName.length()
				- entryName.length()];
		System.arraycopy(valueWithMac, sectionName.length()
				+ entryName.length(), returnValue, 0, returnValue.length);

		wipe(decrypted);
		wipe(valueWithMac);
		return returnValue;
	}

	/**
	 * MACs the ASCII bytes of the concatenated settings string and returns hex; any generator
	 * failure becomes a GeneralSecurityException that carries only the cause's message.
	 */
	private String computeSectionMac(String valueToMac,
			String macAlgorithm, SecretKey secretKey)
			throws GeneralSecurityException {

        String macString = null;
        ByteArray ba = null;
		
		try {
			 ba = new ByteArray(MacGenerator
					.generate(macAlgorithm, secretKey, Util
							.toASCIIBytes(valueToMac)));
		} catch (Exception ex) {
			throw new GeneralSecurityException("Could not generate section MAC: "
					+ ex.getMessage());
		}
		macString = ba.toHexString();
		return macString;
	}
	
	/**
	 * Zeroes the array in place; null is ignored, so callers may pass buffers that were never
	 * allocated.
	 */
	private synchronized void wipe(byte[] byteArray) {
		if(byteArray != null) {
			for (int i = 0; i < byteArray.length; i++) {
				byteArray[i] = (byte)0;
			}
		}
	}
}
