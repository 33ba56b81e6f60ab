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
import iaik.asn1.structures.AlgorithmID;
import iaik.utils.InternalErrorException;
import iaik.utils.StreamCopier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

public class SignedData extends SignedDataStream implements Content  {

  /**
   * Constructs an empty class.
   */
  protected SignedData () {
    super ();
  }

  /**
   * Constructs a SignedData instance of given contentType.
   *
   * @param contentType the ObjectID of the content.
   */
  public SignedData (final ObjectID contentType) {
    super (contentType);
  }

  /**
   * Constructs a SignedData instance reading data from the given InputStream.
   *
   * @param inStream the stream from where to read the encoded data
   * @exception CMSParsingException If the data is malformed or an error occurs while processing the data.
   * @exception IOException If an I/O error occurs
   */
  public SignedData (final InputStream inStream) throws CMSParsingException, IOException {
    super (inStream);
  }

  /**
   * Constructs a SignedData instance from the given parameters.
   *
   * @param content the raw SignedData content to be included in the Signature.
   *                If this is left null, a detached signature is created.
   * @param signerMode flags to influence the construction of the SignerInfo. Possible values
   *              are
   *              <ul><li>1 <br>the content should be included in the resulting SignedData</li>
   *                  <li>2 <br>create a detached signature</li></ul>
   */
  public SignedData (byte[] content, int signerMode) {
    this ();
    this.content = content;
    mode_ = signerMode;
    contentType_ = ObjectID.cms_data;
  }

  /**
   * Constructs a SignedData instance from the given parameters.
   *
   * @param content the raw SignedData content to be included in the Signature.
   *                        If this is left null, a detached signature is created.
   * @param contentType the ObjectID identifying the format of the data being signed
   * @param signerMode flags to influence the construction of the SignerInfo. Possible values
   *              are
   *              <ul><li>1 <br>the content should be included in the resulting SignedData</li>
   *                  <li>2 <br>create a detached signature</li></ul>
   */
  public SignedData (byte[] content, ObjectID contentType, int signerMode) {
    this ();
    this.content = content;
    mode_ = signerMode;
    contentType_ = contentType;
    // Any encapsulated type other than id-data forces version 3; with id-data the version
    // inherited from the superclass is kept.
    if (!this.contentType_.equals(ObjectID.cms_data))
      version_ = 3;
  }

  /**
   * Constructs a SignedData instance from a given ASN.1 object.
   *
   * @param source the ASN.1 object that represents a SignedData type
   * @exception CMSParsingException if source does not represent a SignedData
   */
  public SignedData (final ASN1Object source) throws CMSParsingException {
    this ();
    decode (source);
  }

  /**
   * Constructs a SignedData instance for the given parameters.
   *
   * @param content the content to be digested
   * @param digestAlgorithms AlgorithmIDs for which the according message digests should be calculated
   * @exception NoSuchAlgorithmException, if one of the specified digest algorithms is not supported
   */
  public SignedData (byte[] content, AlgorithmID[] digestAlgorithms) throws NoSuchAlgorithmException {
    this();
    this.content = content;
    // Digests are computed eagerly from the given content, and mode 2 keeps that content out of
    // the encoding.
    mode_ = EXPLICIT;
    digests.setDigestAlgorithms(digestAlgorithms);
    setupMessageDigests();
  }

  /**
   * Parses the given ASN.1 structure to fill this class with useful content.
   *
   * @param source an ASN1Object corresponding to a SignedData type
   * @exception CMSParsingException If source does not represent a SignedData
   */
  public void decode (final ASN1Object source) throws CMSParsingException {
    try {
      // The object is DER-encoded and re-read through the stream decoder so both decode paths
      // share one parser; an IOException is rethrown as a CMSParsingException carrying only its
      // message.
      decode (new ByteArrayInputStream (DerCoder.encode (source)));
    }
    catch (IOException ex) {
      throw new CMSParsingException (ex.getMessage());
    }
  }

