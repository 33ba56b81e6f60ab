package iaik.cms;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.Attribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class implements a EncryptedData message according to RFC2630.
 * EncryptedData may be used for password based encryption of arbitrary data.
 *
 * <pre>
 * EncryptedData ::= SEQUENCE {
 *     version CMSVersion,
 *     encryptedContentInfo EncryptedContentInfo,
 *     unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 * </pre>
 */
public class EncryptedData  extends EncryptedDataStream implements Content
{

  /** Constructor for empty EncryptedData. */
  protected EncryptedData() {
  }

  /**
   * Construct an EncryptedData using the given EncryptedContentInfo.
   *
   * @param encryptedContentInfo_ The EncryptedContentInfo containing the
   * encrypted content.
   */
  public EncryptedData(EncryptedContentInfo encryptedContentInfo_ ) {
    this();
    this.encryptedContentInfo_ = encryptedContentInfo_;
  }

  /**
   * Constructor for encrypting arbitrary data with the content type Data.
   *
   * @param data The data to be encrypted.
   */
  public EncryptedData(byte[] data) {
    this(ObjectID.cms_data, data);
  }

  /**
   * Constructor for encrypting an arbitrary content type.
   *
   * @param type  The ObjectID of the content type to be encrypted.
   * @param data  The data to be encrypted.
   */
  public EncryptedData(ObjectID type, byte[] data) {
    this();
    encryptedContentInfo_ = new EncryptedContentInfo(type, data);
  }

  /**
   * Create an EncryptedData from ASN.1 object.
   *
   * @param asn1 The ASN.1 representation of the EncryptedData in parsed form.
   * @exception CMSParsingException If the given ASN.1 representation does not
   * contain correct EncryptedData.
   */
  public EncryptedData(ASN1Object asn1) throws CMSParsingException {
    // Decoding goes through a DER re-encoding of the parsed object and the stream decoder below,
    // so both entry points keep one parsing path.
    decode(asn1);
  }

  /**
   * Create an EncryptedData from its encoding.
   *
   * @param inputStream The DER encoded EncryptedData.
   * @exception IOException An I/O error occurs while reading the EncryptedData.
   * @exception CMSParsingException The read EncryptedData does not contain a
   * valid CMS object.
   */
  public EncryptedData(InputStream inputStream)
    throws IOException, CMSParsingException {

    decode(inputStream);
  }

  /**
   * Decode the EncryptedData from this ASN.1 object.
   *
   * @param asn1 The ASN.1 representation of the EncryptedData.
   * @exception CMSParsingException If the ASN.1 data does not represent a
   * valid EncryptedData.
   */
  public void decode(ASN1Object asn1) throws CMSParsingException {
    try {
      // Any failure here, including an encoding error of the given object, is reported as a
      // CMSParsingException carrying only the original message.
      decode(new ByteArrayInputStream(DerCoder.encode(asn1)));
    } catch (Exception ex) {
      throw new CMSParsingException(ex.getMessage());
    }
  }

  /**
   * Decode the EncryptedData from the given input stream.
   *
   * @param inputStream The input stream that contains the encrypted data.
   * @exception IOException An I/O error occurs while reading from the stream.
   */
  public void decode(InputStream inputStream)
    throws IOException, CMSParsingException {
    // An existing DerInputStream is reused as is, so a caller can pass a stream that is already
    // positioned inside an enclosing structure.
    if (!(inputStream instanceof DerInputStream)) {
      inputStream = new DerInputStream(inputStream);
    }
    DerInputStream in = ((DerInputStream)inputStream).readSequence();

    // The version is taken as it is read; it is not checked against the presence of unprotected
    // attributes.
    version_ = in.readInteger().intValue();
    encryptedContentInfo_ = new EncryptedContentInfo();
    // Unlike the streaming parent, the whole EncryptedContentInfo is decoded here before the
    // optional attributes, so they are read at once instead of at end of content.
    encryptedContentInfo_.decode(in);

    // Unprotected attributes are optional; without a context specific tag next, the attribute
    // field is left unchanged.
    if (in.nextIsContextSpecific()) {
      try {
        // The argument is passed through to readContextSpecific unchanged; the tag number it
        // returns must be 1, the only context tag EncryptedData defines.
        int tag = in.readContextSpecific(0x11);

        if (tag != 1) {
          throw new CMSParsingException("Invalid tag for unprotected attributes: "+ tag);
        }

        // The SET OF attributes is parsed through parseSequenceOf; a coding error there becomes a
        // CMSParsingException.
        ASN1Object asn1 = DerCoder.decode(in);
        unprotectedAttrs_ = (Attribute [])ASN.parseSequenceOf(asn1, Attribute.class);
      } catch (CodingException ex) {
        throw new CMSParsingException("Error parsing unprotected attributes: "+ ex.getMessage());
      }
    }

  }

   /**
   * Get the content of this EncryptedData object.
   *
   * @return The content.
   */
  public byte[] getContent() {
    // The cast holds for objects built by this class's constructors or decode, which store an
    // EncryptedContentInfo; an instance set up otherwise fails with ClassCastException here.
    return ((EncryptedContentInfo)encryptedContentInfo_).getContent();
  }

  /**
   * Get the ASN.1 representation of this EncryptedData SEQUENCE in parsed form.
   *
   * @param blockSize The block size to be used for padding.
   * @return The ASN.1 representation of the encrypted object in parsed form.
   * @exception CMSException If encoding as ASN.1 fails.
   */
  protected ASN1Object toASN1Object(int blockSize) throws CMSException {
    // A non positive argument falls back to the stored block size; if that is also non positive,
    // the content info keeps its own setting.
    if (blockSize <= 0) {
      blockSize = blockSize_;
    }
    if (blockSize > 0) {
      encryptedContentInfo_.setBlockSize(blockSize);
    }

    // Unlike the streaming parent, which always passes true, the SEQUENCE flag follows whether a
    // positive block size is in effect.
    SEQUENCE encryptedData = new SEQUENCE(blockSize > 0);

    encryptedData.addComponent(new INTEGER(version_));
    encryptedData.addComponent(encryptedContentInfo_.toASN1Object());

    try {
      // An empty attribute array is treated like null and produces no [1] field.
      if ((unprotectedAttrs_ != null) && (unprotectedAttrs_.length > 0)) {
        // add unprotected attributes
        ASN1Object obj = ASN.createSetOf(unprotectedAttrs_);

        // Tag 1 matches the check in decode, so encoded attributes read back.
        encryptedData.addComponent(new CON_SPEC(1, obj, true));
      }

    } catch (Exception ex) {
      throw new CMSException("Error encoding unprotected attributes: "+ ex.getMessage());
    }

    return encryptedData;
  }

  /**
   * Get the encoding of this EncryptedData object.
   *
   * @return The encoding.
   * @exception CMSException If encoding fails.
   */
  public byte[] getEncoded() throws CMSException {
    try {
      ByteArrayOutputStream bs = new ByteArrayOutputStream();
      // The no-argument toASN1Object passes -1, so the stored block size decides the encoding.
      DerCoder.encodeTo(toASN1Object(), bs);

      return bs.toByteArray();
    } catch (IOException ex) {
      throw new CMSException(ex.getMessage());
    }
  }

}
