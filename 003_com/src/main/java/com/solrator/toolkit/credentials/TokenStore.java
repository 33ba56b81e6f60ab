/*
 * Keeps credential data on a PKCS#11 token slot: it reads and writes data, string, certificate and
 * private-key objects through one open session, and it generates or imports RSA and DSA key pairs
 * on the device. prepareToken logs in, optionally after re-initialising the token or its pin, and
 * returns the session handles; openToken passes them to init, which records them and caches the
 * mechanisms the slot lists, and can then clear earlier objects. Each public certificate is paired
 * with a MAC kept in private memory, keyed by setProtectionKey, which must run before public
 * certificates are read, written or deleted. When a write fails, most write paths call
 * deleteOneKey to free room by removing a history key from the lists given to setKeyEntries, and
 * then try again.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.KeyGenerationException;
import com.solrator.toolkit.exceptions.UserAlreadyLoggedInException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.pkcs11.DSAParams;
import com.solrator.toolkit.pkcs11.JNIPKCS11;
import com.solrator.toolkit.pkcs11.MechanismInfo;
import com.solrator.toolkit.pkcs11.MechanismList;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;
import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.CryptoUtils;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import iaik.security.cipher.SecretKey;
import iaik.security.dsa.DSAPrivateKey;
import iaik.security.dsa.DSAPublicKey;
import iaik.security.rsa.RSAPrivateKey;
import iaik.security.rsa.RSAPublicKey;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;

/**
 * Token-backed key store; generateKeyPair satisfies KeyGenerationUtil, and every other member is
 * package-private or private, so only code in this package drives it.
 */
final class TokenStore implements KeyGenerationUtil {

    /**
     * Fixed bytes appended after the pin bytes in deriveProtectionKey before hashing, so the hash
     * input is never the bare pin.
     */
    private static final byte[] MAC_SUFFIX = {0x4d, 0x41, 0x43};

    /**
     * Names both the algorithm of the derived SecretKey and the Mac algorithm requested in
     * createMacEngine, so the key and the MAC engine always agree.
     */
    private static final String CIPHER_NAME = "CAST128";
    /**
     * deriveProtectionKey asks the hasher for KEY_BITS / 8 = 16 bytes of output.
     */
    private static final int KEY_BITS = 128;
    /**
     * Passed unchanged as the second argument of ExtendedHasher.getOutput.
     */
    private static final int HASH_OPTION = 2;

    /**
     * Provider requested in Mac.getInstance, and also passed as an extra argument when other-data
     * strings and non-special certificate MACs are stored.
     */
    static final String PROVIDER_NAME = "Entrust";

    /**
     * Caps the attempts of the retry loops in importPrivateKey; the while(true) retry loops
     * elsewhere end only on success or when deleteOneKey returns false.
     */
    private static final int MAX_RETRIES = 100;

    private PKCS11LibraryConnection connection;
    /**
     * All object reads, writes and deletions go through this session; private keys made by
     * generateKeyPair and importPrivateKey are bound to auxSession instead.
     */
    private JNIPKCS11 token;
    private long session;
    private long auxSession;
    private long slotId;
    /**
     * Initialised once with protectionKey; doFinal resets it, so one engine serves every
     * certificate MAC in turn.
     */
    private Mac macEngine;
    private SecretKey protectionKey;
    /**
     * keyEntries, preferredEntries and currentEntry are read only by deleteOneKey, which may
     * remove entries from keyEntries and swap private keys inside entries.
     */
    private List keyEntries;
    private List preferredEntries;
    private KeyInfo currentEntry;
    /**
     * Keys are the mechanism ids the token listed at init; a null value means "listed but not yet
     * queried", so a missing key and a null value mean different things.
     */
    private Map mechanismInfoCache;

    /**
     * Variant for callers with no auxiliary session; auxSession is recorded as 0.
     */
    void init(PKCS11LibraryConnection connection, JNIPKCS11 token, long slotId, long session) throws UserFatalException {
        init(connection, token, slotId, session, 0);
    }

    /**
     * Stores the handles and seeds the mechanism cache; it must precede any key generation or
     * import, because checkKeyStrength reads the cache built here.
     */
    void init(PKCS11LibraryConnection connection, JNIPKCS11 token, long slotId, long session,
        long auxSession) throws UserFatalException {

        this.connection = connection;
        this.token = token;
        this.slotId = slotId;
        this.session = session;
        this.auxSession = auxSession;
        // A fresh cache on each init, so a re-initialised instance never keeps mechanism data from
        // a previous slot.
        mechanismInfoCache = new HashMap();

        long[] mechanisms = null;
        try {
            // Any failure to list mechanisms aborts init, so no instance is left without a cache.
            mechanisms = token.getMechanismList(slotId).getMechanisms();
        } catch (Exception ex) {
            throw new UserFatalException("Unable to determine which mechansims the token supports", ex);
        }

        if (mechanisms != null) {
            // Only presence is recorded here; checkKeyStrength fills the MechanismInfo lazily the
            // first time a mechanism is needed.
            for (int i = 0, n = mechanisms.length; i < n; ++ i) mechanismInfoCache.put(new Long(mechanisms[i]), null);
        }
    }

    /**
     * Derives the MAC key from the pin bytes and builds the engine that getCertificate,
     * getCertificates, setCertificate and deleteCertificate use for public certificates.
     */
    void setProtectionKey(byte[] pin5) {
        this.protectionKey = deriveProtectionKey(pin5);
        this.macEngine = createMacEngine(protectionKey);
    }

    /**
     * Hashes pin5 followed by MAC_SUFFIX and keeps 16 output bytes as a CIPHER_NAME key; the same
     * pin always yields the same key, so MACs written earlier can be checked later.
     */
    static SecretKey deriveProtectionKey(byte[] pin5) {
        ExtendedHasher hasher = new ExtendedHasher();

        ByteArray certificateProtectionInput = new ByteArray(pin5);
        try {
            // The suffix is appended to the buffer that holds the pin, so that buffer is wiped in
            // the finally block together with the hasher.
            certificateProtectionInput.append(MAC_SUFFIX);
            hasher.setInput(certificateProtectionInput.getArray());
            byte[] certificateProtectionKey = hasher.getOutput(KEY_BITS / 8, HASH_OPTION);
            return new SecretKey(certificateProtectionKey, CIPHER_NAME);
        } finally {
            certificateProtectionInput.wipe();
            certificateProtectionInput = null;
            hasher.wipe();
        }
    }

