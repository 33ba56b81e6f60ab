/*
 * Exports a user's private keys and certificates as a PKCS#12 container. loadFrom only checks and
 * stores the reader; nothing is read until saveTo. saveTo then checks export permission and the
 * minimum hash count. It gathers keys for the chosen key mode, or for the exportable certificates
 * when mode 3 or an extra-certificate list is set. It links each key bag to its certificate bag
 * through a shared local key ID and appends the CA chain. It encrypts the container with the
 * reader's password and writes it to the stream. A successful write clears writable, so the writer
 * can be used once.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.security.provider.ECDSAPrivateKey;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;
import com.solrator.toolkit.x509.extensions.PKCS12ExportPermission;

import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.dsa.DSAPrivateKey;
import iaik.security.rsa.RSAPrivateKey;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.io.OutputStream;
import java.security.KeyException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a user's keys and certificates to an output stream in PKCS#12 format.
 */

class PKCS12Writer extends CredentialKind
{
    // key modes: 0 signing key, 1 decryption key, 2 both, 3 every exportable key
    private int keyMode = -1;
    /**
     * Starts true in the constructor and is cleared only after a successful saveTo. loadFrom
     * refuses to run once it is false, and canExportKeys applies its type-7 shortcut only while it
     * is true.
     */
    private boolean writable = false;
    /**
     * The only constructor always overwrites this. saveTo rejects any value below the client
     * policy minimum.
     */
    private int hashCount = 2000;

    /**
     * Set by loadFrom. saveTo and the permission helpers take the user, the store and the password
     * from it. While it is null, canExportKeys returns false and getMinimumHashCount throws.
     */
    private AbstractCredentials reader;
    OutputStream outputStream = null;
    /**
     * When this is non-null, saveTo takes the exportable-certificate path whatever keyMode is.
     * Only the listed certificates that also have a matching entry in the store are exported.
     */
    private X509Certificate[] extraCertificates;

    PKCS12Writer(OutputStream outputStream, int keyMode, int hashCount)
    {
        this.outputStream = outputStream;
        this.hashCount = hashCount;
        writable = true;
        this.keyMode = keyMode;
    }

    boolean isValid()
    { return writable; };

    void loadFrom(AbstractCredentials reader) throws UserFatalException
    {
        // The type check runs before the single-use check, so a wrong reader type reports its own
        // error even on a spent writer.
        int readerType = reader.getCredentialType();

        // only these reader types can be written as PKCS#12
        if(readerType != 0 &&
           readerType != 1 &&
           readerType != 8 &&
           readerType != 7 &&
           readerType != 10)
            throw new UserFatalException("Invalid credential reader/credential writer combination; a PKCS12Writer " +
                                         "cannot be used to write a Digital Identity store that was read using a "+reader.getClass().getName());

        if(!isValid())
            throw new UserFatalException("A Digital Identity store has already been written, multiple " +
                                         "writes with the same PKCS12Writer object");
        this.reader = reader;
    }

    int getKind()
    { return 4; }

