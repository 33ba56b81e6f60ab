package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.keystore.CertStore;
import com.solrator.toolkit.pkcs11.PKCS11Information;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;
import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;
import com.solrator.toolkit.x509.directory.JNDIDirectory;

import iaik.pkcs.pkcs12.PKCS12;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

 /**
 * An EntrustKeyStoreSpi that implements reading and writing KeyStore-Ini-Files,
 * PKCS#12 files and Entrust Profiles. It also allows programmatic initialization
 * of a KeyStore through the constructor and attached an existing User object.
 *
 * @see User
 * @see IniFile
 */
public class EntrustKeyStoreSpi extends KeyStoreSpi
{

  /**
   * User object, if given by constructor
   */
  private User user = null;

  /**
   * CertStores used for certificate subsystem (store and read).
   */
  private CertStore[] writeStores= null;

  /**
   * keystores used for cert subsystem (just read).
   */
  private CertStore[] readStores = null;

  /**
   * Directory used for certificate subsystem in case "user" was given.
   */
  JNDIDirectory directory = null;

  /**
   * Indicates if a User was provided by the application.
  */
  private boolean userSupplied = false;
  /**
   * Indicates that a RSA-Key-Entry is for verification only and so
   * the user object should be accessed via geVerificationCertificate()
   * and getSigningKey().
   * If preferVerification is set to false, the entry for the key
   * should be taken from getEncryptionCertificate() and
   * getDecryptionKey()
  */
  private boolean preferVerification = true;

  /**
   * 0 = ini file, 1 = profile, 2 = pkcs12
  */
  private int storeType = -1;

  /**
   * Opened only for a PKCS#11 credential store. It is closed by logoutAndClose.
   */
  private PKCS11LibraryConnection tokenConnection;


  /**
   * Set a boolean value indicating if detailed trace statements should be
   * printed or not.
   */
  public static final boolean DEBUG = false;

  /**
   * This value can be used as the 'passwordChars' parameter in the
   * engineStore method to close the keystore.
   *
   */
  public static final char[] CLOSE_KEY_STORE =
  { 'c', 'l', 'o', 's', 'e' };

  /**
   * File format constants:
   * 0 = Ini File format
   * 1 = EPF format
   * 2 = PKCS12 fformat
   */
  private static final int FORMAT_INI_FILE = 0;
  private static final int FORMAT_PROFILE = 1;
  private static final int FORMAT_PKCS12 = 2;


  /**
   * Creates a new EntrustKeyStoreSpi object, equivalent to an empty
   * in-memory cache of keystore 'entries'. This constructor can be
   * used with the static methods KeyStore.load(stream, password) and
   * KeyStore.store(stream, password) to read/write data in the
   * KeyStore-Ini-File, PKCS#12 File or Profile format. In order to use the
   * methods KeyStore.load(password) and KeyStore.store(password) and be able
   * to switch between credential stores, use the protected constructor.
   *
   */
  public EntrustKeyStoreSpi ()
  {
    Initializer.getInstance().setProviders(1);
  }


  /**
   * Creates a new EntrustKeyStoreSpi and initialize it with a user
   * object which wraps a credential store. This constructor can be
   * used with all engine methods in this class.
   *
   *
   * @param user the user object, must be logged in
   * @param preferVerficationKey sets wether the RSA-Entry contains the
   * verification key and certificate (true) or the encryption key and certificate (false)
   */
  protected EntrustKeyStoreSpi (User user, boolean preferVerficationKey)
  {
    Initializer.getInstance().setProviders(1);
    this.user = user;
    this.preferVerification = preferVerficationKey;
    this.userSupplied = true;
  }


  /**
   * Returns the user attached to the KeyStore.
   *
   * @return the user
   */
  public User getUser()
  {
    return this.user;
  }


