package iaik.pkcs.pkcs8;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Hashtable;

/**
 * A PKCS#8 PrivateKeyInfo: the base of the private keys of this library. A subclass decodes and
 * encodes the privateKey octets; this class handles the surrounding structure.
 */
public abstract class PrivateKeyInfo implements PrivateKey {

  private static final long serialVersionUID = 1L;

  /** OID -> name of the class implementing keys of that algorithm */
  private static final Hashtable implementations = new Hashtable();

  static {
    // Lookup is by OID. Two OIDs each for DSA and for DH map to the same class.
    implementations.put(ObjectID.Algorithms.dsa, "iaik.security.dsa.DSAPrivateKey");
    implementations.put(ObjectID.Algorithms.id_dsa, "iaik.security.dsa.DSAPrivateKey");
    implementations.put(ObjectID.Algorithms.rsaEncryption, "iaik.security.rsa.RSAPrivateKey");
    implementations.put(ObjectID.Algorithms.dhPublicNumber, "iaik.security.dh.ESDHPrivateKey");
    implementations.put(ObjectID.Algorithms.esdhKeyAgreement, "iaik.security.dh.ESDHPrivateKey");
  }

  /** The algorithm of the key, with its parameters. */
  protected AlgorithmID private_key_algorithm;

  private byte[] encoded;

  protected PrivateKeyInfo() {
  }

  protected PrivateKeyInfo(byte[] encoded) throws InvalidKeyException {
    try {
      decode(DerCoder.decode(encoded));
    } catch (CodingException ex) {
      throw new InvalidKeyException("Invalid PrivateKeyInfo: " + ex.getMessage());
    }
  }

  protected PrivateKeyInfo(ASN1Object obj) throws InvalidKeyException {
    decode(obj);
  }

  protected PrivateKeyInfo(InputStream is) throws InvalidKeyException, IOException {
    try {
      decode(DerCoder.decode(is));
    } catch (CodingException ex) {
      throw new InvalidKeyException("Invalid PrivateKeyInfo: " + ex.getMessage());
    }
  }

  /** Registers the class implementing keys of an algorithm. */
  public static void register(ObjectID algorithm, Class implementation) {
    // Only the class name is kept and loaded later by Class.forName. A later registration for the
    // same OID replaces the earlier one.
    implementations.put(algorithm, implementation.getName());
  }

  /**
   * Returns the private key of a PKCS#8 encoding: an instance of the class registered for its
   * algorithm, or else one from the installed providers.
   */
  public static PrivateKey getPrivateKey(byte[] encoded) throws InvalidKeyException {
    AlgorithmID alg;
    try {
      ASN1Object obj = DerCoder.decode(encoded);
      // A PrivateKeyInfo starts with its version INTEGER. An EncryptedPrivateKeyInfo, which starts
      // with a SEQUENCE, is rejected here.
      if (!(obj.getComponentAt(0) instanceof INTEGER))
        throw new InvalidKeyException("Not a PrivateKeyInfo");
      alg = new AlgorithmID(obj.getComponentAt(1));
    } catch (CodingException | RuntimeException ex) {
      throw new InvalidKeyException("Invalid PrivateKeyInfo: " + ex.getMessage());
    }
    // A registered class needs a public constructor taking the encoded bytes. If it lacks one, or
    // the class cannot be loaded, the providers are tried instead.
    String impl = (String) implementations.get(alg.getAlgorithm());
    if (impl != null) {
      try {
        Class c = Class.forName(impl);
        return (PrivateKey) c.getConstructor(new Class[] { byte[].class })
            .newInstance(new Object[] { encoded });
      } catch (java.lang.reflect.InvocationTargetException ex) {
        // An error thrown inside the constructor surfaces as InvalidKeyException, and the original
        // is kept when it already is one.
        Throwable t = ex.getTargetException();
        throw (t instanceof InvalidKeyException) ? (InvalidKeyException) t
            : new InvalidKeyException(t.toString());
      } catch (ReflectiveOperationException ex) {
        // not available: use the providers
      }
    }
    try {
      // The provider path gets the whole PKCS#8 encoding.
      KeyFactory kf = alg.getKeyFactoryInstance();
      return kf.generatePrivate(new PKCS8EncodedKeySpec(encoded));
    } catch (NoSuchAlgorithmException | java.security.spec.InvalidKeySpecException ex) {
      throw new InvalidKeyException("Cannot create a " + alg.getName() + " private key: " + ex);
    }
  }

  public static PrivateKey getPrivateKey(ASN1Object obj) throws InvalidKeyException {
    // Goes through DER so both overloads share one path.
    return getPrivateKey(DerCoder.encode(obj));
  }

  /** Sets the key from the content of the privateKey OCTET STRING. */
  protected abstract void decode(byte[] privateKey) throws InvalidKeyException;

  /** Returns the content of the privateKey OCTET STRING. */
  protected abstract byte[] encode();

  /**
   * Component 0, the version, is not checked; component 1 is the algorithm and component 2 the key
   * octets. Any wrong shape becomes InvalidKeyException.
   */
  public void decode(ASN1Object obj) throws InvalidKeyException {
    try {
      private_key_algorithm = new AlgorithmID(obj.getComponentAt(1));
      decode((byte[]) ((OCTET_STRING) obj.getComponentAt(2)).getValue());
      // Cached only after the subclass has accepted the key, so getEncoded returns the decoded
      // input.
      encoded = DerCoder.encode(obj);
    } catch (CodingException | RuntimeException ex) {
      throw new InvalidKeyException("Invalid PrivateKeyInfo: " + ex.getMessage());
    }
  }

  /** Builds the encoding once the algorithm and the key are set. */
  protected void createPrivateKeyInfo() {
    // Version 0; no attributes are written.
    SEQUENCE s = new SEQUENCE();
    s.addComponent(new INTEGER(0));
    s.addComponent(private_key_algorithm.toASN1Object());
    s.addComponent(new OCTET_STRING(encode()));
    encoded = DerCoder.encode(s);
  }

  public ASN1Object toASN1Object() {
    try {
      // Decoded from the encoding, so each call returns a new object.
      return DerCoder.decode(getEncoded());
    } catch (CodingException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public byte[] getEncoded() {
    // Built on first use for keys set without decoding. Once cached, the encoding is not rebuilt,
    // so later key changes need createPrivateKeyInfo again.
    if (encoded == null)
      createPrivateKeyInfo();
    // Cloned so callers cannot alter the cache.
    return encoded.clone();
  }

  public String getFormat() {
    return "PKCS#8";
  }

  public AlgorithmID getAlgorithmID() {
    return private_key_algorithm;
  }

  public String toString() {
    return getAlgorithm() + " private key";
  }
}
