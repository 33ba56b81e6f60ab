package com.solrator.toolkit.archive;

import com.solrator.toolkit.KeyAndCertificateSource;
import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.exceptions.ArchiveAlgorithmException;
import com.solrator.toolkit.exceptions.ArchiveException;
import com.solrator.toolkit.security.crypto.CipherInputStream;
import com.solrator.toolkit.util.ByteArray;

import iaik.asn1.CodingException;
import iaik.asn1.structures.Name;
import iaik.security.cipher.SecretKey;
import iaik.utils.Base64InputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Iterator;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;

/**
 * Reads an archive, using the Entrust PEM format.
 */
public class PemInputStream extends FilterInputStream {

  private PemParsedHeader header;
  private KeyAndCertificateSource keySource;
  private Signature verifier;
  private PrivateKey decryptionKey;
  private String decryptionKeyId;
  private Cipher cipher;
  private boolean headerSet;
  private boolean decodingReady;
  private boolean closed;
  private boolean signatureValid;
  private SignatureException signatureException;
  
  /**
   * Construct a new <code>PemInputStream</code>.  Uses the supplied
   * <code>KeyAndCertificateSource</code> to locate a decryption key if
   * the supplied stream is encrypted.
   * @param keySource the <code>KeyAndCertificateSource</code> to use to
   * locate a decryption key.
   * @param in the <code>InputStream</code> to decrypt as necessary and 
   * read from.
   * @param recipientMatching whether to match recipient certificates while
   * reading a header
   * @param recipientStream an <code>InputStream</code> handed to the
   * header parser.
   * @param maxLines the line limit handed to the header parser.
   */
  public PemInputStream(KeyAndCertificateSource keySource, InputStream in,
    boolean recipientMatching, InputStream recipientStream, int maxLines) {
    this(in, recipientMatching, recipientStream, maxLines);
    // A non-null key source makes initDecryption search the recipient list instead of using
    // setDecryptionKey.
    this.keySource = keySource;
  }
  
  /**
   * Construct a new <code>PemInputStream</code>.  Use this constructor
   * if you intend to supply a decrpytion key manually, by calling
   * {@link #setDecryptionKey(PrivateKey, String)} prior to reading from
   * this <code>PemInputStream</code>.
   * @param in the <code>InputStream</code> to decrypt as necessary and read
   * from
   * @param recipientMatching whether to match recipient certificates while
   * reading a header
   * @param recipientStream an <code>InputStream</code> handed to the
   * header parser.
   * @param maxLines the line limit handed to the header parser.
   */
  public PemInputStream(InputStream in, boolean recipientMatching,
    InputStream recipientStream, int maxLines) {
    
    super(in);
    this.header = new PemParsedHeader(recipientStream, maxLines);
    this.header.setRecipientMatching(recipientMatching);
  }
  
  /**
   * Construct a new <code>PemInputStream</code>, just wrapping the supplied
   * <code>InputStream</code> with decryption.
   * @param keySource a <code>KeyAndCertificateSource</code> to use to locate
   * decryption keys.
   * @param in the <code>InputStream</code> to read from, after determining
   * that the signature is valid, and after applying appropriate
   * decryption.
   */
  PemInputStream(KeyAndCertificateSource keySource, InputStream in) {
    // This constructor leaves header null, so setHeader must be called before any read or
    // getHeader.
    super(in);
    this.keySource = keySource;
  }
  
  /**
   * Reads a single unencrypted byte from this <code>InputStream</code>.  
   * If the <code>InputStream</code> hasn't been set up for decryption,
   * this will trigger the parsing of the supplied header and initialization
   * of the decryption engine and signature verification engine.
   */
  public int read() throws IOException {
    
    //make sure the stream is still open
    ensureOpen();
    
    if(! decodingReady) {
      setUpDecoding();
    }
    
    int nextByte = in.read();
    
    //update verifier, if necessary
    if((nextByte >= 0) && (header.getOptions().isSigned())) {
      try {
        verifier.update((byte)(nextByte & 0xff));
      } catch(SignatureException se) {
        throw new ArchiveException(
          "Could not calculate signature on protected message", se);
      }
    }

    return nextByte;
  }
  
