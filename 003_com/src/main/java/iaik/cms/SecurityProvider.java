package iaik.cms;

import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.DebugCMS;
import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.security.dh.ESDHKEKParameterSpec;
import iaik.utils.CryptoUtils;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** 
 * This class is used to encapsulate the JCA calls to the security providers.
 *
 */
public class SecurityProvider  {
  
  private static boolean debugMode = false;

  /**
   * Because this flag is a compile-time true, every named-provider branch is active.
   */
  private static final boolean enabled = true;

  private static SecurityProvider defaultProvider = null;

  protected String providerName;
  
  protected String[] providerNames;
  
  protected SecureRandom random;

  // constants for mode of signature operation:
  public static final int SIGNATURE_NONE = 0;
  public static final int SIGNATURE_SIGN = 1;
  public static final int SIGNATURE_VERIFY = 2;
  
  // constants for mode of cipher operation:
  public static final int CIPHER_NONE = 0;
  public static final int CIPHER_ENCRYPT = 1;
  public static final int CIPHER_DECRYPT = 2;
  public static final int CIPHER_WRAP = 3;
  public static final int CIPHER_UNWRAP = 4;
  
  public static final String IMPLEMENTATION_NAME_DSA = "DSA";

  public static final String IMPLEMENTATION_NAME_ECDSA = "ECDSA";
  
  public static final String IMPLEMENTATION_NAME_RSA = "RSA";

  public static final String ALG_DIGEST_MD5 = AlgorithmID.MessageDigestAlgs.md5.getJCAAlgName();

  public static final String ALG_DIGEST_SHA = AlgorithmID.MessageDigestAlgs.id_sha1.getJCAAlgName();

  public static final String ALG_HMAC_MD5 = "HmacMD5";

  public static final String ALG_HMAC_SHA = "HmacSHA1";

  public static final String ALG_SIGNATURE_SHADSA = "SHA1withDSA";

  public static final String ALG_SIGNATURE_RAWDSA = "RawDSA";
  
  public static final String ALG_SIGNATURE_RAWECDSA = "RawECDSA";
  
  public static final String ALG_SIGNATURE_MD5RSA = "MD5withRSA";

  public static final String ALG_KEYEX_DH = "DH";

  public static final String ALG_KEYEX_ESDH = "ESDH";

  public static final String ALG_CIPHER_RSA = "RSA/ECB/PKCS1Padding";

  public static final String ALG_CIPHER_RSA_SIGN = ALG_CIPHER_RSA + "/Sign";

  public static final String ALG_CIPHER_RSA_VERIFY = ALG_CIPHER_RSA + "/Verify";

  public static final String ALG_CIPHER_RSA_ENCRYPT = ALG_CIPHER_RSA + "/Encrypt";

  public static final String ALG_CIPHER_RSA_DECRYPT = ALG_CIPHER_RSA + "/Decrypt";

  static {
    // check for debug property
    debugMode = DebugCMS.getDebugMode() && debugMode;
  }

  /**
   * Returns the default SecurityProvider.
   * This is the IaikProvider, if it is on the classpath, a plain SecurityProvider otherwise.
   * 
   * @return the default SecurityProvider
   */
  public static SecurityProvider getSecurityProvider() {
    // The default is created lazily on first use. IaikProvider is loaded by reflection so that
    // this class has no compile-time dependency on it.
    if (defaultProvider == null) {
      // try to get iaik provider via reflection:
      try {
        Class iaikProviderClass = Class.forName("iaik.cms.IaikProvider");
        // Throwable is caught so that a missing class, a linkage error or a failing constructor
        // all lead to the plain fallback.
        defaultProvider = (SecurityProvider)iaikProviderClass.newInstance();
      } catch (Throwable t) {
        // IaikProvider not installed
      }
      if (defaultProvider == null) {
        // fallback:
        defaultProvider = new SecurityProvider();
      }
    }
    return defaultProvider;
  }
  
  /**
   * Sets the default SecurityProvider.
   * 
   * @param provider the default SecurityProvider to set
   */
  public static void setSecurityProvider(SecurityProvider provider) {
    // This replaces the instance returned by getSecurityProvider for all later callers. Passing
    // null makes the next call create the default again.
    defaultProvider = provider;
  }

  /**
   * Standard constructor, which uses the default providers.
   */
  public SecurityProvider() {
    this((String) null);
  }

  /**
   * Standard constructor with the name of the provider.
   * 
   * @param providerName the name of the security provider to utilize
   */
  public SecurityProvider(String providerName) {
    this.providerName = providerName;
  }

  /**
   * Constructor with names of providers to try in a specific order to create
   * the security implementations.
   * 
   * @param providerNames the Strings with the names of the security provider to
   *          utilize
   */
  public SecurityProvider(String[] providerNames) {
    this.providerNames = providerNames;
  }

  // Methods for internal use