    /**
     * Builds a Mac from the PROVIDER_NAME provider and keys it with the protection key; both
     * failure cases surface as unchecked exceptions.
     */
    static Mac createMacEngine(SecretKey protectionKey) {
        Mac mac = null;
        try {
            // A GeneralSecurityException here means the provider or its algorithm could not be
            // found, so it is reported as a missing-provider problem.
            mac = Mac.getInstance(CIPHER_NAME, PROVIDER_NAME);
        } catch (GeneralSecurityException ex) {
            throw new SecurityException("Please ensure the Entrust cryptographic service provider is installed");
        }

        try {
            // The key always comes from deriveProtectionKey, so a rejected key is reported as an
            // internal logic error rather than a user error.
            mac.init(protectionKey);
        } catch (Exception ex) {
            throw new RuntimeException("Logic Error: Internally generated certificate protection key is invalid: " +
                ex.getMessage());
        }
        return mac;
    }

    /**
     * The lists are kept by reference; deleteOneKey changes keyEntries and its entries, so callers
     * see those changes. A null keys list turns off deletion-and-retry.
     */
    void setKeyEntries(List keys, List preferredEntries, KeyInfo currentEntry) {
        this.keyEntries = keys;
        this.preferredEntries = preferredEntries;
        this.currentEntry = currentEntry;
    }

    /**
     * Sequence: optionally re-initialise the token, open the main session, optionally log in as
     * security officer to set the user pin and log out, open the auxiliary session, then log in
     * the normal user. It returns {auxSession, session}, in that order.
     */
    static long[] prepareToken(JNIPKCS11 token, long slotId, SecureStringBuffer userPin, SecureStringBuffer adminPin,
        SecureStringBuffer newUserPin, String tokenLabel) throws UserFatalException {

        // 256: the token has a protected authentication path
        boolean isProtectedAuthenticationPath = token.getTokenInfo(slotId).isFlagSet(256L);

        // The token is re-initialised only when both an admin pin and a label are given; a pin
        // alone only resets the user pin below.
        if (adminPin != null && tokenLabel != null) {
            // Under PKCS#11 a token cannot be initialised while the application has sessions open
            // on it, so they are closed first.
            token.closeAllSessions(slotId);
            // With a protected authentication path the pin is entered on the device, so null is
            // passed; the same pattern recurs in each call below.
            if (isProtectedAuthenticationPath)
                token.initToken(slotId, null, tokenLabel);
            else
                token.initToken(slotId, adminPin.toString(), tokenLabel);
        }

        // Main session used for all later object work; it is the second element of the returned
        // array.
        long session = token.openSession(slotId, true);

        // When adminPin is set and the path is not protected, userPin must be non-null if
        // newUserPin is null, and newUserPin must be non-null otherwise, since toString is called
        // on it.
        if (adminPin != null) {
            // user type 0: security officer
            try {
                if (isProtectedAuthenticationPath)
                    token.login(session, 0, null);
                else
                    token.login(session, 0, adminPin.toString());
            } catch (UserAlreadyLoggedInException ex) {
                // Ignore, Security Officer already logged in
            }

            // A null newUserPin re-initialises the user pin to userPin; otherwise setPin is given
            // adminPin as the old value and newUserPin as the new one.
            if (newUserPin == null) {
                // Re-initialize old pin
                if (isProtectedAuthenticationPath)
                    token.initPin(session, null);
                else
                    token.initPin(session, userPin.toString());
            } else {
                // Reset pin to new Pin
                if (isProtectedAuthenticationPath)
                    token.setPin(session, null, null);
                else
                    token.setPin(session, adminPin.toString(), newUserPin.toString());
            }

            // The security officer is logged out before the normal-user login below, because
            // PKCS#11 does not allow both at once.
            token.logout(session);
        }

        // Opened with false where the main session used true; under PKCS#11 the user login below
        // applies to every session the application has with the token, this one included.
        long auxSession = token.openSession(slotId, false);

        // user type 1: normal user
        try {
            // The user logs in on the main session; an "already logged in" error is ignored, so a
            // token that is already logged in still yields usable sessions.
            if (isProtectedAuthenticationPath)
                token.login(session, 1, null);
            else
                token.login(session, 1, userPin.toString());
        } catch (UserAlreadyLoggedInException ex) {
            // Ignore, user already logged in
        }

        // Callers must unpack the handles in this order: auxSession first, then session.
        return new long[]{auxSession, session};
    }

    /**
     * @throws UserFatalException if the objects selected by the deletion
     * mechanism cannot be deleted from the token.
     */
    static TokenStore openToken(PKCS11LibraryConnection connection, JNIPKCS11 token, long slotId,
        long auxSession, long session, boolean isASEFBlank, TokenDeletionMechanism tokenDeletionMechanism)
        throws UserFatalException {

        // Builds and initialises the store, then optionally clears old objects before returning
        // it.
        TokenStore tokenStore = new TokenStore();
        tokenStore.init(connection, token, slotId, session, auxSession);

        // A blank store skips deletion; otherwise a null mechanism or ENTRUST_OBJECTS removes the
        // fixed set of labelled objects, ALL_OBJECTS removes everything visible, and any other
        // value removes nothing.
        if (!isASEFBlank) {
            if (tokenDeletionMechanism == null ||
                tokenDeletionMechanism.equals(TokenDeletionMechanism.ENTRUST_OBJECTS))
                tokenStore.deleteEntrustObjects();
            else if (tokenDeletionMechanism.equals(TokenDeletionMechanism.ALL_OBJECTS))
                tokenStore.deleteAllObjects();
        }

        return tokenStore;
    }

    /**
     * Looks up a data object by label in private or public memory. A zero handle means it is
     * absent: the result is null when the object is optional, and an error when it is required.
     */
    byte[] getByteArray(boolean isPrivate, String label, boolean isRequired) throws UserFatalException {
        try {
            long handle = token.getByteArrayHandle(session, isPrivate, label);
            if (handle == 0) {
                if (!isRequired)
                    return null;
                // This exception is itself caught by the catch below and re-wrapped, so callers
                // see the generic access message with this one as its cause.
                throw new UserFatalException("The required entry does not exist as a data object in " +
                    memoryName(isPrivate) + " memory");
            }
            return token.getByteArrayObject(session, handle);
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while accessing the '" + label + "' value on the token", ex);
        }
    }

    /**
     * Same lookup pattern as getByteArray, for string data objects.
     */
    String getString(boolean isPrivate, String label, boolean isRequired) throws UserFatalException {
        try {
            long handle = token.getStringHandle(session, isPrivate, label);
            if (handle == 0) {
                if (!isRequired)
                    return null;
                throw new UserFatalException("The required entry does not exist as a data object in the " +
                    memoryName(isPrivate) + " memory");
            }
            return token.getStringObject(session, handle);
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while accessing the '" + label + "' value on the token", ex);
        }
    }