  /**
   * Loads the KeyStore with password from the given input stream. Cannot
   * be called in the protected constructor for initializing with a user object.
   *
   * @param stream the input stream from which the KeyStore is to be loaded
   * @param passwordChars the (optional) password used to check the integrity
   * of the KeyStore
   * @exception CertificateException if the certificates within the KeyStore
   * could not be loaded
   * @exception IOException if there is an I/O or format problem with the
   * KeyStore data
   */
  public void engineLoad (InputStream stream, char[] passwordChars)
  throws CertificateException, IOException
  {

    // A null stream leaves the keystore unchanged: no format is chosen and no user is created.
    if(stream==null)
      return;

    // read() returns the first byte as 0 to 255, so each marker is compared as an unsigned value.
    // An empty stream returns -1, matches neither marker and ends in the "must point to"
    // IOException.
    int SEQ = (int) '0'; // sequence start for PKCS12
    int BRACKET = (int) '['; // bracket start for ini file
    
    // On these systems the ini marker byte differs from the character literal, so a fixed unsigned
    // byte value is compared instead.
    if (System.getProperty("os.name", "UNIX").equalsIgnoreCase("OS/390") || 
        System.getProperty("os.name", "UNIX").equalsIgnoreCase("Z/OS"))
    {
      SEQ = 0x30;   // DER sequence tag is binary on every platform
      BRACKET = 173;  // access as unsigned byte
    }

    int s;
    BufferedInputStream bufferedStream = new BufferedInputStream(stream);
    // Only one byte is peeked. reset() rewinds so the chosen reader sees the stream from its
    // start.
    bufferedStream.mark(1);
    s = bufferedStream.read();
    bufferedStream.reset();
    int flags;

    // pkcs12 file?
    if (s==SEQ)
    {
      storeType = this.FORMAT_PKCS12;
      try
      {
        this.user = new User();
        PKCS12Reader reader = new PKCS12Reader(bufferedStream);
        flags = this.user.login(reader,
                               new SecureStringBuffer(new StringBuffer(new String(passwordChars))));
      }
      catch (Exception e)
      {
        // The user is cleared so that later engine calls see no half-initialised User after a
        // failed PKCS#12 login.
        this.user = null;
        throw new CertificateException("Tried to read "+
          "pkcs12 file: "+e.getMessage());
      }
      finally
      {
        SecureUtils.wipe(passwordChars);
        bufferedStream.close();
      }
    }

    // new-style cred store?
    else if (s==BRACKET)
    {
      // IniFile consumes the whole stream, so the underlying stream can be closed here. The
      // content is later re-serialised for the next reader.
      IniFile presecInit = new IniFile(bufferedStream);
      bufferedStream.close();

      // ini file?
      if(presecInit.getInt("Password Token","Magic Number") == 1789)
      {
        // A Magic Number of 1789 marks a KeyStore-Ini-File. loadIniKeyStore checks the same value
        // again together with the version.
        storeType = this.FORMAT_INI_FILE;
        SecureStringBuffer secretBuffer;
        // the password may come from a UAL file instead of the caller
        String sUALPath = presecInit.getString("Password Token", "UALPath");
        // When a UAL path is set, the password comes from that file. The caller's password is then
        // not used, though it is still wiped afterwards.
        if (sUALPath.length() > 0)
        {
          try
          {
            secretBuffer = UALUtil.extractPassword(new FileInputStream(sUALPath)).getPassword();
          }
          catch (UserFatalException pe)
          {
            throw new IOException("Fail decoding password. Bad UAL file: " + sUALPath);
          }
        }
        else
        {
          secretBuffer = new SecureStringBuffer(new StringBuffer(new String(passwordChars)));
        }

        // The parsed ini is written back to bytes so that loadIniKeyStore gets a fresh stream
        // positioned at the start.
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
        presecInit.writeStream(bOutStream);
        flags = loadIniKeyStore(new ByteArrayInputStream(bOutStream.toByteArray()), secretBuffer);
        SecureUtils.wipe(passwordChars);
      }
      // epf?
      else if
      (presecInit.getString("Password Token","SaltValue")!=null&&
       presecInit.getString("Password Token","Token")!=null&&
       presecInit.getString("Password Token","MAC Algorithm")!=null&&
       presecInit.getInt("Password Token","HashCount")!=0
     )
     {
       // A profile is recognised only when salt, token and MAC algorithm are all present and
       // HashCount is non-zero. Otherwise the input is rejected.
       storeType = this.FORMAT_PROFILE;
       try
       {
         ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
         presecInit.writeStream(bOutStream);
         this.user = new User();
         StreamProfileReader reader =
           new StreamProfileReader(new ByteArrayInputStream(bOutStream.toByteArray()));
         flags = this.user.login(reader,
           new SecureStringBuffer( new StringBuffer(new String(passwordChars))));
         SecureUtils.wipe(passwordChars);
       }

       catch (Exception e)
       {
         SecureUtils.wipe(passwordChars);
         this.user =  null;
         throw new CertificateException(e.getMessage());
       }
       finally
       {
         bufferedStream.close();
       }
     }
     else
     {
       SecureUtils.wipe(passwordChars);
       bufferedStream.close();
       throw new IOException("Input stream couldn't be identified as "+
           "an epf nor a KeyStore-Ini-File!");
     }
   }

   else
   {
     SecureUtils.wipe(passwordChars);
     bufferedStream.close();

     throw new IOException("Input stream must point to "+
           "KeyStore-Ini-File, epf or pkcs12 file!");
   }
   // Every branch has already closed the stream. BufferedInputStream.close() is a no-op when
   // repeated, and any error is ignored.
   try
   {
     bufferedStream.close();
   } catch (IOException e){ }

   // Login has already succeeded at this point, so this.user stays set and logged in even though
   // this exception is thrown.
   if ((flags & 0x120) != 0)
    {
      throw new IOException("Password is not valid. User is logged in, "+
      "but no data is available. Password has"+
      "to be changed first!");
    }
  }