  /**
   * Creates an instance of a message digest from the alogithm ID.
   * 
   * @param algID the AlgorithmID from the ASN.1 class
   */
  public MessageDigest getMessageDigest(iaik.asn1.structures.AlgorithmID algID)
      throws NoSuchAlgorithmException {

    // A digest is returned from the first provider in the list that supplies one.
    if (enabled && providerNames != null) {
      //One provider found:
      for (int i = 0; i<providerNames.length; i++) {
        try {
          return algID.getMessageDigestInstance(providerNames[i]);
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        } 
      }
    }
    
    if (enabled && providerName != null) {
      try {
        return algID.getMessageDigestInstance(providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    } 
    return algID.getMessageDigestInstance();
  }

  /**
   * @param name the name of the algorithm
   * @param macKey the key to initialize the MAC; if null, uninitialized MAC is returned
   * @return the MAC
   */
  protected Mac getMac(String name, Key macKey)
      throws Exception {
    
    Mac mac = null;
    
    if (enabled && providerNames != null) {
      //One provider found:
      for (int i = 0; i<providerNames.length; i++) {
        try {
          mac = Mac.getInstance(name, providerNames[i]);
          break;
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        } 
      }
    }
    
    if (mac == null && enabled && providerName != null) {
      try {
        mac = Mac.getInstance(name, providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    } 

    if (mac == null) {
      // fallback
      mac = Mac.getInstance(name);
    }
    
    // A null key returns an uninitialized Mac, and the caller must init it before use.
    if (macKey != null) {
      mac.init(macKey);
    }
    
    return mac;
  }

  
  /**
   * @param signatureAlgorithm the name of the algorithm
   * @param mode the mode can be only SIGN or VERIFY
   * @param key either PrivateKey for signing or PublicKey for verification, depending on mode
   * @return the signature
   */
  protected Signature getSignature(String signatureAlgorithm, int mode, Key key) throws Exception {
    
    Signature sig = null;
    
    if (enabled && providerNames != null) {
      //One provider found:
      for (int i = 0; i<providerNames.length; i++) {
        try {
          sig = Signature.getInstance(signatureAlgorithm, providerNames[i]);
          break;
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        } 
      }
    }
    
    if (sig == null && enabled && providerName != null) {
      try {
        sig = Signature.getInstance(signatureAlgorithm, providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    } 

    if (sig == null) {
      // fallback
      sig = Signature.getInstance(signatureAlgorithm);
    }
    
    // Any mode other than SIGN or VERIFY returns the Signature uninitialized. The key is cast to
    // the type the mode requires, so a mismatched key throws ClassCastException.
    if (mode == SIGNATURE_SIGN) {
      sig.initSign((PrivateKey)key);
    } else if (mode == SIGNATURE_VERIFY) {
      sig.initVerify((PublicKey)key);
    }
    
    return sig;
  }

  /**
   * Creates a new signature (cipher) from the AlgorithmID and initializes it according to the cryptOperationMode and key.
   * 
   * @param algID the AlgorithmID from the ASN.1 class with the name of the algorithm
   * @param mode the mode can be only SIGN or VERIFY
   * @param key either PrivateKey for signing or PublicKey for verification, depending on mode
   * @return the signature
   */
  protected Signature getSignature(iaik.asn1.structures.AlgorithmID algID, int mode, Key key)
  throws Exception {
  
  Signature sig = null;
  
  if (enabled && providerNames != null) {
    // One provider found:
    for (int i = 0; i < providerNames.length; i++) {
      try {
        sig = algID.getSignatureInstance(providerNames[i]);
        break;
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    }
  }
  
  if (sig == null && enabled && providerName != null) {
    try {
      sig = algID.getSignatureInstance(providerName);
    } catch (GeneralSecurityException ex) {
      // just catch NoSuchAlg- and NoSuchProviderException
    } 
  }
  
  if (sig == null) {
    // fallback
    sig = algID.getSignatureInstance();
  }
  
  if (mode == SIGNATURE_SIGN) {
    sig.initSign((PrivateKey)key);
  } else if (mode == SIGNATURE_VERIFY) {
    sig.initVerify((PublicKey)key);
  }
  
  return sig;
  }

  protected KeyAgreement getKeyAgreement(iaik.asn1.structures.AlgorithmID keyAgreementAlgorithm, Key key, AlgorithmParameterSpec keyAgreementParameterSpec)
  throws Exception {
    
    KeyAgreement keyAgreement = null;
    
    if (enabled && providerNames != null) {
      // One provider found:
      for (int i = 0; i < providerNames.length; i++) {
        try {
          keyAgreement = keyAgreementAlgorithm.getKeyAgreementInstance(providerNames[i]);
          break;
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        }
      }
    }
    
    if (keyAgreement == null && enabled && providerName != null) {
      try {
        keyAgreement = keyAgreementAlgorithm.getKeyAgreementInstance(providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      } 
    }
    
    if (keyAgreement == null) {
      // fallback
      keyAgreement = keyAgreementAlgorithm.getKeyAgreementInstance();
    }
    
    // The parameter spec and random are applied at init, so the returned agreement is ready for
    // doPhase.
    keyAgreement.init(key, keyAgreementParameterSpec, getSecureRandom());
    
    return keyAgreement;
  }

  
  /**
   * Calculates the digital signature from the input data
   * @param signatureAlgID the AlgorithmID of the signature
   * @param digestAlgID the AlgorithmID of the digest, if applicable
   * @param privateKey the signer's private key
   * @param inputData the data to sign (the signed attributes)
   * @return the generated signature
   */
  protected byte[] calculateSignatureFromSignedAttributes(iaik.asn1.structures.AlgorithmID signatureAlgID, iaik.asn1.structures.AlgorithmID digestAlgID, PrivateKey privateKey, byte[] inputData) throws Exception {
    Signature sig = null; 
    // RSA signature names are built from the digest's implementation name. For example, "SHA1"
    // becomes "SHA1WithRSA". All other algorithms are looked up by their AlgorithmID.
    if (IMPLEMENTATION_NAME_RSA.equals(signatureAlgID.getImplementationName())) {
      String dgImplName = digestAlgID.getImplementationName();
      sig = getSignature(dgImplName + "WithRSA", SIGNATURE_SIGN, privateKey);
    } else {
      // build instance of Signature with special mode:
      sig = getSignature(signatureAlgID, SIGNATURE_SIGN, privateKey);
    }
    sig.update(inputData);
    return sig.sign();
  }
 

  /**
   * Calculates the digital signature from the input hash
   * @param signatureAlgID the AlgorithmID of the signature
   * @param digestAlgID the AlgorithmID of the digest, if applicable
   * @param privateKey the signer's private key
   * @param hash the computed hash
   * @return the generated signature bytes
   */
  protected byte[] calculateSignatureFromHash(iaik.asn1.structures.AlgorithmID signatureAlgID, iaik.asn1.structures.AlgorithmID digestAlgID, PrivateKey privateKey, byte[] hash) throws Exception {
    Signature sig = null;
    Cipher cipher;
    byte[] signature = null;
    String implName = signatureAlgID.getImplementationName();
    if (IMPLEMENTATION_NAME_RSA.equals(implName)) {
      // do RSA private encryption:
      byte[] derDigestInfo = new DigestInfo(digestAlgID, hash).toByteArray();
      // The DER-encoded DigestInfo (digest AlgorithmID plus hash) is encrypted with the private
      // key under PKCS#1 padding. This gives the same bytes as a "<digest>WithRSA" signature over
      // the original data, but lets the caller supply only the hash.
      cipher = getCipher(ALG_CIPHER_RSA_SIGN, SecurityProvider.CIPHER_ENCRYPT, privateKey, null);
      signature = cipher.doFinal(derDigestInfo);
    } else if (IMPLEMENTATION_NAME_DSA == implName) {
      // The raw variant signs the supplied hash as is, without hashing it again.
      sig = getSignature(ALG_SIGNATURE_RAWDSA, SIGNATURE_SIGN, privateKey);
      sig.update(hash);
      signature = sig.sign();
    } else if (IMPLEMENTATION_NAME_ECDSA == implName) {
      sig = getSignature(ALG_SIGNATURE_RAWECDSA, SIGNATURE_SIGN, privateKey);
      sig.update(hash);
      signature = sig.sign();
    } else {
      throw new NoSuchAlgorithmException("Algorithm " +
          signatureAlgID.getAlgorithm().getName() + " not supported!");
    }
    return signature;
  }

  
  /**
   * Verifies the digital signature over the signed attributes.
   * @param signatureAlgID the AlgorithmID of the signature
   * @param digestAlgID the AlgorithmID of the digest algorithm used, if applicable
   * @param signerKey the signer's public key
   * @param signedAttributes the signed attributes
   * @param signatureBytes the signature bytes
   * @return true in case of successful verification
   */
  protected boolean verifySignatureFromSignedAttributes(iaik.asn1.structures.AlgorithmID signatureAlgID, iaik.asn1.structures.AlgorithmID digestAlgID, PublicKey signerKey, byte[] signedAttributes, byte[] signatureBytes) throws Exception {
    Signature sig = null; 
    // This must build the same algorithm name as calculateSignatureFromSignedAttributes, or
    // verification uses a different scheme than signing.
    if (IMPLEMENTATION_NAME_RSA.equals(signatureAlgID.getImplementationName())) {
      String dgImplName = digestAlgID.getImplementationName();
      sig = getSignature(dgImplName + "WithRSA", SIGNATURE_VERIFY, signerKey);
    } else {
      // build instance of Signature with special mode:
      sig = getSignature(signatureAlgID, SIGNATURE_VERIFY, signerKey);
    }
    sig.update(signedAttributes);
    return sig.verify(signatureBytes);
  }
 

  /**
   * Verifies the digital signature
   * @param signatureAlgID the AlgorithmID of the signature
   * @param digestAlgID the AlgorithmID of the digest algorithm used, if applicable
   * @param publicKey the signer's public key
   * @param hash the computed hash
   * @param signatureBytes the signature bytes
   * @return true in case of successful verification
   */
  protected boolean verifySignatureFromHash(iaik.asn1.structures.AlgorithmID signatureAlgID, iaik.asn1.structures.AlgorithmID digestAlgID, PublicKey publicKey, byte[] hash, byte[] signatureBytes) throws Exception {
    Signature sig = null;
    Cipher cipher;
    boolean sigValid;
    String implName = signatureAlgID.getImplementationName();
    if (IMPLEMENTATION_NAME_RSA == implName) {
      // This is the inverse of the RSA branch of calculateSignatureFromHash. The public-key
      // "decryption" recovers the signer's DigestInfo, which is then parsed and checked.
      cipher = getCipher(ALG_CIPHER_RSA_VERIFY, SecurityProvider.CIPHER_DECRYPT, publicKey, null);
      byte[] decryptedSignature = cipher.doFinal(signatureBytes);
      DigestInfo di = new DigestInfo(decryptedSignature);
      iaik.asn1.structures.AlgorithmID digAlgID = di.getDigestAlgorithm();
      // The digest algorithm inside the signature must equal the expected one. Otherwise a hash
      // computed with one algorithm could be matched against a signature made with another.
      if (!digestAlgID.equals(digAlgID)) { // compare with the desired reference
       // hash value from the signature 
        throw new SignatureException("Digest AlgorithmID mismatch!");
      }
      byte[] digest = di.getDigest();
      // The check passes only when the recovered digest equals the locally computed hash byte for
      // byte.
      sigValid = CryptoUtils.equalsBlock(hash, digest);
    } else if (IMPLEMENTATION_NAME_DSA == implName) {
      sig = getSignature(ALG_SIGNATURE_RAWDSA, SIGNATURE_VERIFY, publicKey);
      sig.update(hash);
      sigValid = sig.verify(signatureBytes);
    } else if (IMPLEMENTATION_NAME_ECDSA == implName) {
      sig = getSignature(ALG_SIGNATURE_RAWECDSA, SIGNATURE_VERIFY, publicKey);
      sig.update(hash);
      sigValid = sig.verify(signatureBytes);
    } else {
      throw new NoSuchAlgorithmException("Algorithm " +
          signatureAlgID.getAlgorithm().getName() + " not supported!");
    }
    
    return sigValid;
  }

  
  
  /**
   * Performs the actual encryption of the key.
   * 
   * @param keyToEncrypt the key to encrypt
   * @param keyAlgID the AlgorithmID of the key encryption algorithm
   * @param publicKey the public key to use
   * @return the encrypted key
   */
  public byte[] encryptKey(SecretKey keyToEncrypt, iaik.asn1.structures.AlgorithmID keyAlgID, PublicKey publicKey) throws Exception {
    Cipher cipher;

    String implName = keyAlgID.getImplementationName();
    // Only RSA key transport is implemented. The whole encoded secret key is encrypted in one
    // block.
    if (IMPLEMENTATION_NAME_RSA.equals(implName)) {
      cipher = getCipher(ALG_CIPHER_RSA_ENCRYPT, SecurityProvider.CIPHER_ENCRYPT, publicKey,  null);
    } else { // only RSA key transport is supported
      throw new NoSuchAlgorithmException("Unsupported Key Transport algorithm: "
          + keyAlgID.getAlgorithm().getName());
    }
    return cipher.doFinal(keyToEncrypt.getEncoded());
  }

  /**
   * Performs the actual decryption of the content encryption key.
   * 
   * @param encryptedKey the encrypted key as byte array
   * @param alg the AlgorithmID of the key encryption algorithm
   * @param privateKey the private key to use for decryption
   * @return the decrypted key
   */
  public SecretKey decryptKey(byte[] encryptedKey, iaik.asn1.structures.AlgorithmID alg, PrivateKey privateKey) 
    throws Exception {

    Cipher cipher = null;
    
    byte[] decryptedKey = null;
    
    if (IMPLEMENTATION_NAME_RSA.equals(alg.getImplementationName())) {
      cipher = getCipher(ALG_CIPHER_RSA_DECRYPT, SecurityProvider.CIPHER_DECRYPT, privateKey, null);
    } else {
      // Non-RSA algorithms go through the AlgorithmID lookup. IV or other parameters are taken
      // from alg itself.
      cipher = getCipher(alg, SecurityProvider.CIPHER_DECRYPT, privateKey, (AlgorithmParameters)null);
    }

    decryptedKey = cipher.doFinal(encryptedKey);
    
    // wrap the decrypted bytes as a RAW SecretKey:
    SecretKey secretKey = new SecretKeySpec(decryptedKey, "RAW");
    
    return secretKey;
  }

  
  protected Cipher getCipher(String algorithm, int mode, Key key, AlgorithmParameters cryptParams) throws Exception {
    
    // adapt these algorithms for JDK interoperability:
    if (algorithm.startsWith(ALG_CIPHER_RSA)) { // cut off the adaptions
      algorithm = ALG_CIPHER_RSA;
    }
    
    Cipher cipher = null;
    
    // Lookup order is the same in every factory method of this class: each name in providerNames
    // in array order, then providerName, then the JCA default. Only GeneralSecurityException
    // (unknown algorithm or provider) moves on to the next candidate. The final default lookup
    // lets its exception reach the caller.
    if (enabled && providerNames != null) {
      //One provider found:
      for (int i = 0; i<providerNames.length; i++) {
        try {
          cipher = Cipher.getInstance(algorithm, providerNames[i]);
          break;
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        } 
      }
    }
    
    if (cipher == null && enabled && providerName != null) {
      try {
        cipher = Cipher.getInstance(algorithm, providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    }
    
    // When neither providerNames nor providerName is set, only this lookup runs.
    if (cipher == null) {
      // fallback
      cipher = Cipher.getInstance(algorithm);
    } 
    
    // With CIPHER_NONE the cipher is returned uninitialized, and the caller must call init itself.
    if (mode != CIPHER_NONE) {
      cipher.init(convertCipherMode(mode), key, cryptParams, getSecureRandom());
    }

    return cipher;
  }

  /**
   * Creates a new cipher from the AlgorithmID and initializes it according to the cryptOperationMode and key.
   * 
   * @param algID the AlgorithmID from the ASN.1 class with the name of the algorithm 
   * @param mode the cipher operation mode can be either ENCRYPT, DECRYPT, WRAP, or UNWRAP
   * @param key either PublicKey for encryption or private key for decryption, depending on cryptOperationMode
   * @param cryptParams the AlgorithmParameters (null if not applicable)
   * @return the cipher object
   */
  protected Cipher getCipher(iaik.asn1.structures.AlgorithmID algID, int mode, Key key, AlgorithmParameters cryptParams)
      throws InvalidKeyException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    
    // Without AlgorithmParameters, the work goes to the AlgorithmParameterSpec overload. That
    // overload can take an IV from the AlgorithmID on decryption.
    if (cryptParams == null) {
      return getCipher(algID, mode, key, (AlgorithmParameterSpec)null);
    }

    Cipher cipher = null;

    if (enabled && providerNames != null) {
      //One provider found:
      for (int i = 0; i<providerNames.length; i++) {
        try {
          cipher = algID.getCipherInstance(providerNames[i]);
          break;
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        } 
      }
    }
    
    if (cipher == null && enabled && providerName != null) {
      try {
        cipher = algID.getCipherInstance(providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    } 

    if (cipher == null) {
      // fallback
      cipher = algID.getCipherInstance();
    }
    
    if (mode != CIPHER_NONE) {
      cipher.init(convertCipherMode(mode), key, cryptParams, getSecureRandom());
      // For encryption or wrapping, the parameters the cipher actually used (for example a
      // generated IV) are written back into algID. The encoded AlgorithmID then lets the recipient
      // decrypt.
      if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
        AlgorithmParameters cipherParams = cipher.getParameters();
        if (cipherParams != null) {
          algID.setAlgorithmParameters(cipherParams);
        } else {
          // no cipher/encryption algorithm params returned:
          // check, if there are already explicit parameters set:!
          ASN1Object ed = algID.getParameter();
          if (ed == null) {
            algID.setAlgorithmParameters(cryptParams);
          } 
        }
      }
    }

    return cipher;
  }


  /**
   * Creates a new cipher from the AlgorithmID and initializes it according to
   * the cryptOperationMode and key.
   * 
   * @param algID the AlgorithmID from the ASN.1 class with the name of the
   *            algorithm
   * @param mode the cipher operation mode can be either ENCRYPT, DECRYPT, WRAP,
   *            or UNWRAP
   * @param key either PublicKey for encryption or private key for decryption,
   *            depending on cryptOperationMode
   * @param cryptParamSpec the AlgorithmParameters (must be of type IVParameters, or null if not applicable otherwise 
   * @return the cipher object
   */
  protected Cipher getCipher(iaik.asn1.structures.AlgorithmID algID, int mode, Key key, AlgorithmParameterSpec cryptParamSpec)
  throws InvalidKeyException, NoSuchAlgorithmException,
  InvalidAlgorithmParameterException {
  
  // This is computed before the mode check. For CIPHER_NONE it yields -1, but that value is never
  // used because init is skipped.
  int cipherMode = convertCipherMode(mode);

  Cipher cipher = null;

  if (enabled && providerNames != null) {
    //One provider found:
    for (int i = 0; i<providerNames.length; i++) {
      try {
        cipher = algID.getCipherInstance(providerNames[i]);
        break;
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      } 
    }
  }
  
  if (cipher == null && enabled && providerName != null) {
    try {
      cipher = algID.getCipherInstance(providerName);
    } catch (GeneralSecurityException ex) {
      // just catch NoSuchAlg- and NoSuchProviderException
    } 
  }

  if (cipher == null) {
    // fallback
    cipher = algID.getCipherInstance();
  }
  
  if (mode != CIPHER_NONE) {
    // On decryption or unwrapping without an explicit spec, the parameters come from algID. An
    // OCTET_STRING is taken as the IV, and an ASN.1 NULL or absent parameter means "no
    // parameters". Any other structure is rejected, not guessed.
    if ((mode == CIPHER_DECRYPT || mode == CIPHER_UNWRAP) && cryptParamSpec == null) {
      // check, if there is any info in the algID:
      ASN1Object algParams = algID.getParameter();
      if (algParams != null){
        if (algParams.isA(ASN.OCTET_STRING)) {
          // assume it is an IV parameter Spec 
          cryptParamSpec = new IvParameterSpec((byte [])algParams.getValue());
        } else if (!algParams.isA(ASN.NULL)) {
          throw new InvalidAlgorithmParameterException("Cannot initialize cipher with unknown parameters from AlgorithmID!");
        }
      }
    }
    // The SecureRandom is passed so that ciphers which generate an IV on encryption use this
    // provider's random source.
    cipher.init(cipherMode, key, cryptParamSpec, getSecureRandom());
    if (mode == CIPHER_ENCRYPT || mode == CIPHER_WRAP) {
      AlgorithmParameters cryptParams = cipher.getParameters();
      if (cryptParams != null) {
        algID.setAlgorithmParameters(cryptParams);
      } else {
        // no cipher/encryption algorithm params returned:
        // check, if there are already explicit parameters set:!
        ASN1Object ed = algID.getParameter();
        // This is the last resort when the cipher reports no AlgorithmParameters and algID has
        // none. The IV alone is stored as an OCTET_STRING, which is the form the decrypt branch
        // above reads back.
        if (ed == null) { // nothing found: set parameters:
          // try to get the iv from the cipher; if an iv is available, 
          // set the algorithm parameters accordingly:
          byte[] iv = cipher.getIV();
          if (iv != null) {
            algID.setParameter(new OCTET_STRING(iv));
          } 
        }
      }
    }
  }
  
  return cipher;
  }

  protected KeyPairGenerator getKeyPairGenerator(iaik.asn1.structures.AlgorithmID algID)
      throws NoSuchAlgorithmException {

    if (enabled && providerNames != null) {
      //One provider found:
      for (int i = 0; i<providerNames.length; i++) {
        try {
          return algID.getKeyPairGeneratorInstance(providerNames[i]);
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        } 
      }
    }
    
    if (enabled && providerName != null) {
      try {
        return algID.getKeyPairGeneratorInstance(providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    }

    return algID.getKeyPairGeneratorInstance();
  }

  public KeyGenerator getKeyGenerator(iaik.asn1.structures.AlgorithmID algID, int keysize)
      throws NoSuchAlgorithmException {

    KeyGenerator keyGenerator = null;
    
    if (enabled && providerNames != null) {
      //One provider found:
      for (int i = 0; i<providerNames.length; i++) {
        try {
          keyGenerator = algID.getKeyGeneratorInstance(providerNames[i]);
          break;
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        } 
      }
    } 

    if (keyGenerator == null && enabled && providerName != null) {
      try {
        keyGenerator = algID.getKeyGeneratorInstance(providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    } 

    if (keyGenerator == null) {
      // fallback
      keyGenerator = algID.getKeyGeneratorInstance();
    }
    // The generator is always initialized with the given keysize and this provider's SecureRandom.
    keyGenerator.init(keysize, getSecureRandom());
    return keyGenerator;
  }

  public SecretKeyFactory getSecretKeyFactory(iaik.asn1.structures.AlgorithmID algID)
      throws NoSuchAlgorithmException {

    if (enabled && providerNames != null) {
      //One provider found:
      for (int i = 0; i<providerNames.length; i++) {
        try {
          return algID.getSecretKeyFactoryInstance(providerNames[i]);
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        } 
      }
    }
    
    if (enabled && providerName != null) {
      try {
        return algID.getSecretKeyFactoryInstance(providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    }

    return algID.getSecretKeyFactoryInstance();
  }

  public KeyFactory getKeyFactory(iaik.asn1.structures.AlgorithmID algID)
      throws NoSuchAlgorithmException {

    if (enabled && providerNames != null) {
      // One provider found:
      for (int i = 0; i < providerNames.length; i++) {
        try {
          return algID.getKeyFactoryInstance(providerNames[i]);
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        }
      }
    }

    if (enabled && providerName != null) {
      try {
        return algID.getKeyFactoryInstance(providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    }

    return algID.getKeyFactoryInstance();
  }

  /**
   * Performs the actual wrapping of the key
   * 
   * @param keyToWrap the key to wrap
   * @param algorithm the AlgorithmID of the wrap algorithm
   * @param wrappingKey a key usually derived from a key agreement algorithm
   * @param cryptParams the AlgorithmParameters
   * @return the wrapped key
   */
  protected byte[] wrapKey(SecretKey keyToWrap, iaik.asn1.structures.AlgorithmID algorithm,
      SecretKey wrappingKey, AlgorithmParameters cryptParams)
      throws Exception {
    Cipher cipher = getCipher(algorithm, CIPHER_WRAP, wrappingKey, cryptParams);
    return cipher.wrap(keyToWrap);
  }

  /**
   * Unwraps the wrapped key.
   * 
   * @param wrappedKey the key to unwrap
   * @param algID the AlgorithmID of the wrap algorithm
   * @param wrappingKey a key usually derived from a key agreement algorithm
   * @param cryptParams the AlgorithmParameters
   * @param wrappedKeyAlgorithm the name of the algorithm of the key to unwrap
   * @return the unwrapped key
   */
  protected SecretKey unwrapKey(byte[] wrappedKey, iaik.asn1.structures.AlgorithmID algID,
      SecretKey wrappingKey, AlgorithmParameters cryptParams, String wrappedKeyAlgorithm)
      throws Exception {
    Cipher cipher = getCipher(algID, CIPHER_UNWRAP, wrappingKey, cryptParams);
    // Cipher.SECRET_KEY makes the cipher build a secret key, which makes the cast safe for
    // conforming providers.
    Key unwrappedKey = cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, Cipher.SECRET_KEY);
    return (SecretKey)unwrappedKey;
  }

  /**
   * Performs the key agreement and calculates the secret key from a sender's
   * PrivateKey and the recipient's PublicKey
   * 
   * @param keyAgreementAlgorithm the algorithm to use
   * @param senderKey the private key of the sender
   * @param recipientKey the public key of the receiver
   * @param contentEncryptionAlgID the algorithm ID of the content encryption
   *            algorithm (e.g. DES-EDE3-CBC)
   * @param keysize the size of the key to agree upon
   * @param partyAInfo the sender's name or other info
   * @param encryptedKeyAlgorithm the name of algorithm of the resulting SecretKey
   * @return the negotiated secret key
   */
  protected SecretKey createSharedKeyEncryptionKey(iaik.asn1.structures.AlgorithmID keyAgreementAlgorithm,
      PrivateKey senderKey, PublicKey recipientKey, iaik.asn1.structures.AlgorithmID contentEncryptionAlgID,
      int keysize, byte[] partyAInfo, String encryptedKeyAlgorithm)
      throws Exception {
    
    if (keyAgreementAlgorithm
        .equals(iaik.asn1.structures.AlgorithmID.esdhKeyAgreement)) {

      // The ESDH KEK parameters bind the derived key to the content-encryption algorithm OID, the
      // key size and the optional partyAInfo. Both sides must supply identical values to derive
      // the same key.
      ESDHKEKParameterSpec esdhKEK = new ESDHKEKParameterSpec(contentEncryptionAlgID.getAlgorithm(),keysize);
      esdhKEK.setPartyAInfo(partyAInfo);

      KeyAgreement keyAgreement = getKeyAgreement(keyAgreementAlgorithm, senderKey, esdhKEK);
      
      // A single phase with lastPhase=true is enough, because ESDH is a two-party agreement.
      keyAgreement.doPhase(recipientKey, true);
      
      return keyAgreement.generateSecret(encryptedKeyAlgorithm);
    }
    
    // Only ESDH is handled here. Any other key agreement algorithm is rejected.
    throw new Exception("Key Agreement method " + keyAgreementAlgorithm.getAlgorithm().getName() +" not supported!");
  }


  protected void checkDomainParameters(PrivateKey key, PublicKey keyA)
      throws InvalidParameterException {
    // For DH keys, the domain parameters are compared as numbers (p and g). If either key carries
    // no parameters, no check is made and the keys are accepted.
    if (key.getAlgorithm().equalsIgnoreCase("DH")) { // compare  explicitly:
      DHPrivateKey privKey = (DHPrivateKey)key;
      DHPublicKey pubKey = (DHPublicKey) keyA;
      DHParameterSpec keyPKCS3Params = privKey.getParams();
      DHParameterSpec keyAPKCS3Params = pubKey.getParams();
      if (keyPKCS3Params != null && keyAPKCS3Params != null) {
        if (!(keyPKCS3Params.getP().equals(keyAPKCS3Params.getP())
            && keyPKCS3Params.getG().equals(keyAPKCS3Params.getG()))) {
          throw new InvalidParameterException("Different domain parameters for DH!");
        }
      }
    } else { // try it in the DER code:
      try {
        // the private key is encoded as PKCS#8 PrivateKeyInfo: algorithm at index 1
        ASN1Object privKeyInfo = DerCoder.decode(key.getEncoded());
        ASN1Object dsaPrivKeyParams = new iaik.asn1.structures.AlgorithmID(privKeyInfo.getComponentAt(1))
            .getParameter();
        if (dsaPrivKeyParams != null) {
          // the public key is encoded as X.509 SubjectPublicKeyInfo: algorithm at index 0
          ASN1Object aPubKeyInfo = DerCoder.decode(keyA.getEncoded());
          ASN1Object dsaPubKeyParamsA = new iaik.asn1.structures.AlgorithmID(aPubKeyInfo.getComponentAt(0))
              .getParameter();
          if (dsaPubKeyParamsA != null) {
            // do a byte-by-byte comparison:
            byte[] dsaPrivParams = DerCoder.encode(dsaPrivKeyParams);
            byte[] dsaPubParams = DerCoder.encode(dsaPubKeyParamsA);
            // Other key types are compared by their DER-encoded parameters, so equal values in
            // different encodings count as different.
            if (!CryptoUtils.equalsBlock(dsaPrivParams, dsaPubParams)) {
              throw new InvalidParameterException("Different domain parameters for " + key.getAlgorithm());
            }
          }
        }
      } catch (Exception ex) {
        // Any failure while decoding (for example a key without an encoding) is reported as a
        // parameter mismatch, not passed on.
        throw new InvalidParameterException("Different domain parameters for " + key.getAlgorithm());
      }
    }
  }

  protected KeyPair generateKeyAgreementKeyPair(iaik.asn1.structures.AlgorithmID keyAgreementAlgorithm,
      PublicKey recipientKey) 
      throws Exception {
    // not supported in a provider independent way:
    throw new Exception("Cannot provider indepently init key agreement key pair generator with parameters from public key!");
  }


  public AlgorithmParameters getAlgorithmParameters(iaik.asn1.structures.AlgorithmID algID) 
    throws Exception {

    if (enabled && providerNames != null) {
      //One provider found:
      for (int i = 0; i<providerNames.length; i++) {
        try {
          // A null first argument asks only for the algorithm's AlgorithmParameters object from
          // the named provider.
          return algID.getAlgorithmParameters(null, providerNames[i]);
        } catch (GeneralSecurityException ex) {
          // just catch NoSuchAlg- and NoSuchProviderException
        } 
      }
    }
      
    if (enabled && providerName != null) {    
      try {
        return algID.getAlgorithmParameters(null, providerName);
      } catch (GeneralSecurityException ex) {
        // just catch NoSuchAlg- and NoSuchProviderException
      }
    }
    
    // no provider given, use default instance;
    return algID.getAlgorithmParameters();
  }


  public Key getPBEKey(char[] password, iaik.asn1.structures.AlgorithmID pbeAlgID) throws Exception {
    // Only the password goes into the key spec. Any salt or iteration count must be applied
    // wherever the key is used.
    PBEKeySpec pbKeySpec = new PBEKeySpec(password);
    SecretKeyFactory kf = getSecretKeyFactory(pbeAlgID);
    return kf.generateSecret(pbKeySpec);
  }

  
  // ======== Utility methods ========

  public SecureRandom getSecureRandom() {
    // A SecureRandom is created on first use and reused afterwards. setSecureRandom replaces it
    // for all later operations.
    if (random == null) {
      setSecureRandom(new SecureRandom());
    }
    return random;
  }

  
  /**
   * Sets the Security-providers SecureRandom.
   */
  public synchronized void setSecureRandom(SecureRandom random) {
    this.random = random;
  }
  
  /**
   * Converts the SMIME, CMS-specific cipher modes to JDK cipher modes.
   * 
   * @param cipherMode the constant for the cipher mode
   * @return the JDK counterpart of the cipherMode
   */
  protected static int convertCipherMode(int cipherMode) {
    switch (cipherMode) {
      case CIPHER_ENCRYPT : {
        return Cipher.ENCRYPT_MODE;
      }
      case CIPHER_DECRYPT : {
        return Cipher.DECRYPT_MODE;
      }
      case CIPHER_WRAP : {
        return Cipher.WRAP_MODE;
      }
      case CIPHER_UNWRAP : {
        return Cipher.UNWRAP_MODE;
      }
    }
    // -1 is not a valid javax.crypto.Cipher mode, so Cipher.init rejects it for any unknown
    // constant.
    return -1; // illegal
  }


  /**
   * Returns the AlgorithmIDs for the micAlgs list.
   * If the micAlgs parameter is null or the specified value is not supported, no algorithmID is added to the returned list.
   * 
   * @param micAlg the comma separated micAlg names
   * @return the AlgorithmIDs for the micAlgs list
   */
  public iaik.asn1.structures.AlgorithmID[] getMicAlgs(String micAlg) {
    // A null or fully unsupported list yields an empty array, never null. For example, "MD5,
    // SHA-1, XYZ" yields [md5, sha1], with tokens trimmed and unknown names dropped.
    Vector algIDsVector = new Vector();
    if (micAlg != null) {
      StringTokenizer st = new StringTokenizer(micAlg, ",");
      while (st.hasMoreTokens()) {
        iaik.asn1.structures.AlgorithmID algID = algorithmIdForMicName(st.nextToken().trim());
        if (algID != null) {
          algIDsVector.addElement(algID);
        }
      }
    }
    iaik.asn1.structures.AlgorithmID[] algIDs = new iaik.asn1.structures.AlgorithmID[algIDsVector.size()];
    algIDsVector.copyInto(algIDs);
    return algIDs;
  }

  
  /**
   * Gets the AlgorithmID from the micAlg name.
   * 
   * @param micName a micAlg name; e.g. MD5, SHA-1
   * @return the iaik.asn1.structures.AlgorithmID representing the given String, or null if not supported
   */
  private static iaik.asn1.structures.AlgorithmID algorithmIdForMicName(String micName) {
    // Names are matched case-insensitively, and the "RSA-" forms map to the bare digest. Unknown
    // names return null so that getMicAlgs can skip them.
    if (micName.equalsIgnoreCase("SHA") || micName.equalsIgnoreCase("SHA-1")
        || micName.equalsIgnoreCase("SHA1") || micName.equalsIgnoreCase("RSA-SHA1")) {
      return iaik.asn1.structures.AlgorithmID.sha1;
    } else if (micName.equalsIgnoreCase("MD5") || micName.equalsIgnoreCase("RSA-MD5")) {
      return iaik.asn1.structures.AlgorithmID.md5;
    }
    return null;
  }
  
  
}