    void saveTo(KeyInfo dataCache) throws UserFatalException
    {
        X509Certificate[] chain = null;

        PrivateKey encPK = null;
        PrivateKey sigPK = null;
        X509Certificate encCert = null;
        X509Certificate sigCert = null;
        PKCS12 p12 = null;
        KeyBag[] keyBags;
        KeyBag kb = null;
        CertificateBag[] certBags;

        // Hash count cannot be lower than minimum client policy

        try{
            // Do we have permission to export credentials?
            if(!canExportKeys())
                throw new UserFatalException("PKCS-12 Export is forbidden for the requested key(s).");

            // Check minimum HashCount
            if( hashCount < getMinimumHashCount() ) {
                // Example: a writer built with hashCount 1000 under a policy minimum of 2000 stops
                // here. Like every exception in this try, it is caught below and rethrown wrapped
                // with the general message.
                throw new UserFatalException("Hash count is lower than the minimum permitted value (" + getMinimumHashCount() + ").");
            }

            User user = reader.getUser();
            // The chain's length sizes every certBags array. Its certificates fill the slots after
            // the key certificates.
            chain = user.getCaCertificateChain();
            CredentialSet cs = this.reader.getStore();

            // A missing decryption entry is an error only when the mode needs that key. Otherwise
            // encPK stays null.
            KeyInfo encryptionEntry = cs.getEncryptionEntry();
            if(encryptionEntry != null)
            {
                encPK = toExportableKey(encryptionEntry.getPrivateKey());
            }
            else
            {
                if(keyMode == 1 ||
                   keyMode == 2)
                    throw new UserFatalException("Attempting to export User's decryption key, but User has no decryption key");
            }

            KeyInfo verificationEntry = cs.getVerificationEntry();
            if(verificationEntry != null)
            {
                // get the signing key, ensuring it is in the right format
                sigPK = toExportableKey(verificationEntry.getPrivateKey());
            }
            else
            {
                if(keyMode == 0 ||
                   keyMode == 2)
                    throw new UserFatalException("Attempting to export User's signing key, but User has no signing key");
            }

            // get the certs from keyset
            encCert = user.getEncryptionCertificate();
            // Certificates come from the user rather than from the store entries. The fixed modes
            // pair them with the keys found above.
            sigCert = user.getVerificationCertificate();

            int certCount;

            // Each exported key is found in the store by its certificate's issuer and serial
            // number. The key is then converted with toExportableKey.
            if(keyMode == 3 || extraCertificates != null)
            {
                // Export every exportable key
                List certs = getExportableCertificates();
                if(certs.size() == 0)
                    throw new UserFatalException("There are no keys that can be exported");
                int index = 0;
                keyBags = new KeyBag[certs.size()];
                // There is one slot per key certificate plus one per chain certificate. Example: 2
                // certificates and a chain of 3 give 5 slots, with the chain in slots 2 to 4.
                certBags = new CertificateBag[ chain.length + certs.size() ];
                for(Iterator i = certs.iterator(); i.hasNext();)
                {
                    X509Certificate cert = (X509Certificate) i.next();
                    PrivateKey pkey = toExportableKey(cs.findByIssuerAndSerial((Name)cert.getIssuerDN(), cert.getSerialNumber()).getPrivateKey());
                    // The serial number bytes become the local key ID on both the key bag and the
                    // certificate bag, which ties each key to its certificate inside the file.
                    byte[] id = cert.getSerialNumber().toByteArray();
                    keyBags[index] = new KeyBag(pkey);
                    keyBags[index].setLocalKeyID(id);
                    keyBags[index].setFriendlyName(describeKey(cert));
                    certBags[index] = new CertificateBag(cert);
                    certBags[index].setLocalKeyID(id);
                    index++;
                }
                // This equals certs.size() and tells the chain loop below where to start filling.
                certCount = index;
            }
            else if (keyMode == 2)//signing and decryption in the same key
            {
                // When both entries hold the same key, it is written once, named as both a signing
                // and a decryption key, with a single certificate bag for sigCert.
                if(encPK.equals(sigPK))
                {
                    // use just the one key object
                    kb = new KeyBag(sigPK);
                    keyBags = new KeyBag[1];
                    keyBags[0] = kb;
                    certBags = new CertificateBag[chain.length + 1];
                    String friendlyName = sigCert.getSubjectDN().toString() + " Signing and Decryption Key";
                    kb.setFriendlyName(friendlyName);
                    byte[] keyId = sigCert.getSerialNumber().toByteArray();
                    kb.setLocalKeyID(keyId);

                    CertificateBag cb = new CertificateBag(sigCert);
                    certBags[0] = cb;
                    cb.setLocalKeyID(keyId);
                    certCount = 1;
                }
                else
                    //separate sig and enc keys
                {
                    // Write both the signing and decryption key pairs
                    kb = new KeyBag(sigPK);
                    String friendlyName = sigCert.getSubjectDN().toString() + " Signing Key";
                    kb.setFriendlyName(friendlyName);
                    byte[] keyId = sigCert.getSerialNumber().toByteArray();
                    kb.setLocalKeyID(keyId);

                    keyBags = new KeyBag[2];
                    certBags = new CertificateBag[ chain.length + 2];
                    keyBags[0] = kb;

                    KeyBag kb1 = new KeyBag(encPK);
                    friendlyName = encCert.getSubjectDN().toString() + " Decryption Key";
                    kb1.setFriendlyName(friendlyName);
                    byte[] keyId1 = encCert.getSerialNumber().toByteArray();
                    kb1.setLocalKeyID(keyId1);
                    keyBags[1] = kb1;

                    CertificateBag cb;

                    cb = new CertificateBag(sigCert);
                    certBags[0] = cb;
                    cb.setLocalKeyID(keyId);

                    cb = new CertificateBag(encCert);
                    certBags[1] = cb;
                    cb.setLocalKeyID(keyId1);

                    certCount = 2;
                }
            }
            else if(keyMode == 1)
            {
                kb = new KeyBag(encPK);
                String friendlyName = encCert.getSubjectDN().toString() + " Decryption Key"; 
                kb.setFriendlyName(friendlyName);
                byte[] keyId = encCert.getSerialNumber().toByteArray();
                kb.setLocalKeyID(keyId);

                keyBags = new KeyBag[1];
                certBags = new CertificateBag[ chain.length + 1];
                keyBags[0] = kb;

                CertificateBag cb = new CertificateBag(encCert);
                certBags[0] = cb;
                cb.setLocalKeyID(keyId);
                certCount = 1;
            }
            else if(keyMode == 0)
            {
                kb = new KeyBag(sigPK);
                String friendlyName = sigCert.getSubjectDN().toString() + " Signing Key";
                kb.setFriendlyName(friendlyName);
                byte[] keyId = sigCert.getSerialNumber().toByteArray();
                kb.setLocalKeyID(keyId);

                keyBags = new KeyBag[1];
                certBags = new CertificateBag[ chain.length + 1];
                keyBags[0] = kb;

                CertificateBag cb = new CertificateBag(sigCert);
                certBags[0] = cb;
                cb.setLocalKeyID(keyId);
                certCount = 1;
            }
            else
                throw new RuntimeException("Invalid mode.");

            // Chain certificates fill slots certCount to certCount+chain.length-1 and get no local
            // key ID. Example: certCount 2 and a chain of 2 fill slots 2 and 3.
            for(int i=0; i < chain.length; i++) 
            {
                CertificateBag cb = new CertificateBag(chain[i]);
                certBags[i+certCount] = cb;
            }

            // hashCount is passed to the PKCS12 constructor together with all key and certificate
            // bags.
            p12 = new PKCS12(keyBags, certBags, hashCount);

            // The password is copied into a char array. The finally block wipes that copy whether
            // or not encryption succeeds.
            char[] chars = reader.getPassword().toCharArray();
            try {
                p12.encrypt(chars);
            } finally {
                // try to Wipe sensitive material
                SecureUtils.wipe(chars);
            }

            p12.writeTo(outputStream);
            // This is reached only after writeTo returns, so a failed write leaves the writer
            // usable for another attempt.
            writable = false;

        }
        catch(Exception e)
        {
            // Every failure in saveTo, including the UserFatalExceptions thrown above, is rethrown
            // with this message and the original as its cause.
            throw new UserFatalException("Could not write PKCS12 data",e);
        }
    }

