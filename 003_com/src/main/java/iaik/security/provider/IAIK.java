/*
 * Registers the toolkit's cryptographic implementations as a JCA security provider and offers
 * static helpers to install it and to get MD5 digests. Each construction runs the toolkit
 * integrity check first and then fills the provider's service table in registerAlgorithms, which
 * maps standard names and aliases to implementing class names. The static useOldMd5 flag is shared
 * by registration and getMd5, so when it is set matters. addAsProvider places a new instance at
 * the top of the JVM provider list, while getInstance lazily creates a separate singleton that is
 * not installed.
 */
package iaik.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.util.Version;

import iaik.security.md.Md5;
import iaik.security.md.Md5Old;
import iaik.utils.ExtendedProvider;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

/**
 * This class implements the main provider class for the IAIK-JCE.
 * <p>
 * On creation of this class the integrity of the toolkit is checked.
 */
public final class IAIK extends ExtendedProvider {

  /**
   * Chooses between the two MD5 classes. registerAlgorithms reads it only while a provider is
   * being constructed, but getMd5 reads it on every call. Changing it after an instance exists
   * therefore affects getMd5 and later instances, not that instance's MessageDigest.MD5 entry.
   */
  private static boolean useOldMd5 = false;

  /**
   * The version number of the provider as a double.
   */
  public static final double version = 2.61;

  /**
   * String concatenation of the double yields "IAIK Security Provider v2.61", which the
   * constructor passes on as the provider's info text.
   */
  private final static String providerName = "IAIK Security Provider v"
      + version;

  // the singleton instance of this provider
  private static IAIK instance;

  /**
   * Creates the IAIK provider object.
   */
  public IAIK() {
    // Every instance carries the name "IAIK", which is the name Security uses to find the provider
    // and to reject a second installation.
    super("IAIK", version, providerName);
    if (Version.JAVA_14_API_AVAILABLE) {
    }
    // The integrity check runs on every construction before any service is registered. That
    // includes each addAsProvider call and the first getInstance call.
    Initializer.checkToolkitIntegrity();

    // Registration happens inside the constructor, so the service table is complete before the
    // object is handed to Security or to callers.
    registerAlgorithms();
  }