    /**
     * Reads the string and parses it as a decimal int, so "42" gives 42 and "4x" gives an error.
     * An absent optional entry yields null rather than an error.
     */
    Integer getInteger(boolean isPrivate, String label, boolean isRequired) throws UserFatalException {
        String s = getString(isPrivate, label, isRequired);
        if (s == null)
            return null;
        try {
            return Integer.valueOf(s);
        } catch (Exception ex) {
            throw new UserFatalException("The data object '" + label + "' on the token does not represent an integer", ex);
        }
    }

    /**
     * Finds the certificate by label alone, or by label plus the ASCII bytes of keyIdentifier. A
     * public certificate must pass the MAC check before its DER is parsed.
     */
    X509Certificate getCertificate(boolean isPrivate, String label, String keyIdentifier, boolean isSpecialCert,
        boolean isRequired) throws UserFatalException {

        X509Certificate certificate = null;
        byte[] derCertificate = null;
        try {
            long handle = 0;
            if (keyIdentifier == null)
                handle = token.getCertificateHandle(session, isPrivate, label);
            else
                handle = token.getCertificateHandle(session, isPrivate, label, Util.toASCIIBytes(keyIdentifier));

            if (handle == 0) {
                if (!isRequired)
                    return null;
                throw new UserFatalException("The required entry does not exist as a certificate object in the " +
                    memoryName(isPrivate) + " memory");
            }
            derCertificate = token.getCertificate(session, handle);
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while accessing the '" + label + "' certificate object on the token", ex);
        }

        // Private-memory certificates are trusted without a MAC; only public ones are checked.
        if (!isPrivate) {
            try {
                // The MAC is recomputed over the DER read from the token, so any change to those
                // bytes changes the value and the check fails.
                byte[] calculatedMac = macEngine.doFinal(derCertificate);
                // public certificate is deemed valid if the computed MAC is found

                long handle = 0;
                // A special certificate's MAC sits under label + "-MAC" and its stored bytes must
                // equal the computed MAC. Otherwise the data object is named by the MAC as text
                // (Util.toString with an empty separator), and its existence alone counts as the
                // match.
                if (isSpecialCert) {
                    handle = token.getByteArrayHandle(session, true, label + "-MAC");
                    if (!Arrays.equals(token.getByteArrayObject(session, handle), calculatedMac))
                        throw new Exception();
                } else {
                    handle = token.getByteArrayHandle(session, true,
                        Util.toString(calculatedMac, "") + "-MAC");
                    if (handle == 0)
                        throw new Exception();
                }
            } catch (Exception ex) { // NPE, array compare, or MAC mismatch
                throw new UserFatalException("The public certificate object '" + label + "' on the token has been tampered");
            }
        }

        try {
            // Parsing happens only after the MAC check, so a certificate that fails the check is
            // never decoded.
            certificate = new X509Certificate(derCertificate);
        } catch (Exception ex) {
            throw new UserFatalException("The certificate object '" + label +
                "' on the token does not contain a properly formatted X.509 Certificate", ex);
        }

        return certificate;
    }

    /**
     * Returns every certificate stored under the label, in the order of the token's handles, or
     * null when none exist and none are required.
     */
    List // of X509Certificate
    getCertificates(boolean isPrivate, String label, boolean isRequired) throws UserFatalException {
        long handles[] = null;
        int n = 0;
        try {
            handles = token.getCertificateHandles(session, isPrivate, label);
            if (handles == null || (n = handles.length) == 0) {
                if (isRequired)
                    throw new UserFatalException("The required entry does not exist as a certificate object in the private memory");
                return null;
            }
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while accessing one of the '" + label + "' certificate objects on the token", ex);
        }

        List certificates = new ArrayList(n);
        for (int i = 0; i < n; ++ i) {
            byte[] derCertificate = null;
            try {
                derCertificate = token.getCertificate(session, handles[i]);
            } catch (Exception ex) {
                throw new UserFatalException("An error occurred while accessing one of the '" + label + "' certificate objects on the token", ex);
            }

            // Unlike the non-special case in getCertificate, the contents of the MAC-named object
            // are compared here too, not only its existence.
            if (!isPrivate) {
                try {
                    byte[] calculatedMac = macEngine.doFinal(derCertificate);
                    // public certificate is deemed valid if the computed MAC is found
                    long handle = token.getByteArrayHandle(session, true,
                        Util.toString(calculatedMac, "") + "-MAC");
                    if (!Arrays.equals(token.getByteArrayObject(session, handle), calculatedMac))
                        throw new Exception();
                } catch (Exception ex) { // NPE, array compare, or MAC mismatch
                    throw new UserFatalException("One of the '" + label + "' public certificate objects on the token has been tampered");
                }
            }

            X509Certificate certificate = null;
            try {
                certificate = new X509Certificate(derCertificate);
            } catch (Exception ex) {
                throw new UserFatalException("One of the '" + label + "' certificate objects on the token does not contain a properly formatted X.509 Certificate", ex);
            }

            certificates.add(certificate);
        }

        return certificates;
    }

    /**
     * Looks up one private key by label and wraps it according to its key type; the absent case is
     * re-wrapped by the catch, as in getByteArray.
     */
    TokenPrivateKey getPrivateKey(String label) throws UserFatalException {
        try {
            long handle = token.getPrivateKeyHandle(session, label);
            if (handle == 0)
                throw new UserFatalException("The required entry does not exist as a private key object in private memory");

            return createPrivateKey(handle);
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while accessing the '" + label + "' object on the token", ex);
        }
    }

    /**
     * Wraps every private key under the label. Absent keys give null when optional; each key is
     * bound to the main session by createPrivateKey.
     */
    TokenPrivateKey[] getPrivateKeys(String label, boolean isRequired) throws UserFatalException {
        try {
            long handles[] = token.getPrivateKeyHandles(session, label);
            int n = 0;
            if (handles == null || (n = handles.length) == 0) {
                if (!isRequired)
                    return null;
                throw new UserFatalException("The required entry does not exist as a private key object in private memory");
            }

            TokenPrivateKey[] privateKeys = new TokenPrivateKey[n];
            for (int i = 0; i < n; ++ i) privateKeys[i] = createPrivateKey(handles[i]);
            return privateKeys;
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while accessing the '" + label + "' object on the token", ex);
        }
    }

