/*
 * Registers cryptographic algorithm implementations and X.509 extension classes under one JCA
 * provider, and checks a platform license when the class is loaded. The static block runs
 * checkPlatformLicense. On OS/390 or z/OS that method loads a license string reflectively and
 * passes it to verifyLicenseString, which checks a digest and an RSA signature; if the check
 * fails, the JVM exits. The constructor first runs the toolkit integrity check. It then fills the
 * provider's property table with "Type.Name" entries naming implementation classes, plus
 * "Alg.Alias" entries that map other names onto those standard names. Last, it maps extension
 * identifiers to classes in X509Extensions, caching each Class in a static field.
 * getDefaultSecureRandomInstance finds its generator by this provider's name, so the provider must
 * be installed before that method is called.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.Version;
import com.solrator.toolkit.x509.extensions.EntrustVersInfo;
import com.solrator.toolkit.x509.extensions.InhibitAnyPolicy;
import com.solrator.toolkit.x509.extensions.KeyAttributes;
import com.solrator.toolkit.x509.extensions.OldAuthorityKeyIdentifier;
import com.solrator.toolkit.x509.extensions.OldBasicConstraints;
import com.solrator.toolkit.x509.extensions.OldCRLDistributionPoints;
import com.solrator.toolkit.x509.extensions.OldIssuingDistributionPoint;
import com.solrator.toolkit.x509.extensions.PKCS12ExportPermission;

import iaik.security.rsa.RSAPublicKey;
import iaik.utils.Util;
import iaik.x509.X509Extensions;
import iaik.x509.extensions.CertificateIssuer;
import iaik.x509.extensions.HoldInstructionCode;
import iaik.x509.extensions.InvalidityDate;
import iaik.x509.extensions.IssuingDistributionPoint;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The Entrust <code>Provider</code> class.
 * This is the Entrust Cryptographic Service Provider.
 * This provider complies with the JCA/JCE framework.
 *
 * @see         java.security.Provider
 * @see         javax.crypto.Cipher
 * @see         java.security.KeyFactory
 * @see         java.security.KeyPairGenerator
 * @see         java.security.MessageDigest
 * @see         java.security.SecureRandom
 * @see         java.security.Signature
 */

public final class Entrust extends Provider {
   static {
      // Runs when the class is initialized, so the license check happens before any constructor or
      // static method of this class runs.
      checkPlatformLicense();
   }

   /**
    * Set to true at the start of checkPlatformLicense, so a call that finds it true returns
    * without checking again. Its declared initializer runs after the static block above, because
    * static initializers run in source order.
    */
   private static boolean licenseChecked = false;

   /**
    * Printed to standard error on each failure path of the license check, just before the process
    * exits.
    */
   static final String licenseErrorMessage = "Sorry, no License for this platform found";

   /**
    * Returns a platform default Entrust <code>SecureRandom</code> instance,
    * using the Entrust Cryptographic Service Provider (CSP).
    *
    * @return an Entrust <code>SecureRandom</code> instance.
    * @exception SecurityException When there is no instance of FIPS186_2usingSHA1
    *            which is registered as 
    *            <code>SecureRandom.FIPS186_2usingSHA1</code>
    */

   public static SecureRandom getDefaultSecureRandomInstance () 
         throws SecurityException {
      // Runs before the provider lookup, so it is reached on every call whether or not the
      // provider is installed.
      SecurityEngine.assertCryptoOperationsAllowed ();
      try {
         // The two-argument getInstance searches only the provider installed under this name. It
         // fails with a GeneralSecurityException subtype if that provider is not installed or has
         // no entry for this algorithm. The constructor registers this algorithm name under the
         // SecureRandom type.
         return  SecureRandom.getInstance ("FIPS186_2usingSHA1", "Entrust");
      } 
      catch (GeneralSecurityException e) {
         // Turns any checked lookup failure into an unchecked SecurityException, so callers need
         // no throws clause. Only the original exception's text is kept, not its stack trace,
         // because no cause is attached.
         throw  new SecurityException 
           ("The Entrust Cryptographic Service Provider (CSP) is required, but not found"
               + "; Please ensure that Entrust CSP is installed"
               + ": "
               + e.toString ());
      }
   }