  /**
   * Keys follow the JCA property convention: "Type.Name" maps to an implementing class, and
   * "Alg.Alias.Type.Alias" maps to a standard name registered under the same type. For example, a
   * MessageDigest request for "SHA1" goes through the alias to "SHA-1" and then to
   * iaik.security.md.SHA. An alias target must match a registered standard name exactly.
   */
  private void registerAlgorithms() {
    // the services currently implemented by this provider

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Message Digests
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("MessageDigest.MD2", "iaik.security.md.Md2");
    // Both MD5 entries share one key and receive complementary flags, so for either value of
    // useOldMd5 exactly one of the two calls gets true.
    putc("MessageDigest.MD5", "iaik.security.md.Md5Old", useOldMd5);
    putc("MessageDigest.MD5", "iaik.security.md.Md5", !useOldMd5);

    puta("MessageDigest.SHA-1", "iaik.security.md.SHA");
    puta("Alg.Alias.MessageDigest.SHA", "SHA-1");
    // The dotted object identifier string acts as another name, so lookups by OID reach the same
    // SHA-1 class.
    puta("Alg.Alias.MessageDigest.1.3.14.3.2.26", "SHA-1");
    puta("Alg.Alias.MessageDigest.SHA1", "SHA-1");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Asymetric Key - Algorithms
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("KeyPairGenerator.DH", "iaik.security.dh.DHKeyPairGenerator");
    puta("Alg.Alias.KeyPairGenerator.DiffieHellman", "DH");

    puta("KeyPairGenerator.ESDH", "iaik.security.dh.ESDHKeyPairGenerator");
    puta("Alg.Alias.KeyPairGenerator.ESDiffieHellman", "ESDH");

    puta("KeyPairGenerator.DSA", "iaik.security.dsa.DSAKeyPairGenerator");
    // Two different object identifiers both resolve to DSA. The KeyFactory section repeats the
    // same pair.
    puta("Alg.Alias.KeyPairGenerator.1.3.14.3.2.12", "DSA");
    puta("Alg.Alias.KeyPairGenerator.1.2.840.10040.4.1", "DSA");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Ciphers
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("Cipher.DES", "iaik.security.cipher.DES");
    puta("Cipher.DESede", "iaik.security.cipher.TripleDES");
    puta("Alg.Alias.Cipher.3DES", "DESede");
    puta("Alg.Alias.Cipher.TripleDES", "DESede");
    puta("Cipher.IDEA", "iaik.security.cipher.IDEA");
    puta("Cipher.CAST128", "iaik.security.cipher.CAST128");
    puta("Alg.Alias.Cipher.CAST5", "CAST128");
    puta("Alg.Alias.Cipher.CAST", "CAST128");
    puta("Cipher.RC2", "iaik.security.cipher.RC2");
    puta("Cipher.RC4", "iaik.security.cipher.RC4");
    puta("Cipher.Rijndael", "iaik.security.cipher.Rijndael");
    // Cipher "AES" is only an alias, so it reaches the Rijndael class. KeyGenerator.AES, by
    // contrast, has its own class entry further down.
    puta("Alg.Alias.Cipher.AES", "Rijndael");
    puta("Cipher.Rijndael-256", "iaik.security.cipher.Rijndael256");

    puta("Cipher.PbeWithMD5AndDES_CBC",
        "iaik.security.cipher.PbeWithMD5AndDES_CBC");
    // The standard JCA spelling maps to the CBC-suffixed name, so either spelling gets
    // PbeWithMD5AndDES_CBC.
    puta("Alg.Alias.Cipher.PBEWithMD5AndDES", "PbeWithMD5AndDES_CBC");
    puta("Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC",
        "iaik.security.cipher.PbeWithSHAAnd3_KeyTripleDES_CBC");
    puta("Cipher.PbeWithSHAAnd40BitRC2_CBC",
        "iaik.security.cipher.PbeWithSHAAnd40BitRC2_CBC");

    // Key-wrap ciphers use a "XWrapX" naming pattern, and each alias must match that registered
    // name, including its capitalisation.
    puta("Cipher.DESedeWrapDESede", "iaik.security.cipher.TripleDESKeyWrap");
    puta("Alg.Alias.Cipher.3DESWrap3DES", "DESedeWrapDESede");
    puta("Alg.Alias.Cipher.TripleDESWrapTripleDES", "DESedeWrapDESede");
    puta("Cipher.RC2WrapRC2", "iaik.security.cipher.RC2KeyWrap");
    puta("Cipher.IDEAWrapIDEA", "iaik.security.cipher.IDEAKeyWrap");
    puta("Alg.Alias.Cipher.IdeaWrapIdea", "IDEAWrapIDEA");
    puta("Cipher.CASTWrapCAST", "iaik.security.cipher.CAST128KeyWrap");
    puta("Alg.Alias.Cipher.CAST5WrapCAST5", "CASTWrapCAST");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Key Generators
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("KeyGenerator.DES", "iaik.security.cipher.DESKeyGenerator");

    puta("KeyGenerator.DESede",
        "iaik.security.cipher.TripleDESKeyGenerator");
    puta("Alg.Alias.KeyGenerator.3DES", "DESede");

    puta("KeyGenerator.IDEA", "iaik.security.cipher.IDEAKeyGenerator");
    puta("KeyGenerator.CAST128",
        "iaik.security.cipher.CAST128KeyGenerator");
    puta("Alg.Alias.KeyGenerator.CAST5", "CAST128");
    puta("Alg.Alias.KeyGenerator.CAST", "CAST128");
    puta("KeyGenerator.RC2", "iaik.security.cipher.RC2KeyGenerator");
    puta("KeyGenerator.RC4", "iaik.security.cipher.RC4KeyGenerator");
    puta("KeyGenerator.AES", "iaik.security.cipher.AESKeyGenerator");
    puta("KeyGenerator.Rijndael",
        "iaik.security.cipher.RijndaelKeyGenerator");
    // Rijndael-256 reuses the same generator class as Rijndael; only the service name differs.
    puta("KeyGenerator.Rijndael-256",
        "iaik.security.cipher.RijndaelKeyGenerator");

    // PKCS#12 key, IV and MAC derivation each have their own KeyGenerator name and class.
    puta("KeyGenerator.PKCS#12", "iaik.pkcs.pkcs12.SecretKeyGenerator");
    puta("KeyGenerator.PKCS#12-IV", "iaik.pkcs.pkcs12.IvGenerator");
    puta("KeyGenerator.PKCS#12-MAC", "iaik.pkcs.pkcs12.MacKeyGenerator");
    puta("KeyGenerator.PBKDF2", "iaik.pkcs.pkcs5.PBKDF2");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Key Factories
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("KeyFactory.DSA", "iaik.security.dsa.DSAKeyFactory");
    puta("Alg.Alias.KeyFactory.1.3.14.3.2.12", "DSA");
    puta("Alg.Alias.KeyFactory.1.2.840.10040.4.1", "DSA");
    puta("KeyFactory.DH", "iaik.security.dh.DHKeyFactory");
    puta("Alg.Alias.KeyFactory.DiffieHellman", "DH");
    puta("KeyFactory.ESDH", "iaik.security.dh.ESDHKeyFactory");
    puta("Alg.Alias.KeyFactory.ESDiffieHellman", "ESDH");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Secret Key Factories
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("SecretKeyFactory.DES",
        "iaik.security.cipher.GeneralKeyFactory");

    // Every symmetric algorithm in this section maps to the one GeneralKeyFactory class, so it
    // serves DES, DESede, IDEA, CAST128, RC2, RC4, Rijndael and Rijndael-256.
    puta("SecretKeyFactory.DESede",
        "iaik.security.cipher.GeneralKeyFactory");
    puta("Alg.Alias.SecretKeyFactory.3DES", "DESede");

    puta("SecretKeyFactory.IDEA",
        "iaik.security.cipher.GeneralKeyFactory");
    puta("SecretKeyFactory.CAST128",
        "iaik.security.cipher.GeneralKeyFactory");
    puta("Alg.Alias.SecretKeyFactory.CAST5", "CAST128");
    puta("Alg.Alias.SecretKeyFactory.CAST", "CAST128");
    puta("SecretKeyFactory.RC2",
        "iaik.security.cipher.GeneralKeyFactory");
    puta("SecretKeyFactory.RC4",
        "iaik.security.cipher.GeneralKeyFactory");
    puta("SecretKeyFactory.Rijndael",
        "iaik.security.cipher.GeneralKeyFactory");
    puta("Alg.Alias.SecretKeyFactory.AES", "Rijndael");
    puta("SecretKeyFactory.Rijndael-256",
        "iaik.security.cipher.GeneralKeyFactory");

    // Password-based keys use a separate factory, and "PKCS#5" is an alias of "PBE".
    puta("SecretKeyFactory.PBE",
        "iaik.pkcs.pkcs5.KeyFactory");
    puta("Alg.Alias.SecretKeyFactory.PKCS#5", "PBE");

    puta("SecretKeyFactory.PKCS#12",
        "iaik.pkcs.pkcs12.KeyFactory");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // KeyStores
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("KeyStore.KeyStore", "iaik.security.keystore.IAIKKeyStore");
    // The keystore type is literally named "KeyStore", with "IAIKKeyStore" accepted as an alias.
    puta("Alg.Alias.KeyStore.IAIKKeyStore", "KeyStore");

    ///////////////////////////////////
    //
    // Key Agreement
    //
    ///////////////////////////////////
    puta("KeyAgreement.DH", "iaik.security.dh.DHKeyAgreement");
    puta("Alg.Alias.KeyAgreement.DiffieHellman", "DH");
    puta("KeyAgreement.ESDH", "iaik.security.dh.ESDHKeyAgreement");
    puta("Alg.Alias.KeyAgreement.ESDiffieHellman", "ESDH");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Algorithm Parameter Generators
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("AlgorithmParameterGenerator.DH",
        "iaik.security.dh.DHParameterGenerator");
    puta("Alg.Alias.AlgorithmParameterGenerator.DiffieHellman", "DH");

    puta("AlgorithmParameterGenerator.PBE",
        "iaik.security.pbe.PBEParameterGenerator");

    puta("AlgorithmParameterGenerator.ESDH",
        "iaik.security.dh.ESDHParameterGenerator");
    puta("Alg.Alias.AlgorithmParameterGenerator.ESDiffieHellman",
        "ESDH");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Algorithm Parameters
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("AlgorithmParameters.DH", "iaik.security.dh.DHParameters");
    puta("Alg.Alias.AlgorithmParameters.DiffieHellman", "DH");

    puta("AlgorithmParameters.ESDH",
        "iaik.security.dh.ESDHParameters");
    puta("Alg.Alias.AlgorithmParameters.ESDiffieHellman", "ESDH");
    puta("AlgorithmParameters.ESDHKEK",
        "iaik.security.dh.ESDHKEKParameters");

    // The generic IV parameter class is reused further down for DES, DESede, Rijndael and
    // Rijndael-256. Those algorithms have no parameter class of their own here.
    puta("AlgorithmParameters.IV", "iaik.security.cipher.IvParameters");
    puta("Alg.Alias.AlgorithmParameters.iv", "IV");
    puta("AlgorithmParameters.PBE", "iaik.security.pbe.PBEParameters");

    puta("AlgorithmParameters.DES", "iaik.security.cipher.IvParameters");

    puta("AlgorithmParameters.DESede",
        "iaik.security.cipher.IvParameters");
    puta("Alg.Alias.AlgorithmParameters.3DES", "DESede");
    puta("Alg.Alias.AlgorithmParameters.TripleDES", "DESede");

    // The IDEA parameter class comes from a package outside iaik.security.cipher, unlike the other
    // cipher parameter classes.
    puta("AlgorithmParameters.IDEA",
        "com.solrator.toolkit.security.provider.IDEAParameters");

    puta("AlgorithmParameters.CAST128",
        "iaik.security.cipher.CAST128Parameters");
    puta("Alg.Alias.AlgorithmParameters.CAST5", "CAST128");
    puta("Alg.Alias.AlgorithmParameters.CAST", "CAST128");

    puta("AlgorithmParameters.RC2", "iaik.security.cipher.RC2Parameters");

    puta("AlgorithmParameters.Rijndael",
        "iaik.security.cipher.IvParameters");
    puta("Alg.Alias.AlgorithmParameters.AES", "Rijndael");
    puta("AlgorithmParameters.Rijndael-256",
        "iaik.security.cipher.IvParameters");

    // Aliases are resolved by name at lookup time, so this alias can appear before its RC2Wrap
    // target is registered.
    puta("Alg.Alias.AlgorithmParameters.RC2KeyWrap", "RC2Wrap");
    puta("AlgorithmParameters.RC2Wrap",
        "iaik.security.cipher.RC2WrapParameters");
    puta("Alg.Alias.AlgorithmParameters.RC2KeyWrap", "RC2Wrap");

    puta("Alg.Alias.AlgorithmParameters.RC2WrapRC2", "RC2Wrap");

    puta("AlgorithmParameters.CAST128Wrap",
        "iaik.security.cipher.CAST128WrapParameters");
    // Eight aliases point to CAST128Wrap. They combine the CAST, CAST5 and CAST128 prefixes with
    // the Wrap, KeyWrap and WrapX spellings.
    puta("Alg.Alias.AlgorithmParameters.CAST128KeyWrap", "CAST128Wrap");
    puta("Alg.Alias.AlgorithmParameters.CAST128WrapCAST128",
        "CAST128Wrap");
    puta("Alg.Alias.AlgorithmParameters.CASTWrap", "CAST128Wrap");
    puta("Alg.Alias.AlgorithmParameters.CASTKeyWrap", "CAST128Wrap");
    puta("Alg.Alias.AlgorithmParameters.CASTWrapCAST", "CAST128Wrap");
    puta("Alg.Alias.AlgorithmParameters.CAST5Wrap", "CAST128Wrap");
    puta("Alg.Alias.AlgorithmParameters.CAST5KeyWrap", "CAST128Wrap");
    puta("Alg.Alias.AlgorithmParameters.CAST5WrapCAST5",
        "CAST128Wrap");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Macs
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("Mac.HMAC/MD5", "iaik.security.mac.HMacMd5");
    // The standard JCA name "HmacMD5" maps to the slash form registered here. "HmacSHA1" does the
    // same for HMAC/SHA below.
    puta("Alg.Alias.Mac.HmacMD5", "HMAC/MD5");

    puta("Mac.HMAC/SHA", "iaik.security.mac.HMacSha");
    puta("Alg.Alias.Mac.HmacSHA1", "HMAC/SHA");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // X.509 Certificates
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("CertificateFactory.X.509", "iaik.x509.CertificateFactory");

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Qualified Certificates
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    puta("CertificateFactory.Qualified",
        "iaik.x509.qualified.QualifiedCertificateFactory");

  }