  /**
   * Reads multiple unencrypted bytes from this <code>InputStream</code>.
   * If the <code>InputStream</code> hasn't been set up for decryption,
   * this will trigger the parsing of the supplied header and initialization
   * of the decryption engine and signature verification engine.
   */
  public int read(byte[] bytes, int offset, int len) throws IOException {
    //make sure the stream is still open
    ensureOpen();
    
    if(! decodingReady) {
      setUpDecoding();
    }
    
    int numBytes = in.read(bytes, offset, len);

    //update verifier, if necessary
    if((numBytes > 0) && (header.getOptions().isSigned())) {
      try {
        verifier.update(bytes, offset, numBytes);
      } catch(SignatureException se) {
        throw new ArchiveException(
          "Could not calculate signature on Entrust Archive", se);
      }
    }
    
    return numBytes;
  }
  
  /**
   * Returns 1 if the underlying stream reports available bytes, otherwise
   * 0, since the number of decoded bytes cannot be known in advance.
   */
  public int available() throws IOException {
    // Returns 1 rather than a count, because decoding may turn any number of underlying bytes into
    // any number of output bytes.
    if(in != null && !closed) {
      if(in.available() > 0) {
        return 1;
      } else {
        return 0;
      }
    } else {
      return 0;
    }
  }
  
  /**
   * Closes this <code>InputStream</code>.  The signature is only verified
   * when <code>close()</code> is called, so {@link #isSignatureValid()} and
   * {@link #getSignatureException()} only give meaningful results after
   * the entire archive has been read and <code>close()</code> has been
   * called.
   */
  public void close() throws IOException {
    if(closed) {
      return;
    }
    // The closed flag is set only after the underlying close succeeds. If that close throws,
    // verification is skipped and a later close retries.
    in.close();
    closed = true;
    
    // Verification runs over whatever bytes were read, even if the archive was not read to the
    // end. A verifier is null when decoding was never set up, and then signatureValid stays false.
    try {
      if(header.getOptions().isSigned() && (verifier != null)) {
        signatureValid = verifier.verify(header.getSignature());
      }
    } catch(SignatureException se) {
      // A verification failure is recorded, not thrown, so close itself does not fail on a bad
      // signature.
      signatureException = se;
      signatureValid = false;
    }
  }
  
  /**
   * <code>mark()</code> and <code>reset</code> are not supported by 
   * <code>PemInputStream</code>, so calling <code>mark()</code> on a
   * <code>PemInputStream</code> has no effect.
   */
  public synchronized void mark(int readlimit) {
    return;
  }
  
  /**
   * <code>mark()</code> and <code>reset</code> are not supported by 
   * <code>PemInputStream</code>, so calling <code>reset()</code> on a
   * <code>PemInputStream</code> throws an <code>IOException</code>.
   */
  public synchronized void reset() throws IOException {
    throw new IOException("mark/reset not supported");
  }
  
  /**
   * <code>mark()</code> and <code>reset</code> are not supported by 
   * <code>PemInputStream</code>, so <code>markSupported()</code> always
   * returns <code>false</code>.
   */
  public boolean markSupported() {
    return false;
  }
  
  /**
   * Sets up this <code>PemInputStream</code> to have been built on a given
   * {@link PemParsedHeader}.
   * @param header a <code>PemParsedHeader</code> object.
   */
  void setHeader(PemParsedHeader header) {
    this.header = header;
    this.headerSet = true;
  }
  
  /**
   * Reads the header off this PEMInputStream and sets up the appropriate
   * decodings and decryptions.  Called internally, when the first read
   * on the <code>PemInputStream</code> takes place.
   * @throws IOException if reading the header or setting up the decodings
   * fails
   */
  private void setUpDecoding() throws IOException {
    
    //read the header, if necessary
    if(! headerSet) {
      header.readHeader();
      headerSet = true;
    }
    
    //don't set decodings up twice
    if(!decodingReady) {
      //get a PemOptions object
      PemOptions options = header.getOptions();
      
      //set up authenticator, if necessary
      if(options.isSigned()) {
        // The verifier must be ready before any byte is read, because every byte read is fed to
        // it.
        initVerifier();
      }
      
      //wrap with Base64InputStream if necessary
      if(options.isBase64Encoded()) {
        in = new Base64InputStream(in);
      }
      
      //wrap with decryption stream if necessary
      if(options.isEncrypted()) {
        // Decryption needs the recipient key info and parameters, so it can only be set up once
        // the header has been read.
        initDecryption();
        in = new CipherInputStream(in, cipher);
      }
      
      //wrap with InflaterInputStream (zlib) if necessary
      if(options.isCompressed()) {
        in = new InflaterInputStream(in);
      }
      
      decodingReady = true;
    }
  }
  
