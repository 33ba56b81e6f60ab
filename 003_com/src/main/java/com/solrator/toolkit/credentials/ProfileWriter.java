/*
 * Writes a reader's credentials as a password-protected profile file. loadFrom checks client
 * policy and the reader type. It then fills in the MAC algorithm, protection algorithm and hash
 * count, reusing the source profile's values or fixed defaults, and keeps the reader. saveTo
 * builds a SecureIniFile from a random salt, with a password token section guarded by a CRC, MACs
 * over the options and user-name sections, protected keys, and CA certificates. It writes the file
 * to the stream and closes the stream. The profile version is 3 for a usable store and 4
 * otherwise, and only version 4 adds further keys and intermediate CA certificates.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;
import com.solrator.toolkit.x509.policies.ClientSettings;

import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.Name;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.security.KeyException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Writes a Digital Identity to an output stream as an Entrust file-based store (EPF).
 */
class ProfileWriter extends CredentialKind {
   
    /**
     * This is always set together with macAlgorithm. When a default MAC algorithm is chosen, the
     * value is derived from that algorithm's name.
     */
    int protectionAlgorithm;

    String macAlgorithm;

    /**
     * Zero means unset; loadFrom replaces zero with the source profile's count or with 10000.
     */
    int hashCount;

    /**
     * Cleared in saveTo just before the stream write, so even a failed write spends the writer,
     * and loadFrom then refuses it.
     */
    boolean writable;
    
    OutputStream outputStream;
    
    private AbstractCredentials reader;
    
    /**
     * Created on first use in saveTo and reused for both the salt and the random seed.
     */
    private SecureRandom random;

    /**
     * This leaves macAlgorithm null and hashCount 0, so loadFrom picks the algorithms and count.
     */
    ProfileWriter()
    {
        writable=true;
    }

    ProfileWriter(OutputStream outputStream,String macAlgorithm,int protectionAlgorithm,int hashCount)
    {
        this.outputStream = outputStream;
        this.macAlgorithm=macAlgorithm;
        this.protectionAlgorithm=protectionAlgorithm;
        this.hashCount=hashCount;
        writable=true;
    }

    void authenticate(SecureStringBuffer newPassword,SecureStringBuffer oldPassword)
    {
    }

    final boolean isValid()
    {
        return writable;
    }

    void loadFrom(AbstractCredentials p) throws UserFatalException
    {
        // Policy is checked before anything else, so a policy refusal wins over every other error.
        checkClientPolicy(p);
        int readerType=p.getCredentialType();
        ClientSettings settings=p.getUser().getClientSettings();
        // Reader types 2 and 3 are refused when the user's settings demand a token.
        if(
            (readerType == 2 || readerType == 3)
                && settings.getEnforceTokenUse())
            throw new UserFatalException("The user's policy requires that the Digital Identity be written to a Cryptoki device");

        // Types 0, 1 and 12 are read as EpfCredentials and reuse that profile's settings. Types 2,
        // 3 and 7 get the fixed defaults. All other types are rejected.
        if(!(readerType == 0 ||
             readerType == 1 ||
             readerType == 12))
        {
            if(readerType == 2 || readerType == 3 || readerType == 7)
            {
                if(macAlgorithm == null)
                {
                    macAlgorithm = "pbeWithSHA1AndCAST5-CBC";
                    protectionAlgorithm = EntrustProfileProtectionAlgorithms.getProtectionAlgorithm(macAlgorithm);
                }
                if(hashCount == 0)
                {
                    hashCount = 10000;
                }
            }
            else
               throw new UserFatalException("Invalid credential-reader; a StreamProfileWriter cannot be used to write "+
                      "a Digital Identity that was read using the credential-reader");
        }
        else
        {
            // reuse the protection settings of the profile that was read
            if(macAlgorithm == null)
            {
                macAlgorithm = ((EpfCredentials) p).getMacAlgorithm();
                protectionAlgorithm = ((EpfCredentials) p).getProtection();
                if(macAlgorithm == null)
                {
                    macAlgorithm = "pbeWithSHA1AndCAST5-CBC";
                    protectionAlgorithm = EntrustProfileProtectionAlgorithms.getProtectionAlgorithm(macAlgorithm);
                }
            }
            // Example: a type-1 reader whose profile reports hash count 0, written through a
            // writer built with 0, ends up with 10000.
            if(hashCount == 0)
            {
                hashCount = ((EpfCredentials) p).getHashCount();
                if (hashCount == 0)
                {
                    hashCount = 10000;
                }
            }
        }
        // This check runs after the defaults are filled in, so a spent writer has its algorithm
        // fields updated before it throws.
        if(!isValid())
           throw new UserFatalException("The specified credential-writer cannot do a write operation "+
                                         "(some credential-writers can only write once)");

        reader=p;
    }