    void authenticate(SecureStringBuffer newPassword,SecureStringBuffer oldPassword) throws UserFatalException
    {}

    /**
     * This must be called before saveTo to take effect. A non-null array switches saveTo to the
     * exportable-certificate path.
     */
    void setExtraCertificates(X509Certificate[] certs)
    {
        extraCertificates = certs;
    }

    /**
     *  Returns the minimum hash count required by the user's client policy.
     */
     private int getMinimumHashCount() throws UserFatalException
     {
        // A missing reader, a missing user or missing client settings each throw instead of
        // falling back to a default minimum.
        if(reader == null || reader.getUser() == null ) {
            throw new UserFatalException("User is not logged in.");
        } else {

            if(reader.getUser().getClientSettings() ==  null) {
                throw new UserFatalException("Client Settings are not available.");
            } else {
 
                return reader.getUser().getClientSettings().getPKCS12ExportMinimumHashCount();
          }
        }
     }

     /**
      * A reader of type 7 passes at once. Otherwise the client settings must permit PKCS#12
      * export. Modes 1 and 2 also need export permission on the decryption certificate, and modes
      * 0 and 2 on the verification certificate. Mode 3 needs only the settings flag, because its
      * certificates are filtered one by one in getExportableCertificates.
      */
     private boolean canExportKeys()
     {
         if(reader == null || reader.getUser() == null ) return false;
         User user = reader.getUser();
         // a reader of type 7 is allowed while this writer has not been used
         boolean result = reader.getCredentialType() == 7 && isValid();
         if(result) return true;
         if(user.getClientSettings() == null) return false;
         if(!user.getClientSettings().getPermitP12Export()) return false;
         try{
             if(keyMode == 1 || keyMode == 2)
                 if(!isExportPermitted(user.getEncryptionCertificate()))return false;

             if(keyMode == 2 || keyMode == 0)
                 if(!isExportPermitted(user.getVerificationCertificate()))return false;
         }catch(UserNotLoggedInException e){
             // A user who is not logged in is treated as lacking permission rather than raising an
             // error.
             return false;
         }
         return true;
     }

