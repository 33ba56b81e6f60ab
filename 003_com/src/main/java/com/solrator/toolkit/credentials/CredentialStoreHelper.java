/*
 * Moves keys and certificates between a SecureIniFile and lists of KeyInfo or X509Certificate,
 * with one read and one write method for each of three sections: the "Private Keys" history, the
 * "Keys" section and the intermediate CA certificates. Entries are numbered from 1, and a count
 * entry gives how many to expect. For "Keys" and the CA section, a MAC of the section is kept in
 * "Password Token". Readers compare a freshly computed MAC with it before using the section, and
 * writers compute it only after every entry is written. Private key bytes pulled out for writing
 * are wiped in a finally block, even on failure.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.SecureUtils;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.security.KeyException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes the key and certificate sections of a Digital Identity store.
 */
final class CredentialStoreHelper
{
    /**
     * Appends to keyInfoList the keys whose Certificate History name differs from sigName, and
     * returns the last one appended, or null. Example: three keys named A, S, B with sigName S
     * give A with stream index 0 and history TRUE, then B with index 1, which is returned with
     * history reset to FALSE.
     */
    static KeyInfo readPrivateKeys(SecureIniFile reader, List keyInfoList, String sigName)
            throws UserFatalException
    {
        int keyCount = reader.getInteger("Private Keys", "KeyCount", true).intValue();
        if (keyCount < 0)
        {
            throw new UserFatalException(
                    "The entry 'KeyCount' in section 'Private Keys' contains a negative integer");
        }
        else if (keyCount == 0)
        {
            return null;
        }

        // Counts only the kept keys, so stream indices stay contiguous when a key is skipped.
        int keyIdentifier = 0;
        KeyInfo mostRecentEncryptionKey = null;

        for (int index = 1; index <= keyCount; ++index)
        {
            EntrustPrivateKey privateKey = reader.getProtectedPrivateKey("Private Keys", "Key" + index, true, false);
            String name = reader.getProtectedString("Certificate History", "Name" + index, true);

            // Keys whose name matches sigName are skipped
            if (!name.equals(sigName))
            {
                KeyInfo keyInfo = new KeyInfo(privateKey, name);
                mostRecentEncryptionKey = keyInfo;
                KeyAttributes2 info = keyInfo.getOtherData();
                info.setCertDefnName("Encryption");
                info.setHistory(Boolean.TRUE);
                info.setStreamIndex(new Integer(keyIdentifier));
                keyIdentifier++;

                keyInfoList.add(keyInfo);
            }
        }
        // If every key matched sigName nothing is added and null is returned.
        if (mostRecentEncryptionKey != null)
        {
            mostRecentEncryptionKey.getOtherData().setHistory(Boolean.FALSE);
        }
        return mostRecentEncryptionKey;
    }

