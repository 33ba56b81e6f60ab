package iaik.security.dsa;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.utils.InternalErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.DSAPrivateKeySpec;

/**
 * This is the implementation of a DSA private key. A private key has a private
 * key value <I>x</I> and three other numbers (<I>p</I>, <I>q</I>, <I>g</I>)
 * that are shared among a set of DSA keys. These three numbers are often denoted
 * as <I>DSA parameters</I>. See
 * also {@link iaik.security.dsa.DSAParams DSAParams} for details on DSA parameters.
 *
 * <P>The key is encoded as a <i>PKCS#8</i> <code>PrivateKeyInfo</code>.
 *
 * @see         iaik.security.dsa.DSAParams
 * @see         iaik.security.dsa.DSAPublicKey
 *
 */
public class DSAPrivateKey extends PrivateKeyInfo
  implements java.security.interfaces.DSAPrivateKey, Serializable {


  /**
   * An ASN.1 representation of this key.
   *
   */
  private transient ASN1 encoded;

  /**
   * The private key value <I>x</I>.
   *
   */
  private BigInteger privateValue;

  /**
   * The parameters p, q and g for this key.
   *
   */
  private DSAParams params;



  /**
   * Create a new <code>DSAPrivateKey</code> object from the private key <I>x</I>
   * and the DSA parameters <I>p</I>, <I>q</I> and <I>g</I>.
   *
   * @param parray a <CODE>DSAParams</CODE> object.
   * @param x a <CODE>BigInteger</CODE> object.
   */
  public DSAPrivateKey(BigInteger x, java.security.interfaces.DSAParams parray) {

    // The parameters are wrapped in a new DSAParams. initKeyInfo must run only after both fields
    // are set, because it encodes them.
    this.privateValue = x;
    this.params = new DSAParams(parray);

    initKeyInfo();
  }

  /**
   * Create a new <code>DSAPrivateKey</code> object from the private key <I>x</I>
   * and the DSA parameters <I>p</I>, <I>q</I> and <I>g</I>.
   *
   * @param x a <CODE>BigInteger</CODE> object.
   * @param p value of <I>p</I> DSA parameter.
   * @param q value of <I>q</I> DSA parameter.
   * @param g value of <I>g</I> DSA parameter.
   */
  public DSAPrivateKey(BigInteger x, BigInteger p, BigInteger q, BigInteger g) {

    this.privateValue = x;
    this.params = new DSAParams(p, q, g);

    initKeyInfo();
  }


  /**
   * Create a new <code>DSAPrivateKey</code> object from a <CODE>DSAPrivateKeySpec</CODE>.
   *
   * @param keySpec a <CODE>DSAPrivateKeySpec</CODE>.
   */
  public DSAPrivateKey(DSAPrivateKeySpec keySpec) {
    // Only x, p, q and g are taken from the spec. Nothing else in it affects the key.
    this(keySpec.getX(), keySpec.getP(), keySpec.getQ(), keySpec.getG());
  }


  /**
   * Create a new <code>DSAPrivateKey</code> object from an other private key object.
   * @param other A DSA private key object as an interface of type java.security.interfaces.DSAPrivateKey.
   */
  public DSAPrivateKey(java.security.interfaces.DSAPrivateKey other) {
    // Accepts any implementation of the interface, since only getX and getParams are used.
    this(other.getX(), other.getParams());
  }

  /**
   * Create a new DSAPrivateKey from a DER encoded byte array.
   * This constructor takes a DER encoded <CODE>PrivateKeyInfo</CODE> structure
   * to construct a DSAPrivateKey object out of it.
   *
   * @param encoded A byte array holding a DER encoded <CODE>PrivateKeyInfo</CODE>.
   * @exception InvalidKeyException If there occurs an error constructing
   *   the <CODE>DSAPrivateKey</CODE> object.
   */
  public DSAPrivateKey(byte[] encoded) throws InvalidKeyException {
    // On this path privateValue and params can only be set by decode. decode reads
    // private_key_algorithm, so that field must already be in place.
    super(encoded);
  }


  /**
   * Create a new DSAPrivateKey from a <CODE>ASN1Object</CODE>.
   * This constructor takes a <CODE>ASN1Object</CODE> structure which holds a
   * <CODE>PrivateKeyInfo</CODE> object to construct a DSAPrivateKey object out
   * of it.
   *
   * @param object an ASN.1 object holding a <CODE>PrivateKeyInfo</CODE>.
   * @exception InvalidKeyException If there occurs an error constructing
   *   the <CODE>DSAPrivateKey</CODE> object.
   */
  public DSAPrivateKey(ASN1Object object) throws InvalidKeyException {
    // As with the byte array constructor, the key fields are set only through decode.
    super(object);
  }


  /**
   * Create a new DSAPrivateKey from a DER encoded input stream.
   * This constructor takes a DER encoded input stream of a <CODE>PrivateKeyInfo</CODE>
   * object to construct a DSAPrivateKey object out of it.
   *
   * @param  in the input stream with the BER encoded data
   * @exception IOException if there is a problem reading the data from the stream.
   * @exception InvalidKeyException If there occurs an error constructing
   *   the <CODE>DSAPrivateKey</CODE> object.
   */
  public DSAPrivateKey(InputStream in) throws InvalidKeyException, IOException
  {
    super(in);
  }



   /**
   * Get the private key value <I>x</I>.
   */
  public BigInteger getX() {
    return this.privateValue;
  }


  /**
   * Get the DSA parameters for this key.
   *
   * @return The DSA parameters <CODE>DSAParams</CODE>
   */
  public java.security.interfaces.DSAParams getParams() {
    return this.params;
  }


  /**
   * Encode this key's data to the PKCS#8 format.
   *
   * @return an array containing this keys's encoding.
   */
  protected byte[] encode() {
    // Returns only the INTEGER holding x, not the whole PrivateKeyInfo. The DSA parameters travel
    // in private_key_algorithm instead.
    return this.encoded.toByteArray();
  }


 /**
  * Initialises the fields of the class and constructs the ASN.1 encoding
  * of the objects.
  */
  private void initKeyInfo() {
    try {

        // Cloned because setParameter changes the AlgorithmID it is called on. Calling it on the
        // shared static AlgorithmID.dsa would put these parameters on every other user of that
        // constant.
        this.private_key_algorithm = (AlgorithmID)AlgorithmID.dsa.clone();
        this.private_key_algorithm.setParameter(this.params.toASN1Object());

        // key is stored in ASN.1 as a raw INTEGER
        this.encoded = new ASN1(new INTEGER(this.privateValue));
    } catch (CodingException ex) {

        // can never occur
        throw new InternalErrorException(ex);
    }

    // this sets the private_key field in PrivateKeyInfo, so the PrivateKeyInfo
    // structure will be encoded correctly into a ASN1Object.
    createPrivateKeyInfo();
  }


  /**
   * Decode the DER encoded data into private key values.
   *
   * @exception InvalidKeyException if the DER encoded byte array
   *  does not contain a DSA Private Key.
   */
  protected void decode(byte[] data) throws InvalidKeyException {

    // Any exception here becomes an InvalidKeyException whose message is all the caller sees. This
    // covers a null field or a value that is not an INTEGER and so fails the BigInteger cast.
    try {

        this.encoded = new ASN1(data);

        this.privateValue = (BigInteger)this.encoded.toASN1Object().getValue();

        // the DSA parameters come from the algorithm identifier
        this.params = new DSAParams(this.private_key_algorithm.getParameter());

    } catch (Exception e) {

        throw new InvalidKeyException("No DSA private key.");
    }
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
   * Return the hash code of this key.
   *
   */
  public int hashCode() {
      // Uses the same two fields that equals compares, so equal keys get equal hash codes.
      return this.params.hashCode() ^ this.privateValue.hashCode();
  }



  /**
   * Determines if another private key object is equal to this one, i.e.,
   * contains the same key value and DSA parameters (p, q, g).
   *
   * @param other the object to compare with.
   * @return <code>true</code> if the objects are the same, <code>false</code>
   * otherwise.
   */
  public boolean equals(Object other) {
    if (this == other)
      return true;

    // Only instances of this class can be equal. Another implementation of the DSAPrivateKey
    // interface with the same x, p, q and g gives false.
    if (other == null || !(other instanceof DSAPrivateKey))
      return false;

    DSAPrivateKey otherKey = (DSAPrivateKey)other;
    if (!this.privateValue.equals(otherKey.getX()))
      return false;

    if (!this.params.equals(otherKey.getParams()))
      return false;

    return true;
  }


  /**
   * Return a string representation of this key.
   *
   * @see java.lang.Object#toString
   */
  public String toString() {

    StringBuffer buffer = new StringBuffer();

    buffer.append(super.toString() + "\n");
    // The output contains the private value x in hexadecimal.
    buffer.append("x: " + this.privateValue.toString(16) + "\n");
    buffer.append(this.params.toString());

    return buffer.toString();
  }

}