    /**
     * The label is used only in the error message; the key ID comes from the object handle.
     */
    String getKeyId(String label, long handle) throws UserFatalException {
        try {
            return token.getKeyID(session, handle);
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while accessing the '" + label + "' key-identifier on the token", ex);
        }
    }

    /**
     * The text after the first comma of nameId is the label; for "a,b" that is "b", and with no
     * comma indexOf gives -1, so the whole string is used. The required private string is then
     * parsed.
     */
    KeyAttributes2 getOtherData(String nameId) throws UserFatalException {
        String label = nameId.substring(nameId.indexOf(',') + 1);
        KeyAttributes2 otherData = null;
        String der = getString(true, label, true);
        try {
            otherData = new KeyAttributes2(der);
        } catch (ParseException ex) {
            throw new UserFatalException("The data object '" + label + "' on the token does not contain a string encoding of an other data structure",
                ex);
        }
        return otherData;
    }

    /**
     * purpose "encryption" clears signing, "verification" clears decryption, and any other value,
     * null included, keeps both. The new key pair is stored under a placeholder label.
     */
    public KeyPair generateKeyPair(String algorithm, int keyStrength, AlgorithmParameterSpec parameters, String purpose)
        throws KeyGenerationException {

        boolean isForSigning = true;
        boolean isForDecryption = true;
        // setPrivateKeyLabel can later give the key its final label; private keys still under this
        // placeholder are among those deleteEntrustObjects removes.
        String label = "DELETE THIS";

        if ("encryption".equalsIgnoreCase(purpose))
            isForSigning = false;
        else if ("verification".equalsIgnoreCase(purpose))
            isForDecryption = false;

        try {
            if (algorithm.equalsIgnoreCase("RSA")) {
                // mechanism 0: RSA key-pair generation
                checkKeyStrength(0L, keyStrength, true);
                // The same bytes are read back as an unsigned BigInteger below to build the public
                // key, so the two halves of the pair match.
                byte[] publicExponent = new byte[]{0x01, 0x00, 0x01};

                long[] keyHandles = null;
                // On failure one history key is deleted and generation retried. The loop ends when
                // generation succeeds, or when deleteOneKey returns false and the last error is
                // rethrown.
                while (true) {
                    try {
                        keyHandles = token.generateRSAKeyPair(session, label, isForSigning, isForDecryption,
                            keyStrength, publicExponent);
                        break;
                    } catch (Exception ex1) {
                        if (!deleteOneKey())
                            throw ex1;
                    }
                }
                // keyHandles[0] is used as the public key and keyHandles[1] as the private key;
                // signum 1 reads the modulus bytes as unsigned, so a set top bit cannot make it
                // negative.
                BigInteger modulus = new BigInteger(1, token.getRSAPublicKeyModulus(session, keyHandles[0]));
                BigInteger publicExp = new BigInteger(1, publicExponent);

                PublicKey publicKey = new RSAPublicKey(modulus, publicExp);
                // The private key stays on the token, referenced by handle, and is bound to the
                // auxiliary session.
                PrivateKey privateKey = new TokenRSAPrivateKey(connection, auxSession, keyHandles[1], slotId);
                return new KeyPair(publicKey, privateKey);
            } else if (algorithm.equalsIgnoreCase("DSA")) {
                // mechanism 16: DSA key-pair generation
                checkKeyStrength(16L, keyStrength, true);
                DSAParams p = null;
                try {
                    // DSAParams supplies the p, q and g used both for generation and for the
                    // returned public key; a key strength it rejects becomes a
                    // KeyGenerationException.
                    p = new DSAParams(keyStrength);
                } catch (UserFatalException ex) {
                    throw new KeyGenerationException("Invalid DSA key strength: " + ex.getMessage() + "; found '" + keyStrength + "'");
                }

                long[] keyHandles = null;

                while (true) {
                    try {
                        keyHandles = token.generateDSAKeyPair(session, label, isForSigning, isForDecryption,
                            p.getP(), p.getQ(), p.getG());
                        break;
                    } catch (Exception ex1) {
                        if (!deleteOneKey())
                            throw ex1;
                    }
                }

                BigInteger yValue = new BigInteger(1, token.getDSAPublicKeyY(session, keyHandles[0]));
                BigInteger pValue = new BigInteger(1, p.getP());
                BigInteger qValue = new BigInteger(1, p.getQ());
                BigInteger gValue = new BigInteger(1, p.getG());

                PublicKey publicKey = new DSAPublicKey(yValue, pValue, qValue, gValue);
                PrivateKey privateKey = new TokenDSAPrivateKey(connection, auxSession, keyHandles[1], slotId);
                return new KeyPair(publicKey, privateKey);
            } else {
                throw new KeyGenerationException("For key-generation on tokens, only algorithms 'RSA' and 'DSA' are supported; found - '" + algorithm + "'");
            }
        } catch (Exception ex) {
            // Every failure, including the unsupported-algorithm and key-strength errors raised
            // above, ends here and is re-wrapped using only its toString text, with no cause
            // attached.
            throw new KeyGenerationException("Error occurred on the Cryptoki device: " + ex);
        }
    }

    /**
     * Sets the label, then the key ID, on an existing private key. Each write retries after
     * deleteOneKey on UserFatalException only; any other exception goes straight to the outer
     * catch.
     */
    void setPrivateKeyLabel(TokenPrivateKey tokenPrivateKey, String label, String keyIdentifier) throws UserFatalException {
        try {
            long privatekeyHandle = tokenPrivateKey.getObjectHandle();
            while (true) {
                try {
                    token.setNewLabel(session, privatekeyHandle, label);
                    break;
                } catch (UserFatalException ex1) {
                    if (!deleteOneKey())
                        throw ex1;
                }
            }

            while (true) {
                try {
                    token.setKeyID(session, privatekeyHandle, keyIdentifier);
                    break;
                } catch (UserFatalException ex1) {
                    if (!deleteOneKey())
                        throw ex1;
                }
            }
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while writing the '" + label + "' private key label and key-identifier to the token", ex);
        }
    }