  /**
   * Stores the KeyStore to the given output stream, using the given password to protect
   * its integrity. Cannot be called in the protected constructor for initializing with
   * a User object.
   *
   * @param stream the output stream to which the KeyStore is written
   * @param passwordChars the password used to protect the integrity of the
   * keystore
   * @exception IOException if there was an I/O problem with data
   * @exception CertificateException if any of the certificates in the
   * KeyStore could not be stored
   */
  public void engineStore (OutputStream stream, char[] passwordChars)
  throws IOException, CertificateException
  {
    // For ini keystores the stream argument is ignored. Each write store saves itself to the
    // location it was opened from.
    if (storeType == FORMAT_INI_FILE)  // Ini file
    {
      // Passing CLOSE_KEY_STORE as the password logs the user out and closes any PKCS#11
      // connection instead of storing. This check applies only to ini keystores.
      if (Arrays.equals (EntrustKeyStoreSpi.CLOSE_KEY_STORE, passwordChars))
      {
        try
        {
          this.logoutAndClose();
        }
        catch (UserFatalException pe)
        {
          throw new IOException(pe.getMessage());
        }
      }
      else
      {
        if(writeStores!=null)
        {
          for(int n=0; n<writeStores.length;n++)
          {
            writeStores[n].store();
          }
        }
      }
    }
    
    // Entrust profile or PKCS#12 file
    else {
      // This branch also runs when nothing was loaded (storeType -1), so a stream is always
      // required here.
      if (stream==null)
      {
        throw new IOException("Output stream is expected.");
      }

      if(writeStores!=null)
      {
        try
        {
          // Every write store is written to the same stream with the same password, one after
          // another.
          SecureStringBuffer ps = new SecureStringBuffer( passwordChars );

          for(int n=0; n<writeStores.length;n++)
          {
            writeStores[n].store(stream, ps);
          }
        }
        catch (Exception e)
        {
          throw new CertificateException(e.getMessage());
        }
      }
    }
  }

//**************************************************************************
//                    engine methods for KeyStoreSpi
//**************************************************************************

  /**
   * Returns the (alias) name of the first keystore entry whose certificate matches the given
   * certificate. This method attempts to match the given certificate with each keystore entry.
   * If the certiticate is not found, then null is returned.
   *
   * @param cert the certificate to match with.
   * @return the alias name of the first entry with a matching certificate,
   * or null if no such entry exists in the keystore.
   */
  public String engineGetCertificateAlias (Certificate cert)
  {
    // Lookup order is user identity, then write stores, then read stores. The first match wins.
    // Errors from the user object are ignored, so the store lookup still runs.
    if (this.user!=null && this.user.isLoggedIn())
    {
      try
      {
        if( cert.equals( this.user.getVerificationCertificate() ) )
          return "verificationCertificate";
        if( cert.equals( this.user.getEncryptionCertificate() ) )
          return "encryptionCertificate";
        if( cert.equals( this.user.getCaCertificate() ) )
          return "CA";
      }
      catch(Exception notLoggedInException){}
    }

      if(writeStores!=null)
      {
        for(int n = 0; n<writeStores.length;n++)
        {
          if(writeStores[n].getAlias(cert)!=null)
            return writeStores[n].getAlias(cert);
        }
      }

      if(readStores!=null)
      {
        for(int n = 0; n<readStores.length;n++)
        {
          if(readStores[n].getAlias(cert)!=null)
            return readStores[n].getAlias(cert);
        }
      }

    return null;
  }



  /**
   * Determines if the keystore entry identified by the given alias is a certificate entry.
   * The alias is either taken from the current user object or an alias for a keystore entry.
   *
   * @param alias the alias name
   * @return true if the entry identified by the given alias is a certificate entry, false
   * otherwise
   */
  public boolean engineIsCertificateEntry (String alias)
  {
    // "signing" and "encryption" are accepted as synonyms of the certificate aliases. None of the
    // user aliases are reported when no user is logged in.
    if (this.user!=null && this.user.isLoggedIn())
    {
      try
      {
        if( ( alias.equals("verificationCertificate")||alias.equals("signing") ) &&
          (this.user.getVerificationCertificate()!=null) )
          return true;

        if( (alias.equals("encryptionCertificate")||alias.equals("encryption"))&&
          (this.user.getEncryptionCertificate()!=null) )
          return true;

        if( alias.equals("CA") && this.user.getCaCertificate()!=null )
          return true;
      }

      catch (Exception notLoggedInException){}

      // user object supplied through the constructor
      try
      {
        // "RSA" exists only for a user passed to the constructor. It maps to the verification or
        // the encryption certificate, depending on preferVerification.
        if( this.userSupplied && alias.equals("RSA") )
          if(
            (preferVerification && user.getVerificationCertificate()!=null )
            || (!preferVerification && user.getEncryptionCertificate()!=null )
          )
        return true;
      }
      catch(Exception notLoggedInException) {}
    }

      if(this.writeStores!=null)
      {
        for(int n = 0; n<this.writeStores.length; n++)
        {
           if( writeStores[n].containsAlias(alias) )
             return true;
        }
      }

      if(this.readStores!=null)
      {
         for(int n = 0; n<this.readStores.length; n++)
         {
           if( readStores[n].containsAlias(alias) )
             return true;
         }
       }

       // The directory is consulted last. It is set only when the ini file names an LDAP server.
       if( this.directory != null )
       {
         try
         {
           // Any non-null userCertificate attribute counts as a certificate entry. Lookup failures
           // count as absent.
           byte[][] attr = this.directory.getAttr(alias,"userCertificate");

           if( attr == null )
           {
             return false;
           }
           return true;
         }
         catch (Exception exc)
         {
           return false;
         }
       }
       return false;
  }

  /**
   * Return wether the ALIAS points to an entry ("signing" or "encryption")
   * @param alias the alias
   * @return true if so
   */
  public boolean engineIsKeyEntry(String alias)
  {
    // Key entries come only from a logged-in user. Certificate stores and the directory never hold
    // keys here.
    if( this.user!=null && this.user.isLoggedIn())
    {
      try
      {
        if((
          alias.equals("signingKey") ||
          alias.equals("signing")) &&
          (this.user.getSigningKey() != null) )
          return true;
        if((
          alias.equals("decryptionKey") ||
          alias.equals("encryption"))&&
          (this.user.getDecryptionKey() != null) )
          return true;
      }
      catch(Exception notLoggedInException){}

      // "RSA" is reported as a key entry whenever a constructor-supplied user is logged in,
      // without checking that the key is non-null.
      if( this.userSupplied && alias.equals("RSA") )
        return true;

      return false;
    }
    else
      return false;
  }


