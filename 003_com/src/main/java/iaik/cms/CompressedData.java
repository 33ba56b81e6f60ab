package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * The in-memory variant. The content field first holds the plain data, and compressContent then
 * overwrites it with the compressed bytes. contentCompressed records which of the two it currently
 * holds.
 */
public class CompressedData extends CompressedDataStream implements Content
{
  /**
   * A boolean indicating whether the current content has already
   * been compressed.
   */
  private boolean contentCompressed;
  /**
   * The content.
   */
  private byte[] content;

  /**
   * Creates the ASN.1 representation of this CompressedData.
   * In IMPLICIT mode the content is compressed first if not yet done.
   * @param blockSize the block size to use in the encoded form. If blockSize <= 0
   *        the block size of this object is used.
   * @return the ASN1Object for the whole CMS data structure.
   * @throws NullPointerException if the compression algorithm or (in IMPLICIT mode)
   *         the content is not set.
   * @throws CMSException if an error occurs while compressing the content.
   */
  protected ASN1Object toASN1Object(int blockSize) throws CMSException {
    // The default constructor sets m_blockSize to -1, so blockSize may still be 0 or below after
    // this fallback. That produces a definite-length SEQUENCE.
    if (blockSize <= 0) {
      blockSize = m_blockSize;
    }
    if (m_compressionAlgorithm == null) {
      throw new NullPointerException("Compression algorithm not set!");
    }
    if (this.mode == IMPLICIT) {
      if (this.content == null) {
        throw new NullPointerException("Content data not set!");
      } else if (!this.contentCompressed) {
        try {
          this.compressContent();
        }
        catch (Exception ex) {
          throw new CMSException("Error compressing content: " + ex.toString());
        }
        this.contentCompressed = true;
      }
      // At this point content holds the compressed bytes, which become the encapsulated content.
      this.encapsulatedContentInfo = new EncapsulatedContentInfo(this.content, m_encapContentType);
      this.encapsulatedContentInfo.setBlockSize(blockSize);
    } else if (this.encapsulatedContentInfo == null) {
      // no content is included
      this.encapsulatedContentInfo = new EncapsulatedContentInfo(m_encapContentType);
    }
    // The encoding is indefinite-length only for a positive block size. For example, 2048 gives
    // constructed indefinite encoding, while -1 gives definite.
    SEQUENCE sequence = new SEQUENCE(blockSize > 0);
    sequence.addComponent(new INTEGER(m_version));
    // absent algorithm parameters are omitted instead of being encoded as NULL
    if (m_compressionAlgorithm.getParameter() == null) {
      m_compressionAlgorithm.encodeAbsentParametersAsNull(false);
    }
    sequence.addComponent(m_compressionAlgorithm.toASN1Object());
    sequence.addComponent(this.encapsulatedContentInfo.toASN1Object());
    return sequence;
  }
  
  /**
   * Set the content to compress.
   * @param newContent the new content.
   * @throws IOException if compression fails.
   * @throws NoSuchAlgorithmException if the compression algorithm is not available.
   */
  public void setContent(byte[] newContent) throws IOException, NoSuchAlgorithmException {
    if (newContent == null) {
      this.content = null;
    } else {
      // The input is cloned, so later changes by the caller have no effect. Compression runs
      // immediately, so the compression algorithm must already be set; otherwise compressContent
      // throws a NullPointerException.
      this.content = newContent.clone();
      // compress the content now:
      this.compressContent();
      this.contentCompressed = true;
    }
  }
  
  /**
   * Get the compressed content as a stream.
   */
  public InputStream getInputStream() throws IOException, NoSuchAlgorithmException {
    InputStream is = null;
    // getContent may trigger compression here if it has not run yet.
    byte[] c = this.getContent();
    if (c != null) {
      is = new ByteArrayInputStream(c);
    }
    return is;
  }