  /**
   * Adds the IAIK-JCE to the available Java Security Providers without
   * writing info messages.
   * 
   * @see java.security.Security
   */
  public static void addAsProvider() {
    // Delegates with verbose false, so nothing is printed.
    addAsProvider(false);
  }

  /**
   * Returns the singleton instance of IAIK security provider.
   * 
   * @return the singleton instance of IAIK security provider, never null.
   */
  public static IAIK getInstance() {
    // Lazy creation: the first call runs the constructor and its integrity check, and later calls
    // return that same object. This singleton is separate from the instances addAsProvider
    // installs.
    if (instance == null) {
      instance = new IAIK();
    }
    return instance;
  }

  /**
   * Adds the IAIK-JCE to the available Java Security Providers.
   * 
   * @param verbose
   *          outputs Info messages regarding Java- and OS- environment to the default system stream.
   * 
   * @see java.security.Security
   */
  public static void addAsProvider(boolean verbose) {
    // Position 1 gives this provider the highest preference. Security.insertProviderAt returns -1
    // and installs nothing if a provider named "IAIK" is already present. The result is not
    // checked here, so a repeated call leaves the earlier instance in place.
    Security.insertProviderAt(new IAIK(), 1);

    if (verbose) {
      System.out.println("adding Provider IAIK...\n");

      // Absent properties come back as null, and concatenation prints them as "null".
      Properties properties = System.getProperties();
      System.out.println("Java version number: "
          + properties.get("java.version"));
      System.out.println("Java compiler: "
          + properties.get("java.compiler"));
      System.out.println("Java vendor-specific string: "
          + properties.get("java.vendor"));
      System.out.println("Java vendor URL: "
          + properties.get("java.vendor.url"));
      System.out.println("Java installation directory: "
          + properties.get("java.home"));
      System.out.println("Java class format version number: "
          + properties.get("java.class.version"));
      System.out.println("Java class path: "
          + properties.get("java.class.path"));
      System.out.println("Operating system name: "
          + properties.get("os.name"));
      System.out.println("Operating system architecture: "
          + properties.get("os.arch"));
      System.out.println("Operating system version: "
          + properties.get("os.version"));

      System.out.println();

      System.out.println("Installed security providers providers:\n");

      // The list is read after insertion, so the new provider appears as Provider 1 unless an
      // earlier "IAIK" provider blocked the insert.
      Provider[] providers = Security.getProviders();
      for (int i = 0; i < providers.length; i++) {
        Provider provider = providers[i];
        // Printing i + 1 matches the 1-based positions that insertProviderAt uses.
        System.out.println("Provider " + (i + 1) + ": "
            + provider.getName() + "  version: "
            + provider.getVersion());
      }
    }
  }