    /**
     * Writes an RSA or DSA private key to the token, wrapped under a DESede key made on the token
     * when possible and in clear components otherwise. The returned handle-based key is bound to
     * the auxiliary session.
     */
    TokenPrivateKey importPrivateKey(EntrustPrivateKey entrustPrivateKey, String label, String keyIdentifier,
        Integer keyUsage, boolean shouldAlwaysWriteSecurely, boolean retryAfterDeletion) throws UserFatalException {

        byte[] der = null;
        long wrappingKeyHandle = 0;
        long keyHandle = 0;
        SecretKey ourWrappingKey = null;

        try {
            // Write the private key securely (DESede key wrapping) when the token
            // supports it, otherwise write it in the clear. In FIPS mode, or when
            // secure writing is demanded, the clear write is refused.
            try {
                // If creation succeeds but fetching the key fails, the handle stays non-zero while
                // ourWrappingKey stays null; the clear path is then used and the finally block
                // still destroys the handle.
                wrappingKeyHandle = token.create3DESKey(session);
                ourWrappingKey = token.get3DESKeySecure(session, wrappingKeyHandle);
            } catch (Exception ex) {
                // Refusing the clear fallback here stops key material from leaving in the clear
                // when FIPS mode or secure writing is required.
                if (SecurityEngine.isInFIPSMode())
                    throw new UserFatalException("The Toolkit is operating in FIPS mode, but the token does not support securely writing the private key (transfer using DESede key wrapping)", ex);
                if (shouldAlwaysWriteSecurely)
                    throw new UserFatalException("The token does not support securely writing the private key (transfer using DESede key wrapping)", ex);
            }

            String algorithm = entrustPrivateKey.getAlgorithm();
            byte[] keyIdBytes = null;
            if (!algorithm.equals("RSA") && !algorithm.equals("DSA"))
                throw new UserFatalException("Only 'RSA' or 'DSA' private keys can be written to the token; found '" + algorithm + "'");

            // key usage bit 4 permits signing; bits 1 and 2 permit decryption
            boolean isForSigning = true;
            // For example ku = 4 gives signing only, ku = 3 decryption only, ku = 5 both; a null
            // keyUsage keeps both.
            boolean isForDecryption = true;
            if (keyUsage != null) {
                int ku = keyUsage.intValue();
                if ((ku & 4) == 0)
                    isForSigning = false;
                if ((ku & 1) == 0 && (ku & 2) == 0)
                    isForDecryption = false;
            }

            // The DER copy of the key is wiped in the outer finally block on every path.
            der = CredentialKind.extractKeyData(entrustPrivateKey);
            keyIdBytes = Util.toASCIIBytes(keyIdentifier);
            if (ourWrappingKey != null) {
                if (algorithm.equals("RSA")) {
                    RSAPrivateKey rsaPrivateKey = new RSAPrivateKey(der);
                    UserFatalException ex0 = null;
                    // The key size is the modulus length in bits: a 256-byte magnitude gives 256 *
                    // 8 = 2048, which must lie in the token's range for mechanism 0.
                    byte[] modulus = CryptoUtils.getMagnitude(rsaPrivateKey.getModulus());
                    try {
                        checkKeyStrength(0L, modulus.length * 8, false);
                        // At most MAX_RETRIES attempts. Success clears ex0; a failure stops the
                        // loop when retryAfterDeletion is false or nothing can be deleted; the
                        // last error is then rethrown.
                        for (int i = 0; i < MAX_RETRIES; ++ i) {
                            try {
                                keyHandle = token.setRSAPrivateKeySecure(session, wrappingKeyHandle, ourWrappingKey, label,
                                    keyIdBytes, isForSigning, isForDecryption, der);
                                ex0 = null;
                                break;
                            } catch (UserFatalException ex) {
                                ex0 = ex;
                                if (!retryAfterDeletion || !deleteOneKey())
                                    break;
                            }
                        }
                        if (ex0 != null)
                            throw ex0;
                    } finally {
                        // The modulus copy is wiped even when the size check or the write fails.
                        SecureUtils.wipe(modulus);
                        modulus = null;
                    }
                    return new TokenRSAPrivateKey(connection, auxSession, keyHandle, slotId);
                } else {
                    DSAPrivateKey dsaPrivateKey = new DSAPrivateKey(der);
                    UserFatalException ex0 = null;
                    byte[] P = CryptoUtils.getMagnitude(dsaPrivateKey.getParams().getP());
                    try {
                        // For DSA the key size is taken from the prime P, checked against
                        // mechanism 16.
                        checkKeyStrength(16L, P.length * 8, false);
                        for (int i = 0; i < MAX_RETRIES; ++ i) {
                            try {
                                keyHandle = token.setDSAPrivateKeySecure(session, wrappingKeyHandle, ourWrappingKey,
                                    label, keyIdBytes, isForSigning, isForDecryption, der);
                                ex0 = null;
                                break;
                            } catch (UserFatalException ex) {
                                ex0 = ex;
                                if (!retryAfterDeletion || !deleteOneKey())
                                    break;
                            }
                        }
                        if (ex0 != null)
                            throw ex0;
                    } finally {
                        SecureUtils.wipe(P);
                        P = null;
                    }
                    return new TokenDSAPrivateKey(connection, auxSession, keyHandle, slotId);
                }
            } else {
                // Without a wrapping key every CRT component is sent separately as unsigned
                // magnitude bytes, and each copy is wiped in the finally block.
                if (algorithm.equals("RSA")) {
                    RSAPrivateKey rsaPrivateKey = new RSAPrivateKey(der);
                    byte[] modulus = CryptoUtils.getMagnitude(rsaPrivateKey.getModulus());
                    byte[] publicExponent = CryptoUtils.getMagnitude(rsaPrivateKey.getPublicExponent());
                    byte[] privateExponent = CryptoUtils.getMagnitude(rsaPrivateKey.getPrivateExponent());
                    byte[] prime1 = CryptoUtils.getMagnitude(rsaPrivateKey.getPrimeP());
                    byte[] prime2 = CryptoUtils.getMagnitude(rsaPrivateKey.getPrimeQ());
                    byte[] exponent1 = CryptoUtils.getMagnitude(rsaPrivateKey.getPrimeExponentP());
                    byte[] exponent2 = CryptoUtils.getMagnitude(rsaPrivateKey.getPrimeExponentQ());
                    byte[] coefficient = CryptoUtils.getMagnitude(rsaPrivateKey.getCrtCoefficient());

                    UserFatalException ex0 = null;
                    try {
                        checkKeyStrength(0L, modulus.length * 8, false);
                        for (int i = 0; i < MAX_RETRIES; ++ i) {
                            try {
                                keyHandle = token.setRSAPrivateKey(session, label, keyIdBytes, isForSigning, isForDecryption,
                                    modulus, publicExponent, privateExponent, prime1, prime2,
                                    exponent1, exponent2, coefficient);
                                ex0 = null;
                                break;
                            } catch (UserFatalException ex) {
                                ex0 = ex;
                                if (!retryAfterDeletion || !deleteOneKey())
                                    break;
                            }
                        }
                        if (ex0 != null)
                            throw ex0;
                    } finally {
                        SecureUtils.wipe(modulus);
                        modulus = null;
                        SecureUtils.wipe(publicExponent);
                        publicExponent = null;
                        SecureUtils.wipe(privateExponent);
                        privateExponent = null;
                        SecureUtils.wipe(prime1);
                        prime1 = null;
                        SecureUtils.wipe(prime2);
                        prime2 = null;
                        SecureUtils.wipe(exponent1);
                        exponent1 = null;
                        SecureUtils.wipe(exponent2);
                        exponent2 = null;
                        SecureUtils.wipe(coefficient);
                        coefficient = null;
                    }

                    return new TokenRSAPrivateKey(connection, auxSession, keyHandle, slotId);
                } else {
                    DSAPrivateKey dsaPrivateKey = new DSAPrivateKey(der);
                    byte[] P = CryptoUtils.getMagnitude(dsaPrivateKey.getParams().getP());
                    byte[] Q = CryptoUtils.getMagnitude(dsaPrivateKey.getParams().getQ());
                    byte[] G = CryptoUtils.getMagnitude(dsaPrivateKey.getParams().getG());
                    byte[] X = CryptoUtils.getMagnitude(dsaPrivateKey.getX());

                    UserFatalException ex0 = null;
                    try {
                        // Same retry and wipe pattern as the RSA branch, with the four DSA values.
                        checkKeyStrength(16L, P.length * 8, false);
                        for (int i = 0; i < MAX_RETRIES; ++ i) {
                            try {
                                keyHandle = token.setDSAPrivateKey(session, label, keyIdBytes, isForSigning, isForDecryption,
                                    P, Q, G, X);
                                ex0 = null;
                                break;
                            } catch (UserFatalException ex) {
                                ex0 = ex;
                                if (!retryAfterDeletion || !deleteOneKey())
                                    break;
                            }
                        }
                        if (ex0 != null)
                            throw ex0;
                    } finally {
                        SecureUtils.wipe(P);
                        P = null;
                        SecureUtils.wipe(Q);
                        Q = null;
                        SecureUtils.wipe(G);
                        G = null;
                        SecureUtils.wipe(X);
                        X = null;
                    }

                    return new TokenDSAPrivateKey(connection, auxSession, keyHandle, slotId);
                }
            }
        } catch (Exception ex) {
            // Every failure, the FIPS and secure-write refusals included, is re-wrapped with the
            // label and key identifier.
            throw new UserFatalException("An error occurred while writing the '" + label + "' private key with key-identifier '" + keyIdentifier + "'" + "to the token", ex);
        } finally {
            // The temporary wrapping key is always removed from the token; errors while removing
            // it are ignored, so they cannot replace the real result or error.
            if (wrappingKeyHandle != 0x0)
                try {
                    token.destroyObject(session, wrappingKeyHandle);
                } catch (Exception ex) {
                    // ignore
                }
            SecureUtils.wipe(der);
            der = null;
        }
    }