   /**
    * Builds the provider's name-to-class table. Every put stores a string in the provider's
    * property map; no implementation class is loaded here, because JCA resolves the class name
    * only when an engine is requested. Extension classes are different: the constructor loads them
    * eagerly for X509Extensions.register.
    */
   public Entrust () {
      // Passes the provider name used by every getInstance call that names this provider, a
      // version number given as a double, and a free-text description.
      super ("Entrust", 
            7.2, 
            "Entrust JCA/JCE Cryptographic Service Provider");

      if (Version.JAVA_14_API_AVAILABLE) {
      }

      // Runs before any entry is added, so a failing integrity check leaves this provider with no
      // algorithms registered.
      Initializer.checkToolkitIntegrity ();

      // register algorithms

      put

      ("MessageDigest.MD5", 
            "com.solrator.toolkit.security.crypto.digest.MD5");
      // A standard entry has the form "Type.Name" and maps to a fully qualified class name. JCA
      // instantiates that class when getInstance asks for this type and name.
      put

      ("MessageDigest.SHA1", 
            "com.solrator.toolkit.security.crypto.digest.SHA1");
      // An "Alg.Alias.Type.Alias" entry maps an alternate name to a standard name of the same
      // type, not to a class. For example, MessageDigest.getInstance("SHA-1", provider) resolves
      // to "SHA1" and then to the class registered above.
      put

      ("Alg.Alias.MessageDigest.SHA-1", 
            "SHA1");
      put

      ("Alg.Alias.MessageDigest.SHA",
            "SHA1");

      put 

      ("MessageDigest.SHA256",
            "com.solrator.toolkit.security.crypto.digest.SHA256");
      put 

      ("Alg.Alias.MessageDigest.SHA-256",
            "SHA256");

      put

      ("MessageDigest.SHA384", 
            "com.solrator.toolkit.security.crypto.digest.SHA384");
      put

      ("Alg.Alias.MessageDigest.SHA-384", 
            "SHA384");

      put 

      ("MessageDigest.SHA512",
            "com.solrator.toolkit.security.crypto.digest.SHA512");
      put 

      ("Alg.Alias.MessageDigest.SHA-512",
            "SHA512");
      // A combined digest is registered under its own name, separate from the plain MD5 and SHA1
      // entries.
      put 


      ("MessageDigest.SSL3-SHAMD5",
            "com.solrator.toolkit.security.crypto.digest.Ssl3ShaMd5");

      // The CAPI-suffixed digests use their own implementation classes, so "SHA1CAPI" and "SHA1"
      // give different objects.
      put 

      ("MessageDigest.SHA1CAPI",
            "com.solrator.toolkit.security.crypto.digest.Sha1Capi");

      put 

      ("MessageDigest.MD5CAPI",
            "com.solrator.toolkit.security.crypto.digest.Md5Capi");

      put 

      ("MessageDigest.SSL3-SHAMD5CAPI",
            "com.solrator.toolkit.security.crypto.digest.Ssl3ShaMd5Capi");

      // All DSA names, including the dotted object identifiers below, resolve to the one
      // EntrustDSA class, so code holding a certificate's algorithm identifier can look it up
      // directly.
      put

      ("Signature.DSA",
            "com.solrator.toolkit.security.provider.EntrustDSA");
      put

      ("Alg.Alias.Signature.DSS",
            "DSA");
      put

      ("Alg.Alias.Signature.SHA/DSA",
            "DSA");
      put

      ("Alg.Alias.Signature.SHA-1/DSA",
            "DSA");
      put

      ("Alg.Alias.Signature.SHAwithDSA",
            "DSA");
      put

      ("Alg.Alias.Signature.SHA1withDSA",
            "DSA");
      put

      ("Alg.Alias.Signature.1.3.14.3.2.13",
            "DSA");
      put

      ("Alg.Alias.Signature.1.3.14.3.2.27",
            "DSA");
      put

      ("Alg.Alias.Signature.1.3.14.3.2.29",
            "DSA");
      put

      ("Alg.Alias.Signature.1.2.840.10040.4.3",
            "DSA");

      // The raw variant is a separate class with its own name, so a "DSA" lookup never returns it.
      put 

      ("Signature.EntrustRawDSA",
            "com.solrator.toolkit.security.provider.EntrustRawDSA");
      put 

      ("Alg.Alias.Signature.RawDSA",
            "EntrustRawDSA");
      // Each hash-with-RSA signature has its own class. Its aliases cover slash and "With"
      // spellings plus a dotted identifier, all resolving to the slash form.
      put

      ("Signature.SHA/RSA",            
            "com.solrator.toolkit.security.crypto.rsa.RsaPkcs1Sha1Signature");
      put

      ("Alg.Alias.Signature.SHA1/RSA",
            "SHA/RSA");
      put

      ("Alg.Alias.Signature.SHA-1/RSA",
            "SHA/RSA");
      put

      ("Alg.Alias.Signature.SHAWithRSA",
            "SHA/RSA");
      put

      ("Alg.Alias.Signature.SHA1WithRSA",
            "SHA/RSA");
      put

      ("Alg.Alias.Signature.SHAwithRSA", // not distinguish upper/lowercase
            "SHA/RSA");
      put

      ("Alg.Alias.Signature.SHA1withRSA",// not distinguish upper/lowercase
            "SHA/RSA");
      // Dotted-identifier aliases let a signature be found straight from the algorithm identifier
      // string in an encoded structure, without translating it to a name first.
      put

      ("Alg.Alias.Signature.1.2.840.113549.1.1.5",
            "SHA/RSA");
      put

      ("Alg.Alias.Signature.1.3.14.3.2.29",
            "SHA/RSA");
      // SHA-256, SHA-384 and SHA-512 RSA signatures follow the same pattern: a slash-form standard
      // name, a long-form alias and a dotted-identifier alias.
      put

      ("Signature.SHA256/RSA",            
            "com.solrator.toolkit.security.crypto.rsa.RsaPkcs1Sha256Signature");
      put

      ("Alg.Alias.Signature.sha256WithRSAEncryption",
            "SHA256/RSA");
      put

      ("Alg.Alias.Signature.1.2.840.113549.1.1.11",
            "SHA256/RSA");
      put

      ("Signature.SHA384/RSA",            
            "com.solrator.toolkit.security.crypto.rsa.RsaPkcs1Sha384Signature");
      put

      ("Alg.Alias.Signature.sha384WithRSAEncryption",
            "SHA384/RSA");
      put

      ("Alg.Alias.Signature.1.2.840.113549.1.1.12",
            "SHA384/RSA");
      put

      ("Signature.SHA512/RSA",            
            "com.solrator.toolkit.security.crypto.rsa.RsaPkcs1Sha512Signature");
      put

      ("Alg.Alias.Signature.sha512WithRSAEncryption",
            "SHA512/RSA");
      put

      ("Alg.Alias.Signature.1.2.840.113549.1.1.13",
            "SHA512/RSA");

      put

      ("Signature.MD5/RSA", 
            "com.solrator.toolkit.security.crypto.rsa.RsaPkcs1Md5Signature");
      put

      ("Alg.Alias.Signature.MD5WithRSA",
            "MD5/RSA");
      put

      ("Alg.Alias.Signature.1.2.840.113549.1.1.4",
            "MD5/RSA");
      put

      ("Alg.Alias.Signature.MD5withRSA",        // not distinguish upper/lowercase
            "MD5/RSA");
      put

      ("Signature.MD2/RSA", 
            "com.solrator.toolkit.security.crypto.rsa.RsaPkcs1Md2Signature");
      put

      ("Alg.Alias.Signature.MD2WithRSA",
            "MD2/RSA");
      put

      ("Alg.Alias.Signature.MD2withRSA",        // not distinguish upper/lowercase
            "MD2/RSA");
      put

      ("Alg.Alias.Signature.1.2.840.113549.1.1.2",
            "MD2/RSA");
      // Two SSL-specific RSA signature classes are registered with no aliases, so they are reached
      // only by these exact names.
      put 


      ("Signature.SSL/RSA",
            "com.solrator.toolkit.security.crypto.rsa.RsaSecurityProviderSignature");

      put 

      ("Signature.RAWSSL/RSA",
            "com.solrator.toolkit.security.crypto.signature.RawSslRsaSignature");
      // The RSA-PSS signature shares its name with the AlgorithmParameters entry registered later.
      // The two do not clash, because JCA keeps each engine type's names apart.
      put

      ("Signature.RSA-PSS",            
            "com.solrator.toolkit.security.crypto.rsa.RsaPssKeyedSignature");
      put

      ("Alg.Alias.Signature.RSAPSS",            
            "RSA-PSS");

      put

      ("Alg.Alias.Signature.RSASSA-PSS",            
            "RSA-PSS");

      put

      ("Alg.Alias.Signature.1.2.840.113549.1.1.10",            
            "RSA-PSS");

      // All ECDSA spellings and the dotted identifier resolve to one class, mirroring the DSA
      // block.
      put

      ("Signature.ECDSA",
            "com.solrator.toolkit.security.provider.EntrustECDSA");
      put

      ("Alg.Alias.Signature.SHA/ECDSA",
            "ECDSA");
      put

      ("Alg.Alias.Signature.SHA-1/ECDSA",
            "ECDSA");
      put

      ("Alg.Alias.Signature.ECDSS",
            "ECDSA");
      put

      ("Alg.Alias.Signature.SHAwithECDSA",
            "ECDSA");
      put

      ("Alg.Alias.Signature.SHA1withECDSA",
            "ECDSA");
      put

      ("Alg.Alias.Signature.1.2.840.10045.4.1",
            "ECDSA");

      // The raw ECDSA class, like raw DSA, is reachable only through its own name or the RawECDSA
      // alias.
      put 

      ("Signature.EntrustRawECDSA",
            "com.solrator.toolkit.security.provider.EntrustRawECDSA");
      put 

      ("Alg.Alias.Signature.RawECDSA",
            "EntrustRawECDSA");

      // AES and Rijndael are registered as separate standard names mapped to different classes, so
      // a lookup by one name never returns the other's implementation.
      put

      ("Cipher.AES", 
            "com.solrator.toolkit.security.crypto.cipher.AesCipher");

      put

      ("Cipher.Rijndael", 
            "iaik.security.cipher.Rijndael");

      put

      ("Cipher.CAST128", 
            "com.solrator.toolkit.security.crypto.cipher.Cast128Cipher");
      put

      ("Alg.Alias.Cipher.CAST5",
            "CAST128");
      put 

      ("Alg.Alias.Cipher.CAST",
            "CAST128");

      // The standard name is "Cast3" and the upper-case "CAST3" is an alias. Both spellings
      // therefore work even where a lookup is case-sensitive.
      put 

      ("Cipher.Cast3", 
            "com.solrator.toolkit.security.crypto.cipher.Cast3");

      put 

      ("Alg.Alias.Cipher.CAST3",
            "Cast3");
      put

      ("Cipher.DES", 
            "com.solrator.toolkit.security.crypto.cipher.DesCipher");
      put

      ("Alg.Alias.Cipher.DEA",
            "DES");

      put

      ("Alg.Alias.Cipher.DES-CBC",
            "DES");

      // Every Triple-DES spelling, including the mode-suffixed DES-EDE3-CBC, resolves to the one
      // TripleDesCipher class.
      put

      ("Cipher.DESede", 
            "com.solrator.toolkit.security.crypto.cipher.TripleDesCipher");
      put 

      ("Alg.Alias.Cipher.TripleDES",
            "DESede");
      put 

      ("Alg.Alias.Cipher.3DES",
            "DESede");
      put 

      ("Alg.Alias.Cipher.TDEA",
            "DESede");
      put

      ("Alg.Alias.Cipher.DESEDE",
            "DESede");
      put

      ("Alg.Alias.Cipher.DES-EDE3",
            "DESede");
      put

      ("Alg.Alias.Cipher.DES-EDE3-CBC",
            "DESede");

      put

      ("Cipher.IDEA", 
            "com.solrator.toolkit.security.crypto.cipher.IdeaCipher");

      // The password-based ciphers come straight from iaik classes. Only the MD5/DES one has a
      // shorter alias.
      put

      ("Cipher.PbeWithMD5AndDES_CBC", 
            "iaik.security.cipher.PbeWithMD5AndDES_CBC");
      put

      ("Alg.Alias.Cipher.PBEWithMD5AndDES",
            "PbeWithMD5AndDES_CBC");

      put

      ("Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC", 
            "iaik.security.cipher.PbeWithSHAAnd3_KeyTripleDES_CBC");

      put

      ("Cipher.PbeWithSHAAnd40BitRC2_CBC", 
            "iaik.security.cipher.PbeWithSHAAnd40BitRC2_CBC");

      put

      ("Cipher.RC2", 
            "iaik.security.cipher.RC2");
      put 

      ("Alg.Alias.Cipher.RC2-CBC",
            "RC2");

      put

      ("Cipher.Rijndael-256", 
            "iaik.security.cipher.Rijndael256");

      put

      ("Cipher.RC4", 
            "iaik.security.cipher.RC4");

      // Registering full transformation strings as aliases lets a request such as
      // "RSA/ECB/PKCS1Padding" match by name directly. JCA tries the full transformation name
      // before splitting it into mode and padding.
      put

      ("Cipher.RSA", 
            "com.solrator.toolkit.security.crypto.rsa.RSA");
      put

      ("Alg.Alias.Cipher.RSA/ECB/PKCS1Padding",
            "RSA");
      put

      ("Alg.Alias.Cipher.RSA//PKCS1Padding",
            "RSA");
      put

      ("Alg.Alias.Cipher.RSA/ECB",       
            "RSA");

      // Padding variants are nested classes, so the class name uses the binary "$" form that
      // reflective class loading needs instead of the dotted source form.
      put 


      ("Cipher.RSA/1", 
            "com.solrator.toolkit.security.crypto.rsa.RSA$PaddingBlockType1");
      put

      ("Alg.Alias.Cipher.RSA/1/PKCS1Padding",
            "RSA/1");

      put 

      ("Cipher.RSA/2", 
            "com.solrator.toolkit.security.crypto.rsa.RSA$PaddingBlockType2");
      put

      ("Alg.Alias.Cipher.RSA/2/PKCS1Padding",
            "RSA/2");

      put

      ("Cipher.RSA/OAEP", 
            "com.solrator.toolkit.security.crypto.rsa.RSA$PaddingBlockTypeOAEP");
      put

      ("Alg.Alias.Cipher.RSA/OAEP/PKCS1Padding",
            "RSA/OAEP");
      // The ElGamal cipher has its own class. The ElGamal key pair and key factory names,
      // registered further down, are aliases of DH.
      put

      ("Cipher.ElGamal", 
            "com.solrator.toolkit.security.crypto.elgamal.ElGamalCipher");
      put

      ("Alg.Alias.Cipher.ELGAMAL",
            "ElGamal");

      // Both spellings of the key-wrap name resolve to the one class. A parameters class with the
      // same name is registered further down.
      put 

      ("Cipher.AesKeyWrap",
            "com.solrator.toolkit.security.crypto.cipher.AesKeyWrap");

      put

      ("Alg.Alias.Cipher.AESKeyWrap", 
            "AesKeyWrap");

      // Mac names live apart from Cipher names, so "CAST128" here resolves to the MAC class even
      // though a cipher with the same name exists.
      put

      ("Mac.CAST128Mac",
            "com.solrator.toolkit.security.crypto.mac.CAST128Mac");
      put

      ("Alg.Alias.Mac.CAST128-MAC",
            "CAST128Mac");

      put

      ("Alg.Alias.Mac.CAST128",
            "CAST128Mac");
      put

      ("Alg.Alias.Mac.CAST5Mac",
            "CAST128Mac");
      put

      ("Alg.Alias.Mac.CAST5-MAC",
            "CAST128Mac");
      put 

      ("Alg.Alias.Mac.CAST5",
            "CAST128Mac");

      put

      ("Alg.Alias.Mac.CASTMac",
            "CAST128Mac");
      put

      ("Alg.Alias.Mac.CAST-MAC",
            "CAST128Mac");
      put

      ("Alg.Alias.Mac.CAST",
            "CAST128Mac");

      // Single-DES MAC, with "DES" as a Mac alias. A Cipher or KeyGenerator lookup for "DES" still
      // reaches its own entry.
      put

      ("Mac.DESMac",           
            "com.solrator.toolkit.security.crypto.mac.DESMac");
      put

      ("Alg.Alias.Mac.DES-MAC",
            "DESMac");
      put

      ("Alg.Alias.Mac.DES",
            "DESMac");

      // Every Triple-DES MAC spelling maps to the standard "DESedeMac" name, which maps to the
      // TripleDESMAC class.
      put

      ("Mac.DESedeMac", 
            "com.solrator.toolkit.security.crypto.mac.TripleDESMac");
      put

      ("Alg.Alias.Mac.DESede-MAC",
            "DESedeMac");
      put 

      ("Alg.Alias.Mac.DESede",
            "DESedeMac");
      put 

      ("Alg.Alias.Mac.3DESMac",
            "DESedeMac");
      put 

      ("Alg.Alias.Mac.3DES-MAC",
            "DESedeMac");
      put 

      ("Alg.Alias.Mac.3DES",
            "DESedeMac");
      put 

      ("Alg.Alias.Mac.TripleDESMac",
            "DESedeMac");
      put 

      ("Alg.Alias.Mac.TripleDES-MAC",
            "DESedeMac");
      put 

      ("Alg.Alias.Mac.TripleDES",
            "DESedeMac");

      put

      ("Mac.IDEAMac",
            "com.solrator.toolkit.security.crypto.mac.IDEAMac");
      put

      ("Alg.Alias.Mac.IDEA-MAC",
            "IDEAMac");
      put

      ("Alg.Alias.Mac.IDEA",
            "IDEAMac");



      // Each HMAC standard name gets slash, run-together and hyphenated aliases, plus an alias
      // matching its implementation class's short name.
      put

      ("Mac.HmacMD5", 
            "com.solrator.toolkit.security.crypto.mac.Md5HMac");
      put

      ("Alg.Alias.Mac.HMAC/MD5", 
            "HmacMD5");

      put 

      ("Alg.Alias.Mac.HMACMD5",
            "HmacMD5");
      put 

      ("Alg.Alias.Mac.HMAC-MD5",
            "HmacMD5");
      put 

      ("Alg.Alias.Mac.Md5HMac",
            "HmacMD5");


      put

      ("Mac.HmacSHA1",                 
            "com.solrator.toolkit.security.crypto.mac.Sha1HMac");
      put 

      ("Alg.Alias.Mac.HMAC/SHA1",        
            "HmacSHA1");
      put 

      ("Alg.Alias.Mac.HMACSHA1",
            "HmacSHA1");

      put 

      ("Alg.Alias.Mac.HMAC-SHA1",
            "HmacSHA1");


      // Names without a digest size, such as "HmacSHA" and "HMAC-SHA", resolve to the SHA-1 HMAC,
      // not to any SHA-2 variant.
      put 

      ("Alg.Alias.Mac.HmacSHA",        
            "HmacSHA1");
      put 

      ("Alg.Alias.Mac.HMAC/SHA",        
            "HmacSHA1");

      put 

      ("Alg.Alias.Mac.HMACSHA",
            "HmacSHA1");

      put 

      ("Alg.Alias.Mac.HMAC-SHA",
            "HmacSHA1");


      put

      ("Alg.Alias.Mac.Sha1HMac",
            "HmacSHA1");

      put 

      ("Mac.HmacSHA256",                 
            "com.solrator.toolkit.security.crypto.mac.Sha256HMac");
      put 

      ("Alg.Alias.Mac.HMAC/SHA256",        
            "HmacSHA256");
      put 

      ("Alg.Alias.Mac.HMACSHA256",
            "HmacSHA256");

      put 

      ("Alg.Alias.Mac.HMAC-SHA256",
            "HmacSHA256");


      put

      ("Alg.Alias.Mac.Sha256HMac",
            "HmacSHA256");

      put 

      ("Mac.HmacSHA384",                 
            "com.solrator.toolkit.security.crypto.mac.Sha384HMac");

      put 

      ("Alg.Alias.Mac.HMAC/SHA384",        
            "HmacSHA384");
      put 

      ("Alg.Alias.Mac.HMACSHA384",
            "HmacSHA384");

      put 

      ("Alg.Alias.Mac.HMAC-SHA384",
            "HmacSHA384");


      put

      ("Alg.Alias.Mac.Sha384HMac",
            "HmacSHA384");

      put 

      ("Mac.HmacSHA512",                 
            "com.solrator.toolkit.security.crypto.mac.Sha512HMac");

      put 

      ("Alg.Alias.Mac.HMAC/SHA512",        
            "HmacSHA512");
      put 

      ("Alg.Alias.Mac.HMACSHA512",
            "HmacSHA512");

      put 

      ("Alg.Alias.Mac.HMAC-SHA512",
            "HmacSHA512");


      put

      ("Alg.Alias.Mac.Sha512HMac",
            "HmacSHA512");

      // CMAC variants are separate from the CBC-style MACs above, with AES and Triple-DES forms
      // and their own aliases.
      put 

      ("Mac.AESCMac",           
            "com.solrator.toolkit.security.crypto.mac.AESCMac");
      put

      ("Alg.Alias.Mac.AES-CMAC",
            "AESCMac");
      put 

      ("Mac.DESedeCMac",
            "com.solrator.toolkit.security.crypto.mac.TripleDESCMac");
      put 

      ("Alg.Alias.Mac.DESede-CMAC",
            "DESedeCMac");
      put 

      ("Alg.Alias.Mac.TripleDESCMac",
            "DESedeCMac");
      put 

      ("Alg.Alias.Mac.TripleDES-CMAC",
            "DESedeCMac");
      put 

      ("Alg.Alias.Mac.3DESCMac",
            "DESedeCMac");
      put 

      ("Alg.Alias.Mac.3DES-CMAC",
            "DESedeCMac");


      // getDefaultSecureRandomInstance asks for exactly this standard name. Removing or renaming
      // this entry makes that method throw.
      put

      ("SecureRandom.FIPS186_2usingSHA1", 
            "com.solrator.toolkit.security.crypto.random.FIPS186_2usingSHA1");
      put

      ("Alg.Alias.SecureRandom.FIPS186_2", 
            "FIPS186_2usingSHA1");
      // The X9.31 generators have a Triple-DES form and an AES-256 form. The generic "X9_31" and
      // "X917" aliases map to the Triple-DES one, and "ANSI" maps to the AES one.
      put

      ("SecureRandom.X9_31usingDESede", 
            "com.solrator.toolkit.security.crypto.random.X9_31using3DES");
      put

      ("Alg.Alias.SecureRandom.X9_31using3DES", 
            "X9_31usingDESede");
      put

      ("Alg.Alias.SecureRandom.X9_31", 
            "X9_31usingDESede");
      put

      ("Alg.Alias.SecureRandom.X917", 
            "X9_31usingDESede");
      put

      ("SecureRandom.X9_31usingAES256", 
            "com.solrator.toolkit.security.crypto.random.X9_31usingAES256");
      put

      ("Alg.Alias.SecureRandom.X9_31usingAES", 
            "X9_31usingAES256");
      put

      ("Alg.Alias.SecureRandom.ANSI", 
            "X9_31usingAES256");
      // The SPEKE key agreement pairs with the SPEKE key pair generator registered further down
      // under the same name.
      put

      ("KeyAgreement.SPEKE", 
            "com.solrator.toolkit.roaming.speke.SPEKEKeyAgreement");
      // Key generators mostly come from iaik classes, apart from Cast3 and the HMAC generators,
      // which use this toolkit's own classes.
      put 

      ("KeyGenerator.AES",
            "iaik.security.cipher.AESKeyGenerator");
      put 

      ("KeyGenerator.CAST128",
            "iaik.security.cipher.CAST128KeyGenerator");
      put 

      ("Alg.Alias.KeyGenerator.CAST5",
            "CAST128");
      put 

      ("Alg.Alias.KeyGenerator.CAST",
            "CAST128");

      put 

      ("KeyGenerator.Cast3",
            "com.solrator.toolkit.security.crypto.cipher.Cast3KeyGenerator");
      put 

      ("Alg.Alias.KeyGenerator.CAST3",
            "Cast3");
      put

      ("KeyGenerator.DES", 
            "iaik.security.cipher.DESKeyGenerator");
      put

      ("Alg.Alias.KeyGenerator.DEA",
            "DES");
      put

      ("KeyGenerator.DESede", 
            "iaik.security.cipher.TripleDESKeyGenerator");
      put

      ("Alg.Alias.KeyGenerator.TripleDES",
            "DESede");
      put 

      ("Alg.Alias.KeyGenerator.3DES",
            "DESede");
      put 

      ("Alg.Alias.KeyGenerator.TDEA",
            "DESede");
      put

      ("Alg.Alias.KeyGenerator.DESEDE",
            "DESede");
      put

      ("KeyGenerator.IDEA", 
            "iaik.security.cipher.IDEAKeyGenerator");
      put

      ("KeyGenerator.RC2", 
            "iaik.security.cipher.RC2KeyGenerator");
      put

      ("KeyGenerator.RC4", 
            "iaik.security.cipher.RC4KeyGenerator");
      put

      ("KeyGenerator.Rijndael", 
            "iaik.security.cipher.RijndaelKeyGenerator");
      // Rijndael-256 key generation is an alias of Rijndael, while the Rijndael-256 cipher has its
      // own class. The two lookups therefore reach different kinds of class.
      put 

      ("Alg.Alias.KeyGenerator.Rijndael-256", 
            "Rijndael");

      // The HMAC key generator names and aliases match the Mac names one for one, so one string
      // can get both the key generator and the Mac.
      put

      ("KeyGenerator.HmacMD5", 
            "com.solrator.toolkit.security.crypto.key.Md5HMacKeyGenerator");        
      put

      ("Alg.Alias.KeyGenerator.HMAC/MD5", 
            "HmacMD5");

      put 

      ("Alg.Alias.KeyGenerator.HMACMD5",
            "HmacMD5");
      put 

      ("Alg.Alias.KeyGenerator.HMAC-MD5",
            "HmacMD5");
      put 

      ("Alg.Alias.KeyGenerator.Md5HMac",
            "HmacMD5");


      put

      ("KeyGenerator.HmacSHA1",                 
            "com.solrator.toolkit.security.crypto.key.Sha1HMacKeyGenerator");
      put 

      ("Alg.Alias.KeyGenerator.HMAC/SHA1",        
            "HmacSHA1");
      put 

      ("Alg.Alias.KeyGenerator.HMACSHA1",
            "HmacSHA1");
      put 

      ("Alg.Alias.KeyGenerator.HMAC-SHA1",
            "HmacSHA1");


      put 

      ("Alg.Alias.KeyGenerator.HmacSHA",        
            "HmacSHA1");
      put 

      ("Alg.Alias.KeyGenerator.HMAC/SHA",        
            "HmacSHA1");

      put 

      ("Alg.Alias.KeyGenerator.HMACSHA",
            "HmacSHA1");

      put 

      ("Alg.Alias.KeyGenerator.HMAC-SHA",
            "HmacSHA1");


      put

      ("Alg.Alias.KeyGenerator.Sha1HMac",
            "HmacSHA1");

      put 

      ("KeyGenerator.HmacSHA256",                 
            "com.solrator.toolkit.security.crypto.key.Sha256HMacKeyGenerator");
      put 

      ("Alg.Alias.KeyGenerator.HMAC/SHA256",        
            "HmacSHA256");
      put 

      ("Alg.Alias.KeyGenerator.HMACSHA256",
            "HmacSHA256");
      put 

      ("Alg.Alias.KeyGenerator.HMAC-SHA256",
            "HmacSHA256");


      put

      ("Alg.Alias.KeyGenerator.Sha256HMac",
            "HmacSHA256");

      put 

      ("KeyGenerator.HmacSHA384",                 
            "com.solrator.toolkit.security.crypto.key.Sha384HMacKeyGenerator");        
      put 

      ("Alg.Alias.KeyGenerator.HMAC/SHA384",        
            "HmacSHA384");
      put 

      ("Alg.Alias.KeyGenerator.HMACSHA384",
            "HmacSHA384");
      put 

      ("Alg.Alias.KeyGenerator.HMAC-SHA384",
            "HmacSHA384");


      put

      ("Alg.Alias.KeyGenerator.Sha384HMac",
            "HmacSHA384");

      put 

      ("KeyGenerator.HmacSHA512",                 
            "com.solrator.toolkit.security.crypto.key.Sha512HMacKeyGenerator");        
      put 

      ("Alg.Alias.KeyGenerator.HMAC/SHA512",        
            "HmacSHA512");
      put 

      ("Alg.Alias.KeyGenerator.HMACSHA512",
            "HmacSHA512");
      put 

      ("Alg.Alias.KeyGenerator.HMAC-SHA512",
            "HmacSHA512");


      put

      ("Alg.Alias.KeyGenerator.Sha512HMac",
            "HmacSHA512");

      // RSA and ECDSA key pairs use this toolkit's classes, and DSA and DH use iaik classes. DSA
      // can also be found by its dotted identifiers.
      put

      ("KeyPairGenerator.RSA", 
            "com.solrator.toolkit.security.provider.RSAKeyPairGenerator");
      put

      ("KeyPairGenerator.DSA", 
            "iaik.security.dsa.DSAKeyPairGenerator");
      put

      ("Alg.Alias.KeyPairGenerator.1.2.840.10040.4.1", 
            "DSA");
      put

      ("Alg.Alias.KeyPairGenerator.1.3.14.3.2.12", 
            "DSA");

      put

      ("KeyPairGenerator.ECDSA", 
            "com.solrator.toolkit.security.provider.ECDSAKeyPairGenerator");

      put

      ("KeyPairGenerator.SPEKE", 
            "com.solrator.toolkit.roaming.speke.SPEKEKeyPairGenerator");


      // "ElGamal" and "ELGAMAL" key pair requests are served by the DH generator, so they produce
      // DH-type key pairs.
      put

      ("KeyPairGenerator.DH", 
            "iaik.security.dh.DHKeyPairGenerator");
      put

      ("Alg.Alias.KeyPairGenerator.DiffieHellman", 
            "DH");
      put

      ("Alg.Alias.KeyPairGenerator.ElGamal",
            "DH");
      put

      ("Alg.Alias.KeyPairGenerator.ELGAMAL",
            "DH");

      // Key factories follow the key pair generators: the same algorithms, the same DH aliases for
      // ElGamal, and dotted identifiers for DSA and ECDSA.
      put

      ("KeyFactory.RSA", 
            "iaik.security.rsa.RSAKeyFactory");
      put

      ("KeyFactory.DSA", 
            "iaik.security.dsa.DSAKeyFactory");
      put

      ("Alg.Alias.KeyFactory.1.3.14.3.2.12", 
            "DSA");
      put

      ("Alg.Alias.KeyFactory.1.2.840.10040.4.1", 
            "DSA");

      put

      ("KeyFactory.ECDSA", 
            "com.solrator.toolkit.security.provider.ECDSAKeyFactory");
      put

      ("Alg.Alias.KeyFactory.1.2.840.10045.2.1", 
            "ECDSA");

      put

      ("KeyFactory.DH", 
            "iaik.security.dh.DHKeyFactory");
      put

      ("Alg.Alias.KeyFactory.DiffieHellman", 
            "DH");
      put

      ("Alg.Alias.KeyFactory.ElGamal",
            "DH");
      put

      ("Alg.Alias.KeyFactory.ELGAMAL",
            "DH");

      // One IV parameters class serves AES, DES, Triple-DES and Rijndael through aliases, so each
      // of those names returns the same parameters type.
      put

      ("AlgorithmParameters.IV", "iaik.security.cipher.IvParameters");
      put

      ("Alg.Alias.AlgorithmParameters.AES", "IV");

      put

      ("Alg.Alias.AlgorithmParameters.DES", "IV");
      put 

      ("Alg.Alias.AlgorithmParameters.DEA", "IV");
      put 

      ("Alg.Alias.AlgorithmParameters.DESede", "IV");
      put 

      ("Alg.Alias.AlgorithmParameters.TripleDES", "IV");
      put 

      ("Alg.Alias.AlgorithmParameters.3DES", "IV");
      put 

      ("Alg.Alias.AlgorithmParameters.TDEA", "IV");
      put

      ("Alg.Alias.AlgorithmParameters.DESEDE", "IV");

      put

      ("Alg.Alias.AlgorithmParameters.Rijndael", "IV");
      put 

      ("Alg.Alias.AlgorithmParameters.Rijndael-256", "IV");

      // CAST128 parameters have their own class, with both upper-case and mixed-case CAST5
      // aliases.
      put

      ("AlgorithmParameters.CAST128", 
            "iaik.security.cipher.CAST128Parameters");
      put

      ("Alg.Alias.AlgorithmParameters.CAST5", 
            "CAST128");
      put

      ("Alg.Alias.AlgorithmParameters.Cast5", 
            "CAST128");
      put 

      ("Alg.Alias.AlgorithmParameters.CAST", 
            "CAST128");
      put 

      ("AlgorithmParameters.Cast3", "com.solrator.toolkit.security.crypto.cipher.Cast3Parameters");

      put 

      ("Alg.Alias.AlgorithmParameters.CAST3", "Cast3");
      put 

      ("AlgorithmParameters.IDEA", "com.solrator.toolkit.security.provider.IDEAParameters");

      put 

      ("AlgorithmParameters.RC2", 
            "iaik.security.cipher.RC2Parameters");

      put

      ("AlgorithmParameters.AesKeyWrap", "com.solrator.toolkit.security.crypto.params.AesKeyWrapParameters");

      put

      ("Alg.Alias.AlgorithmParameters.AESKeyWrap", "AesKeyWrap");

      // The PSS parameters entry shares its name with the PSS signature, so a caller can get both
      // with the same string.
      put

      ("AlgorithmParameters.RSA-PSS", "com.solrator.toolkit.security.crypto.rsa.RsaPssParameters");

      put 

      ("Alg.Alias.AlgorithmParameters.RSAPSS", "RSA-PSS");

      // A single KeyStore type is registered under the provider's own name.
      put

      ("KeyStore.Entrust", 
            "com.solrator.toolkit.credentials.EntrustKeyStoreSpi");

      /*
      **  extensions registration
      */

      Util.loadClass ("iaik.asn1.ASN1", 
            true);
      // These library classes are loaded before any register call, so the classes behind
      // X509Extensions are ready when registration starts.
      Util.loadClass ("iaik.asn1.structures.AlgorithmID", 
            true);
      Util.loadClass ("iaik.x509.X509Extensions", 
            true);

      // Each register call maps an extension's identifier to a class. The ternary loads the class
      // the first time and stores it in the matching static field, so later constructions reuse
      // the cached Class object. A class that cannot be found raises NoClassDefFoundError from
      // loadClassByName and stops the constructor.
      X509Extensions.register (CertificateIssuer.oid,           
            certificateIssuerClass
            == null ? (certificateIssuerClass = loadClassByName 
                  ("iaik.x509.extensions.CertificateIssuer")) : certificateIssuerClass);
      X509Extensions.register (HoldInstructionCode.oid,         
            holdInstructionCodeClass
            == null ? (holdInstructionCodeClass = loadClassByName 
                  ("iaik.x509.extensions.HoldInstructionCode")) : holdInstructionCodeClass);
      X509Extensions.register (InvalidityDate.oid,              
            invalidityDateClass
            == null ? (invalidityDateClass = loadClassByName 
                  ("iaik.x509.extensions.InvalidityDate")) : invalidityDateClass);
      X509Extensions.register (IssuingDistributionPoint.oid,    
            issuingDistributionPointClass
            == null ? (issuingDistributionPointClass = loadClassByName 
                  ("iaik.x509.extensions.IssuingDistributionPoint")) : issuingDistributionPointClass);
      // From here on, the extension classes come from this toolkit's own package. They use the
      // same caching pattern and the same identifier-to-class mapping.
      X509Extensions.register (EntrustVersInfo.oid,             
            entrustVersInfoClass
            == null ? (entrustVersInfoClass = loadClassByName 
                  ("com.solrator.toolkit.x509.extensions.EntrustVersInfo")) : entrustVersInfoClass);
      X509Extensions.register (KeyAttributes.oid,               
            keyAttributesClass
            == null ? (keyAttributesClass = loadClassByName 
                  ("com.solrator.toolkit.x509.extensions.KeyAttributes")) : keyAttributesClass);
      X509Extensions.register (OldAuthorityKeyIdentifier.oid,   
            oldAuthorityKeyIdentifierClass
            == null ? (oldAuthorityKeyIdentifierClass = loadClassByName 
                  ("com.solrator.toolkit.x509.extensions.OldAuthorityKeyIdentifier")) : oldAuthorityKeyIdentifierClass);
      X509Extensions.register (OldBasicConstraints.oid,          
            oldBasicConstraintsClass
            == null ? (oldBasicConstraintsClass = loadClassByName 
                  ("com.solrator.toolkit.x509.extensions.OldBasicConstraints")) : oldBasicConstraintsClass);
      X509Extensions.register (OldCRLDistributionPoints.oid,    
            oldCRLDistributionPointsClass
            == null ? (oldCRLDistributionPointsClass = loadClassByName 
                  ("com.solrator.toolkit.x509.extensions.OldCRLDistributionPoints")) : oldCRLDistributionPointsClass);
      X509Extensions.register (OldIssuingDistributionPoint.oid, 
            oldIssuingDistributionPointClass
            == null ? (oldIssuingDistributionPointClass = loadClassByName 
                  ("com.solrator.toolkit.x509.extensions.OldIssuingDistributionPoint")) : oldIssuingDistributionPointClass);
      X509Extensions.register (PKCS12ExportPermission.oid,      
            pkcs12ExportPermissionClass
            == null ? (pkcs12ExportPermissionClass = loadClassByName 
                  ("com.solrator.toolkit.x509.extensions.PKCS12ExportPermission")) : pkcs12ExportPermissionClass);
      X509Extensions.register (InhibitAnyPolicy.oid,             
            inhibitAnyPolicyClass
            == null ? (inhibitAnyPolicyClass = loadClassByName 
                  ("com.solrator.toolkit.x509.extensions.InhibitAnyPolicy")) : inhibitAnyPolicyClass);
   }

