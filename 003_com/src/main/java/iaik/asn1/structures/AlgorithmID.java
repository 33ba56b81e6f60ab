package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.NULL;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;

/**
 * An AlgorithmIdentifier: an algorithm OID and optional parameters. Each known OID has a name, an
 * implementation name and the JCA names under which its engines are looked up (the first
 * installed provider that has one of them serves it).
 */
public class AlgorithmID implements ASN1Type, Cloneable, java.io.Serializable {

  /** OID -> String[] { name, implementation name, JCA names... } */
  private static final Hashtable registry = new Hashtable();
  /** OID -> key algorithm name */
  private static final Hashtable keyNames = new Hashtable();

  private ObjectID algorithm;
  private ASN1Object parameter;
  /**
   * When false, toASN1Object leaves out an absent parameter instead of writing NULL.
   */
  private boolean encodeAbsentParametersAsNull = true;

  /** For subclasses. */
  public AlgorithmID() {
  }

  public AlgorithmID(ObjectID algorithm) {
    this.algorithm = algorithm;
  }

  public AlgorithmID(ObjectID algorithm, ASN1Object parameter) {
    this.algorithm = algorithm;
    this.parameter = parameter;
  }

  /**
   * Creates an identifier and registers its name and implementation name.
   */
  public AlgorithmID(String oid, String name, String implementationName) {
    // Registers with no JCA names. If the OID is already registered, the earlier entry stays.
    this(new ObjectID(oid, name), name, implementationName, new String[0], null);
  }

  private AlgorithmID(ObjectID oid, String name, String implementationName, String[] jcaNames,
      String keyName) {
    this.algorithm = oid;
    // Entry layout is { name, implementation name, JCA names... }.
    String[] entry = new String[2 + jcaNames.length];
    entry[0] = name;
    entry[1] = implementationName;
    System.arraycopy(jcaNames, 0, entry, 2, jcaNames.length);
    // The first registration of an OID wins, and later ones with the same OID change nothing in
    // the tables.
    if (!registry.containsKey(oid))
      registry.put(oid, entry);
    if (keyName != null && !keyNames.containsKey(oid))
      keyNames.put(oid, keyName);
  }