    static void readKeys(SecureIniFile reader, List keyInfoList) throws UserFatalException
    {

        // The MAC check comes before any entry is parsed; the stored MAC is compared
        // case-insensitively, so letter case in the stored text does not matter.
        String keysMAC = reader.calculateSectionMac("Keys");
        if (!keysMAC.equalsIgnoreCase(reader.getString("Password Token", "Keys MAC")))
        {
            throw new UserFatalException("The 'Keys' section has been tampered");
        }

        int keyCount = reader.getInteger("Keys", "KeyCount", true).intValue();
        if (keyCount < 0)
        {
            throw new UserFatalException("The entry 'KeyCount' in section 'Keys' contains a negative integer");
        }

        for (int i = 1; i <= keyCount; ++i)
        {
            X509Certificate certificate = reader.getCertificate("Keys", "Certificate" + i, false);
            String keyIdentifier = reader.getAsciiString("Keys", "Key Identifier" + i, false);
            if ((certificate == null) && (keyIdentifier == null))
            {
                throw new UserFatalException("The entries 'Certificate" + i + "' and 'Key Identifier" + i
                        + "' in section 'Keys' are both missing; at least one must be be present");
            }
            // Other Data is required and holds Base64 of the ASCII text parsed by KeyAttributes2,
            // the same text that writeKeys produces with buildText.
            byte[] otherData = reader.getBase64Bytes("Keys", "Other Data" + i, true);

            KeyAttributes2 kai = null;
            try
            {
                kai = new KeyAttributes2(Util.toASCIIString(otherData));
            }
            catch (ParseException e)
            {
                throw new UserFatalException("The 'Other Data" + i + "' entry in section 'Keys' does not contain "
                        + "properly formatted Other Data", e);
            }

            // Both uses stay allowed when neither the attributes nor the certificate give a key
            // usage.
            boolean isSignKey = true;
            boolean isCryptKey = true;

            Integer keyUsage = kai.getKeyUsage();
            // Usage from the attributes wins. The certificate's extension is read only as a
            // fallback, and any exception while reading it leaves the usage unknown.
            if (keyUsage == null && certificate != null)
            {
                try
                {
                    keyUsage = new Integer(certificate.getKeyUsageExtension().get());
                }
                catch (Exception e)
                {
                    // No key_usage present, nothing to do.
                }
            }
            if (keyUsage != null)
            {
                int k = keyUsage.intValue();
                // Bits 0x1 and 0x2 mark signing, and 0x4 and 0x8 mark encryption. Example: 0x4
                // gives a crypt-only key, 0x5 gives both, 0x2 gives sign-only.
                isSignKey = ((k & 0x2) != 0) | ((k & 0x1) != 0);
                isCryptKey = ((k & 0x4) != 0) | ((k & 0x8) != 0);
            }

            // The two flags derived above are passed in crypt, sign order.
            EntrustPrivateKey privateKey = reader.getProtectedPrivateKey("Keys", "Private Key" + i, isCryptKey, isSignKey);

            keyInfoList.add(new KeyInfo(privateKey, keyIdentifier, certificate, kai));
        }
    }

    static List readIntermediateCaCertificates(SecureIniFile reader) throws UserFatalException
    {
        // Without a MAC entry for the section, no intermediate CA certificates are read
        String mac = reader.getString("Password Token", "Intermediate CA Certificates MAC", null);
        // Returns null, not an empty list. writeIntermediateCaCertificates writes no MAC for a
        // null or empty list, so such a store reads back as null.
        if (mac == null)
        {
            return null;
        }

        // Verify the MAC
        String extractedMac = reader.calculateSectionMac("Intermediate CA Certificates");
        if (!extractedMac.equalsIgnoreCase(mac))
        {
            throw new UserFatalException("The 'Intermediate CA Certificates' section has been tampered");
        }

        // Extract each intermediate CA certificate
        int certificateCount = reader.getInteger("Intermediate CA Certificates", "CertificateCount", true).intValue();
        if (certificateCount < 0)
        {
            throw new UserFatalException(
                    "The entry 'CertificateCount' in section 'Intermediate CA Certificates' contains a negative integer");
        }
        // Every certificate entry is required, and list order follows the entry numbers.
        ArrayList certificateList = new ArrayList(certificateCount);
        for (int i = 1; i <= certificateCount; i++)
        {
            certificateList.add(reader.getCertificate("Intermediate CA Certificates", "Certificate" + i, true));
        }
        return certificateList;
    }