   /**
    * Does nothing unless the operating system name is OS/390 or z/OS. On those systems a failed
    * license, or any exception during the check, prints an error and ends the JVM.
    */
   static final void checkPlatformLicense () {
      if (licenseChecked)
         return;
      licenseChecked = true;
      // The "UNIX" default means a missing os.name property still gives a non-null string. That
      // default never matches the two names below, so the check is skipped.
      String osName = System.getProperty ("os.name", "UNIX"); 
      // The comparison ignores case, so "z/os" or "os/390" also trigger the check.
      if (osName.equalsIgnoreCase ("OS/390") 
            || osName.equalsIgnoreCase ("Z/OS")) {
               try {
                  // The license class is loaded reflectively, created with its no-argument
                  // constructor and cast to the license interface. Its string is handed to
                  // verifyLicenseString.
                  if (!verifyLicenseString 
                        (((license) (Class.forName 
                           ("com.solrator.toolkit.security.provider.licenseImpl"))
                           .newInstance ()).getLicenseString ())) {
                     System.err.println (licenseErrorMessage);
                     // Exits with status 0 even though this is the failure path, so a caller sees
                     // success from the exit code alone.
                     System.exit (0);
                  }
               } catch (Exception e) {
                  // A missing class, a failed cast or cast-free creation, or any exception thrown
                  // by verification counts as a failed license and exits the same way.
                  System.err.println (licenseErrorMessage);
                  System.exit (0);
               }
      }
   }