  public AlgorithmID(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  /** Reads an AlgorithmIdentifier from the stream. */
  public AlgorithmID(DerInputStream is) throws IOException {
    try {
      decode(DerCoder.decode(is));
    } catch (CodingException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  /**
   * impl becomes entry[1] and keyName becomes the name tried first for key engines. For des_CBC
   * the key lookups try "DES" before the cipher names.
   */
  private static AlgorithmID known(ObjectID oid, String impl, String keyName, String[] jca) {
    return new AlgorithmID(oid, oid.getName(), impl, jca, keyName);
  }

  /**
   * Changes the given instance, which here is the shared constant.
   */
  private static AlgorithmID absent(AlgorithmID id) {
    id.encodeAbsentParametersAsNull = false;
    return id;
  }

  private static String[] n(String... names) {
    return names;
  }

  /**
   * Static fields initialize in textual order, so these constants must stay below registry and
   * keyNames, which known() fills. The constants are single shared instances, so setParameter on
   * one changes it for every user.
   */
  public static final AlgorithmID md2 = known(ObjectID.Algorithms.md2, "MD2", null, n("MD2"));
  public static final AlgorithmID md5 = known(ObjectID.Algorithms.md5, "MD5", null, n("MD5"));
  public static final AlgorithmID sha = known(ObjectID.Algorithms.sha, "SHA", null, n("SHA-1", "SHA"));
  public static final AlgorithmID sha1 = known(ObjectID.Algorithms.id_sha1, "SHA1", null, n("SHA-1", "SHA1"));
  public static final AlgorithmID sha256 = known(ObjectID.Algorithms.id_sha256, "SHA256", null, n("SHA-256", "SHA256"));
  public static final AlgorithmID sha384 = known(ObjectID.Algorithms.id_sha384, "SHA384", null, n("SHA-384", "SHA384"));
  public static final AlgorithmID sha512 = known(ObjectID.Algorithms.id_sha512, "SHA512", null, n("SHA-512", "SHA512"));

  public static final AlgorithmID rsaEncryption = known(ObjectID.Algorithms.rsaEncryption, "RSA", "RSA", n("RSA/ECB/PKCS1Padding", "RSA"));
  /**
   * The same instance as rsaEncryption, not a copy.
   */
  public static final AlgorithmID rsa = rsaEncryption;
  public static final AlgorithmID rsaESOAEP = known(ObjectID.Algorithms.rsaESOAEP, "RSA-OAEP", "RSA", n("RSA/ECB/OAEPWithSHA1AndMGF1Padding", "RSA/ECB/OAEPPadding"));
  public static final AlgorithmID md2WithRSAEncryption = known(ObjectID.Algorithms.md2WithRSAEncryption, "MD2withRSA", "RSA", n("MD2withRSA"));
  public static final AlgorithmID md5WithRSAEncryption = known(ObjectID.Algorithms.md5WithRSAEncryption, "MD5withRSA", "RSA", n("MD5withRSA"));
  public static final AlgorithmID sha1WithRSAEncryption = known(ObjectID.Algorithms.sha1WithRSAEncryption, "SHA1withRSA", "RSA", n("SHA1withRSA"));
  public static final AlgorithmID sha256WithRSAEncryption = known(ObjectID.Algorithms.sha256WithRSAEncryption, "SHA256withRSA", "RSA", n("SHA256withRSA"));
  public static final AlgorithmID sha384WithRSAEncryption = known(ObjectID.Algorithms.sha384WithRSAEncryption, "SHA384withRSA", "RSA", n("SHA384withRSA"));
  public static final AlgorithmID sha512WithRSAEncryption = known(ObjectID.Algorithms.sha512WithRSAEncryption, "SHA512withRSA", "RSA", n("SHA512withRSA"));
  public static final AlgorithmID md5WithRSASignature = known(ObjectID.Algorithms.md5WithRSASignature, "MD5withRSA", "RSA", n("MD5withRSA"));
  public static final AlgorithmID shaWithRSASignature = known(ObjectID.Algorithms.shaWithRSASignature, "SHA1withRSA", "RSA", n("SHA1withRSA"));
  public static final AlgorithmID sha1WithRSASignature = known(ObjectID.Algorithms.sha1WithRSASignature, "SHA1withRSA", "RSA", n("SHA1withRSA"));

  /**
   * DSA and EC identifiers leave out an absent parameter instead of encoding NULL.
   */
  public static final AlgorithmID dsa = absent(known(ObjectID.Algorithms.dsa, "DSA", "DSA", n("SHA1withDSA", "DSA")));
  public static final AlgorithmID dsaX957 = absent(known(ObjectID.Algorithms.id_dsa, "DSA", "DSA", n("SHA1withDSA", "DSA")));
  public static final AlgorithmID dsaWithSHA = absent(known(ObjectID.Algorithms.dsaWithSHA, "DSA", "DSA", n("SHA1withDSA", "DSA")));
  public static final AlgorithmID dsaWithSHA1 = absent(known(ObjectID.Algorithms.dsaWithSHA1, "DSA", "DSA", n("SHA1withDSA", "DSA")));
  public static final AlgorithmID dsaWithSHA1_ = absent(known(ObjectID.Algorithms.id_dsa_with_sha1, "DSA", "DSA", n("SHA1withDSA", "DSA")));
  public static final AlgorithmID ecPublicKey = absent(known(ObjectID.Algorithms.ecPublicKey, "EC", "EC", n("EC")));
  public static final AlgorithmID ecdsaWithSHA1 = absent(known(ObjectID.Algorithms.ecdsaWithSHA1, "ECDSA", "EC", n("SHA1withECDSA", "ECDSA")));
  public static final AlgorithmID dhKeyAgreement = known(ObjectID.Algorithms.dhKeyAgreement, "DH", "DH", n("DH"));
  public static final AlgorithmID esdhKeyAgreement = known(ObjectID.Algorithms.esdhKeyAgreement, "ESDH", "ESDH", n("ESDH"));

  public static final AlgorithmID des_CBC = known(ObjectID.Algorithms.desCBC, "DES/CBC/PKCS5Padding", "DES", n("DES/CBC/PKCS5Padding"));
  public static final AlgorithmID des_EDE3_CBC = known(ObjectID.Algorithms.des_EDE3_CBC, "DESede/CBC/PKCS5Padding", "DESede", n("DESede/CBC/PKCS5Padding"));
  public static final AlgorithmID rc2_CBC = known(ObjectID.Algorithms.rc2CBC, "RC2/CBC/PKCS5Padding", "RC2", n("RC2/CBC/PKCS5Padding"));
  public static final AlgorithmID arcfour = known(ObjectID.Algorithms.rc4, "RC4", "RC4", n("RC4", "ARCFOUR"));
  public static final AlgorithmID cast5_CBC = known(ObjectID.Algorithms.cast5CBC, "CAST128/CBC/PKCS5Padding", "CAST5", n("CAST5/CBC/PKCS5Padding", "CAST128/CBC/PKCS5Padding"));
  public static final AlgorithmID idea_CBC = known(ObjectID.Algorithms.ideaCBC, "IDEA/CBC/PKCS5Padding", "IDEA", n("IDEA/CBC/PKCS5Padding"));
  public static final AlgorithmID aes_128_ECB = known(ObjectID.Algorithms.id_aes128_ECB, "AES/ECB/PKCS5Padding", "AES", n("AES/ECB/PKCS5Padding"));
  public static final AlgorithmID aes_128_CBC = known(ObjectID.Algorithms.id_aes128_CBC, "AES/CBC/PKCS5Padding", "AES", n("AES/CBC/PKCS5Padding"));
  public static final AlgorithmID aes_192_ECB = known(ObjectID.Algorithms.id_aes192_ECB, "AES/ECB/PKCS5Padding", "AES", n("AES/ECB/PKCS5Padding"));
  public static final AlgorithmID aes_192_CBC = known(ObjectID.Algorithms.id_aes192_CBC, "AES/CBC/PKCS5Padding", "AES", n("AES/CBC/PKCS5Padding"));
  public static final AlgorithmID aes_256_ECB = known(ObjectID.Algorithms.id_aes256_ECB, "AES/ECB/PKCS5Padding", "AES", n("AES/ECB/PKCS5Padding"));
  public static final AlgorithmID aes_256_CBC = known(ObjectID.Algorithms.id_aes256_CBC, "AES/CBC/PKCS5Padding", "AES", n("AES/CBC/PKCS5Padding"));
  public static final AlgorithmID cms_3DES_wrap = known(ObjectID.Algorithms.cms3DESwrap, "DESedeWrap", "DESede", n("DESedeWrap"));

  public static final AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC = known(ObjectID.Algorithms.pbeWithSHAAnd3_KeyTripleDES_CBC, "PbeWithSHAAnd3_KeyTripleDES_CBC", "PKCS#12", n("PbeWithSHAAnd3_KeyTripleDES_CBC", "PBEWithSHA1AndDESede", "PBEWithSHAAnd3-KeyTripleDES-CBC"));
  public static final AlgorithmID pbeWithSHAAnd40BitRC2_CBC = known(ObjectID.Algorithms.pbeWithSHAAnd40BitRC2_CBC, "PbeWithSHAAnd40BitRC2_CBC", "PBEWithSHA1AndRC2_40", n("PbeWithSHAAnd40BitRC2_CBC", "PBEWithSHA1AndRC2_40", "PBEWithSHAAnd40BitRC2-CBC"));
  public static final AlgorithmID pbeWithMD5AndDES_CBC = known(ObjectID.Algorithms.pbeWithMD5AndDES_CBC, "PbeWithMD5AndDES_CBC", "PBEWithMD5AndDES", n("PbeWithMD5AndDES_CBC", "PBEWithMD5AndDES"));

  public static final AlgorithmID hMAC_SHA1 = known(ObjectID.Algorithms.id_hmacWithSHA1, "HmacSHA1", "HmacSHA1", n("HmacSHA1"));
  public static final AlgorithmID hMAC_MD5 = known(ObjectID.Algorithms.id_hmacWithMD5, "HmacMD5", "HmacMD5", n("HmacMD5"));

  public ObjectID getAlgorithm() {
    return algorithm;
  }

  public ASN1Object getParameter() {
    return parameter;
  }

  public void setParameter(ASN1Object parameter) {
    this.parameter = parameter;
  }

  /** Whether absent parameters are encoded as NULL (the default) or left out. */
  public void encodeAbsentParametersAsNull(boolean asNull) {
    encodeAbsentParametersAsNull = asNull;
  }

  private String[] entry() {
    return (String[]) registry.get(algorithm);
  }

  /** Returns the name of the algorithm. */
  public String getName() {
    // An unregistered OID falls back to the ObjectID's own name.
    String[] e = entry();
    return (e != null) ? e[0] : algorithm.getName();
  }

  /** Returns the implementation name (as "RSA", "DSA", "SHA1"), or the OID name. */
  public String getImplementationName() {
    String[] e = entry();
    return (e != null) ? e[1] : algorithm.getName();
  }

  /** The names to look engines up by: the JCA names, the implementation name, the OID. */
  private String[] names(boolean key) {
    // Order: key name (key engines only), JCA names, implementation name, then the dotted OID.
    // Duplicates are kept, so des_CBC's cipher lookup tries "DES/CBC/PKCS5Padding" twice.
    String[] e = entry();
    java.util.Vector v = new java.util.Vector();
    if (key && keyNames.get(algorithm) != null)
      v.addElement(keyNames.get(algorithm));
    if (e != null) {
      for (int i = 2; i < e.length; i++)
        v.addElement(e[i]);
      v.addElement(e[1]);
    }
    // The OID is always last, so the list is never empty, even for an unregistered OID.
    v.addElement(algorithm.getID());
    String[] r = new String[v.size()];
    v.copyInto(r);
    return r;
  }

  private interface Lookup {
    Object get(String name, String provider) throws GeneralSecurityException;
  }

  /**
   * Returns the first engine any name yields. A null provider means any installed provider.
   */
  private Object lookup(boolean key, String provider, Lookup lookup)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    String[] names = names(key);
    GeneralSecurityException first = null;
    for (int i = 0; i < names.length; i++) {
      try {
        return lookup.get(names[i], provider);
      } catch (NoSuchProviderException ex) {
        throw ex;
      } catch (GeneralSecurityException ex) {
        // Keeps only the first failure for the message. It is never null here because at least one
        // name was tried.
        if (first == null)
          first = ex;
      }
    }
    throw new NoSuchAlgorithmException("No implementation of " + getName() + " ("
        + algorithm.getID() + ") found: " + first);
  }

  /**
   * With a null provider the lambdas call getInstance(name), which throws no
   * NoSuchProviderException, so this catch only fits the signature.
   */
  public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
    try {
      return getMessageDigestInstance(null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  public MessageDigest getMessageDigestInstance(String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    // Digest, Signature, Cipher and KeyAgreement lookups skip the key name.
    return (MessageDigest) lookup(false, provider, (n, p) -> (p == null)
        ? MessageDigest.getInstance(n) : MessageDigest.getInstance(n, p));
  }

  public Signature getSignatureInstance() throws NoSuchAlgorithmException {
    try {
      return getSignatureInstance(null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  public Signature getSignatureInstance(String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    return (Signature) lookup(false, provider, (n, p) -> (p == null)
        ? Signature.getInstance(n) : Signature.getInstance(n, p));
  }

  public Cipher getCipherInstance() throws NoSuchAlgorithmException {
    try {
      return getCipherInstance(null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  public Cipher getCipherInstance(String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    return (Cipher) lookup(false, provider, (n, p) -> (p == null)
        ? Cipher.getInstance(n) : Cipher.getInstance(n, p));
  }

  public KeyAgreement getKeyAgreementInstance() throws NoSuchAlgorithmException {
    try {
      return getKeyAgreementInstance(null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  public KeyAgreement getKeyAgreementInstance(String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    return (KeyAgreement) lookup(false, provider, (n, p) -> (p == null)
        ? KeyAgreement.getInstance(n) : KeyAgreement.getInstance(n, p));
  }

  public KeyFactory getKeyFactoryInstance() throws NoSuchAlgorithmException {
    try {
      return getKeyFactoryInstance(null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  public KeyFactory getKeyFactoryInstance(String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    // Key engines try the key name first, e.g. "RSA" for sha256WithRSAEncryption.
    return (KeyFactory) lookup(true, provider, (n, p) -> (p == null)
        ? KeyFactory.getInstance(n) : KeyFactory.getInstance(n, p));
  }

  public KeyGenerator getKeyGeneratorInstance() throws NoSuchAlgorithmException {
    try {
      return getKeyGeneratorInstance(null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  public KeyGenerator getKeyGeneratorInstance(String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    return (KeyGenerator) lookup(true, provider, (n, p) -> (p == null)
        ? KeyGenerator.getInstance(n) : KeyGenerator.getInstance(n, p));
  }

  public KeyPairGenerator getKeyPairGeneratorInstance() throws NoSuchAlgorithmException {
    try {
      return getKeyPairGeneratorInstance(null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  public KeyPairGenerator getKeyPairGeneratorInstance(String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    return (KeyPairGenerator) lookup(true, provider, (n, p) -> (p == null)
        ? KeyPairGenerator.getInstance(n) : KeyPairGenerator.getInstance(n, p));
  }

  public SecretKeyFactory getSecretKeyFactoryInstance() throws NoSuchAlgorithmException {
    try {
      return getSecretKeyFactoryInstance(null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  public SecretKeyFactory getSecretKeyFactoryInstance(String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    return (SecretKeyFactory) lookup(true, provider, (n, p) -> (p == null)
        ? SecretKeyFactory.getInstance(n) : SecretKeyFactory.getInstance(n, p));
  }

  /** Returns the parameters as AlgorithmParameters of the implementation, or null if none. */
  public AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException {
    try {
      return getAlgorithmParameters(null, null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  /** Returns the parameters as AlgorithmParameters of the given algorithm, or null if none. */
  public AlgorithmParameters getAlgorithmParameters(String algorithmName)
      throws NoSuchAlgorithmException {
    try {
      return getAlgorithmParameters(algorithmName, null);
    } catch (NoSuchProviderException ex) {
      throw new NoSuchAlgorithmException(ex.getMessage());
    }
  }

  /**
   * Returns the parameters as AlgorithmParameters of the given algorithm (the key algorithm if
   * null) from the given provider (any if null), or null if there are no parameters.
   */
  public AlgorithmParameters getAlgorithmParameters(String algorithmName, String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    // A missing or NULL parameter gives null without looking up any engine.
    if (parameter == null || parameter.isA(ASN.NULL))
      return null;
    // Encoded once and reused for every name tried.
    final byte[] encoded = DerCoder.encode(parameter);
    Lookup l = (n, p) -> {
      AlgorithmParameters params = (p == null) ? AlgorithmParameters.getInstance(n)
          : AlgorithmParameters.getInstance(n, p);
      try {
        params.init(encoded);
      } catch (IOException ex) {
        // Turning an init failure into NoSuchAlgorithmException lets lookup move on to the next
        // name.
        throw new NoSuchAlgorithmException("Cannot decode parameters for " + n + ": " + ex);
      }
      return params;
    };
    // An explicit name is the only one tried, and other failures become NoSuchAlgorithmException.
    if (algorithmName != null) {
      try {
        return (AlgorithmParameters) l.get(algorithmName, provider);
      } catch (NoSuchAlgorithmException | NoSuchProviderException ex) {
        throw ex;
      } catch (GeneralSecurityException ex) {
        throw new NoSuchAlgorithmException(ex.toString());
      }
    }
    // Without a name, the key name is tried first, e.g. "DES" for des_CBC parameters.
    return (AlgorithmParameters) lookup(true, provider, l);
  }

  /** Sets the parameters from the encoding of the given AlgorithmParameters. */
  public void setAlgorithmParameters(AlgorithmParameters params) {
    try {
      // A null argument clears the parameter, so toASN1Object then writes NULL or nothing,
      // depending on the flag.
      parameter = (params == null) ? null : DerCoder.decode(params.getEncoded());
    } catch (IOException | CodingException ex) {
      throw new IllegalArgumentException("Cannot encode parameters: " + ex.getMessage());
    }
  }

  public void decode(ASN1Object obj) throws CodingException {
    // Requires a SEQUENCE of one or two components with an ObjectID first.
    if (!(obj instanceof SEQUENCE) || obj.countComponents() < 1 || obj.countComponents() > 2
        || !(obj.getComponentAt(0) instanceof ObjectID))
      throw new CodingException("Invalid AlgorithmIdentifier");
    algorithm = (ObjectID) obj.getComponentAt(0);
    // A NULL component is kept as the parameter, so re-encoding writes it back whatever the flag
    // says.
    parameter = (obj.countComponents() == 2) ? obj.getComponentAt(1) : null;
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(algorithm);
    // Three cases: the parameter itself, NULL, or nothing.
    if (parameter != null)
      s.addComponent(parameter);
    else if (encodeAbsentParametersAsNull)
      s.addComponent(new NULL());
    return s;
  }

  public byte[] getEncoded() {
    return DerCoder.encode(toASN1Object());
  }

  /** Two AlgorithmIDs are equal if their OIDs are. */
  public boolean equals(Object o) {
    // Parameters are ignored, so sha256 with NULL and sha256 without parameters are equal.
    return (o instanceof AlgorithmID) && algorithm.equals(((AlgorithmID) o).algorithm);
  }

  /**
   * Hashes only the OID, which keeps it consistent with equals.
   */
  public int hashCode() {
    return algorithm.hashCode();
  }

  public Object clone() {
    AlgorithmID c;
    try {
      c = (AlgorithmID) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new InternalError(ex.toString());
    }
    // The parameter is cloned, while the ObjectID stays shared with the copy.
    if (parameter != null)
      c.parameter = (ASN1Object) parameter.clone();
    return c;
  }

  public String toString() {
    return getName();
  }
}