    /**
     * Writes only keys whose description is "Encryption", numbering them 1, 2, ... in list order
     * and skipping the others, then stores how many were written as KeyCount. Returns the last
     * such key, or null when none qualify, in which case KeyCount is 0.
     */
    static KeyInfo writePrivateKeys(SecureIniFile writer, List keyInfoList)
            throws UserFatalException
    {
        KeyInfo lastEncryptionKeyInfo = null;
        int encryptionKeyId = 0;
        Iterator iterator = keyInfoList.iterator();
        while (iterator.hasNext())
        {
            KeyInfo keyInfo = (KeyInfo) iterator.next();

            KeyAttributes2 info = keyInfo.getOtherData();

            if ("Encryption".equals(info.getDescription()))
            {
                encryptionKeyId++;
                lastEncryptionKeyInfo = keyInfo;
                byte[] keyData = null;
                try
                {
                    keyData = CredentialKind.extractKeyData(keyInfo.getPrivateKey());
                    writer.putProtected("Private Keys", "Key" + encryptionKeyId, keyData);
                }
                catch (KeyException cause)
                {
                    throw new UserFatalException("Unable to write keys to the Entrust Digital Identity store", cause);
                }
                finally
                {
                    SecureUtils.wipe(keyData);
                    keyData = null;
                }
                // The Name index matches the Key index above, as readPrivateKeys expects when it
                // pairs Key{i} with Name{i}.
                writer.putProtectedString("Certificate History", "Name" + encryptionKeyId, keyInfo.getKeyIdentifier());
            }
        }
        writer.putInt("Private Keys", "KeyCount", encryptionKeyId);

        return lastEncryptionKeyInfo;
    }

    static void writeKeys(SecureIniFile writer, List keyInfoList) throws UserFatalException
    {
        // KeyCount is the full list size; unlike writePrivateKeys, no key is filtered out.
        int keyCount = keyInfoList.size();
        writer.putInt("Keys", "KeyCount", keyCount);

        for (int keyInfoListIndex = 1; keyInfoListIndex <= keyCount; keyInfoListIndex++)
        {
            // Entry numbers start at 1 while the list index starts at 0.
            KeyInfo keyInfo = (KeyInfo) keyInfoList.get(keyInfoListIndex - 1);

            byte[] keyData = null;
            try
            {
                keyData = CredentialKind.extractKeyData(keyInfo.getPrivateKey());
                writer.putProtected("Keys", "Private Key" + keyInfoListIndex, keyData);
            }
            catch (KeyException cause)
            {
                throw new UserFatalException("Unable to write keys to the Entrust Digital Identity store", cause);
            }
            finally
            {
                SecureUtils.wipe(keyData);
                keyData = null;
            }
            writer.putAscii("Keys", "Key Identifier" + keyInfoListIndex, keyInfo.getKeyIdentifier());

            X509Certificate certificate = keyInfo.getCertificate();
            // The certificate entry is optional; readKeys accepts its absence as long as a key
            // identifier is present.
            if (certificate != null)
            {
                writer.putCertificate("Keys", "Certificate" + keyInfoListIndex, certificate);
            }

            writer.putAscii("Keys", "Other Data" + keyInfoListIndex, keyInfo.getOtherData().buildText());
        }

        // Must follow every put in the section, since the MAC covers the section as written;
        // readKeys rejects the store if this does not match.
        writer.putString("Password Token", "Keys MAC", writer.calculateSectionMac("Keys"));
    }

    static void writeIntermediateCaCertificates(SecureIniFile writer, List intermediateCaCertificateList)
            throws UserFatalException
    {
        // A null or empty list writes nothing, not even a count or MAC, so
        // readIntermediateCaCertificates later returns null.
        if (intermediateCaCertificateList == null)
        {
            return;
        }
        int certificateCount = intermediateCaCertificateList.size();
        if (certificateCount == 0)
        {
            return;
        }

        writer.putInt("Intermediate CA Certificates", "CertificateCount", certificateCount);

        for (int certificateIndex = 1; certificateIndex <= certificateCount; certificateIndex++)
        {
            writer.putCertificate("Intermediate CA Certificates", "Certificate" + certificateIndex,
                    (X509Certificate) intermediateCaCertificateList.get(certificateIndex - 1));
        }

        // Store the new MAC for the certificate section
        writer.putString("Password Token", "Intermediate CA Certificates MAC", writer
                .calculateSectionMac("Intermediate CA Certificates"));
    }

}