   /**
    * Returns true only if the decoded bytes are long enough, the stored hash matches a fresh
    * digest of payload plus salt, and the signature verifies against the fixed public key. Any
    * failed check returns false, and lookup or key errors are thrown to the caller.
    */
   private static final boolean verifyLicenseString 
      (String licenseString) throws NoSuchAlgorithmException, 
      InvalidKeyException, 
      SignatureException,
      NoSuchProviderException {
      // Runs before any digest or signature instance is obtained below, so the provider setup is
      // in place when those lookups happen.
      Initializer.getInstance ().setProviders (1);

      ByteArray licenseBytes = new ByteArray ();
      // The license arrives as hex text and becomes raw bytes here. All length checks below count
      // decoded bytes, not hex characters.
      licenseBytes.fromHexString (licenseString);
      byte[] licenseData = licenseBytes.getArray ();
      // The trailer takes 148 bytes: 20 for the hash and 128 for the signature. A length of at
      // least 149 therefore guarantees a payload of at least one byte.
      if (licenseData.length < 149)
         return  false;

      // layout: payload | 20-byte SHA-1 hash | 128-byte RSA signature
      byte[] signature = new byte[128];
      byte[] expectedHash = new byte[20];
      // For a 200-byte license the payload is 52 bytes at offsets 0 to 51. The hash then sits at
      // 52 to 71 and the signature at 72 to 199.
      byte[] payload = new byte[licenseData.length - 148];
      // The hash starts 148 bytes from the end, and the signature takes the last 128 bytes.
      System.arraycopy 
      (licenseData, licenseData.length-148, expectedHash, 0, 20);
      System.arraycopy 

      (licenseData, licenseData.length-128, signature, 0, 128);
      System.arraycopy

      (licenseData, 0, payload, 0, licenseData.length-148);

      // The salt is appended to the payload before digesting. toByteArray gives its big-endian
      // two's-complement form, so the hashed input is the payload bytes followed by those salt
      // bytes.
      BigInteger salt
      =  new BigInteger ("1552551556678883828818388288382");
      ByteArray hashInput = new ByteArray (payload);
      hashInput.append (salt.toByteArray ());
      byte[] hashInputBytes = hashInput.getArray ();
      // The freshly computed digest must equal the 20 stored hash bytes for verification to
      // continue.
      byte[] digest
      =  AlgorithmID.MessageDigestAlgs.id_sha1
            .getEntrustMessageDigestInstance ().digest (hashInputBytes);

      if (!new ByteArray (expectedHash).isEqual (new ByteArray (digest)))
         return  false;

      ByteArray keyBytes = new ByteArray ();
      // A fixed hex-encoded public key is decoded and parsed into the RSA key that checks the
      // license signature.
      keyBytes.fromHexString 

      ("30819f300d06092a864886f70d010101050003818d0030818902818100"
            + "a89d01bb7ec5f9074ab398bdc0572ab8f84fe9cc81f15a0d4d9a7d0c"
            + "d0c541652a2115ef855f7ff6ad38af189e5e492f4b322afd1d9335190"
            + "6eeb5e5501abdf2d500246b9ac1ce82a73f6da2a0e18394ca52dc3fe"
            + "fe559d8c62b65d32c18d71f939323f41dc406d393c62476d4e0628c7"
            + "c4e801cdab6615aeff0a0e8425fff990203010001");

      RSAPublicKey publicKey = new RSAPublicKey (keyBytes.getArray ());

      // The signature covers the salted payload followed by the stored hash, fed in that order.
      // Changing the order of the two update calls changes the signed input, and valid licenses
      // would then fail.
      Signature entrustSignatureInstance
      =  AlgorithmID.SignatureAlgs.sha1WithRSAEncryption
            .getEntrustSignatureInstance ();

      entrustSignatureInstance.initVerify (publicKey);
      entrustSignatureInstance.update (hashInputBytes);
      entrustSignatureInstance.update (expectedHash);
      // Reached only after the hash check passes, so a license with a good signature but a wrong
      // hash never gets this far.
      if (!entrustSignatureInstance.verify (signature))
         return  false;

      return  true;
   }

   /**
    * Each field caches one extension class for the register calls in the constructor. Each is null
    * until the first construction loads it.
    */
   static Class certificateIssuerClass, 
   holdInstructionCodeClass, 
   invalidityDateClass, 
   issuingDistributionPointClass, 
   entrustVersInfoClass, 
   keyAttributesClass, 
   oldAuthorityKeyIdentifierClass, 
   oldBasicConstraintsClass, 
   oldCRLDistributionPointsClass, 
   oldIssuingDistributionPointClass, 
   pkcs12ExportPermissionClass, 
   inhibitAnyPolicyClass;

   /**
    * Turns a checked ClassNotFoundException into NoClassDefFoundError with the same message, so
    * the constructor's register calls need no try block.
    */
   static Class loadClassByName (String className) {
      try {
         return  Class.forName (className);
      } catch (ClassNotFoundException e) {
         throw  new NoClassDefFoundError (e.getMessage ());
      }
   }
}