    /**
     * Private certificates are written with retry after deleteOneKey. Public ones are written
     * once, followed by their MAC in private memory, named the same way getCertificate looks it
     * up.
     */
    void setCertificate(X509Certificate certificate, boolean isPrivate, String label, String keyIdentifier,
        boolean isSpecialCert) throws UserFatalException {
        byte[] keyIdBytes = null;
        // A null keyIdentifier is passed on as null key-ID bytes.
        if (keyIdentifier != null)
            keyIdBytes = Util.toASCIIBytes(keyIdentifier);

        try {
            if (isPrivate) {
                while (true) {
                    try {
                        token.setCertificate(session, true, label, keyIdBytes, certificate);
                        break;
                    } catch (UserFatalException ex1) {
                        if (!deleteOneKey())
                            throw ex1;
                    }
                }
            } else {
                token.setCertificate(session, false, label, keyIdBytes, certificate);
                // protect the public certificate with a MAC kept in private memory
                try {
                    // The MAC covers the encoded certificate, the same bytes getCertificate later
                    // reads back and checks.
                    byte[] mac = macEngine.doFinal(certificate.getEncoded());
                    if (isSpecialCert)
                        token.setByteArrayObject(session, true, label + "-MAC", mac);
                    else
                        token.setByteArrayObject(session, true, Util.toString(mac, "") + "-MAC", PROVIDER_NAME, mac);
                } catch (Exception ex) {
                    throw new UserFatalException("Could not protect the certificate in public memory", ex);
                }
            }
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while writing the '" + label + "' certificate to the token", ex);
        }
    }

    /**
     * Stores the other-data text as a private string under the label stripped from nameId, which
     * is where getOtherData reads it.
     */
    void setOtherData(KeyAttributes2 otherData, String nameId) throws UserFatalException {
        String label = stripPrefix(nameId);
        try {
            String otherDataValue = otherData.buildText();
            while (true) {
                try {
                    token.setStringObject(session, true, // private
                                    label, PROVIDER_NAME, otherDataValue);
                    break;
                } catch (UserFatalException ex1) {
                    if (!deleteOneKey())
                        throw ex1;
                }
            }
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while writing the '" + label + "' other data to the token", ex);
        }
    }

    /**
     * Writing identical text is a no-op. Different text first destroys the old object, and then a
     * new one is written; only private writes retry after deleteOneKey.
     */
    void setString(String data, boolean isPrivate, String label) throws UserFatalException {
        try {
            long handle = token.getStringHandle(session, isPrivate, label);
            if (handle != 0x0) {
                String oldData = token.getStringObject(session, handle);
                if (oldData.equals(data))
                    return;
                token.destroyObject(session, handle);
            }
            if (isPrivate) {
                while (true) {
                    try {
                        token.setStringObject(session, true, label, data);
                        break;
                    } catch (UserFatalException ex1) {
                        if (!deleteOneKey())
                            throw ex1;
                    }
                }
            } else
                token.setStringObject(session, isPrivate, label, data);
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while writing the '" + label + "' string to the token", ex);
        }
    }

    /**
     * Replaces a stored certificate unless it already matches: special certificates compare DER
     * bytes, others compare the stored key ID. Only the certificate object is destroyed here
     * before setCertificate writes the new certificate and its MAC.
     */
    void updateCertificate(X509Certificate certificate, boolean isPrivate, String label, String keyIdentifier,
        boolean isSpecialCert) throws UserFatalException {

        try {
            long handle = 0;
            if (isSpecialCert)
                handle = token.getCertificateHandle(session, isPrivate, label);
            else
                handle = token.getCertificateHandle(session, isPrivate, label,
                    Util.toASCIIBytes(keyIdentifier));

            // A zero handle means nothing is stored yet, so the certificate is written as new.
            if (handle != 0) {
                boolean alreadyUpdated = false;
                if (isSpecialCert) {
                    if (Arrays.equals(token.getCertificate(session, handle), certificate.getEncoded()))
                        alreadyUpdated = true;
                } else {
                    if (token.getKeyID(session, handle).equals(keyIdentifier))
                        alreadyUpdated = true;
                }

                if (alreadyUpdated)
                    return;
                token.destroyObject(session, handle);
            }

            setCertificate(certificate, isPrivate, label, keyIdentifier, isSpecialCert);
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while writing the '" + label + "' certificate to the token", ex);
        }
    }

