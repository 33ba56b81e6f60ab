package iaik.cms;

import iaik.DebugCMS;
import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.utils.EOFListener;
import iaik.utils.NotifyEOFInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

/**
 * This class implements a EncryptedData message according to RFC2630 in
 * streaming mode. EncryptedData may be used for password based encryption
 * of arbitrary data.
 *
 * <pre>
 * EncryptedData ::= SEQUENCE {
 *     version CMSVersion,
 *     encryptedContentInfo EncryptedContentInfo,
 *     unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 * </pre>
 */
public class EncryptedDataStream implements ContentStream, EOFListener {

  /**
   * The version of this data (set to 2 when unprotected attributes are set).
   */
  protected int version_ = 0;

  /**
   * The EncryptedContentInfo.
   */
  protected EncryptedContentInfoStream encryptedContentInfo_;

  /**
   * Preserved block size of the padding encrypted data.
   */
  protected int blockSize_ = -1;

  /**
   * The unprotected attributes.
   */
  protected Attribute [] unprotectedAttrs_;

  /**
   * The security provider used for cryptographic services.
   */
  protected SecurityProvider securityProvider_
    = SecurityProvider.getSecurityProvider();

  /**
   * Starts false, so the static block below leaves it false whatever the debug mode is.
   */
  private static boolean debugEnabled = false;

  static {
    debugEnabled = DebugCMS.getDebugMode() && debugEnabled;
  }

  /**
   * Kept after decode so notifyEOF can read the trailing unprotected attributes from the same
   * SEQUENCE once the content stream is used up.
   */
  protected DerInputStream m_encryptedData;

  /** Constructor for empty EncryptedData. */
  protected EncryptedDataStream() {
  }

  /**
   * Construct an EncryptedData using the given EncryptedContentInfo.
   *
   * @param encryptedContentInfo_ The EncryptedContentInfo containing the
   * encrypted content.
   */
  public EncryptedDataStream(EncryptedContentInfoStream encryptedContentInfo_ ) {
    this();
    this.encryptedContentInfo_ = encryptedContentInfo_;
  }

  /**
   * Constructor for encrypting arbitrary data with the content type Data.
   *
   * @param inputStream The data to be encrypted.
   * @param blockSize The block size to be used for encoding.
   */
  public EncryptedDataStream(InputStream inputStream, int blockSize) {
    this(ObjectID.cms_data, inputStream, blockSize);
  }

  /**
   * Constructor for encrypting an arbitrary content type.
   *
   * @param type  The ObjectID of the content type to be encrypted.
   * @param inputStream  The data to be encrypted.
   * @param blockSize The block size to be used for encoding.
   */
  public EncryptedDataStream(ObjectID type, InputStream inputStream, int blockSize) {
    this();
    encryptedContentInfo_ = new EncryptedContentInfoStream(type, inputStream);
    // The block size is stored both on the content info and here, so later toASN1Object calls
    // without an explicit size reuse it.
    encryptedContentInfo_.setBlockSize(blockSize);
    this.blockSize_ = blockSize;
  }

  /**
   * Create an EncryptedData from its encoding.
   *
   * @param inputStream The DER encoded EncryptedData.
   * @exception IOException An I/O error occurs while reading the EncryptedData.
   * @exception CMSParsingException The read EncryptedData does not contain a
   * valid CMS object.
   */
  public EncryptedDataStream(InputStream inputStream)
    throws IOException, CMSParsingException {

    // Only the version is read; the EncryptedContentInfoStream takes the rest of the SEQUENCE
    // lazily, so the content can be streamed.
    this();
    decode(inputStream);
  }

  /**
   * Set the block size used for encoding.
   *
   * @param blockSize The block size to be used for encoding the encrypted data.
   */
  public void setBlockSize(int blockSize){
    this.blockSize_ = blockSize;
  }

  public int getBlockSize() {
    return blockSize_;
  }