    /**
     * Without extra certificates, this keeps the certificate of each active store entry that has
     * one and is permitted. With extra certificates, it keeps each non-null permitted one that has
     * a store entry with the same issuer and serial. The list keeps the source order and may be
     * empty, which saveTo turns into an error.
     */
    private List getExportableCertificates() throws UserFatalException
    {
        List certs = new ArrayList();
        CredentialSet cs = reader.getStore();
        if(extraCertificates == null)
        {
            for(Iterator i = cs.getActiveEntries().iterator(); i.hasNext();)
            {
                KeyInfo key = (KeyInfo) i.next();
                X509Certificate cert = key.getCertificate();
                if(cert != null)
                    if(isExportPermitted(cert))
                        certs.add(cert);
            }
        }
        else
        {
            for(int i = 0; i < extraCertificates.length; i++)
            {
                if(extraCertificates[i] != null)
                    if(isExportPermitted(extraCertificates[i]) && cs.findByIssuerAndSerial((Name)extraCertificates[i].getIssuerDN(), extraCertificates[i].getSerialNumber()) != null)
                        certs.add(extraCertificates[i]);
            }
        }
        return certs;
    }

    // builds a friendly name from the subject and the key usage bits
    private String describeKey(X509Certificate cert)
    {
        KeyUsage ku = cert.getKeyUsageExtension();
        StringBuffer result = new StringBuffer(cert.getSubjectDN().toString());
        // Example: with no extension, or with bits 4 and 1 both set, the name ends in " Signing
        // and Decryption Key". Bit 4 alone or bit 16 gives " Decryption Key", bit 1 alone gives "
        // Signing Key", and bit 2 alone gives " Non-repudiation Key".
        if(ku != null && (!(ku.isSet(4) && ku.isSet(1))))
            if(ku.isSet(4) || ku.isSet(16))
                result.append(" Decryption Key");
            else if(ku.isSet(1))
                result.append(" Signing Key");
            else if(ku.isSet(2))
                result.append(" Non-repudiation Key");
            else
                result.append(" Private Key");
        else
            result.append(" Signing and Decryption Key");
        return result.toString();
    }

    private static boolean isExportPermitted(X509Certificate cert)
    {
        // A null certificate counts as permitted, so canExportKeys does not refuse a mode whose
        // certificate is absent.
        if(cert == null)
            return true;

        try
        {
            // A missing export-permission extension, or any exception while reading it, means
            // export is refused.
            PKCS12ExportPermission extension = (PKCS12ExportPermission) cert.getExtension(PKCS12ExportPermission.oid);
            if(extension == null)
                return false;
            else
                return extension.exportPermitted();
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    //if the key is an EntrustPrivateKey then invoke extractKeyData() on the object and use the data to create an exportable key object.
    private final PrivateKey toExportableKey(PrivateKey key) throws KeyException
    {
        // Keys of any other class are returned unchanged. Keys of the checked class have their raw
        // data extracted and rebuilt as an RSA, DSA or ECDSA key from the algorithm name. Any
        // failure, including an unknown algorithm, becomes a KeyException carrying the cause's
        // message, and keyData is wiped in the finally block on every path.
        PrivateKeyInfo result = null;
        byte[] keyData = null;
        try{
            if(!(key instanceof EntrustPrivateKey))
                return key;
            else
            {
                keyData = extractKeyData(key);
                if(key.getAlgorithm().equals("RSA"))
                    result = new RSAPrivateKey(keyData);
                else if(key.getAlgorithm().equals("DSA"))
                    result = new DSAPrivateKey(keyData);
                else if (key.getAlgorithm().equals("ECDSA"))
                    result = new ECDSAPrivateKey(keyData);
                else
                    throw new KeyException("Invalid private key type!");
            }
            return result;
        }
        catch(Exception ex)
        {
            throw new KeyException("Could not parse key: "+ex.getMessage());
        }
        finally{
            // Wipe keyData
            SecureUtils.wipe(keyData);
        }
    }

}