    /**
     * Only reader types 2, 3 and 12 are checked. They need valid client settings that also permit
     * a non-roaming identity.
     */
    void checkClientPolicy(AbstractCredentials reader) throws UserFatalException
    {
        int readerType = reader.getCredentialType();
        if(readerType == 2 || readerType == 3 || readerType == 12)
        {
            ClientSettings settings=reader.getUser().getClientSettings();
            if(!settings.isValid())
                throw new UserFatalException("Valid client policy settings are required when creating a desktop "+
                    "(non-roaming) digital identity or converting a roaming digital identity to a desktop "+
                    "(non-roaming) digital identity; valid client policy settings are automatically retrieved during "+
                    "online login (permission to use a desktop (non-roaming) digital identity is controlled through "+
                    "client policy settings)");
            if(!settings.getPermitNonRoaming())
                throw new UserFatalException("The user's client policy settings do not permit a desktop "+
                                             "(non-roaming) digital identity");
        }
    }


    void saveTo(KeyInfo dataCache) throws UserFatalException
    {
        // a valid writer can only be written to once!
        //
        SecureIniFile file= new SecureIniFile();
        try{
            
            // create the salt for the password token
            //
            String salt=null;
            {
                // Eight random bytes, Base64-encoded, become the salt. The same salt is stored in
                // the file and fed into the CRC.
                byte[] b = new byte[8];
                if(random == null)
                  random = Entrust.getDefaultSecureRandomInstance();
                random.nextBytes(b);
                salt= Util.toASCIIString(Util.Base64Encode(b));
            }

            // This replaces the instance created before the try. The finally block destroys the
            // keys of whichever instance is current.
            file=new SecureIniFile();
            file.setMacAlgorithm(macAlgorithm, protectionAlgorithm, hashCount);
            
            // first initialize the encryption using password and salt
            //
            file.initializeFromSecret(reader.getPassword().toUTF8ByteArray(), salt);

            // a usable store is written as profile version 3, otherwise version 4
            //
            int version=4;
            CredentialSet set=reader.getStore();
            boolean usable=set.isUsable();

            // A usable store gives version 3. Version 4 additionally writes all keys and the
            // intermediate CA certificates further down.
            if(usable)
                version=3;
            
            file.putString("Password Token","SaltValue",salt);

            String passwordToken=file.calculatePasswordToken();

            file.putString("Password Token","Token",passwordToken);
            file.putInt("Password Token","Protection",protectionAlgorithm);
            file.putInt("Password Token","Profile Version",version);
            file.putString("Password Token","MAC Algorithm",macAlgorithm);
            file.putInt("Password Token","HashCount",hashCount);
            
            // now calculate the CRC from the supplied parameters
            //
            String crc = SecureIniFile.computeCrc(salt,passwordToken,protectionAlgorithm,version,macAlgorithm,hashCount);
            // The CRC covers the salt, the token, the protection algorithm, the version, the MAC
            // algorithm and the hash count, exactly the values written to this section. A change
            // to any of them must go into both places.
            file.putString("Password Token","CRC",crc);

            // store a random seed
            //
            byte[] seedBlob = new byte[20];
            // random is already set here because the salt block created it.
            random.nextBytes(seedBlob);
            file.putProtected("Protected","randomSeed",seedBlob);

            // store the old password data
            //
            byte[] old= set.getPasswordHolder().encode();
            file.putProtected("Protected","pwHistory",old);

            // time to set the certificate options
            //
            Iterator enumeration=set.getSettings().getOptions().entrySet().iterator();
            // Every option has to be written before the Options MAC is calculated. An option added
            // afterwards would not be covered by the MAC.
            while(enumeration.hasNext())
            {
                Map.Entry next=(Map.Entry)enumeration.next();
                String key=(String)next.getKey();
                String value=(String)next.getValue();
                file.putString("Options",key,value);
            }

            // now need to calculate the MAC over the section options
            // and store this in the Password Token section
            //
            String optionMac = file.calculateSectionMac("Options");
            file.putString("Password Token","Options MAC",optionMac);

            // now it is time to do the "User" section
            //
            Name name = set.getSubjectName();

            // the user section is only written when a user name exists
            if(name != null)
            {
                // The user section and its MAC are written only when the store has a subject name.
                String userName = name.getRFC2253String();
                file.putString("User X.500 Name","X500name",userName);

                String userMac = file.calculateSectionMac("User X.500 Name");
                file.putString("Password Token","User X.500 Name MAC",userMac);
            }

            // now do the private key sections
            //
            List entries=set.getEntries();
            // writePrivateKeys may return an entry. When it does, that entry's certificate becomes
            // the user certificate; when it returns null, the section is left out.
            KeyInfo token = CredentialStoreHelper.writePrivateKeys(file, entries);
            if(token != null)
                file.putProtectedCertificate("User Certificate","Certificate",token.getCertificate());

            // The loop walks the entries from the end and stops at the first match, so the last
            // entry described as "Verification" supplies the signature key and certificate.
            for(ListIterator i=entries.listIterator(entries.size());i.hasPrevious();)
            {
                KeyInfo info=(KeyInfo)i.previous();
                String description = info.getOtherData().getDescription();
                if("Verification".equals(description))
                {
                    // write the last verification key and its certificate
                    //
                    byte[] keyHandle = null;
                    try { 
                        // The extracted key bytes are wiped in the finally block whether or not
                        // the put succeeds. A KeyException is rethrown as a UserFatalException.
                        keyHandle = extractKeyData(info.getPrivateKey());
                        file.putProtected("Digital Signature","Key",keyHandle);
                    } catch(KeyException e) {
                        throw new UserFatalException ("Unable to write keys to the Digital Identity store", e);
                    } finally {
                        // try to Wipe keyHandle
                        SecureUtils.wipe(keyHandle);
                        keyHandle = null;
                    }
                    file.putProtectedCertificate("Digital Signature","Certificate",info.getCertificate());
                    break;
                }
            }

            // This writes all keys only for a version-4 profile, that is, an unusable store.
            if(version > 3)
                CredentialStoreHelper.writeKeys(file, entries);
            
            // now do the "ROOT CA" (could be empty)
            //
            X509Certificate rootCertificate=set.getSecondaryCertificate();
            if(rootCertificate!=null)
                file.putProtectedCertificate("ROOT CA","Certificate",rootCertificate);

            // finally write out the trusted CA certificate
            //
            X509Certificate caCertificate=set.getPrimaryCertificate();
            // The primary CA certificate is wrapped in a one-element ASN.1 SEQUENCE and stored
            // DER-encoded.
            SEQUENCE chain = new SEQUENCE();
            chain.addComponent(caCertificate.toASN1Object());
            file.putProtected("CA Certificates","Certificate",DerCoder.encode(chain));

            if(version>3) {
                CredentialStoreHelper.writeIntermediateCaCertificates(file, set.getExtraCertificates());
            }

            // do the actual write of the profile
            writable=false;

            // write the stream out and close it
            //
            try{
                // On a write failure the stream is closed, with close errors ignored, and the
                // original error is rethrown. The outer catch then wraps it.
                file.writeStream(outputStream);
            }catch (Exception writeError){
               // close the stream before passing the error on
               try{outputStream.close();}catch (Exception iye){}
               throw writeError;
            }
            // The stream is also closed after a successful write, so the caller's stream cannot be
            // used afterwards.
            outputStream.close();
        }catch (Exception e){
          throw new UserFatalException("An error occured while writing to an Entrust file-based Digital Identity "+
                                      "store(EPF)",e);
      }
        finally
        {
            // Destroy all keys
            file.destroyKeys();
        }
    }
    
    int getKind()
    {
        return 0;
    }
}
