/*
 * Reads and writes INI data in which chosen entries are encrypted and MAC-checked with keys
 * derived from a secret, while other entries are kept as plain Base64 text. setMacAlgorithm must
 * run first: it picks the block cipher name and key length and creates the Cipher and Mac objects.
 * One of the three initialize methods then sets the encryption key, the MAC key and the IV. The
 * protected get and put methods share that one cipher and mac, re-initialising the cipher for each
 * operation. A protected value is stored under "&" plus the entry name as Base64 of the encrypted
 * section+entry name, the value and a MAC over both. destroyKeys ends protected use.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.security.spec.IvParameterSpec;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.CRC;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.PEMString;
import com.solrator.toolkit.util.SecureUtils;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;
import iaik.security.cipher.SecretKey;
import iaik.utils.CryptoUtils;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Reads, writes and creates password protected Digital Identity ini files.
 */
final class SecureIniFile extends IniFile {

    private static final byte[] macMarker = new byte[] {77,65,67}; // "MAC"
    private static final byte[] zeroBlock = new byte[8];           // 64-bit all zeros
    private String algorithmName;
    private int hashCount;
    private int keyLength;
    private SecretKey encryptionKey;
    private SecretKey macKey;
    private IvParameterSpec iv;
    private Cipher cipher;
    private Mac mac;

    /**
     * Zero is accepted as a special case and is not held to the bound; any other value must be at
     * least lowerBound. With lowerBound 1: 0 passes, 1 passes, -3 throws.
     */
    static void checkHashCount(int hashCount, int lowerBound) {
        if (hashCount != 0 && hashCount < lowerBound) {
            throw new IllegalArgumentException("Invalid 'hashCount', it must no less than " +
                    lowerBound + ", found = " + hashCount);
        }
    }