  /**
   * Returns the number of entries in the keystore.
   *
   * @return the number of entries in the keystore
   */
  public int engineSize()
  {
    // Counts up to five user entries plus every store's size. Example: both certificates, both
    // keys and a CA, plus one write store of 3, gives 8. Synonym aliases and "RSA" are not
    // counted, and an alias held in two stores counts twice.
    int n = 0;
    if( this.user!=null && this.user.isLoggedIn() )
    {
      try
      {
        if( this.user.getVerificationCertificate()!=null )
          n++;
        if( this.user.getEncryptionCertificate()!=null)
          n++;
        if( this.user.getSigningKey() != null )
          n++;
        if( this.user.getDecryptionKey() != null )
          n++;
        if( this.user.getCaCertificate() != null)
          n++;
      }
      catch( Exception notLoggedInException){}
   }
   if(writeStores!=null)
   {
     for(int i=0; i<this.writeStores.length; i++)
     {
       n+=writeStores[i].size();
     }
   }

   if(readStores!=null)
   {
     for(int i=0; i<this.readStores.length; i++)
     {
       n+=readStores[i].size();
     }
   }
   return n;
  }



  /**
   * Checks if the given alias name is in the keystore or user object.
   * @param alias the alias
   * @return true if the alias exists in the current user or in the keystore, false otherwise
   */
  public boolean engineContainsAlias (String alias)
  {
    if( this.engineIsCertificateEntry(alias) ||
        this.engineIsKeyEntry(alias) )
        return true;
    return false;
  }


  /**
   * Lists all of the alias names of this keystore.
   *
   * @return enumeration of the alias names
   */
  public Enumeration engineAliases()
  {
    // Only the canonical user aliases are listed, not their synonyms or "RSA". Store aliases are
    // appended in store order and may repeat.
    Vector v = new Vector();

    if(this.user != null && this.user.isLoggedIn())
    {
      try
      {

        if( this.user.getDecryptionKey()!=null)
          v.addElement("decryptionKey");
        if( this.user.getSigningKey()!=null)
          v.addElement("signingKey");
        if( this.user.getVerificationCertificate()!=null)
          v.addElement("verificationCertificate");
        if( this.user.getEncryptionCertificate()!=null)
          v.addElement("encryptionCertificate");
        if( this.user.getCaCertificate()!=null)
          v.addElement("CA");

      }
      catch(Exception notLoggedInException){}
    }

    String []s = null;

    if(writeStores!=null)
      for(int i = 0; i<this.writeStores.length; i++)
    {
      s=this.writeStores[i].getAliases( );
      for(int n = 0;n<s.length;n++)
        v.addElement(s[n]);
    }
    if(readStores!=null)
    for(int i=0; i<this.readStores.length; i++)
    {
      s = this.readStores[i].getAliases( );
      for(int n=0; n<s.length;n++ )
         v.addElement(s[n]);
    }
    return v.elements();
  }



  /**
   * Deletes the keystore entry identified by the given alias from this keystore. Only entries
   * in the read-write-able certificate store, will be deleted - identities will never be
   * deleted.
   *
   * @param alias the alias
   * @exception KeyStoreException if the entry cannot be removed
   */
  public void engineDeleteEntry(String alias)
  throws KeyStoreException
  {
    // The alias is removed from every write store that contains it. Read stores and the user
    // identity are never changed.
    boolean deleted = false;

    if(writeStores!=null)
    {
      for(int n = 0; n<this.writeStores.length; n++)
      {
        if(writeStores[n].containsAlias(alias))
        {
          this.writeStores[n].deleteCertificate(alias);
          if(deleted==false)
            deleted = true;
        }
      }
    }
    if( deleted == false )
      throw new KeyStoreException("No certificate found for the given alias!");

  }



  /**
   * Assigns the given key to the given alias
   *
   * @param alias the alias name
   * @param key the key (in protected format)
   * @param chain the certificate chain
   * @exception KeyStoreException always, adding keys is not allowed
   */
  public void engineSetKeyEntry (String alias, byte[] key, Certificate[] chain)
  throws KeyStoreException
  {
    throw new KeyStoreException("Cannot add keys.");
  }



  /**
   * Assigns the given key so that it is associated with the given alias.
   * Adding keys not allowed.
   *
   * @param alias the alias name
   * @param key the key to be associated with the alias
   * @param passwordChars password
   * @param chain the certificate chain
   * @exception KeyStoreException always, adding keys is not allowed
   */
  public void engineSetKeyEntry (String alias, Key key, char[] passwordChars, Certificate[] chain)
  throws KeyStoreException
  {
    throw new KeyStoreException("Adding keys not allowed.");
  }

  /**
   * Assigns the given certificate chain so that it is associated with the given alias.
   * Adding Keys is not allowed.
   *
   * 
   * @param alias the alias name
   * @param key the key
   * @param certChain the certificate chain
   * @exception KeyStoreException always, adding keys is not allowed
   */
  public void engineSetKeyEntry (String alias, Key key, Certificate[] certChain)
  throws KeyStoreException
  {
    throw new KeyStoreException("Cannot add keys.");
  }

