/*
 * Acts as a JCA security provider: the constructor fills the provider's property table with
 * "Type.Name" keys that map to implementation class names, plus "Alg.Alias.Type.Alias" keys that
 * point a second name at an already registered name. Once the table is filled, it loads the IAIK
 * ASN.1 and X509Extensions classes and registers X.509 extension classes with X509Extensions under
 * each extension's OID. The Class objects for those extensions are cached in static fields shared
 * by every instance. The first construction resolves them through classForName, and later
 * constructions reuse the cached values while registering again.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.x509.extensions.EntrustVersInfo;
import com.solrator.toolkit.x509.extensions.KeyAttributes;
import com.solrator.toolkit.x509.extensions.OldAuthorityKeyIdentifier;
import com.solrator.toolkit.x509.extensions.OldBasicConstraints;
import com.solrator.toolkit.x509.extensions.OldCRLDistributionPoints;

import iaik.utils.Util;
import iaik.x509.X509Extensions;
import iaik.x509.extensions.CertificateIssuer;
import iaik.x509.extensions.HoldInstructionCode;
import iaik.x509.extensions.InvalidityDate;
import iaik.x509.extensions.IssuingDistributionPoint;

import java.security.Provider;

public final class EntrustPKCS11
    extends Provider
{

    public EntrustPKCS11()
    {
        // Sets the provider name "Entrust", the version number 1.01 and the info string that the
        // Provider accessors report.
        super("Entrust", 1.01D, "Entrust Security Provider v1.01 for PKCS11");


        // Java API algorithms

        // digest algs, 5
        put("MessageDigest.MD5", "com.solrator.toolkit.security.crypto.digest.MD5");
        // Each alias below is resolved by the JCA to the standard name "SHA1" within this
        // provider, so getInstance("SHA-1") and getInstance("SHA") reach the same class as "SHA1".
        put("MessageDigest.SHA1", "com.solrator.toolkit.security.crypto.digest.SHA1");
        put("Alg.Alias.MessageDigest.SHA-1", "SHA1");
        put("Alg.Alias.MessageDigest.SHA", "SHA1");
        put("MessageDigest.SHA256", "com.solrator.toolkit.security.crypto.digest.SHA256");
        put("Alg.Alias.MessageDigest.SHA-256", "SHA256");
        put("MessageDigest.SHA384", "com.solrator.toolkit.security.crypto.digest.SHA384");
        put("Alg.Alias.MessageDigest.SHA-384", "SHA384");
        put("MessageDigest.SHA512", "com.solrator.toolkit.security.crypto.digest.SHA512");
        put("Alg.Alias.MessageDigest.SHA-512", "SHA512");

        // signature algs
        // (Raw-)DSA
        put("Signature.EntrustRawDSA", "com.solrator.toolkit.security.provider.EntrustDSA$Raw");
        // Lets callers ask for "RawDSA" and get the class registered under "EntrustRawDSA".
        put("Alg.Alias.Signature.RawDSA", "EntrustRawDSA");
        // DSA
        put("Signature.DSA", "com.solrator.toolkit.security.provider.EntrustDSA");
        // Besides plain names, the list holds dotted OID strings, so a signature algorithm taken
        // from an encoded certificate can be looked up directly by its OID.
        String dsaAliases[] = {
                                  "SHA/DSA", "SHA-1/DSA", "DSS",
                                  "1.3.14.3.2.13", "1.3.14.3.2.27", "1.3.14.3.2.29",
                                  "1.2.840.10040.4.3", "SHAwithDSA", "SHA1withDSA"
                              };
        // Each pass adds "Alg.Alias.Signature.<alias>" -> "DSA"; for example "SHA1withDSA" becomes
        // the key "Alg.Alias.Signature.SHA1withDSA".
        for(int count = 0; count < dsaAliases.length; count++)
            put("Alg.Alias.Signature." + dsaAliases[count], "DSA");
        // SHA/RSA
        put("Signature.SHA/RSA", "iaik.security.rsa.ShaRSASignature");
        // "1.3.14.3.2.29" also appears in the DSA list above; because put replaces an existing key
        // and this loop runs later, that alias ends up pointing at "SHA/RSA".
        String shaRSAAliases[] = {
                                     "SHA-1/RSA", "SHAWithRSA", "SHA1WithRSA",
                                     "SHAwithRSA", "SHA1withRSA", "1.2.840.113549.1.1.5",
                                     "1.3.14.3.2.29"
                                 };
        for(int count = 0; count < shaRSAAliases.length; count++)
            put("Alg.Alias.Signature." + shaRSAAliases[count], "SHA/RSA");
        // MD5/RSA
        put("Signature.MD5/RSA", "iaik.security.rsa.Md5RSASignature");
        put("Alg.Alias.Signature.MD5WithRSA", "MD5/RSA");
        put("Alg.Alias.Signature.1.2.840.113549.1.1.4", "MD5/RSA");
        put("Alg.Alias.Signature.MD5withRSA", "MD5/RSA");
        // MD2/RSA
        put("Signature.MD2/RSA", "iaik.security.rsa.Md2RSASignature");
        put("Alg.Alias.Signature.MD2WithRSA", "MD2/RSA");
        put("Alg.Alias.Signature.MD2withRSA", "MD2/RSA");
        put("Alg.Alias.Signature.1.2.840.113549.1.1.2", "MD2/RSA");
        // SSL/RSA
        put("Signature.SSL/RSA", "iaik.security.rsa.SSLRSASignature");

        // key pair generators
        put("KeyPairGenerator.RSA", "com.solrator.toolkit.security.provider.RSAKeyPairGenerator");
        put("KeyPairGenerator.DSA", "iaik.security.dsa.DSAKeyPairGenerator");
        // The OID aliases let a DSA key pair generator be requested by the DSA key algorithm OIDs
        // as well as by "DSA".
        String dsaKeysAliases[] = {
                                      "1.2.840.10040.4.1", "1.3.14.3.2.12"
                                  };
        for(int count = 0; count < dsaKeysAliases.length; count++)
            put("Alg.Alias.KeyPairGenerator." + dsaKeysAliases[count], "DSA");
        // SPEKE
        put("KeyPairGenerator.SPEKE", "com.solrator.toolkit.roaming.speke.SPEKEKeyPairGenerator");
        // SPEKE
        put("KeyAgreement.SPEKE", "com.solrator.toolkit.roaming.speke.SPEKEKeyAgreement");

        // ciphers
        // DES
        put("Cipher.DES", "iaik.security.cipher.DES");
        put("Alg.Alias.Cipher.DES-CBC", "DES");
        // Triple DES
        put("Cipher.DESede", "iaik.security.cipher.TripleDES");
        // "DESede" is the standard name here, and "3DES", "DES-EDE3" and "DES-EDE3-CBC" resolve to
        // it.
        put("Alg.Alias.Cipher.3DES", "DESede");
        put("Alg.Alias.Cipher.DES-EDE3", "DESede");
        put("Alg.Alias.Cipher.DES-EDE3-CBC", "DESede");
        // CAST128
        put("Cipher.CAST128", "iaik.security.cipher.CAST128");
        put("Alg.Alias.Cipher.CAST5", "CAST128");
        put("Alg.Alias.Cipher.CAST", "CAST128");
        // RC2
        put("Cipher.RC2", "iaik.security.cipher.RC2");
        put("Alg.Alias.Cipher.RC2-CBC", "RC2");
        // RC4
        put("Cipher.RC4", "iaik.security.cipher.RC4");
        // Pbe
        put("Cipher.PbeWithMD5AndDES_CBC", "iaik.security.cipher.PbeWithMD5AndDES_CBC");
        put("Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC", "iaik.security.cipher.PbeWithSHAAnd3_KeyTripleDES_CBC");
        put("Cipher.PbeWithSHAAnd40BitRC2_CBC", "iaik.security.cipher.PbeWithSHAAnd40BitRC2_CBC");
        // entrust RSA implementation
        put("Cipher.RSA", "com.solrator.toolkit.security.provider.RSA");

        // MAC algs
        put("Mac.CAST128Mac", "com.solrator.toolkit.security.crypto.mac.CAST128Mac");
        // Each MAC family gets the Mac suffix, the -MAC suffix and the bare cipher name as
        // aliases, so Mac.getInstance("CAST5") with this provider yields the CAST128 MAC class.
        put("Alg.Alias.Mac.CAST128-MAC", "CAST128Mac");
        put("Alg.Alias.Mac.CAST128", "CAST128Mac");

        put("Alg.Alias.Mac.CAST5Mac", "CAST128Mac");
        put("Alg.Alias.Mac.CAST5-MAC", "CAST128Mac");
        put("Alg.Alias.Mac.CAST5", "CAST128Mac");

        put("Alg.Alias.Mac.CASTMac", "CAST128Mac");
        put("Alg.Alias.Mac.CAST-MAC", "CAST128Mac");
        put("Alg.Alias.Mac.CAST", "CAST128Mac");

        put("Mac.DESMac", "com.solrator.toolkit.security.crypto.mac.DESMac");
        put("Alg.Alias.Mac.DES-MAC", "DESMac");
        put("Alg.Alias.Mac.DES", "DESMac");

        put("Mac.IDEAMac", "com.solrator.toolkit.security.crypto.mac.IDEAMac");
        put("Alg.Alias.Mac.IDEA-MAC", "IDEAMac");
        put("Alg.Alias.Mac.IDEA", "IDEAMac");

        // Unlike the CAST, DES and IDEA entries, this one uses a standard name that differs from
        // the implementing class name: "3DESMac" maps to TripleDESMac, and the TripleDES and
        // DESede spellings below resolve to "3DESMac".
        put("Mac.3DESMac", "com.solrator.toolkit.security.crypto.mac.TripleDESMac");
        put("Alg.Alias.Mac.3DES-MAC", "3DESMac");
        put("Alg.Alias.Mac.3DES", "3DESMac");

        put("Alg.Alias.Mac.TripleDESMac", "3DESMac");
        put("Alg.Alias.Mac.TripleDES-MAC", "3DESMac");
        put("Alg.Alias.Mac.TripleDES", "3DESMac");

        put("Alg.Alias.Mac.DESedeMac", "3DESMac");
        put("Alg.Alias.Mac.DESede-MAC", "3DESMac");
        put("Alg.Alias.Mac.DESede", "3DESMac");

        // key generator algs
        // key algs
        put("KeyGenerator.DES", "iaik.security.cipher.DESKeyGenerator");
        // For key generators the standard name is "3DES" with "DESede" as its alias, the reverse
        // of the Cipher entries, where "DESede" is standard.
        put("KeyGenerator.3DES", "iaik.security.cipher.TripleDESKeyGenerator");
        put("Alg.Alias.KeyGenerator.DESede", "3DES");
        // secret key algs
        put("KeyGenerator.CAST128", "iaik.security.cipher.CAST128KeyGenerator");
        put("Alg.Alias.KeyGenerator.CAST5", "CAST128");
        put("Alg.Alias.KeyGenerator.CAST", "CAST128");
        put("KeyGenerator.RC2", "iaik.security.cipher.RC2KeyGenerator");
        put("KeyGenerator.RC4", "iaik.security.cipher.RC4KeyGenerator");

        // Key Factories, 2
        // key pair algs
        put("KeyFactory.RSA", "iaik.security.rsa.RSAKeyFactory");
        put("KeyFactory.DSA", "iaik.security.dsa.DSAKeyFactory");
        put("Alg.Alias.KeyFactory.1.2.840.10040.4.1", "DSA");

        // Algorithm Parameters, 4
        put("AlgorithmParameters.PasswordBasedMac", "com.solrator.toolkit.asn1.structures.PasswordBasedMacParameters");
        // Parameter classes for CAST5 encryption, CAST5 MAC, password-based MAC and IDEA; these
        // carry IVs or salts for the matching algorithms.
        put("AlgorithmParameters.Cast5", "iaik.security.cipher.CAST128Parameters");
        put("AlgorithmParameters.Cast5Mac", "com.solrator.toolkit.asn1.structures.Cast5MacParameters");
        put("AlgorithmParameters.IDEA", "com.solrator.toolkit.security.provider.IDEAParameters");

        // SecureRandoms, 2
        put("SecureRandom.ANSI", "com.solrator.toolkit.security.crypto.random.X9_31usingAES256");
        put("SecureRandom.X917", "com.solrator.toolkit.security.crypto.random.X9_31using3DES");

        // Entrust Extensions
        // credentials
        put("KeyStore.Entrust", "com.solrator.toolkit.credentials.EntrustKeyStoreSpi");

        // X509Extensions

        Util.loadClass("iaik.asn1.ASN1", true);
        // Loads the ASN.1 support classes and X509Extensions up front, before the register calls
        // below use X509Extensions.
        Util.loadClass("iaik.asn1.structures.AlgorithmID", true);

        Util.loadClass("iaik.x509.X509Extensions", true);

        // Each register call uses the same pattern: if the static field already holds the Class it
        // is reused, otherwise classForName loads it and the assignment inside the expression
        // caches it for later constructions.
        X509Extensions.register(CertificateIssuer.oid, certificateIssuerClass != null ? certificateIssuerClass : (certificateIssuerClass = classForName("iaik.x509.extensions.CertificateIssuer")));
        X509Extensions.register(HoldInstructionCode.oid, holdInstructionCodeClass != null ? holdInstructionCodeClass : (holdInstructionCodeClass = classForName("iaik.x509.extensions.HoldInstructionCode")));
        X509Extensions.register(InvalidityDate.oid, invalidityDateClass != null ? invalidityDateClass : (invalidityDateClass = classForName("iaik.x509.extensions.InvalidityDate")));
        X509Extensions.register(IssuingDistributionPoint.oid, issuingDistributionPointClass != null ? issuingDistributionPointClass : (issuingDistributionPointClass = classForName("iaik.x509.extensions.IssuingDistributionPoint")));

        // These five extensions come from the toolkit's own extensions package rather than from
        // IAIK, and each is registered under its class's oid constant.
        X509Extensions.register(EntrustVersInfo.oid, entrustVersInfoClass != null ? entrustVersInfoClass : (entrustVersInfoClass = classForName("com.solrator.toolkit.x509.extensions.EntrustVersInfo")));
        X509Extensions.register(KeyAttributes.oid, keyAttributesClass != null ? keyAttributesClass : (keyAttributesClass = classForName("com.solrator.toolkit.x509.extensions.KeyAttributes")));
        X509Extensions.register(OldAuthorityKeyIdentifier.oid, oldAuthorityKeyIdentifierClass != null ? oldAuthorityKeyIdentifierClass : (oldAuthorityKeyIdentifierClass = classForName("com.solrator.toolkit.x509.extensions.OldAuthorityKeyIdentifier")));
        X509Extensions.register(OldBasicConstraints.oid, oldBasicConstraintsClass != null ? oldBasicConstraintsClass : (oldBasicConstraintsClass = classForName("com.solrator.toolkit.x509.extensions.OldBasicConstraints")));
        X509Extensions.register(OldCRLDistributionPoints.oid, oldCRLDistributionPointsClass != null ? oldCRLDistributionPointsClass : (oldCRLDistributionPointsClass = classForName("com.solrator.toolkit.x509.extensions.OldCRLDistributionPoints")));

        // By this point issuingDistributionPointClass has already been set by the earlier
        // IssuingDistributionPoint registration, so this call reuses the cached Class and no
        // second lookup happens.
        X509Extensions.register(IssuingDistributionPoint.oid, issuingDistributionPointClass != null ? issuingDistributionPointClass : (issuingDistributionPointClass = classForName("iaik.x509.extensions.IssuingDistributionPoint")));
    }

    /**
     * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError, keeping the
     * message, so the lookup can sit inside an expression in the constructor without a throws
     * clause.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Static caches for the extension classes, shared by all provider instances; each stays null
     * until the first constructor run fills it.
     */
    static Class certificateIssuerClass;
    static Class holdInstructionCodeClass;
    static Class invalidityDateClass;
    static Class issuingDistributionPointClass;
    static Class entrustVersInfoClass;
    static Class keyAttributesClass;
    static Class oldAuthorityKeyIdentifierClass;
    static Class oldBasicConstraintsClass;
    static Class oldCRLDistributionPointsClass;
}