  /**
   * Reads the header off this <code>PemInputStream</code>, unless a header
   * has already been set.
   * @throws ArchiveException if reading the header fails.
   */
  private void parseHeader() throws ArchiveException {
    
    //read the header if necessary
    if(! headerSet) {
      header.readHeader();
    }
    
    // headerSet is set even when a header was supplied by setHeader, so readHeader runs at most
    // once.
    headerSet = true;
  }
  
  /**
   * Sets up decryption for the PemInputStream, using the encryption key in
   * the header.  If a <code>KeyAndCertificateSource</code> was supplied at
   * construction time, it is used to find a decryption key for one of the
   * archive's recipients.  Otherwise the decryption key supplied with 
   * {@link #setDecryptionKey(PrivateKey, String)} is used, and its
   * certificate ID is matched against the archive header.
   * @throws ArchiveException if no available decryption key matches the
   * archive recipient list.
   */
  private void initDecryption() throws ArchiveException {
    
    SecretKey secretKey = null;
    PrivateKey decKey = null;
    byte[] keyInfo = null;
    
    //see how we get our decryption key
    if(keySource != null) {
      //use key source to find a decryption key
      PrivateKey foundKey = null;
      Iterator headerIds = header.getRecipientKeyInfo().keySet().iterator();
      String headerId = null;
      while(headerIds.hasNext()) {
        headerId = (String)headerIds.next();
        
        //break out the name and serial number (the name's DER may hold commas itself)
        int comma = headerId.lastIndexOf(',');
        String name = headerId.substring(0, comma);
        String serialString = headerId.substring(comma + 1);
        // ISO-8859-1 maps each character to exactly one byte, which turns the name characters back
        // into the name's DER bytes.
        byte[] nameBytes = name.getBytes(StandardCharsets.ISO_8859_1);
        try {
          // The serial is parsed as decimal. For example, "...,12345" gives serial 12345.
          // Unparseable names or serials skip to the next recipient instead of aborting.
          foundKey = keySource.getDecryptionKey(new Name(nameBytes), 
            new BigInteger(serialString));
        } catch(CodingException ce) {
          //move to next recipient
          foundKey = null;
        } catch(NumberFormatException nfe) {
          //move to next recipient
          foundKey = null;
        }
        if(foundKey != null) {
          decKey = foundKey;
          break;
        }
      }
      
      if(decKey == null) {
        throw new ArchiveException(
          "Cannot decrypt archive: not on recipient list");
      }
      // After the break, headerId still holds the id that matched, so its key info is the one
      // unwrapped.
      keyInfo = (byte[])header.getRecipientKeyInfo().get(headerId);
      
    } else {
      //use supplied decryption key
      String recipientId = null;
      decKey = null;
      // Both the key and its id are required. A key without an id cannot be matched to a Key-Info
      // entry.
      if((decryptionKey != null) && (decryptionKeyId != null)) {
        //found a decryption key (this will usually be the case)
        recipientId = decryptionKeyId;
        decKey = decryptionKey;
        keyInfo = (byte[])header.getRecipientKeyInfo().get(recipientId);
      } else {
        //no decryption key available, so throw
        throw new ArchiveException(
          "Cannot decrypt stream, no decryption key available");
      }
      
      //make sure we found a key corresponding to a recipient that we
      //could decrypt
      if(keyInfo == null) {
        // The supplied id must match a header recipient id exactly, or no key info is found.
        throw new ArchiveException("Cannot find decryption key matching key id");
      }
    }

    //unwrap secret key
    try {
      Cipher unwrapCipher = null;
      // The RSA private key decrypts the Key-Info bytes directly to get the raw symmetric key
      // bytes.
      unwrapCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      unwrapCipher.init(Cipher.DECRYPT_MODE, decKey);
      ByteArray skeyBytes = new ByteArray(unwrapCipher.doFinal(keyInfo));
      
      //initialize decryption key
      AlgorithmID skeyAlgId = header.getOptions().getEncryptionAlgorithm();
      secretKey = new SecretKey(skeyBytes.getArray(), 
        skeyAlgId.getJCAKeyName());
      // The decrypted key bytes are wiped only after the key object has been built from them.
      skeyBytes.wipe();
      
      //get a cipher initialized for decryption
      cipher = skeyAlgId.getCipherInstance();
      // The header's parameters supply the IV or RC2 parameters read from DEK-Info.
      cipher.init(Cipher.DECRYPT_MODE, secretKey, header.getParams(), null);
      
      //hand that cipher to the header for the encrypted signature, and
      //get a fresh one for the archive data
      if(header.getOptions().isSigned()) {
        header.setSignatureCipher(cipher);
        cipher = 
          header.getOptions().getEncryptionAlgorithm().getCipherInstance();
        cipher.init(Cipher.DECRYPT_MODE, secretKey, header.getParams(), null);
      }
    } catch(GeneralSecurityException gse) {
      throw new ArchiveException("Could not decrypt symmetric key", gse);
    }
  }
  