  /**
   * Returns the certificate associated with the given alias.
   *
   * @param alias the alias name
   * @return the certificate associated with the given alias
   */
  public Certificate engineGetCertificate (String alias)
  {
    // Resolution order is user certificates, then "RSA", then write stores, read stores and
    // finally the directory. A synonym whose user certificate is null falls through to the stores.
    if( this.user!=null && this.user.isLoggedIn())
    {
      try
      {
        if((alias.equals("verificationCertificate")||alias.equals("signing"))
           && this.user!=null)
          if(this.user.getVerificationCertificate()!=null)
            return (Certificate)this.user.getVerificationCertificate ();
        if((alias.equals("encryptionCertificate")||alias.equals("encryption"))
          && this.user!=null)
          if(this.user.getEncryptionCertificate()!=null)
            return (Certificate)this.user.getEncryptionCertificate ();
        if(alias.equals("CA") && this.user!=null)
          if(this.user.getCaCertificate()!=null)
            return (Certificate)this.user.getCaCertificate ();
      }
      catch(Exception notLoggedInException){}

      try
      {
        // This may return null when the preferred certificate is missing; the stores are then not
        // searched.
        if(userSupplied && alias.equals("RSA") )
        {
          if( preferVerification )
            return (Certificate)this.user.getVerificationCertificate ();
          else
            return (Certificate)this.user.getEncryptionCertificate ();
        }
      }
      catch(Exception notLoggedInException){}
    }

    if(writeStores!=null)
    {
      for( int n=0; n<this.writeStores.length; n++)
      {
        if(writeStores[n].containsAlias(alias))
        {
          return writeStores[n].getCertificate(alias);
        }
      }
    }

    if(readStores!=null)
    {
      for( int n=0; n<this.readStores.length; n++)
      {
         if(readStores[n].containsAlias(alias))
         {
           return readStores[n].getCertificate(alias);
         }
       }
    }

    if( this.directory != null )
    {
      try
      {
        byte[][] attr = this.directory.getAttr(alias,"userCertificate");

        if( attr == null )
        {
          return null;
        }

        // Only the first userCertificate value is used. A decoding failure is caught below and
        // yields null.
        X509Certificate cert = new X509Certificate(attr[0]);
        return (Certificate) cert;
      }
      catch (Exception exc)
      {
        return null;
      }
    }
    return null;
  }



  /**
   * Returns the key associated with the given alias, using the given password to recover it.
   *
   * @param alias the alias name
   * @param passwordChars the password for recovering the key
   * @return the key associated with the given alias
   */
  public Key engineGetKey (String alias, char[] passwordChars)
  {
    // passwordChars is not used. Keys are returned only from the logged-in user, never from the
    // certificate stores.
    if(this.user != null && this.user.isLoggedIn())
    {
      try
      {
        if(alias.equals("signingKey")||alias.equals("signing"))
          return (Key)this.user.getSigningKey ();
        if(alias.equals("decryptionKey")||alias.equals("encryption"))
          return (Key)this.user.getDecryptionKey ();
      }
      catch(Exception notLoggedInException){}

      try
      {
        // Any alias other than "RSA" on a constructor-supplied user yields null here.
        if( !userSupplied || !alias.equals("RSA") )
            return null;
        else
          if( preferVerification )
            return (Key) this.user.getSigningKey();
          else
            return (Key)this.user.getDecryptionKey();
      }
      catch(Exception notLoggedInException){}
    }
    return null;
  }





  /**
   * Returns the certificate chain associated with the given alias.
   *
   * @param alias the alias name
   * @return the certificate chain associated with the given alias
   */
  public Certificate[] engineGetCertificateChain (String alias)
  {
    if(this.user != null && this.user.isLoggedIn())
    {

      try
      {
        // "CA" returns the user's CA chain itself, without an end-entity certificate in front.
        if (alias.equals("CA"))
          return (Certificate[])this.user.getCaCertificateChain ();

        boolean found = false;
        X509Certificate []ca = this.user.getCaCertificateChain ();

        // One slot is reserved for the end-entity certificate ahead of the CA chain. Example: a CA
        // chain of 2 gives a chain of 3.
        X509Certificate[]chain = new X509Certificate[ca.length +1];

        if(
           (alias.equals("verificationCertificate")||
            alias.equals("signingKey")||
            alias.equals("signing")) &&
            this.user.getVerificationCertificate()!=null
          )
          {
            chain[0]=this.user.getVerificationCertificate ();
            found = true;
           }
        if((alias.equals("encryptionCertificate")||
            alias.equals("decryptionKey")||
            alias.equals("encryption")) &&
            this.user.getEncryptionCertificate()!=null)
          {
            chain[0]=this.user.getEncryptionCertificate ();
            found = true;
          }
        // For unknown aliases the prepared array is discarded. Certificate stores never produce
        // chains.
        if (found != false)
        {
          for (int i=0; i<ca.length; i++)
          {
            chain[i+1] = ca[i];
          }
          return (Certificate[])chain;
        }
      }
      catch (Exception notLoggedInException){}

      if(userSupplied)
      {
        // The "RSA" chain always has exactly two elements: the preferred certificate and the
        // single CA certificate, not the full CA chain.
        X509Certificate[]chain = new X509Certificate[2];
        try
        {
          if (userSupplied && alias.equals("RSA") )
          {
            if( preferVerification)
              chain[0]=this.user.getVerificationCertificate ();
            else
              chain[0]=this.user.getEncryptionCertificate ();
            chain[1]=this.user.getCaCertificate ();
            return (Certificate[])chain;
          }
        }
        catch(Exception notLoggedInException){}
        return null;
      }
    }
    return null;
  }


