package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

/**
 * This class implements the CMS compressed data structure
 * for stream processing.
 * 
 * <pre>
 * CompressedData ::= SEQUENCE {
 *   version CMSVersion,
 *   compressionAlgorithm AlgorithmIdentifier,
 *   encapContentInfo EncapContentInfo
 * }
 * </pre>
 * 
 * This class is to be used if the content to compress is too large for
 * being stored as a byte array in memory.
 */
public class CompressedDataStream implements ContentStream 
{
  
  /**
   *  The object identifier for the content type.
   *  <pre>
   *  id-ct-compressedData ::= 1.2.840.113549.1.9.16.1.9
   *  </pre>
   */
  public final static ObjectID contentType = new ObjectID("1.2.840.113549.1.9.16.1.9", "CMS compressedData");

  /**
   * The compression provider; if not set a default one is used.
   */
  CompressionProvider compressionProvider;
  
  /**
   * The encapsulated content type.
   */
  protected ObjectID m_encapContentType;
  
  /**
   * The version number.
   */
  protected int m_version = 0;
  
  /**
   * The algorithm used to compress the data.
   */
  protected AlgorithmID m_compressionAlgorithm;
  
  /**
   * The content stream.
   */
  protected InputStream m_inputStream;
  
  /**
   * When non-null, m_inputStream has already been replaced by the compressing stream. This check
   * stops the content from being wrapped twice.
   */
  private InputStreamCompressEngine compressEngine;
  
  /**
   * The compression mode passed to the compression engine.
   */
  int compressionMode;
  
  /**
   * The mode of data being represented:
   * <ul>
   * <li><i>IMPLICIT</i> mode - the content is included in the structure.</li>
   * <li><i>EXPLICIT</i> mode - the content is not included.</li>
   * </ul>
   */
  int mode;
  
  /**
   * Constant for implicit data transmission.
   */
  public final static int IMPLICIT = 1;
  
  /**
   * Constant for explicit data transmission.
   */
  public final static int EXPLICIT = 2;
  
  /**
   * The default block size.
   */
  public final static int DEFAULT_BLOCKSIZE = 2048;
  
  /**
   * The block size used for the compression engine and for
   * the encapsulated content info.
   */
  protected int m_blockSize;
  
  /**
   * The {@link EncapsulatedContentInfoStream} created or parsed out of the input stream.
   */
  EncapsulatedContentInfoStream encapsulatedContentInfo;
  
  /**
   * The stream holding the CompressedData sequence while decoding.
   */
  DerInputStream contentSequence;
    
  /*
   * (non-Javadoc)
   * @see iaik.cms.ContentStream#writeTo(java.io.OutputStream, int)
   */
  public void writeTo(OutputStream out, int blockSize) throws IOException {
    try {
      DerCoder.encodeTo(toASN1Object(blockSize), out);
    }
    catch (CMSException ex) {
      throw new IOException(ex.toString());
    }
  }
  
  /**
   * Encodes this CompressedData and writes the encoding to the given stream.
   * @param out the stream to write the encoding to.
   * @throws IOException if writing or encoding fails.
   */
  public void writeTo(OutputStream out) throws IOException {
    try {
      DerCoder.encodeTo(this.toASN1Object(), out);
    }
    catch (CMSException ex) {
      throw new IOException(ex.toString());
    }
  }
  
  /*
   * (non-Javadoc)
   * @see iaik.cms.ContentStream#toString(boolean)
   */
  public String toString(boolean verbose) {
    // This throws a NullPointerException if no compression algorithm is set.
    StringBuffer buf = new StringBuffer();
    buf.append("Version: " + m_version + "\n");
    buf.append("compressionAlgorithm: " + m_compressionAlgorithm.getName() + "\n");
    buf.append("encapContentInfo: " + this.encapsulatedContentInfo);
    return buf.toString();
  }
  
  /*
   * (non-Javadoc)
   * @see iaik.cms.ContentStream#toString()
   */
  public String toString() {
    return this.toString(false);
  }
  