  /**
   * Sets up the verifier for this <code>PemInputStream</code>, for use
   * in signature verification with the verification certificate supplied
   * in the header.
   * @throws ArchiveException if initializing the verification engine fails.
   * @throws ArchiveAlgorithmException if the verification certificate
   * supplied with the archive uses a cryptographic algorithm that
   * cannot be mapped onto the spec's defined list of algorithms.
   */
  private void initVerifier()
    throws ArchiveException {
    
    //get algorithm for public key
    String sigAlg = 
      header.getVerificationCertificate().getPublicKey().getAlgorithm();
    
    //find which signature algorithm to initialize
    try {
      // Any key algorithm other than these three leaves verifier null, which is reported after the
      // try as an ArchiveAlgorithmException.
      if(sigAlg.equalsIgnoreCase("RSA")) {
        //init signature algorithm
        verifier = AlgorithmID.SignatureAlgs.sha1WithRSAEncryption.
          getSignatureInstance();
      } else if(sigAlg.equalsIgnoreCase("DSA")) {
        verifier = AlgorithmID.SignatureAlgs.dsaWithSHA1.
          getSignatureInstance();
      } else if(sigAlg.equalsIgnoreCase("ECDSA")) {
        verifier = AlgorithmID.SignatureAlgs.ecdsaWithSHA1.
          getSignatureInstance();
      }
      
      //initialize, if we were able to find an algorithm
      if(verifier != null) {
        verifier.initVerify(
          header.getVerificationCertificate().getPublicKey());
      }
    } catch(Exception e) {
      throw new ArchiveException(
        "Entrust Archive signature verification setup failed", e);
    }
    
    //check that we were able to find and intialize an algorithm
    if(verifier == null) {
      throw new ArchiveAlgorithmException("Entrust Archive signature " +
        "verification seup failed, the signature algorithm " + sigAlg +
        " is not supported");
    }
  }
  
  /**
   * Used internally to test that the stream is still open.
   * @throws ArchiveException if the stream has been closed.
   */
  private void ensureOpen() throws ArchiveException {
    if((in == null) || closed) {
      throw new ArchiveException(
        "Cannot perform stream operations, stream has been closed.");
    }
  }

  /**
   * Returns a <code>boolean</code> indicating whether the signature on this
   * archive matches the archive data.  Always returns <code>false</code> if
   * <code>close()</code> has not been called.
   * @return <code>true</code> if the signature matches, otherwise 
   * <code>false</code>.
   */
  public boolean isSignatureValid() {
    return signatureValid;
  }
  
  /**
   * Gets the <code>SignatureException</code>, if any, that was thrown when
   * trying to compare the calculated signature value with the archive
   * signature.
   * @return a <code>SignatureException</code> that was thrown when trying
   * to verify the signature on this Entrust Archive, or <code>null</code>
   * if no error occured (in other words, if the signature did not match).
   */
  public SignatureException getSignatureException() {
    return signatureException;
  }
  
  /**
   * Returns a {@link PemParsedHeader} object based on the header
   * to the Entrust Archive behind this <code>PemInputStream</code>.
   * @return a <code>PemParsedHeader</code> object, based on the header
   * to the Entrust Archive.
   * @throws ArchiveException if reading the header fails.
   */
  public PemParsedHeader getHeader() throws ArchiveException {
    // getHeader only parses the header. Decoding is still set up lazily by the first read.
    ensureOpen();
    parseHeader();
    return header;
  }
  
  /**
   * Supply a decryption key for the reading of archive data, along with
   * the certificateId that matches the decryption key.
   * @param decryptionKey a <code>PrivateKey</code> to use to decrypt
   * the archive's symmetric key with.
   * @param certificateId the archive matching ID for that decryption
   * key.  
   */
  public void setDecryptionKey(PrivateKey decryptionKey, 
    String certificateId) {
    // Consulted only when no KeyAndCertificateSource was given at construction.
    this.decryptionKey = decryptionKey;
    this.decryptionKeyId = certificateId;
  }
}