  /**
   * Parses the given ASN.1 structure to fill this class with useful content.
   *
   * @param inStream the InputStream from where to read the encoded data
   * @exception IOException If an I/O error occurs
   * @exception CMSParsingException If the data is malformed or an error occurs while processing the data.
   */
  public void decode (InputStream inStream) throws IOException, CMSParsingException {
    if (!(inStream instanceof DerInputStream))
      inStream = new DerInputStream (inStream);
    // The SignedData fields are read in fixed DER order (version, digest algorithms, encapsulated
    // content), so each read below depends on the one before it.
    thisObject_ = ((DerInputStream) inStream).readSequence ();
    version_ = (thisObject_.readInteger ()).intValue ();

    try {
      // The AlgorithmID class is loaded once and cached in a static field; the lazy assignment is
      // not synchronized, so concurrent first calls may each load it, with the same result.
      digests.setDigestAlgorithms ((AlgorithmID [])
                         ASN.parseSequenceOf (DerCoder.decode (thisObject_),
                                                 algorithmIdClass == null
                                                 ? (algorithmIdClass = loadClass ("iaik.asn1.structures.AlgorithmID"))
                                                 : algorithmIdClass));
    }
    catch (CodingException ex) {
      throw new IOException ("Error parsing digest algorithms!");
    }

    contentInfo = new EncapsulatedContentInfo (thisObject_);
    contentType_ = contentInfo.getContentType();
    // With content present, digests are computed over it at once; without content the instance
    // switches to detached mode 2, and the digests must come from a later setInputStream.
    if (contentInfo.hasContent ()) {
      content = contentInfo.getContent();
      try {
        setupMessageDigests();
      }
      catch (NoSuchAlgorithmException ex) {
        throw new CMSParsingException (ex.getMessage());
      }
      notifyEOF ();
      return;
    }
    else {
      mode_ = EXPLICIT;
      notifyEOF ();
    }
  }

  /**
   * Set the InputStream from where to read the data.
   *
   * @param inputStream the InputStream from where to read the data
   */
  public void setInputStream (final InputStream inputStream) {
    inputStream_ = inputStream;
    if (inputStream_ != null) {
      try {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        (new StreamCopier (inputStream_, outputStream)).copyStream();
        content = outputStream.toByteArray();
        setupMessageDigests();
      }
      catch (Exception ex) {
        throw new InternalErrorException("Error reading from stream!", ex);
      }
    }
  }

  public InputStream getInputStream () {
    if (content == null)
      return null;
    return new ByteArrayInputStream(content);
  }

  public byte[] getContent () {
    return content;
  }

  protected ASN1Object toASN1Object (final int blockSize) throws CMSException {
    // A negative blockSize falls back to the instance block size; a positive result makes the
    // outer SEQUENCE, and embedded content, use indefinite-length block encoding.
    int encodingBlockSize_ = (blockSize < 0) ? blockSize_ : blockSize;

    // At least a SignerInfo container is required; an empty container still encodes, as an empty
    // set.
    if (signerInfos_ == null)
      throw new CMSException ("No SignerInfo specified!");

    SEQUENCE signedData = null;
    // Content is embedded only in mode 1 with non-null content; any other mode, or null content,
    // yields an encapsulated info carrying just the content type, so the signature comes out
    // detached.
    if ((mode_ == IMPLICIT) && (content != null)) {
      contentInfo = new EncapsulatedContentInfo (content, contentType_);
      contentInfo.setBlockSize (encodingBlockSize_);
    }
    else
      contentInfo = new EncapsulatedContentInfo (contentType_);

    signedData = new SEQUENCE (encodingBlockSize_ > 0);

    try {
      signedData.addComponent (new INTEGER (version_));

      signedData.addComponent (ASN.createSetOf (digests.getDigestAlgorithms ()));
      signedData.addComponent (contentInfo.toASN1Object ());

      // Certificates are written as tagged [0] only when the set is non-empty, whereas CRLs are
      // written as [1] whenever the array is non-null, even with zero entries.
      if ((certSet_ != null) && (!certSet_.isEmpty ()))
        signedData.addComponent (new CON_SPEC (0, certSet_.toASN1Object (), true));
      
      if (crls_ != null) {
        ASN1Object crlSet = ASN.createSetOf (crls_);
        signedData.addComponent (new CON_SPEC (1, crlSet, true));
      }
      
      // SignerInfos must be added last, after the optional certificates and CRLs, to keep the
      // SignedData field order.
      signedData.addComponent (ASN.createSetOf (signerInfos_));   
    }
    catch (CodingException ex) {
      throw new CMSException (ex.toString ());
    }

    return signedData;
  }