  /**
   * Sets the certificate entry.
   *
   * @param alias the alias name
   * @param cert the certificate
   */
  public void engineSetCertificateEntry (String alias, Certificate cert)
  throws KeyStoreException
  {
    // A new certificate is added to every write store under the same alias.
    if(writeStores!=null && writeStores.length>0)
    {
      for(int n = 0; n< writeStores.length; n++)
        writeStores[n].addCertificate(cert, alias);
    }

    else
    {
      // Ini keystores accept new certificates only into the write stores configured in the ini
      // file.
      if ( storeType ==  FORMAT_INI_FILE ) // ini file
      {
        throw new KeyStoreException("No read/write certificate store available!");
      }
      // For profile, PKCS#12 or unloaded keystores, an in-memory write store is created on first
      // use so that engineStore can later write it to the output stream.
      writeStores = new CertStore[1];
      this.writeStores[0] = new CertStore(true);
      this.writeStores[0].addCertificate( cert, alias );

    }
  }

  /**
   * Returns the creation date of the entry identified by the given alias.
   *
   * @param alias the alias name
   * @return the creation date of this entry, or null if the given alias does not exist
   */
  public Date engineGetCreationDate(String alias)
  {
    if (this.engineIsCertificateEntry(alias))
    {
      Certificate cert = this.engineGetCertificate(alias);

      // The certificate's notBefore serves as the creation date. Other certificate types and key
      // entries get the current time, which changes on every call.
      if (cert instanceof X509Certificate)
      {
        return ((X509Certificate)cert).getNotBefore();
      }
      return new Date();
    }
    else if (this.engineIsKeyEntry(alias))
    {
      return new Date();
    }
    else
    {
      return null;
    }
  }

//**************************************************************************
//                        protected methods
//**************************************************************************




  /**
   * Detect the file format of the given input stream
   * @param in input buffered input stream
   */
  private int detectFormat( BufferedInputStream in ) throws IOException
  {
    in.mark(1);
    try {
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      IniFile iniFile = new IniFile(in);
      if(iniFile.getInt("Password Token","Magic Number")==1789)
        return this.FORMAT_INI_FILE;
      if(iniFile.getString("Password Token","SaltValue")==null||
         iniFile.getString("Password Token","Token")==null||
         iniFile.getString("Password Token","MAC Algorithm")==null||
         iniFile.getInt("Password Token","HashCount")==0)
        return -1;

      return this.FORMAT_PROFILE;
    }
    catch (Exception e)
    {
      // reset to beginning of BufferedInputStream
      in.reset();
      try{
        PKCS12 pkcs12 = new PKCS12( in );
        return this.FORMAT_PKCS12;
      }
      catch(Exception e2)
      {
        return -1;
      }
    }
  }


  /**
   * Initialize the keystore with the given stream and the given user password.
   * @param s inputstream, points to [Password Token]-section
   * @param passw the given user password
   */