    /**
     * Rewrites the private other-data object only if it exists and its text differs; an absent
     * object is not created.
     */
    void updateOtherData(KeyAttributes2 otherData, String nameId) throws UserFatalException {
        String label = stripPrefix(nameId);
        try {
            String otherDataValue = otherData.buildText();
            long handle = token.getDataObjectHandle(session, true, // private
                label);
            if (handle == 0x0)
                return; // nothing stored to update

            String oldData = token.getStringObject(session, handle);
            if (oldData.equals(otherDataValue))
                return;
            token.destroyObject(session, handle);

            while (true) {
                try {
                    token.setStringObject(session, true, // private
                                    label, PROVIDER_NAME, otherDataValue);
                    break;
                } catch (UserFatalException ex1) {
                    if (!deleteOneKey())
                        throw ex1;
                }
            }
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while writing the '" + label + "' other data to the token", ex);
        }
    }

    /**
     * Removes the certificate and, for public certificates, its MAC object, looking up the MAC the
     * same way getCertificate does.
     */
    void deleteCertificate(boolean isPrivate, String label, String keyIdentifier, boolean isSpecialCert)
        throws UserFatalException {

        try {
            long handle = 0;
            if (keyIdentifier == null)
                handle = token.getCertificateHandle(session, isPrivate, label);
            else
                handle = token.getCertificateHandle(session, isPrivate, label,
                    Util.toASCIIBytes(keyIdentifier));

            // without a certificate, a special certificate's MAC is still deleted

            byte[] certificate = null;
            // The DER is read before destruction because a non-special MAC's name is computed from
            // it.
            if (handle != 0) {
                certificate = token.getCertificate(session, handle);
                token.destroyObject(session, handle);
            }

            // Private certificates have no MAC object, so nothing more is removed.
            if (isPrivate)
                return;

            // Delete the corresponding MAC as well.
            long macHandle = 0;
            if (isSpecialCert)
                macHandle = token.getByteArrayHandle(session, true, label + "-MAC");
            else {
                // With no certificate the non-special MAC name cannot be computed, so the lookup
                // stops here.
                if (handle == 0)
                    return;
                byte[] mac = macEngine.doFinal(certificate);
                macHandle = token.getByteArrayHandle(session, true,
                    Util.toString(mac, "") + "-MAC");
            }

            if (macHandle != 0)
                token.destroyObject(session, macHandle);
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while deleting the '" + label + "' certificate from the token", ex);
        }
    }

    /**
     * Removes the private other-data object for nameId; an absent object is a no-op.
     */
    void deleteOtherData(String nameId) throws UserFatalException {
        String label = stripPrefix(nameId);
        try {
            long handle = token.getDataObjectHandle(session, true, // private
                label);
            if (handle != 0x0)
                token.destroyObject(session, handle);
        } catch (Exception ex) {
            throw new UserFatalException("An error occurred while deleting the '" + label + "' other data from the token", ex);
        }
    }

    /**
     * Delete All objects from the token.
     * @throws UserFatalException if the PKCS#11 library does not support
     * deleting all objects.
     */
    void deleteAllObjects() throws UserFatalException {
        try {
            // Destroys each handle the token returns for this session in turn; the first failure
            // stops the loop, and earlier deletions are kept.
            long handles[] = token.getAllObjectHandles(session);
            if (handles != null) {
                for (int i = 0; i < handles.length; i++) {
                    token.destroyObject(session, handles[i]);
                }
            }
        } catch (Exception ex) {
            throw new UserFatalException("Unable to delete all the objects from the token", ex);
        }
    }

    /**
     * Removes a fixed set of labels: public and private data objects, certificates in both
     * memories, their "-MAC" data objects and private keys. Each lookup must return an array,
     * possibly empty, for destroyObjects.
     */
    void deleteEntrustObjects() throws UserFatalException {
        try {
            destroyObjects(token.getDataObjectHandles(session, false, "Entrust User"));
            destroyObjects(token.getDataObjectHandles(session, false, "Entrust Salt"));
            destroyObjects(token.getDataObjectHandles(session, false, "Entrust Path"));

            destroyObjects(token.getDataObjectHandles(session, true, "Protected"));
            destroyObjects(token.getDataObjectHandles(session, true, "Options"));
            destroyObjects(token.getDataObjectHandles(session, true, "Password Token"));
            destroyObjects(token.getDataObjectHandles(session, true, "AuxProtSecret"));
            destroyObjects(token.getDataObjectHandles(session, true, "HasAuxProf"));

            destroyObjects(token.getCertificateHandles(session, true, "Signing Certificate"));
            destroyObjects(token.getCertificateHandles(session, false, "Signing Certificate"));
            destroyObjects(token.getDataObjectHandles(session, true, "Signing Certificate-MAC"));

            destroyObjects(token.getPrivateKeyHandles(session, "Signing Key"));

            destroyObjects(token.getCertificateHandles(session, true, "User Certificate"));
            destroyObjects(token.getCertificateHandles(session, false, "User Certificate"));
            destroyObjects(token.getDataObjectHandles(session, true, "User Certificate-MAC"));

            destroyObjects(token.getDataObjectHandles(session, true, "Certificate History"));

            destroyObjects(token.getPrivateKeyHandles(session, "Private Keys"));

            destroyObjects(token.getCertificateHandles(session, true, "Certificates"));
            destroyObjects(token.getCertificateHandles(session, false, "Certificates"));

            destroyObjects(token.getPrivateKeyHandles(session, "Keys"));

            // This lookup takes no memory flag, unlike the other data-object lookups.
            destroyObjects(token.getDataObjectHandles(session, "Entrust")); // marker

            // Removes keys that generateKeyPair created under its placeholder label.
            destroyObjects(token.getPrivateKeyHandles(session, "DELETE THIS"));

            destroyObjects(token.getCertificateHandles(session, true, "CA Certificates"));
            destroyObjects(token.getCertificateHandles(session, false, "CA Certificates"));

            destroyObjects(token.getCertificateHandles(session, true, "ROOT CA"));
            destroyObjects(token.getCertificateHandles(session, false, "ROOT CA"));

            destroyObjects(token.getCertificateHandles(session, true, "Intermediate CA Certificates"));
            destroyObjects(token.getCertificateHandles(session, false, "Intermediate CA Certificates"));
        } catch (Exception ex) {
            throw new UserFatalException("Unable to delete all the Entrust objects from the token", ex);
        }
    }