    /**
     * Joins the six settings as text in this fixed order, takes a CRC over its ASCII bytes and
     * returns it in hex. Reordering the appends changes the checksum for the same settings, and a
     * null String argument is appended as "null".
     */
    static String computeCrc(String macAlgorithm, String keyProtectionAlgorithm,
                             int hashCount, int macAlgoProtectionBits, String hardwareKeySource,
                             int iterationCount) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(macAlgorithm);
        stringBuffer.append(keyProtectionAlgorithm);
        stringBuffer.append(hashCount);
        stringBuffer.append(macAlgoProtectionBits);
        stringBuffer.append(hardwareKeySource);
        stringBuffer.append(iterationCount);
        byte[] crcInternal = Util.toASCIIBytes(stringBuffer.toString());
        CRC c = new CRC();
        String crcString = Integer.toHexString(c.calculateCRC(crcInternal));
        // Left-pads short results to at least four hex digits, so a CRC of 0x1a gives "001a";
        // longer results are left as they are.
        while (crcString.length() < 4) {
            crcString = '0' + crcString;
        }
        return crcString;
    }

    SecureIniFile() {
    }

    /**
     * Parsing of the stream is left to IniFile; no protection state exists until setMacAlgorithm
     * and an initialize method are called.
     */
    SecureIniFile(InputStream inputStream) {
        super(inputStream);
    }

    SecureIniFile(String fileName) throws FileNotFoundException {
        super(fileName);
    }

    /**
     * Must be called before any initialize method. It fixes algorithmName, keyLength in bytes and
     * hashCount, and the same algorithm is then used both to encrypt entries and to compute MACs.
     * A hashCount below 1 other than 0 is rejected.
     */
    void setMacAlgorithm(String macAlgorithm, int macAlgoProtectionBits, int hashCount)
            throws UserFatalException {
        checkHashCount(hashCount, 1);
        this.hashCount = hashCount;
        if (macAlgorithm.equalsIgnoreCase("pbeWithSHA1AndCAST5-CBC")) {
            algorithmName = "CAST128";
            if (macAlgoProtectionBits == 40 ||
                    macAlgoProtectionBits == 64 ||
                    macAlgoProtectionBits == 128) {
                // Converts bits to bytes: 40 gives a 5-byte key, 64 gives 8 and 128 gives 16.
                keyLength = macAlgoProtectionBits / 8;
            } else {
                StringBuffer buffer = new StringBuffer();
                buffer.append("Unsupported 'Protection' for 'MAC Algorithm' of 'pbeWithSHA1AndCAST5-CBC'; supported - 40, 64, or 128, found ");
                buffer.append(macAlgoProtectionBits);
                throw new UserFatalException(buffer.toString());
            }
        } else if (macAlgorithm.equalsIgnoreCase("pbeWithSHA1AndDES-CBC")) {
            algorithmName = "DES";
            // These three algorithms take fixed key lengths in bytes whatever protection bits were
            // passed in.
            keyLength = 8;
        } else if (macAlgorithm.equalsIgnoreCase("pbeWithSHA1AndDES-EDE3-CBC")) {
            algorithmName = "DESede";
            keyLength = 24;
        } else if (macAlgorithm.equalsIgnoreCase("pbeWithSHA1AndIDEA-CBC")) {
            algorithmName = "IDEA";
            keyLength = 16;
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Unsupported 'MAC Algorithm'; supported - 'pbeWithSHA1AndCAST5-CBC' 'pbeWithSHA1AndDES-CBC' 'pbeWithSHA1AndDES-EDE3-CBC' 'pbeWithSHA1AndIDEA-CBC', found - '");
            buffer.append(macAlgorithm);
            buffer.append("'");
            throw new UserFatalException(buffer.toString());
        }
        try {
            // The cipher created here is what the initialize methods test for null to tell whether
            // setMacAlgorithm has run.
            cipher = Cipher.getInstance(algorithmName + "/CBC/PKCS5Padding", "Entrust");
            mac = Mac.getInstance(algorithmName, "Entrust");
        } catch (GeneralSecurityException exception) {
            // Any lookup failure from the provider becomes an unchecked SecurityException, not a
            // UserFatalException, so callers catching only the latter will not see it.
            throw new SecurityException("The Entrust Provider is not installed!");
        }
    }

    /**
     * keyLength is held in bytes, so DESede's 24 bytes report 192.
     */
    int getKeySizeBits() {
        return keyLength * 8;
    }

    /**
     * Derives every key from baseKey plus the ASCII bytes of additionalKeyInfo. On return the mac
     * is keyed and the cipher is in encrypt mode. Because the keys were made internally, a failure
     * to init is wrapped as an unchecked RuntimeException.
     */
    void initializeFromSecret(byte[] baseKey, String additionalKeyInfo) {
        if (cipher == null) {
            throw new IllegalStateException("Protection values must be set before the protected INI file can be initialized");
        }
        initializeWithSecret(baseKey, additionalKeyInfo);
        try {
            initMac();
            initCipher(Cipher.ENCRYPT_MODE);
        } catch (Exception exception) {
            throw new RuntimeException(
                    "Logic Error: Internally generated protection key or parameters are invalid: " +
                            exception.getMessage());
        }
    }

    /**
     * Same as initializeFromSecret except that the given bytes alone are the hash input, with
     * nothing appended.
     */
    void initializeFromBytes(byte[] secret) {
        if (cipher == null) {
            throw new IllegalStateException("Protection values must be set before the protected INI file can be initialized");
        }
        deriveKeys(secret);
        try {
            initMac();
            initCipher(Cipher.ENCRYPT_MODE);
        } catch (Exception exception) {
            throw new RuntimeException(
                    "Logic Error: Internally generated protection key or parameters are invalid: " +
                            exception.getMessage());
        }
    }

    /**
     * Takes raw key and IV bytes as given; their lengths are not checked here, and bad keys or IVs
     * surface as the declared checked exceptions rather than being wrapped.
     */
    void initializeFromKeys(byte[] encryptionKey, byte[] macKey, byte[] iv)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (cipher == null) {
            throw new IllegalStateException("Protection values must be set before the protected INI file can be initialized");
        }
        setKeys(encryptionKey, macKey, iv);
        initMac();
        initCipher(Cipher.ENCRYPT_MODE);
    }

    /**
     * After this, every protected read, write, section MAC or password token fails its
     * encryptionKey null check with IllegalStateException until an initialize method runs again.
     * The IV is left in place.
     */
    void destroyKeys() {
        if (encryptionKey != null) {
            encryptionKey.destroyCriticalData();
            encryptionKey = null;
        }
        if (macKey != null) {
            macKey.destroyCriticalData();
            macKey = null;
        }
    }

    /**
     * Builds the MAC input from the section name followed by each entry's name and value with no
     * separators, in getSection's iteration order. For section "S" with entries "a=1" and "b=2"
     * the input is "Sa1b2". The guard tests encryptionKey, but the result depends on the mac
     * having been keyed by an initialize method.
     */
    String calculateSectionMac(String sectionName) {
        if (encryptionKey == null) {
            throw new IllegalStateException("Must be initialized for protection before MAC protection can be calculated");
        }
        Iterator entryNames = getSection(sectionName).iterator();
        StringBuffer source = new StringBuffer(sectionName);
        while (entryNames.hasNext()) {
            String entryName = (String) entryNames.next();
            int equalsIndex = entryName.indexOf('=');
            // Entries are held as "name=value" strings; this takes the part before the first '='
            // and the next line the part after it.
            source.append(entryName.substring(0, equalsIndex + 0));
            source.append(entryName.substring(equalsIndex + 1));
        }
        return calculateMac(source.toString());
    }

    String calculateMac(String source) {
        return calculateMacBytes(Util.toASCIIBytes(source));
    }

    /**
     * Mac.doFinal resets the mac after each call, so successive calls do not affect each other.
     */
    String calculateMacBytes(byte[] source) {
        return Util.toString(mac.doFinal(source), "");
    }

    /**
     * Encrypts one 8-byte zero block and keeps only the first cipher block. With PKCS5 padding the
     * 8 input bytes produce two blocks, and the padding block is dropped. For a given key and IV
     * the token is always the same, so it can be compared without reading any protected entry.
     */
    String calculatePasswordToken() throws UserFatalException {
        if (encryptionKey == null) {
            throw new IllegalStateException("Must be initialized for protection before a password token can be calculated");
        }
        try {
            // Re-initialising matters because a previous getProtectedBytes call may have left the
            // cipher in decrypt mode.
            initCipher(Cipher.ENCRYPT_MODE);
            return Util.toString(cipher.doFinal(zeroBlock), 0, cipher.getBlockSize(), "");
        } catch (Exception exception) {
            throw new UserFatalException("Unable to calculate password token", exception);
        }
    }

    /**
     * A missing entry yields null when requiredEntry is false; an entry that is present but empty
     * is returned as the empty string.
     */
    String getRequiredString(String section, String entry, boolean requiredEntry)
            throws UserFatalException {
        String result = getString(section, entry, null);
        if (result == null && requiredEntry) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("The required entry '");
            buffer.append(entry);
            buffer.append("' in section '");
            buffer.append(section);
            buffer.append("' is missing");
            throw new UserFatalException(buffer.toString());
        }
        return result;
    }


    /**
     * Returns null only for a missing optional entry. A value Integer.valueOf rejects, such as
     * "12a", throws UserFatalException without the parse exception attached as its cause.
     */
    Integer getInteger(String section, String entry, boolean requiredEntry)
            throws UserFatalException {
        String value = getString(section, entry, null);
        if (value == null) {
            if (requiredEntry) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("The required entry '");
                buffer.append(entry);
                buffer.append("' in section '");
                buffer.append(section);
                buffer.append("' is missing");
                throw new UserFatalException(buffer.toString());
            } else {
                return null;
            }
        }
        try {
          return Integer.valueOf(value);
        }
        catch (Exception ex) {
             StringBuffer buffer=new StringBuffer();
             buffer.append("The entry '");
             buffer.append(entry);
             buffer.append("' in section '");
             buffer.append(section);
             buffer.append("' does not represent an integer");
             throw new UserFatalException(buffer.toString());
        }

    }

    /**
     * The stored text is turned into ASCII bytes and Base64-decoded. Decoding errors become
     * UserFatalException with the cause attached, and an absent optional entry returns null before
     * any decoding.
     */
    byte[] getBase64Bytes(String section, String entry, boolean requiredEntry)
            throws UserFatalException {
        String value = getRequiredString(section, entry, requiredEntry);
        if (value == null) {
            return null;
        }
        byte[] valueBytes = Util.toASCIIBytes(value);
        try {
            return Util.Base64Decode(valueBytes);
        } catch (Exception exception) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("The entry '");
            buffer.append(entry);
            buffer.append("' in section '");
            buffer.append(section);
            buffer.append("' does not contain Base64 encoded data");
            throw new UserFatalException(buffer.toString(), exception);
        }
    }

    String getAsciiString(String section, String entry, boolean requiredEntry)
            throws UserFatalException {
        byte[] bytes = getBase64Bytes(section, entry, requiredEntry);
        if (bytes == null) {
            return null;
        }
        return Util.toASCIIString(bytes);
    }

    /**
     * The certificate is built straight from the Base64-decoded bytes; parse failures are reported
     * with the section and entry names.
     */
    X509Certificate getCertificate(String section, String entry, boolean requiredEntry)
            throws UserFatalException {
        byte[] bytes = getBase64Bytes(section, entry, requiredEntry);
        if (bytes == null) {
            return null;
        }
        try {
            return new X509Certificate(bytes);
        } catch (CertificateException exception) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("The entry '");
            buffer.append(entry);
            buffer.append("' in section '");
            buffer.append(section);
            buffer.append("' does not contain a properly formatted Base64 encoded X.509 Certificate");
            throw new UserFatalException(buffer.toString(), exception);
        }
    }

    /**
     * Looks first for the "&"-prefixed name that putProtected writes and falls back to the bare
     * name if that is missing or empty; both are decrypted the same way. The plaintext layout is
     * section+entry name bytes, then the value, then the MAC. For section "User" and entry "Key"
     * (a 7-byte prefix) with a MAC of m bytes and n decrypted bytes, the value is the n - m - 7
     * bytes starting at offset 7.
     */
    byte[] getProtectedBytes(String section, String entry, boolean requiredEntry) throws UserFatalException {
        if (encryptionKey == null) {
            throw new IllegalStateException("Must be initialized for protection before protected entries can be manipulated");
        }
        String value = getString(section, "&" + entry, null);
        if (value == null || value.length() < 1) {
            value = getString(section, entry, null);
            if (value == null || value.length() < 1) {
                if (requiredEntry) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("The required protected entry '");
                    buffer.append(entry);
                    buffer.append("' in section '");
                    buffer.append(section);
                    buffer.append("' is missing or has an empty value");
                    throw new UserFatalException(buffer.toString());
                } else {
                    return null;
                }
            }
        }
        try {
            byte[] valueBytes = null;
            try {
                valueBytes = Util.toASCIIBytes(value);
            } catch (Exception exception) {
                throw new UserFatalException("Unable to convert protected entry to ASCII bytes");
            }
            byte[] sourceBytes = null;
            try {
                sourceBytes = Util.Base64Decode(valueBytes);
            } catch (Exception exception) {
                throw new UserFatalException("Unable to Base64 decode the protected entry", exception);
            }
            byte[] destBytes = null;
            try {
                // Switches the shared cipher to decrypt mode. Callers that encrypt afterwards
                // re-initialise it themselves.
                initCipher(Cipher.DECRYPT_MODE);
                destBytes = cipher.doFinal(sourceBytes);
            } catch (Exception exception) {
                SecureUtils.wipe(destBytes);
                destBytes = null;
                throw new UserFatalException("Unable to decrypt the protected entry", exception);
            }
            byte[] keyNamePrefix = null;
            try {
                int macLength = mac.getMacLength();
                int contentsLength = destBytes.length;
                int macOffset = contentsLength - macLength;
                byte[] ourMac = null;
                try {
                    // The MAC covers the prefix and the value together, matching putProtected's
                    // update(prefix) followed by doFinal(value).
                    mac.update(destBytes, 0, macOffset);
                    ourMac = mac.doFinal();
                } catch (Exception exception) {
                    throw new UserFatalException("Unable to MAC verify the protected entry", exception);
                }
                // The MAC is checked before the name prefix. The prefix check makes an entry
                // copied under another section or entry name fail even when it was encrypted with
                // the same keys.
                if (!CryptoUtils.equalsBlock(ourMac, 0, destBytes, macOffset, macLength)) {
                    throw new UserFatalException("MAC verification failed");
                }
                else {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(section);
                    buffer.append(entry);
                    keyNamePrefix = Util.toASCIIBytes(buffer.toString());
                    int prefixLength = keyNamePrefix.length;
                    if (!CryptoUtils.equalsBlock(keyNamePrefix, 0, destBytes, 0, prefixLength)) {
                        throw new UserFatalException("Section-name/Entry-name verification failed");
                    }

                    int destLength = macOffset - prefixLength;
                    byte[] destStuff = new byte[destLength];
                    System.arraycopy(destBytes, prefixLength, destStuff, 0, destLength);
                    return destStuff;
                }
            } finally {
                // The whole decrypted buffer, including the MAC and prefix, is wiped on every
                // path. Only the fresh destStuff copy leaves this method, and it belongs to the
                // caller.
                SecureUtils.wipe(destBytes);
                destBytes = null;
            }
        } catch (UserFatalException exception) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("The protected entry '");
            buffer.append(entry);
            buffer.append("' in section '");
            buffer.append(section);
            buffer.append("' has been tampered");
            throw new UserFatalException(buffer.toString(), exception);
        }
    }

    String getProtectedString(String section, String entry, boolean requiredEntry) throws UserFatalException {
        byte[] bytes = getProtectedBytes(section, entry, requiredEntry);
        if (bytes == null) {
            return null;
        }
        return Util.toASCIIString(bytes);
    }

    X509Certificate getProtectedCertificate(String section, String entry, boolean requiredEntry)
            throws UserFatalException {
        byte[] bytes = getProtectedBytes(section, entry, requiredEntry);
        if (bytes == null) {
            return null;
        }
        try {
            // The bytes are parsed as ASN.1 and re-encoded before the certificate is built. A
            // CodingException becomes a CertificateException so that the one catch below reports
            // both.
            ASN1 asnCert;
            try {
                asnCert = new ASN1(bytes);
            } catch(CodingException ce) {
                throw new CertificateException(ce.toString());
            }
            return new X509Certificate(asnCert.toByteArray());
        } catch (CertificateException exception) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("The protected entry '");
            buffer.append(entry);
            buffer.append("' in section '");
            buffer.append(section);
            buffer.append("' does not contain a properly formatted X.509 Certificate");
            throw new UserFatalException(buffer.toString(), exception);
        }
    }

    EntrustPrivateKey getProtectedPrivateKey(String section, String entry, boolean requiredEntry, boolean verificationFlag)
            throws UserFatalException {
        // Reads with requiredEntry fixed to true, so a missing key entry always throws. The
        // caller's requiredEntry is passed on to the private-key constructor instead.
        byte[] bytes = getProtectedBytes(section, entry, true);
        try {
            return new EntrustPrivateKey(0, bytes, verificationFlag, requiredEntry, null);
        } catch (GeneralSecurityException exception) {
            // The decrypted key bytes are wiped here only when construction fails; on success they
            // are handed to the key object.
            SecureUtils.wipe(bytes);
            bytes = null;
            StringBuffer buffer = new StringBuffer();
            buffer.append("The protected entry '");
            buffer.append(entry);
            buffer.append("' in section '");
            buffer.append(section);
            buffer.append("' contains an incorrectly formatted Private Key");
            throw new UserFatalException(buffer.toString(), exception);
        }
    }

    /**
     * The Base64 text is passed through PEMString and whatever getPemString returns is what gets
     * stored.
     */
    void putBase64(String section, String entry, byte[] value) {
        String base64Value = Util.toASCIIString(Util.Base64Encode(value));
        PEMString pemString = new PEMString(base64Value);
        putString(section, entry, pemString.getPemString());
    }

    void putAscii(String section, String entry, String value) {
        putBase64(section, entry, Util.toASCIIBytes(value));
    }

    void putCertificate(String section, String entry, X509Certificate value) throws UserFatalException {
        putBase64(section, entry, value.toByteArray());
    }

    /**
     * Writes the encryption of prefix, value and MAC under "&" plus the entry name, the same
     * layout getProtectedBytes expects. Any step's UserFatalException is rewrapped with a "could
     * not be written" message naming the entry.
     */
    void putProtected(String section, String entry, byte[] value) throws UserFatalException {
        if (encryptionKey == null) {
            throw new IllegalStateException("Must be initialized for protection before protected entries can be accessed");
        }
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(section);
            buffer.append(entry);
            byte[] keyNamePrefix = Util.toASCIIBytes(buffer.toString());
            byte[] ourMac = null;
            try {
                // MAC input is the section+entry prefix followed by the value; doFinal also resets
                // the mac for the next use.
                mac.update(keyNamePrefix);
                ourMac = mac.doFinal(value);
            } catch (Exception exception) {
                throw new UserFatalException("Unable to MAC protect the protected entry", exception);
            }
            ByteArray byteArray = null;
            try {
                // Re-initialising restarts CBC from the stored IV. The three update/doFinal calls
                // then encrypt prefix, value and MAC as one continuous stream, which lets
                // getProtectedBytes decrypt them with a single doFinal.
                initCipher(Cipher.ENCRYPT_MODE);
                byteArray = new ByteArray(cipher.update(keyNamePrefix));
                byteArray.append(cipher.update(value));
                byteArray.append(cipher.doFinal(ourMac));
            } catch (Exception exception) {
                throw new UserFatalException("Unable to encrypt the protected entry", exception);
            }
            byte[] encryptedBytes = null;
            try {
                encryptedBytes = Util.Base64Encode(byteArray.getArray());
            } catch (Exception exception) {
                throw new UserFatalException("Unable to Base64 encode the protected entry", exception);
            }
            String base64Value = null;
            try {
                base64Value = Util.toASCIIString(encryptedBytes);
            } catch (Exception exception) {
                throw new UserFatalException("Unable to convert protected entry to an ASCII String");
            }
            PEMString pemString = new PEMString(base64Value);
            // Only the "&"-prefixed name is written here; any plain entry under the bare name is
            // not touched by this method.
            putString(section, "&" + entry, pemString.getPemString());
        } catch (UserFatalException exception) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("The protected entry '");
            buffer.append(entry);
            buffer.append("' in section '");
            buffer.append(section);
            buffer.append("' could not be written");
            throw new UserFatalException(buffer.toString(), exception);
        }
    }

    void putProtectedString(String section, String entry, String value) throws UserFatalException {
        putProtected(section, entry, Util.toASCIIBytes(value));
    }

    void putProtectedCertificate(String section, String entry, X509Certificate value)
            throws UserFatalException {
        putProtected(section, entry, value.toByteArray());
    }

    /**
     * Concatenates baseKey and the ASCII bytes of additionalKeyInfo to form the hash input. If
     * derivation throws a RuntimeException, both the caller's baseKey array and the combined array
     * are wiped before rethrowing.
     */
    private void initializeWithSecret(byte[] baseKey, String additionalKeyInfo) {
        byte[] source=null;
        try {
            source = SecureUtils.append(baseKey, Util.toASCIIBytes(additionalKeyInfo));
            deriveKeys(source);
        } catch (RuntimeException e) {
            SecureUtils.wipe(baseKey);
            SecureUtils.wipe(source);
            throw e;
        } finally {
            baseKey = null;
            source = null;
        }
    }

    /**
     * From one input the hasher first yields keyLength bytes for the encryption key, then
     * cipher-block-size bytes for the IV. The MAC key comes from a separate input, the source
     * followed by macMarker, so it is derived apart from the encryption key. For DESede: a 24-byte
     * key, an 8-byte IV and a 24-byte MAC key, each using hashCount.
     */
    private void deriveKeys(byte[] source) {
        ExtendedHasher extendedHasher = new ExtendedHasher();
        try {
            ByteArray byteArray = null;
            try {
                extendedHasher.setInput(source);
                byte[] encKeyBytes = extendedHasher.getOutput(keyLength, hashCount);
                byte[] ivBytes = extendedHasher.getOutput(cipher.getBlockSize(), hashCount);
                byteArray = new ByteArray(source);
                byteArray.append(macMarker);
                extendedHasher.setInput(byteArray.getArray());
                byte[] macKeyBytes = extendedHasher.getOutput(keyLength, hashCount);
                setKeys(encKeyBytes, macKeyBytes, ivBytes);
            } catch (RuntimeException e) {
                SecureUtils.wipe(source);
                source = null;
                throw e;
            } finally {
                // The buffer holding the source plus macMarker copy is wiped whether derivation
                // succeeds or fails, and the hasher's state is wiped in the outer finally.
                if (byteArray != null) {
                    byteArray.wipe();
                    byteArray = null;
                }
            }
        } finally {
            extendedHasher.wipe();
        }
    }

    private void setKeys(byte[] encKeyBytes, byte[] macKeyBytes, byte[] ivBytes) {
        // Both keys are labelled with the cipher's algorithm name, because the Mac from
        // setMacAlgorithm is also created under that name.
        encryptionKey = new SecretKey(encKeyBytes, algorithmName);
        macKey = new SecretKey(macKeyBytes, algorithmName);
        iv = new IvParameterSpec(ivBytes);
    }

    private void initCipher(int opmode) throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(opmode, encryptionKey, iv);
    }

    private void initMac() throws InvalidKeyException {
        mac.init(macKey);
    }
}