  /**
   * Returns the DER encoding of this CompressedData.
   * @throws CMSException if the encoding fails.
   */
  public byte[] getEncoded() throws CMSException {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DerCoder.encodeTo(this.toASN1Object(), baos);
      return baos.toByteArray();
    }
    catch (IOException ex) {
      throw new CMSException(ex.getMessage());
    }
  }
  
  /**
   * Get the compressed content.
   * If the content has not been compressed yet, it is compressed now.
   * <em>Be aware of the memory requirements accordingly.</em>
   */
  public byte[] getContent() throws IOException, NoSuchAlgorithmException {
    // Compression runs lazily, at most once. A null content is returned as null without error.
    if (!this.contentCompressed) {
      if (this.content != null) {
        this.compressContent();
        this.contentCompressed = true;
      }
    }
    return this.content;
  }
  
  public void decode(ASN1Object data) throws CMSParsingException {
    try {
      // The ASN.1 object is re-encoded to bytes and parsed as a stream, so the whole structure is
      // briefly held twice in memory.
      this.decode(new ByteArrayInputStream(DerCoder.encode(data)));
    }
    catch (IOException ex) {
      throw new CMSParsingException(ex.getMessage());
    }
  }

  /**
   * Reads the structure like the stream variant and keeps an included content, as found in the
   * encoding, as the compressed content.
   */
  public void decode(InputStream encoded) throws CMSParsingException, IOException {
    super.decode(encoded);
    if (this.mode == IMPLICIT) {
      this.content = Utils.readStream(m_inputStream);
      this.contentCompressed = true;
    }
  }
  
  /**
   * Compresses the content and replaces it by the compressed data.
   */
  private void compressContent() throws IOException, NoSuchAlgorithmException {
    if (m_compressionAlgorithm == null) {
      throw new NullPointerException("Compression algorithm not set!");
    }
    if (this.content == null) {
      throw new NullPointerException("Input data not set!");
    }
    InputStreamCompressEngine compressionEngine = null;
    CompressionProvider encAlgo;
    if (this.compressionProvider != null) {
      encAlgo = this.compressionProvider;
    } else {
      encAlgo = new CompressionProvider();
    }
    // The plain content is replaced and not kept. The compression mode is whatever compressionMode
    // holds, which is COMPRESS from the superclass default constructor unless decode has set it.
    this.content = encAlgo.compress(m_compressionAlgorithm, this.content, this.compressionMode);
  }
  
  /**
   * Create a CompressedData object from its encoding.
   * @param rootInputStream an input stream delivering the encoded
   * CompressedData structure.
   * @exception IOException If reading the underlying input stream fails.
   * @exception CMSParsingException If the structure could not be correctly
   * parsed.
   */
  public CompressedData(InputStream rootInputStream) 
    throws CMSParsingException, IOException
  {
    this();
    this.decode(rootInputStream);
  }

  /**
   * Create a CompressedData object with the given content and compression algorithm.
   * The content data included is compressed using the given
   * compression algorithm.
   * <em>Be aware of the memory requirements accordingly.</em>
   * 
   * @param data The data to be included in the compressed data
   * structure.
   * @param algorithm The compression algorithm to be used.
   * @param mode One of <code>CompressedData.IMPLICIT</code> (the content is
   * included in the structure), or
   * <code>CompressedData.EXPLICIT</code> (the content is not included).
   * @exception NoSuchAlgorithmException if an unsupported algorithm is used for compression.
   * @exception NullPointerException if parameter <code>algorithm</code> is
   * <code>null</code>.
   */
  public CompressedData(byte[] data, AlgorithmID algorithm, int mode)
    throws IOException, NoSuchAlgorithmException
  {
    this(ObjectID.cms_data, data, algorithm, mode);
  }
  
  /**
   * Create a CompressedData object with the given content type, value, 
   * compression algorithm and transmission mode.
   * The content data included is compressed using the given
   * compression algorithm.
   * <em>Be aware of the memory requirements accordingly.</em>
   * 
   * @param contentType The object identifier for the content type.
   * @param data The data to be included in the compressed data
   * structure.
   * @param algorithm The compression algorithm to be used.
   * @param mode One of <code>CompressedData.IMPLICIT</code> (the content is
   * included in the structure), or
   * <code>CompressedData.EXPLICIT</code> (the content is not included).
   * @exception NoSuchAlgorithmException if an unsupported algorithm is used for compression.
   * @exception NullPointerException if parameter <code>contentType</code>
   * or <code>algorithm</code> is <code>null</code>.
   * @exception IllegalArgumentException If an invalid mode is given.
   */
  public CompressedData(ObjectID contentType, byte[] data, AlgorithmID algorithm, int mode)
    throws IOException, NoSuchAlgorithmException
  {
    this();
    if (contentType == null) {
      throw new NullPointerException("No content type specified!");
    }
    if (algorithm == null) {
      throw new NullPointerException("No compresseion algorithm specified!");
    }
    if ((mode != IMPLICIT) && (mode != EXPLICIT)) {
      throw new IllegalArgumentException("Illegal mode specification: " + mode +
        "! Expected " + IMPLICIT + " (implicit) or " + EXPLICIT + " (explicit)");
    }
    m_encapContentType = contentType;
    this.mode = mode;
    m_compressionAlgorithm = (AlgorithmID)algorithm.clone();
    if (data != null) { 
      this.content = data.clone();
      // The data is compressed in the constructor, so the algorithm and compression mode in effect
      // at this moment are the ones used.
      this.compressContent();
      this.contentCompressed = true;
    }
  }
  
  /**
   * Create an empty CompressedData object.
   */
  protected CompressedData() {
    // -1 makes toASN1Object fall back to definite-length encoding unless a block size is passed or
    // set.
    m_blockSize = -1;
    this.contentCompressed = false;
  }
  
}