    /**
     * Destroys the key material and drops the reference; it does nothing if no key is set.
     */
    void clearProtectionKey() {
        if (protectionKey != null) {
            protectionKey.destroyCriticalData();
            protectionKey = null;
        }
    }

    /**
     * Frees room on the token by deleting one eligible private key. It returns false when none is
     * eligible or deletion fails, which ends the callers' retry loops.
     */
    private boolean deleteOneKey() {
        if (keyEntries == null)
            return false;

        KeyInfo deletionCandidate = null;
        KeyInfo oldKeyEntry = null;
        KeyInfo firstCandidate = null;
        for (Iterator it = keyEntries.iterator(); it.hasNext(); ) {
            KeyInfo keyInfo = (KeyInfo)it.next();
            // An entry is eligible only if it is a history key, its key lives on the token, and it
            // is not currentEntry.
            if (!keyInfo.getOtherData().isHistory()) // only history keys may go
                continue;
            Object key = keyInfo.getPrivateKey();
            if (!(key instanceof TokenPrivateKey))
                continue;
            if (keyInfo.equals(currentEntry))
                continue;
            if (firstCandidate == null)
                firstCandidate = keyInfo;
            String myKeyId = keyInfo.getKeyIdentifier();
            // Prefers the first eligible entry whose key identifier also appears in
            // preferredEntries, so preferredEntries must be non-null whenever an eligible entry
            // exists.
            for (Iterator it1 = preferredEntries.iterator(); it1.hasNext(); ) {
                oldKeyEntry = (KeyInfo)it1.next();
                if (myKeyId.equals(oldKeyEntry.getKeyIdentifier())) {
                    deletionCandidate = keyInfo;
                    break;
                }
            }
            if (deletionCandidate != null)
                break;
        }

        // oldKeyEntry holds whatever the inner scan last visited, so it is cleared when no entry
        // matched; otherwise a non-matching entry's key would be swapped in below.
        if (deletionCandidate == null) {
            deletionCandidate = firstCandidate;
            oldKeyEntry = null;
        }
        if (deletionCandidate == null)
            return false;
        try {
            TokenPrivateKey deletionCandidatePrivate = (TokenPrivateKey)deletionCandidate.getPrivateKey();
            long handle = deletionCandidatePrivate.getObjectHandle();
            // The token key is destroyed first, and then the other data is removed under the
            // entry's key identifier, with the prefix up to the first comma stripped.
            token.destroyObject(session, handle);
            // Delete nickname also
            deleteOtherData(deletionCandidate.getKeyIdentifier());
        } catch (Exception ex) {
            return false;
        }
        // For example, if keyEntries holds A (current), B and C (history) and only C matches a
        // preferred entry, C's token key is destroyed and C takes the preferred entry's key. With
        // no match, B would be removed from the list.
        if (oldKeyEntry != null)
            deletionCandidate.setPrivateKey(oldKeyEntry.getPrivateKey());
        else
            keyEntries.remove(deletionCandidate);
        return true;
    }

    /**
     * Chooses the RSA or DSA wrapper from the token's key type; unlike the generation and import
     * paths, the key is bound to the main session.
     */
    private TokenPrivateKey createPrivateKey(long handle) throws UserFatalException {
        TokenPrivateKey privateKey = null;
        int keyType = token.getSigningKeyType(session, handle);
        // key type 0: RSA, 1: DSA
        if (keyType == 0)
            privateKey = new TokenRSAPrivateKey(connection, session, handle, slotId);
        else if (keyType == 1)
            privateKey = new TokenDSAPrivateKey(connection, session, handle, slotId);
        else
            throw new UserFatalException("The private key object has an unsupported key type");
        return privateKey;
    }

    /**
     * Destroys the handles in order; a failure partway leaves the earlier ones deleted.
     */
    private void destroyObjects(long[] handles) throws UserFatalException {
        int n = handles.length;
        if (n == 0)
            return;

        for (int i = 0; i < n; ++ i) token.destroyObject(session, handles[i]);
    }

    private static String memoryName(boolean isPrivate) {
        return isPrivate ? "private" : "public";
    }

    /**
     * Drops everything up to and including the first comma: "a,b,c" becomes "b,c", and a string
     * with no comma is returned unchanged.
     */
    static String stripPrefix(String nameId) {
        return nameId.substring(nameId.indexOf(',') + 1);
    }

    /**
     * Confirms the token lists the mechanism, that keySize lies in the inclusive [min, max] range,
     * and, when generating, that pair generation is supported. For example, with min 512 and max
     * 4096, a size of 2048 passes and 8192 fails.
     */
    private void checkKeyStrength(long mechanismId, int keySize, boolean generateKey)
        throws UserFatalException {

        Long mechanismObject = new Long(mechanismId);

        // only mechanisms listed by the token are looked up
        MechanismInfo info = null;
        // Each listed mechanism is queried once; the result is cached for later calls.
        if (mechanismInfoCache.containsKey(mechanismObject)) {
            info = (MechanismInfo)mechanismInfoCache.get(mechanismObject);

            if (info == null) {
                try {
                    info = token.getMechanismInfo(slotId, mechanismId);
                    mechanismInfoCache.put(mechanismObject, info);
                } catch (Exception ex) {
                    throw new UserFatalException("Unable to determine information about the '" +
                        MechanismList.getMechanismName(mechanismId) + "' mechanism", ex);
                }
            }
        }

        // Null here means the mechanism was not in the list taken at init.
        if (info == null)
            throw new UserFatalException("The '" + MechanismList.getMechanismName(mechanismId) +
                "' mechanism is required but not supported by the token");

        long min = info.getMinKeySize();
        long max = info.getMaxKeySize();

        if (keySize < min || keySize > max)
            throw new UserFatalException("The token does not support the '" +
                MechanismList.getMechanismName(mechanismId) +
                "' mechanism with '" + keySize + "' key strength");

        // 65536: the mechanism supports key-pair generation
        if (generateKey && !info.isFlagSet(65536L))
            throw new UserFatalException("The token does not support the '" +
                MechanismList.getMechanismName(mechanismId) + "' mechanism" +
                " for key-pair generation'");
    }

}