  /** 
   * Set to true if you want to use the old implementation of MD5.
   * @param useOld use the old MD5 implementation if set to true.
   */
  public static void setUseOldMd5(boolean useOld) {
    // Unlike the getters, this setter makes no assertion call. The new value applies to later
    // constructions and to every later getMd5 call.
    IAIK.useOldMd5 = useOld;
  }

  /**
   * Get useOld MD5. Asserts first that cryptographic operations are allowed.
   *  
   * @return true if the old MD5 implementation is used.
   */
  public static boolean getUseOldMd5() {
    // The assertion comes before the read, so if it throws, the flag is never returned.
    SecurityEngine.assertCryptoOperationsAllowed();
    return useOldMd5;
  }

  /**
   * Get an MD5 MessageDigest which uses the old Md5Old implementation if so set.
   * Use the static IAIK.setUseOldMd5 method to change this behavior.
   * Asserts first that cryptographic operations are allowed.
   * 
   * @return an MD5 MessageDigest.
   */
  public static MessageDigest getMd5() {
    SecurityEngine.assertCryptoOperationsAllowed();
    // The class is chosen directly rather than through a provider lookup, so this works even when
    // no provider is installed, and a fresh digest object is built on each call. With useOldMd5
    // true it returns Md5Old, otherwise Md5.
    if (useOldMd5) {
      return new Md5Old();
    } else {
      return new Md5();
    }
  }

}