  /**
   * Decode the EncryptedData from the given input stream.
   * The unprotected attributes are read when the content stream reaches its end.
   *
   * @param inputStream The input stream that contains the encrypted data.
   * @exception IOException An I/O error occurs while reading from the stream.
   */
  public void decode(InputStream inputStream)
    throws IOException, CMSParsingException {

    // An existing DerInputStream is reused so nesting positions are kept.
    if (!(inputStream instanceof DerInputStream)) {
      inputStream = new DerInputStream(inputStream);
    }
    m_encryptedData = ((DerInputStream)inputStream).readSequence();
    version_ = m_encryptedData.readInteger().intValue();
    // The unprotected attributes are not read here; they follow the content and are picked up in
    // notifyEOF when the content stream ends.
    encryptedContentInfo_ = new EncryptedContentInfoStream(m_encryptedData);
  }

  /**
   * Setup the cipher for encryption with the given password, using a random
   * salt and an iteration count of 2000.
   *
   * @param algID The PBE algorithm to use.
   * @param password The password to use.
   * @exception NoSuchAlgorithmException The algorithm to use for generating a secret
   * key is not supported.
   * @exception InvalidKeyException The generated key is invalid.
   */
  public void setupCipher(AlgorithmID algID, char [] password)
    throws NoSuchAlgorithmException, InvalidKeyException {

    // With the default of 2000 iterations, the PBE key derivation runs 2000 iterations over
    // password and salt.
    setupCipher(algID, password, 2000);
  }

  /**
   * Same as setupCipher(AlgorithmID, char[]). The iteration count is set to the
   * specified iterationCount parameter.
   *
   * @param iterationCount The number of iterations to be used.
   */
  public void setupCipher(AlgorithmID algID, char [] password, int iterationCount)
    throws NoSuchAlgorithmException, InvalidKeyException {

    try {
      // The spec must be built first: it writes salt and iteration count into algID, which is then
      // used for the key and the encoded algorithm identifier.
      AlgorithmParameterSpec pbeSpec
          = createPbeParameterSpec(algID, iterationCount);

      // get only Key
      Key pbeKey = securityProvider_.getPBEKey(password, algID);
      encryptedContentInfo_.setupCipher(algID, pbeKey, pbeSpec);
    } catch (Exception ex) {
      // Every failure, including algorithm and parameter errors, is reported as
      // InvalidKeyException with only the original message.
      throw new InvalidKeyException("Error creating PBE key: "+ ex.getMessage());
    }
  }

  /**
   * Setup the cipher for decryption with the given password, using the
   * PBE parameters of the content encryption algorithm.
   *
   * @param password The password to use.
   * @exception NoSuchAlgorithmException The algorithm to use for generating a secret
   * key is not supported.
   * @exception InvalidAlgorithmParameterException The algorithm parameters are invalid
   * @exception InvalidParameterSpecException The AlgorithmParameters cannot be parsed
   * @exception InvalidKeyException The generated key is invalid.
   *
   */
  public void setupCipher(char [] password)
    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
      , InvalidParameterSpecException, InvalidKeyException {

    // For decryption, salt and iteration count come from the parameters already decoded into the
    // content encryption algorithm, not from the caller.
    AlgorithmID algID = encryptedContentInfo_.getContentEncryptionAlgorithm();
    AlgorithmParameters algorithmParams =
      algID.getAlgorithmParameters("PBE");
    AlgorithmParameterSpec pbeSpec =
      algorithmParams.getParameterSpec(PBEParameterSpec.class);

    // get only Key
    try {
      // Only failures in key creation or cipher setup are wrapped below; parameter lookup errors
      // above propagate with their own types.
      Key pbeKey = securityProvider_.getPBEKey(password, algID);
      encryptedContentInfo_.setupCipher(pbeKey, pbeSpec);
    } catch (Exception ex) {
      throw new InvalidKeyException("Error creating PBE key: "+ ex.getMessage());
    }
  }