  private int loadIniKeyStore( InputStream s, SecureStringBuffer passw) throws IOException
  {
    // Steps run in a fixed order: header check, key derivation, password check, store setup, MAC
    // check, token connection, then login. Later steps rely on the keys derived in the earlier
    // ones.
    SecureIniFile iniFile = new SecureIniFile(s);

    InputStream finputstream = null;
    ByteArrayOutputStream b = null;
    long slot = 0l;
    FileOutputStream fout = null;

    // A fresh User replaces any earlier one before the ini content is checked.
    this.user =  new User();

    CredentialReader cr = null;
    CredentialWriter cw = null;

    // set up data taken from iniFile
    int magic = iniFile.getInt("Password Token","Magic Number");
    int protType = 0, hashCount = 0;
    String version = iniFile.getString("Password Token","Version");

    // Only version "6.0" with this magic value is accepted.
    if(magic != 1789 || !version.equals("6.0"))
      throw new IOException("The KeyStore-Ini-File is corrupt!");

    String strSeed = iniFile.getString("Password Token","SaltValue");
    protType = iniFile.getInt("Password Token","Protection");
    String macAlgo = iniFile.getString("Password Token", "MAC Algorithm");
    hashCount = iniFile.getInt("Password Token", "HashCount");

    String token;
    try
    {
      // The MAC keys are derived from the password and salt. A wrong password is not an error
      // here; it shows up in the token comparison below.
      iniFile.setMacAlgorithm(macAlgo, protType , hashCount);
      iniFile.initializeFromSecret(passw.toUSASCIIByteArray(), strSeed );
    }
    catch (UserFatalException ufe)
    {
      throw new IOException("Could not generate symmetric keys for KeyStore-Ini-file: "+ufe.getMessage());
    }
    // calculate MAC
    try
    {
      token = iniFile.calculatePasswordToken( );
    }
    catch (UserFatalException e)
    {
      throw new IOException("Could not generate Section MAC: "+e.getMessage());
    }

    // The stored token must equal the one computed from the password. This is where an incorrect
    // password is detected.
    if (!token.equals(iniFile.getString("Password Token","Token" )))
      throw new IOException("Password is incorrect or " +
                               "KeyStore-Ini-File is corrupt!");

    // set up the credential store
    String credStoreType = iniFile
    .getString("Credential Store","CRType");
    String profilePath = null, pkcs12Path=null, pkcs11Lib = null;
    int slotNum = 0;

    // The reader is created now, but for PKCS#11 it is created only after the MAC check, once the
    // token connection exists.
    if(credStoreType.equals("EntrustProfile"))
    {
      profilePath =
      iniFile.getString("Credential Store","CRPath");
      finputstream = new FileInputStream(profilePath);
      cr = new StreamProfileReader(finputstream);
      b = new ByteArrayOutputStream();
      try
      {
        cw = new StreamProfileWriter(b, null, 0);
      } catch (Exception e)
      {
        cw = null;
      }
    }

    else if(credStoreType.equals("PKCS12"))
    {
      pkcs12Path =
      iniFile.getString("Credential Store","CRPath");
      try
      {
        finputstream = new FileInputStream(pkcs12Path);
        cr = new PKCS12Reader(finputstream);
        b = new ByteArrayOutputStream();

      }
      catch( Exception e){
        throw new IOException("Could not read "+
        "PKCS12 credential store: "+e.getMessage());
      }

      cw = new CredentialWriter(new PKCS12Writer(b, 2, 2000));
    }
    else if(credStoreType.equals("PKCS11"))
    {
      pkcs11Lib =
      iniFile.getString("Credential Store","CRLibrary");
      slotNum =
      iniFile.getInt("Credential Store","CRSlotNr");

      try
      {
        cw = new CredentialWriter(new EntrustIdentityWriter(null, null, null, 0, 0));
      } catch (Exception e)
      {
        cw = null;
      }

    }

    // The credential writer is attached before login. For profiles and PKCS#12 it writes into b,
    // which is copied back to the file after login.
    user.setCredentialWriter(cw);

    // These local arrays shadow the fields of the same name. The fields are reached only through
    // this.
    String[] writeStores = null;
    String[] wstorePass = null;
    int rwCount = 0, rCount = 0;
    byte[] baPasswTmp = null;

    // Stores are numbered from 1 in the ini file: CSP12Write1 to CSP12WriteN.
    rwCount = iniFile.getInt("Certificate Store", "CSP12WriteCount");
    if ( rwCount > 0 )
    {
      this.writeStores = new CertStore[rwCount];
      writeStores=new String[rwCount];
      wstorePass=new String[rwCount];

      for(int n = 0; n<rwCount; n++)
      {
        writeStores[n]=iniFile
        .getString("Certificate Store",
                   "CSP12Write"+(n+1));
        wstorePass[n]=iniFile
        .getString("Certificate Store", "CSP12WritePwd"+(n+1));

        try
        {
          // The stored password string feeds the MAC input, while the decrypted bytes open the
          // store and are wiped afterwards.
          baPasswTmp = iniFile.getProtectedBytes("Certificate Store", "CSP12WritePwd"+(n+1), true);
          this.writeStores[n] = new CertStore(writeStores[n],
                                              new SecureStringBuffer( new StringBuffer(Util.toASCIIString(baPasswTmp))),  // unwrapped encryption password
                                              true);
        }
        catch(IOException ex)
        {
          throw ex;
        }
        catch (Exception e)
        {
          throw new IOException("Could not decrypt certificate store password!");
        }
        finally
        {
          SecureUtils.wipe(baPasswTmp);
        }
      }
    }

    String[] readStores = null;
    String[] rstorePass = null;

    rCount = iniFile
    .getInt("Certificate Store", "CSP12ReadCount");
    if(rCount>0)
    {
      // Read stores are opened with false, so engineStore never writes them back.
      this.readStores = new CertStore[rCount];
      readStores=new String[rCount];
      rstorePass=new String[rCount];

      for(int i = 0; i<rCount; i++)
      {
        readStores[i]=iniFile
        .getString("Certificate Store",
                   "CSP12Read"+(i+1));
        rstorePass[i] = iniFile
        .getString("Certificate Store",
                   "CSP12ReadPwd"+(i+1));
        try
        {
          baPasswTmp = iniFile.getProtectedBytes("Certificate Store", "CSP12ReadPwd"+(i+1), true);
          this.readStores[i] = new CertStore(readStores[i],
                                             new SecureStringBuffer(new StringBuffer(Util.toASCIIString(baPasswTmp))), // unwrapped encryption password
                                             false);
        }
        catch (Exception e)
        {
          throw new IOException("Could not decrypt certificate store password!");
        }
        finally
        {
          SecureUtils.wipe(baPasswTmp);
        }
      }
    }

    // setup data retrieved from Ldap section
    String ldapServer = iniFile.getString("Ldap","LdapServer");

    String ldapName=null;
    int ldapPort = 0;

    // Server and authority values have the form name+port. For example, "dirhost+389" gives the
    // name "dirhost" and port 389. An empty value means no connection is set up.
    if(!ldapServer.equals(""))
    {
      ldapName = ldapServer.substring(0, ldapServer.indexOf('+'));
      String spp = ldapServer.substring(ldapServer.indexOf('+')+1,ldapServer.length());
      ldapPort = (new Integer(spp)).intValue();
    }

    // setup data from Authority section
    String auth = iniFile
    .getString("Authority","Authority");
    String authName = null;
    int authPort = 0;

    if (!auth.equals("") )
    {
      authName = auth.substring(0, auth.indexOf('+'));
      String spp = auth.substring(auth.indexOf('+')+1,auth.length());
      authPort = (new Integer( spp )).intValue();
    }

    // Directory connections are configured only with an LDAP server. An authority without one is
    // included in the MAC but not used.
    if(ldapName!=null)
    {
      directory = new JNDIDirectory(ldapName, ldapPort);

      try
      {
        if( authName != null )
        {
          user.setConnections(
          this.directory,
          new ManagerTransport(authName,authPort));
        }
        else
        {
          user.setConnections(
          this.directory,
          null);
        }
      }
      catch (Exception connectError)
      {
        throw new IOException("Could not set connection: "
        +connectError.getMessage());
      }
    }

    // check MAC
    String mac = iniFile.getString("Integrity","MAC");

    // A missing MAC section is rejected, so an ini file without an integrity value never loads.
    if(mac.equals(""))
      throw new IOException("Could not read MAC section");

    // The MAC covers the header, store configuration and connections, concatenated in exactly this
    // order. Adding, removing or reordering a field changes the MAC, so existing files would then
    // fail to load.
    String input = "";

    input+= magic;
    input+=version;

    input+=strSeed;
    input+=token;
    input+=protType;
    input+=macAlgo;
    input+=hashCount;

    // remaining MAC input: credential store, certificate stores and connections
    input+=credStoreType;
    if(credStoreType.equals("EntrustProfile"))
      input+=profilePath;
    if(credStoreType.equals("PKCS12"))
      input+=pkcs12Path;
    if(credStoreType.equals("PKCS11"))
    {
      input+=pkcs11Lib;
      input+=slotNum;
    }

    // The protected password strings go into the MAC, not the decrypted passwords.
    if(writeStores!=null)
    {
      for(int n = 0; n<writeStores.length;n++)
      {
        input+=writeStores[n];
        input+=wstorePass[n];
      }
    }
    if(readStores!=null)
    {
      for(int n =0;n<readStores.length; n++)
      {
         input+=readStores[n];
         input+=rstorePass[n];
       }
    }

    if(ldapName != null)
    {
      input+=ldapName;
      input+=ldapPort;
    }
    if(authName != null)
    {
      input+=authName;
      input+=authPort;
    }



    // The configuration must pass the MAC check before any PKCS#11 library is loaded and before
    // login.
    String keystoreMac = null;
    try
    {
      keystoreMac = iniFile.calculateMac(input);
    }
    catch( Exception e ) {
      throw new IOException("Could not create MAC: "+e.getMessage());
    }
    
    if(!mac.equals(keystoreMac))
      throw new IOException("The KeyStore-Ini-File is corrupt!");

    if(credStoreType.equals("PKCS11"))
    {
      try
      {
        this.tokenConnection = new PKCS11LibraryConnection(pkcs11Lib);
        PKCS11Information p11info=new PKCS11Information(this.tokenConnection);
        // slotNum is an index into the returned slot list, not a slot ID. An out-of-range index
        // ends in the IOException below.
        slot = p11info.getSlotList(true).getSlotIDs()[slotNum];
      }
      catch(Exception e)
      {
        throw new IOException("Could not read "+
        "PKCS11 credential store: "+e.getMessage());
      }
      // For PKCS#11 no data is written back after login, because b stays null.
      cr = new TokenReader( this.tokenConnection, slot);
    }



    int flags = 0;

    // The password is passed to login for the credential store itself, after having been used for
    // the ini keys above.
    try
    {
      flags = user.login( cr, passw );
    }
    catch (Exception e)
    {
      throw new IOException("Couldn't login to user: "+e.getMessage());
    }
    // close the credential input stream
    if(finputstream!=null)
    {
      // The credential file is kept open until login has consumed it.
      try
      {
        finputstream.close();
      } catch (IOException e){}
    }

    // write out the credentials produced by the writer
    if(b!=null && b.size() > 0)
    {
      // If the writer produced output during login, it overwrites the credential file it was read
      // from.
      try{

        fout = null;
        if(credStoreType.equals("EntrustProfile"))
        {
        fout = new FileOutputStream(profilePath);
        }

        if(credStoreType.equals("PKCS12"))
        {
          fout = new FileOutputStream(pkcs12Path);
        }

        if(fout!=null)
        {
          b.writeTo(fout);
          fout.close();
        }
      }

      catch(Exception e)
      {
        throw new IOException("Could not write new credentials: "+e.getMessage());
      }
    }

    // The login flags are returned so that engineLoad can check them.
    return flags;

  }

  /**
   * A user who is not logged in is ignored, so this can be called repeatedly.
   */
  void logoutAndClose() throws UserFatalException
  {
    try {
      this.user.logout();
    } catch (UserNotLoggedInException ignored) {}
    
    if (this.tokenConnection!=null)
      this.tokenConnection.closeConnection();

    return;
  }


  /**
   * Logging out and closing the token connection here also covers keystores that were never closed
   * through engineStore.
   */
  protected void finalize() throws Throwable
  {
    this.logoutAndClose();
    return;
  }


}
