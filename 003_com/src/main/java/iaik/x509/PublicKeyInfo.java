package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Hashtable;

/**
 * A SubjectPublicKeyInfo: the base of the public keys of this library. A subclass decodes and
 * encodes the subjectPublicKey bits; this class handles the surrounding structure.
 */
public abstract class PublicKeyInfo implements PublicKey {

  private static final long serialVersionUID = 1L;

  /** OID -> name of the class implementing keys of that algorithm */
  private static final Hashtable implementations = new Hashtable();

  static {
    // Maps OIDs to class names, not classes, so a missing implementation shows up only at lookup
    // and then falls back to the providers.
    implementations.put(ObjectID.Algorithms.dsa, "iaik.security.dsa.DSAPublicKey");
    implementations.put(ObjectID.Algorithms.id_dsa, "iaik.security.dsa.DSAPublicKey");
    implementations.put(ObjectID.Algorithms.rsaEncryption, "iaik.security.rsa.RSAPublicKey");
    implementations.put(ObjectID.Algorithms.dhPublicNumber, "iaik.security.dh.ESDHPublicKey");
    implementations.put(ObjectID.Algorithms.esdhKeyAgreement, "iaik.security.dh.ESDHPublicKey");
  }

  /** The algorithm of the key, with its parameters. */
  protected AlgorithmID public_key_algorithm;

  private byte[] encoded;

  protected PublicKeyInfo() {
  }

  protected PublicKeyInfo(byte[] encoded) throws InvalidKeyException {
    try {
      // This calls the ASN1Object overload of decode, not the abstract one on the raw key bits.
      decode(DerCoder.decode(encoded));
    } catch (CodingException ex) {
      throw new InvalidKeyException("Invalid SubjectPublicKeyInfo: " + ex.getMessage());
    }
  }

  protected PublicKeyInfo(ASN1Object obj) throws InvalidKeyException {
    decode(obj);
  }

  protected PublicKeyInfo(InputStream is) throws InvalidKeyException, IOException {
    try {
      decode(DerCoder.decode(is));
    } catch (CodingException ex) {
      throw new InvalidKeyException("Invalid SubjectPublicKeyInfo: " + ex.getMessage());
    }
  }

  /** Registers the class implementing keys of an algorithm. */
  public static void register(ObjectID algorithm, Class implementation) {
    // Only the class name is stored. The class is loaded again with Class.forName on each lookup
    // and must have a public constructor taking the encoded byte[].
    implementations.put(algorithm, implementation.getName());
  }

  /**
   * Returns the public key of a SubjectPublicKeyInfo encoding: an instance of the class
   * registered for its algorithm, or else one from the installed providers.
   */
  public static PublicKey getPublicKey(byte[] encoded) throws InvalidKeyException {
    AlgorithmID alg;
    try {
      // Only the AlgorithmID is read here to pick the implementation. The rest of the structure is
      // checked by the chosen constructor or KeyFactory.
      alg = new AlgorithmID(DerCoder.decode(encoded).getComponentAt(0));
    } catch (CodingException | RuntimeException ex) {
      throw new InvalidKeyException("Invalid SubjectPublicKeyInfo: " + ex.getMessage());
    }
    String impl = (String) implementations.get(alg.getAlgorithm());
    if (impl != null) {
      try {
        Class c = Class.forName(impl);
        // The constructor is found by reflection, so a registered class without a public (byte[])
        // constructor silently falls through to the providers.
        return (PublicKey) c.getConstructor(new Class[] { byte[].class })
            .newInstance(new Object[] { encoded });
      } catch (java.lang.reflect.InvocationTargetException ex) {
        // An InvalidKeyException raised by the key class is rethrown unchanged; any other failure
        // is wrapped with its toString.
        Throwable t = ex.getTargetException();
        throw (t instanceof InvalidKeyException) ? (InvalidKeyException) t
            : new InvalidKeyException(t.toString());
      } catch (ReflectiveOperationException ex) {
        // not available: use the providers
      }
    }
    try {
      // This is reached both when no class is registered and when the registered one cannot be
      // loaded or instantiated.
      KeyFactory kf = alg.getKeyFactoryInstance();
      return kf.generatePublic(new X509EncodedKeySpec(encoded));
    } catch (NoSuchAlgorithmException | java.security.spec.InvalidKeySpecException ex) {
      throw new InvalidKeyException("Cannot create a " + alg.getName() + " public key: " + ex);
    }
  }

  public static PublicKey getPublicKey(ASN1Object obj) throws InvalidKeyException {
    // The object is re-encoded so both entry points go through the same byte-based dispatch.
    return getPublicKey(DerCoder.encode(obj));
  }

  /** Sets the subjectPublicKey from its content (the bits of the BIT STRING). */
  protected abstract void decode(byte[] subjectPublicKey) throws InvalidKeyException;

  /** Returns the content of the subjectPublicKey BIT STRING. */
  protected abstract byte[] encode();

  public void decode(ASN1Object obj) throws InvalidKeyException {
    try {
      // The algorithm is set before the subclass decodes the key bits, so the subclass can read
      // the parameters from it.
      public_key_algorithm = new AlgorithmID(obj.getComponentAt(0));
      decode((byte[]) ((BIT_STRING) obj.getComponentAt(1)).getValue());
      // The encoding is stored only after the key bits decoded; on failure it keeps its previous
      // value, while public_key_algorithm may already be replaced.
      encoded = DerCoder.encode(obj);
    } catch (CodingException | RuntimeException ex) {
      throw new InvalidKeyException("Invalid SubjectPublicKeyInfo: " + ex.getMessage());
    }
  }

  /** Builds the encoding once the algorithm and the key are set. */
  protected void createPublicKeyInfo() {
    // Requires public_key_algorithm to be set and encode() to return the key bits.
    SEQUENCE s = new SEQUENCE();
    s.addComponent(public_key_algorithm.toASN1Object());
    s.addComponent(new BIT_STRING(encode()));
    encoded = DerCoder.encode(s);
  }

  public ASN1Object toASN1Object() {
    try {
      // Every call decodes a fresh copy, so changing the result does not touch this key.
      return DerCoder.decode(getEncoded());
    } catch (CodingException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public byte[] getEncoded() {
    // The encoding is built lazily for keys made from their components rather than decoded.
    if (encoded == null)
      createPublicKeyInfo();
    // A copy is returned so callers cannot alter the stored encoding.
    return encoded.clone();
  }

  public String getFormat() {
    return "X.509";
  }

  public AlgorithmID getAlgorithmID() {
    return public_key_algorithm;
  }

  public String toString() {
    return getAlgorithm() + " public key";
  }
}