  /**
   * Create a PBE parameter spec with a random salt and the given iteration
   * count, and set these parameters on the algorithm id.
   *
   */
  AlgorithmParameterSpec createPbeParameterSpec
    (AlgorithmID algID, int iterationCount)
    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
      , InvalidParameterSpecException  {

    SecureRandom random = securityProvider_.getSecureRandom();
    // An 8 byte salt from the provider's SecureRandom, fresh on each call, so two encryptions with
    // the same password get different keys.
    byte [] salt = new byte[8];

    random.nextBytes(salt);

    PBEParameterSpec pbeSpec = new PBEParameterSpec(salt, iterationCount);

    SEQUENCE algorithmParams = new SEQUENCE();

    // Parameters are encoded as SEQUENCE { salt OCTET STRING, iterationCount INTEGER }, the same
    // values given to the PBEParameterSpec, so a decoder rebuilds the same key.
    algorithmParams.addComponent(new OCTET_STRING(salt));
    algorithmParams.addComponent(new INTEGER(BigInteger.valueOf(iterationCount)));

    // This overwrites any parameters previously set on the caller's AlgorithmID.
    algID.setParameter(algorithmParams);

    return pbeSpec;
  }

  /**
   * Set the unprotected attributes that should be encoded along with the encrypted content
   * into the created EncryptedData object.
   *
   * @param unprotectedAttrs The unprotected attributes.
   */
  public void setUnprotectedAttributes(Attribute[] unprotectedAttrs) {
    // The array is kept by reference, not copied. The version becomes 2 even for null or empty
    // arrays, although toASN1Object then writes no attributes.
    this.unprotectedAttrs_ = unprotectedAttrs;
    // Version is 2 when unprotected attributes are present
    this.version_ = 2;
  }

  // implementation of interface ContentStream

  /**
   * Get the type of this content.
   *
   * @return The content type.
   */
  public ObjectID getContentType() {
    return ObjectID.cms_encryptedData;
  }

  public int getVersion() {
    return version_;
  }

  public Attribute [] getUnprotectedAttributes() {
    return unprotectedAttrs_;
  }

  /**
   * Get an unprotected attribute with the given type.
   *
   * @return The attribute with the type or null if no such attribute is contained.
   */
  public Attribute getUnprotectedAttribute(ObjectID type) {
    if (unprotectedAttrs_ == null){
      return null;
    }

    for (int i=0; i<unprotectedAttrs_.length; i++){
      // The first attribute of the type is returned; later duplicates are never reached. An
      // element with a null type would throw here.
      if (unprotectedAttrs_[i].getType().equals(type)) {
        return unprotectedAttrs_[i];
      }
    }

    return null;
  }


  /**
   * Get an input stream to access the decrypted content data.
   *
   * @return The inputStream.
   */
  public InputStream getInputStream(){
    NotifyEOFInputStream inputStream =
      new NotifyEOFInputStream(encryptedContentInfo_.getInputStream());
    // The wrapper calls notifyEOF when the content is fully read, which is what fills in the
    // unprotected attributes for a decoded message.
    inputStream.addEOFListener(this);
    return inputStream;
  }

  /**
   * Get the ASN.1 representation of this EncryptedData SEQUENCE in parsed form.
   *
   * @return The ASN.1 representation of the encrypted object in parsed form.
   * @exception CMSException If encoding as ASN.1 fails.
   */
  public ASN1Object toASN1Object() throws CMSException {
    return toASN1Object(-1);
  }