  public byte[] getEncoded () throws CMSException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream ();
      DerCoder.encodeTo (toASN1Object (), out);
      return out.toByteArray ();
    }
    catch (IOException ex) {
      throw new CMSException (ex.getMessage());
    }
  }

  public String toString (final boolean verbose) {
    StringBuffer buffer = new StringBuffer ();
    buffer.append ("Version: " + version_ + "\n");

    AlgorithmID digestAlgorithms[] = digests.getDigestAlgorithms ();
    if (digestAlgorithms.length > 0) {
      buffer.append ("digestAlgorithms: ");
      for (int i = 0; i < digestAlgorithms.length; i++)
        buffer.append (digestAlgorithms[i].getName () + ",");
      // This drops the trailing comma left by the loop; it runs only when at least one algorithm
      // exists, so the length never goes below the prefix.
      buffer.setLength (buffer.length () - 1);
      buffer.append ("\n");
    }

    if (contentInfo == null)
      buffer.append ("EncapsulatedContentInfo: yet not set\n");
    else {
      buffer.append ("EncapsulatedContentInfo: {\n" + contentInfo.toString (verbose));
      buffer.append ("\n}\n");
    }

    if (certSet_ != null)
      buffer.append ("certificates: \n" + certSet_);
    
    if (crls_ != null)
      buffer.append ("crls: " + crls_.length + "\n");

    if (verbose) {
      int counter = 1;
      // counter numbers the signers from 1 in enumeration order; this branch assumes signerInfos_
      // is non-null.
      for(Enumeration signerIt = signerInfos_.elements();
          signerIt.hasMoreElements();
          counter++) {
        buffer.append ("signerInfo " + counter + ": {\n");
        buffer.append (((SignerInfo)signerIt.nextElement()).toString (true) + "}");
      }
    }
    else
      buffer.append ("signerInfos: " + signerInfos_.size() + "\n");

    return buffer.toString ();
  }

  /**
   * Add a new SignerInfo to this SignedData instance. If no digest has been
   * computed yet for the digest algorithm of the SignerInfo, it is calculated
   * over the content.
   *
   * @param newSignerInfo the new SignerInfo to be added
   * @exception NoSuchAlgorithmException If the MessageDigest algorithm used for signing is not supported
   */
  public void addSignerInfo (SignerInfo newSignerInfo) throws NoSuchAlgorithmException {
    // The back-reference is set before the digest is computed so the SignerInfo can reach this
    // instance's content and digests.
    newSignerInfo.signedData = this;

    // prepare the digest algorithms
    AlgorithmID digestAlg = newSignerInfo.getDigestAlgorithm ();
    // A digest is computed only once per algorithm; a second signer with the same algorithm reuses
    // the stored value, so content changes after the first addSignerInfo are not reflected.
    if (!digests.containsDigestAlgorithm(digestAlg)) {
      SecurityProvider provider = SecurityProvider.getSecurityProvider ();
      byte digestValue[] = provider.getMessageDigest (digestAlg).digest (content);
      digests.setDigestValue(digestAlg, digestValue);
    }

    // finally add the SignerInfo
    signerInfos_.addElement (newSignerInfo);
    // One SignerInfo of version 3 raises the whole structure to version 3; the version is never
    // lowered here.
    if (newSignerInfo.getVersion() == 3)
      version_ = 3;
  }

  /**
   * Initialize the MessageDigest objects for processing the input.
   *
   * @exception NoSuchAlgorithmException If one of the MessageDigest algorithms is not supported
   */
  protected void setupMessageDigests () throws NoSuchAlgorithmException {
    digests.computeDigests(content);
  }

  static Class loadClass (String className) {
    try {
      return Class.forName (className);
    }
    catch (ClassNotFoundException ex) {
      // A missing class is a packaging problem rather than bad input, so it is raised as an Error
      // and not as a checked exception.
      throw new NoClassDefFoundError (ex.getMessage ());
    }
  }

  /** The content to be signed. */
  byte[] content;

  /** The EncapsulatedContentInfo object. */ 
  private EncapsulatedContentInfo contentInfo;

  /** Cached reference to the AlgorithmID class. */
  static Class algorithmIdClass;

}