  /**
   * Wrap this CompressedData object as an ASN1Object.
   * This method <em>prepares</em> the compression but does not actually
   * execute it; the content is compressed while the content stream is read.
   * @param blockSize the block size to use; if &lt;= 0 the block size
   *        of this object is used.
   * @return The {@link ASN1Object} for the whole CMS data structure.
   * @exception CMSException if an error occurs while preparing the encoding.
   */
  protected ASN1Object toASN1Object(int blockSize) throws CMSException {
    if (blockSize <= 0) {
      blockSize = m_blockSize;
    }
    if (m_compressionAlgorithm == null) {
      throw new NullPointerException("Compression algorithm not set!");
    }
    // The compressing wrapper is installed at encode time. Compression itself happens later, while
    // the encapsulated content stream is read during DER output.
    if (m_inputStream != null) {
      // wrap the content stream into a compression engine if not yet done
      if (this.compressEngine == null) {
        try {
          this.initCompressEngine();
        }
        catch (NoSuchAlgorithmException ex) {
          throw new CMSException(ex.toString());
        }
      }
    }
    if (this.mode == IMPLICIT) {
      if (m_inputStream == null) {
        // IMPLICIT mode needs a content stream, because the content is embedded in the structure.
        throw new NullPointerException("InputStream not set!");
      }
      this.encapsulatedContentInfo = new EncapsulatedContentInfoStream(m_inputStream, m_encapContentType);
      this.encapsulatedContentInfo.setBlockSize(blockSize);
    } else if (this.encapsulatedContentInfo == null) {
      // no content is included
      this.encapsulatedContentInfo = new EncapsulatedContentInfoStream(m_encapContentType);
    }
    // The outer SEQUENCE is always indefinite-length, so the content can be streamed without
    // knowing the compressed size beforehand.
    SEQUENCE sequence = new SEQUENCE(true);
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
   * Wrap this object as an ASN1Object.
   * This method <em>prepares</em> the compression but
   * does not actually perform the compression.
   * @return The {@link ASN1Object} for the whole CMS data structure.
   * @exception CMSException if an error occurs while preparing the encoding.
   */
  public ASN1Object toASN1Object() throws CMSException {
    return this.toASN1Object(-1);
  }
  
  /**
   * Initialize the {@link InputStreamCompressEngine} with the compression algorithm,
   * the content data stream, the compression mode and the block size.
   * <br />The compressing stream of the engine is taken as the new content stream.
   * @throws NoSuchAlgorithmException If the compression algorithm is not available.
   */
  private void initCompressEngine() throws NoSuchAlgorithmException {
    if (this.m_compressionAlgorithm == null) {
      throw new NullPointerException("Compression algorithm not set!");
    }
    if (m_inputStream == null) {
      throw new NullPointerException("Input data stream not set!");
    }
    CompressionProvider encAlgo = this.compressionProvider;
    if (encAlgo == null) {
      encAlgo = new CompressionProvider();
    }
    // The engine is given m_blockSize, not the block size passed to toASN1Object.
    this.compressEngine = encAlgo.getInputStreamCompressEngine(m_compressionAlgorithm, this.m_inputStream, this.compressionMode, this.m_blockSize);
    // compressed stream:
    this.m_inputStream = this.compressEngine.getInputStream();
  }
  
  /**
   * Set the compression provider to use.
   * @param cmsEncAlgoProv The compression provider to assign.
   * @see #getCompressionProvider
   */
  public void setCompressionProvider(CompressionProvider cmsEncAlgoProv) {
    this.compressionProvider = cmsEncAlgoProv;
  }
  
  /**
   * Get the compression provider.
   * @return The compression provider used.
   * @see #setCompressionProvider
   */
  public CompressionProvider getCompressionProvider() {
    return this.compressionProvider;
  }
  
  /**
   * Set the content stream and wrap it into a compression engine.
   * @param in the content stream.
   * @throws IOException if an error occurs.
   * @throws NoSuchAlgorithmException if the compression algorithm is not available.
   */
  public void setInputStream(InputStream in) throws IOException, NoSuchAlgorithmException {
    // The compression algorithm must already be set, otherwise initCompressEngine throws a
    // NullPointerException. Each call wraps the new stream in a fresh engine.
    this.m_inputStream = in;
    this.initCompressEngine();
  }
  
  /**
   * Sets the block size to the given value.
   * @param blockSize The block size.
   */
  public void setBlockSize(int blockSize) {
    m_blockSize = blockSize;
  }
  
  /**
   * Parse the encapsulated content info.
   * If content is included the mode is set to IMPLICIT, otherwise to EXPLICIT.
   * @throws CMSParsingException if the encapsulated content info cannot be parsed.
   * @throws IOException if an error occurs while reading the given data structure.
   */
  void parseContent() throws CMSParsingException, IOException 
  {
    // The encapsulated content info must be the last element read from contentSequence, after the
    // version and the algorithm.
    this.encapsulatedContentInfo = new EncapsulatedContentInfoStream(this.contentSequence);
    m_encapContentType = this.encapsulatedContentInfo.getContentType();
    if (encapsulatedContentInfo.hasContent()) {
      this.mode = IMPLICIT;
      // After decoding, m_inputStream is the stream of the encapsulated content as found in the
      // encoding.
      this.m_inputStream = this.encapsulatedContentInfo.getContentInputStream();
    } else {
      this.mode = EXPLICIT;
    }
  }
  
  /**
   * Get the version of this CompressedData structure.
   * @return The version.
   */
  public int getVersion() {
    return m_version;
  }
  
  /**
   * Get the mode this CompressedData structure.
   * @return The mode.
   * @see #IMPLICIT
   * @see #EXPLICIT
   */
  public int getMode() {
    return this.mode;
  }
  
  /**
   * Get the content stream.
   * If not yet done, the content stream is wrapped into a compression engine
   * and its compressing stream is returned.
   * @return The content data stream.
   * @throws IOException If an error occurs while reading the stream.
   * @throws NoSuchAlgorithmException If the compression algorithm is not available.
   */
  public InputStream getInputStream() throws IOException, NoSuchAlgorithmException {
    if (this.compressEngine == null) {
      this.initCompressEngine();
    }
    return this.m_inputStream;
  }
  
  /**
   * Get the type of the encapsulated content data.
   * @return The type of the enclosed content data.
   */
  public ObjectID getEncapsulatedContentType() {
    return m_encapContentType;
  }
  
  /**
   * Get the {@link EncapsulatedContentInfoStream}, 
   * or <code>null</code> if none has been created or decoded yet.
   * @return The {@link EncapsulatedContentInfoStream}
   */
  public EncapsulatedContentInfoStream getEncapsulatedContentInfoStream() {
    return this.encapsulatedContentInfo;
  }
  
  /**
   * Get the contentType of the ContentInfo.
   * @return The ObjectID.
   */
  public ObjectID getContentType() {
    return contentType;
  }
  
  /**
   * Get the compression algorithm.
   * @return The compression algorithm.
   */
  public AlgorithmID getCompressionAlgorithm() {
    return m_compressionAlgorithm;
  }
  
  /**
   * Get the block size.
   * @return the block size.
   */
  public int getBlockSize() {
    return m_blockSize;
  }
  
  /**
   * Read and decode the compressed data structure from the 
   * given input stream.
   * @param encoded the input stream delivering the encoded data element.
   * @throws CMSParsingException if the encoding cannot be parsed.
   * @throws IOException if an I/O error occurs while reading the
   *         encoded structure.
   */
  public void decode(InputStream encoded) throws CMSParsingException, IOException
  { 
    // Decoding sets the compression mode to DECOMPRESS, replacing the COMPRESS set by the default
    // constructor.
    this.compressionMode = ZLIBCompressionInputStream.DECOMPRESS;
    DerInputStream derInputStream;
    if (encoded instanceof DerInputStream) {
      derInputStream = (DerInputStream)encoded;
    } else {
      derInputStream = new DerInputStream(encoded);
    }
    // now get the sequence:
    DerInputStream wrappedStream = derInputStream.readSequence();
    // 6: OBJECT IDENTIFIER, i.e. the structure is wrapped into a ContentInfo
    if (wrappedStream.nextTag() == 6) {
      ObjectID contType = wrappedStream.readObjectID();
      if (!contType.equals(contentType)) {
        throw new CMSParsingException("Content type not CompressedData!");
      }
      // This steps into the [0] content field of the ContentInfo and then into the CompressedData
      // SEQUENCE inside it.
      this.contentSequence = wrappedStream.readContextSpecific().readSequence();
    } else {
      this.contentSequence = wrappedStream;
    }
    // version:
    m_version = this.contentSequence.readInteger().intValue();
    // compression algorithm:
    m_compressionAlgorithm = new AlgorithmID(this.contentSequence);
    // This must run after the version and the algorithm are read, because the fields are parsed in
    // SEQUENCE order from the same stream.
    this.parseContent();
  }
  
  /**
   * Create a CompressedDataStream object for content type Data.
   * The data to be compressed will be taken from the 
   * InputStream while encoding.
   * @param in The InputStream holding the data to be
   * compressed.
   * @param algorithm The compression algorithm to be used.
   * @param mode One of <code>CompressedData.IMPLICIT</code> (the content is
   * included in the structure), or
   * <code>CompressedData.EXPLICIT</code> (the content is not included).
   * @exception NullPointerException if parameter <code>algorithm</code> 
   *            is set to <code>null</code>.
   * @exception IllegalArgumentException If an invalid mode is given.
   * @see #setBlockSize
   */
  public CompressedDataStream(InputStream in, AlgorithmID algorithm, int mode)
  {
    this(ObjectID.cms_data, in, algorithm, mode);
  }
  
  /**
   * Create a CompressedData object from the given Inputstream.
   * @param data the InputStream delivering the encoded data.
   * @throws CMSParsingException if parsing the data fails.
   * @throws IOException if reading the data fails.
   */
  public CompressedDataStream(InputStream data) throws CMSParsingException, IOException {
    this();
    this.decode(data);
  }
  
  /**
   * Create a CompressedData object from the given InputStream,
   * content type, compression algorithm and transmission mode.
   * @param contentType The object identifier for the content type.
   * @param in The InputStream delivering the data to compress.
   * @param algorithm The compression algorithm to be used.
   * @param mode One of <code>CompressedData.IMPLICIT</code> (the content is
   * included in the structure), or
   * <code>CompressedData.EXPLICIT</code> (the content is not included).
   *        Note that you can call {@link #setBlockSize(int)} to set another value than 
   *        the default one.
   * @exception NullPointerException if parameter <code>contentType</code> or
   *            <code>algorithm</code> is set to <code>null</code>.
   * @exception IllegalArgumentException If an invalid mode is given.
   * @see #setBlockSize
   */
  public CompressedDataStream(ObjectID contentType, InputStream in, 
    AlgorithmID algorithm, int mode)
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
    this.m_inputStream = in;
    // The algorithm is cloned, so the encodeAbsentParametersAsNull change made in toASN1Object
    // does not touch the caller's object.
    m_compressionAlgorithm = (AlgorithmID)algorithm.clone();
  }
  
  /**
   * Create an empty CompressedData object.
   */
  protected CompressedDataStream() {
    // The defaults are a block size of 2048, IMPLICIT mode and compression mode COMPRESS. decode
    // later overrides the compression mode.
    m_blockSize = DEFAULT_BLOCKSIZE;
    this.mode = IMPLICIT;
    this.compressionMode = ZLIBCompressionInputStream.COMPRESS;
  }
  
}