  /**
   * Get the ASN.1 representation of this EncryptedData SEQUENCE in parsed form.
   *
   * @param blockSize The block size to be used for encoding.
   * @return The ASN.1 representation of the encrypted object in parsed form.
   * @exception CMSException If encoding as ASN.1 fails.
   */
  protected ASN1Object toASN1Object(int blockSize) throws CMSException {
    if (blockSize <= 0) {
      blockSize = blockSize_;
    }
    if (blockSize > 0) {
      encryptedContentInfo_.setBlockSize(blockSize);
    }

    // Always passes true, unlike EncryptedData which passes the flag only when a block size is
    // set.
    SEQUENCE encryptedData = new SEQUENCE(true);

    encryptedData.addComponent(new INTEGER(version_));
    encryptedData.addComponent(encryptedContentInfo_.toASN1Object());

    try {
      if ((unprotectedAttrs_ != null) && (unprotectedAttrs_.length > 0)) {
        // add unprotected attributes
        ASN1Object obj = ASN.createSetOf(unprotectedAttrs_);

        // The attributes are written as [1] IMPLICIT SET OF, matching the tag that notifyEOF
        // expects.
        encryptedData.addComponent(new CON_SPEC(1, obj, true));
      }

    } catch (CodingException ex) {
      throw new CMSException("Error encoding unprotetced attributes: "+ ex.getMessage());
    }

    return encryptedData;
  }

  /**
   * Write the encoded EncryptedData to the given output stream.
   *
   * @param outputStream The output stream where to write the encoded EncryptedData object.
   * @exception IOException A error occurs while writing.
   */
  public void writeTo(OutputStream outputStream) throws IOException {
    try {
      DerCoder.encodeTo(toASN1Object(), outputStream);
    } catch (CMSException ex) {
      // CMSException is wrapped so writeTo keeps the OutputStream style IOException signature;
      // only its string form is kept.
      throw new IOException(ex.toString());
    }
  }


  /**
   * Write the encoded EncryptedData to the given output stream.
   *
   * @param outputStream The output stream where to write the encoded EncryptedData object.
   * @param blockSize The block size to be used for encoding.
   * @exception IOException A error occurs while writing.
   */
  public void writeTo(OutputStream outputStream, int blockSize)
    throws IOException {
    try {
      DerCoder.encodeTo(toASN1Object(blockSize), outputStream);
    } catch (CMSException ex) {
      throw new IOException(ex.toString());
    }
  }

  /**
   * Get the EncryptedContentInfo containing the encrypted data.
   *
   * @return The encrypted content.
   */
  public EncryptedContentInfoStream getEncryptedContentInfo() {
    return encryptedContentInfo_;
  }

  public String toString() {
    return toString(false);
  }

  /**
   * Returns a string representation of this object for display purposes.
   *
   * @param verbose Specify whether the output should contain verbose output.
   * @return The generated string.
   */
  public String toString(boolean verbose) {
    StringBuffer buffer = new StringBuffer();

    buffer.append("Version: "+ version_+ "\n");
    buffer.append("EncryptedContentInfo:\n");
    buffer.append(encryptedContentInfo_.toString());

    if (unprotectedAttrs_ != null) {
      buffer.append("unprotected attributes:\n");

      for (int i=0; i<unprotectedAttrs_.length; i++) {
        buffer.append(unprotectedAttrs_[i].toString());
      }
    }

    return buffer.toString();
  }

  /**
   * Reads the optional unprotected attributes once the content has been read.
   */
  public void notifyEOF() throws IOException {

    // Unprotected attributes are optional; if the next element is not context specific, nothing
    // follows the content.
    if (!m_encryptedData.nextIsContextSpecific()) {
      return;
    }
    try {
      // Any tag other than 1 is rejected, and coding errors surface as IOException to whoever is
      // reading the content stream.
      int tag = m_encryptedData.readContextSpecific(0x11);

      if (tag != 1) {
        throw new CodingException("Invalid tag for unprotected attributes: "+ tag);
      }

      ASN1Object asn1 = DerCoder.decode(m_encryptedData);
      unprotectedAttrs_ = (Attribute [])ASN.parseSequenceOf(asn1, Attribute.class);
    } catch (CodingException ex) {
      throw new IOException("Error parsing unprotected attributes: "+ ex.getMessage());
    }
  }


}
