package iaik.security.dsa;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.structures.AlgorithmID;
import iaik.utils.InternalErrorException;
import iaik.x509.PublicKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.DSAPublicKeySpec;

/**
 * This is the implementation of a DSA public key. A public key has a public
 * value <I>y</I> and three other numbers (<I>p</I>, <I>q</I>, <I>g</I>)
 * that are shared among a set of DSA keys. These three numbers are often denoted
 * as <I>DSA parameters</I>. See
 * also {@link iaik.security.dsa.DSAParams DSAParams} for details on DSA parameters.
 *
 * <P>The key is encoded as an <i>X.509</i> <code>SubjectPublicKeyInfo</code>.
 *
 * @see         iaik.security.dsa.DSAParams
 * @see         iaik.security.dsa.DSAPrivateKey
 *
 */
public class DSAPublicKey extends PublicKeyInfo
implements java.security.interfaces.DSAPublicKey, Serializable {


  /**
   * An ASN.1 representation of this key.
   *
   */
  private transient ASN1 encoded;

  /**
   * The public key value <I>y</I>.
   *
   */
  private BigInteger publicValue;

  /**
   * The parameters p, q and g for this key.
   *
   */
  private DSAParams params;



 /**
  * Creates a new <code>DSAPublicKey</code> object from a public key
  * <I>y</I> and the DSA parameters <I>p</I>, <I>q</I> and <I>g</I>.
  *
  * @param y the public key value.
  * @param parray The parameters for the key
  */
  public DSAPublicKey(BigInteger y, java.security.interfaces.DSAParams parray) {
    // The parameters are wrapped in a new DSAParams. initKeyInfo must run after both fields are
    // set, because it encodes them.
    this.publicValue = y;
    this.params = new DSAParams(parray);

    initKeyInfo();
  }


  /**
   * Creates a new <code>DSAPublicKey</code> object from a public key
   * <I>y</I> and the DSA parameters <I>p</I>, <I>q</I> and <I>g</I>.
   *
   * @param y the public key value.
   * @param p value of <I>p</I> DSA parameter.
   * @param q value of <I>q</I> DSA parameter.
   * @param g value of <I>g</I> DSA parameter.
   */
  public DSAPublicKey(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
    this.publicValue = y;
    this.params = new DSAParams(p, q, g);

    initKeyInfo();
  }

  /**
   * Creates a new <code>DSAPublicKey</code> object from a <CODE>DSAPublicKeySpec</CODE>.
   *
   * @param keySpec A <CODE>DSAPublicKeySpec</CODE> object
   */
  public DSAPublicKey(DSAPublicKeySpec keySpec) {
    // Only y, p, q and g are taken from the spec.
    this(keySpec.getY(), keySpec.getP(), keySpec.getQ(), keySpec.getG());
  }


  /**
   * Creates a new <code>DSAPublicKey</code> object from an other public key object.
   *
   * @param other A DSA public key object as an interface of type java.security.interfaces.DSAPublicKey
   */
  public DSAPublicKey(java.security.interfaces.DSAPublicKey other) {
    this(other.getY(), other.getParams());
  }


  /**
   * Create a new DSAPublicKey from a DER encoded byte array.
   * This constructor takes a DER encoded <CODE>SubjectPublicKeyInfo</CODE> structure
   * to construct a DSAPublicKey object out of it.
   *
   * @param encoded A byte array holding a DER encoded <CODE>SubjectPublicKeyInfo</CODE>.
   * @exception InvalidKeyException If there occurs an error constructing
   *   the <CODE>DSAPublicKey</CODE> object.
   */
  public DSAPublicKey(byte[] encoded) throws InvalidKeyException {
    // On this path publicValue and params can only be set by decode, which reads
    // public_key_algorithm.
    super(encoded);
  }


  /**
   * Create a new DSAPublicKey from a <CODE>ASN1Object</CODE>.
   * This constructor takes a <CODE>ASN1Object</CODE> structure which holds a
   * <CODE>SubjectPublicKeyInfo</CODE> object to construct a DSAPublicKey object
   * out of it.
   *
   * @param object an ASN.1 object holding a <CODE>SubjectPublicKeyInfo</CODE>.
   * @exception InvalidKeyException If there occurs an error constructing
   *   the <CODE>DSAPublicKey</CODE> object.
   */
  public DSAPublicKey(ASN1Object object) throws InvalidKeyException {
    super(object);
  }


  /**
   * Create a new DSAPublicKey from a DER encoded input stream.
   * This constructor takes a DER encoded input stream of a <CODE>SubjectPublicKeyInfo</CODE>
   * object to construct a DSAPublicKey object out of it.
   *
   * @param  in the input stream with the BER encoded data
   * @exception IOException if there is a problem reading the data from the stream.
   * @exception InvalidKeyException If there occurs an error constructing
   *  the <CODE>DSAPublicKey</CODE> object.
   */
  public DSAPublicKey(InputStream in) throws InvalidKeyException, IOException
  {
    super(in);
  }

  /**
   * Get the public key value <I>y</I>.
   *
   * @return The public key value
   */
  public BigInteger getY() {
    return this.publicValue;
  }


  /**
   * Get the DSA parameters for this key from X.509 subject public key.
   * @return The DSA parameters
   */
  public java.security.interfaces.DSAParams getParams() {
    return this.params;
  }


 /**
  * Get the name of the algorithm of this key, i.e. <code>&quot;DSA&quot;</code>.
  *
  * @return the algorithm name.
  */
  public String getAlgorithm() {
    return "DSA";
  }


 /**
  * Decode the DER encoded data into public key values.
  *
  * @param data the DER encoded data.
  * @exception InvalidKeyException if the DER encoded byte array
  * does not contain a DSA Public Key.
  */
  protected void decode(byte[] data) throws InvalidKeyException {

    try {
      // Any exception in this block becomes an InvalidKeyException whose message is all the caller
      // sees. A payload that is not an INTEGER fails the BigInteger cast and ends up here.
      this.encoded = new ASN1(data);

      // key is stored in ASN.1 as a raw INTEGER
      this.publicValue = (BigInteger)this.encoded.toASN1Object().getValue();

      // get algorithm parameters
      ASN1Object asn1 = this.public_key_algorithm.getParameter();

      // When the algorithm identifier carries no parameters, params stays null. getParams can then
      // return null, and hashCode and equals handle that case.
      if (asn1 != null) {
        this.params = new DSAParams(asn1);
      }
    } catch (Exception e) {
      throw new InvalidKeyException("No DSA public key.");
    }
  }


  /**
   * Get the encoding of the keyinfo object which is stored.
   *
   * @return The encoding of the keyinfo object which is stored.
   */
  protected byte[] encode() {
    // Returns only the INTEGER holding y. The parameters live in public_key_algorithm.
    return this.encoded.toByteArray();
  }

  /**
  * Initialise the fields of the class.
  */
  private void initKeyInfo() {

    try {
        // Cloned because setParameter changes its target. Setting parameters on the shared static
        // AlgorithmID.dsa would affect every other user of it.
        this.public_key_algorithm = (AlgorithmID)AlgorithmID.dsa.clone();
        this.public_key_algorithm.setParameter(this.params.toASN1Object());

        this.encoded = new ASN1(new INTEGER(this.publicValue));
    } catch (CodingException ex) {

        // can never occur
        throw new InternalErrorException(ex);
    }

    // this sets the public_key field in PublicKeyInfo, so the PublicKeyInfo
    // structure will be encoded correctly into a ASN1Object.
    createPublicKeyInfo();
  }


  /**
   * Returns a hashcode for this public key.
   *
   * @return a hashcode for this public key.
   */
  public int hashCode() {
    // Example: with params null the hash is just publicValue.hashCode(). Equal keys have equal
    // params or both null, so they hash alike.
    return (this.params == null ? 0 : this.params.hashCode()) ^ this.publicValue.hashCode();
  }


  /**
   * Determines if another public key object is equal to this one, i.e.,
   * contains the same key value and DSA parameters (p, q, g).
   *
   * @param other the object to compare with.
   * @return <code>true</code> if the objects are the same, <code>false</code>
   * otherwise.
   */
  public boolean equals(Object other) {
    if (this == other)
      return true;

    // Only instances of this class can be equal, even if another implementation holds the same
    // values.
    if (other == null || !(other instanceof DSAPublicKey))
      return false;

    DSAPublicKey otherKey = (DSAPublicKey)other;
    if (!this.publicValue.equals(otherKey.getY()))
      return false;

    // Two keys with null params are equal when y matches. A key with null params never equals one
    // that has params.
    if (this.params == null ? otherKey.getParams() != null : !this.params.equals(otherKey.getParams()))
      return false;

    return true;
  }

}
