package com.solrator.toolkit.archive;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.exceptions.ArchiveAlgorithmException;

/**
 * An object for storing of options used in reading an Entrust Archive.
 * The flags in this class directly correspond to header flags that
 * may be found in an Entrust Archive.
 */
public class PemOptions {
  private boolean encrypted;
  private boolean signed;
  private boolean compressed;
  private boolean base64Encoded;
  private AlgorithmID encryptionAlgorithm;
  private int keyLength;
  
  /**
   * Constructs a new <code>PemOptions</code> object.  All settings are set
   * to defaults (not Base64 encoded, signed, encrypted, and uncompressed)
   * using 256-bit AES-CBC as the encryption algorithm.
   */
  public PemOptions() {
    this.encrypted = true;
    this.signed = true;
    this.compressed = false;
    this.base64Encoded = false;
    // The algorithm and key length must stay consistent, because the header writer emits the
    // stored keyLength beside the algorithm in DEK-Info.
    this.encryptionAlgorithm = AlgorithmID.CipherAlgs.id_aes256_CBC;
    this.keyLength = 256;
  }
  
  /**
   * Constructs a new <code>PemOptions</code> objects, as a deep copy of the
   * supplied <code>PemOptions</code> object.
   * @param toClone the <code>PemOptions</code> object to clone
   */
  public PemOptions(PemOptions toClone) {
    this.compressed = toClone.compressed;
    this.base64Encoded = toClone.base64Encoded;
    // The algorithm ID is cloned rather than shared with the source options. It is never null,
    // since every path that sets it dereferences the value first.
    this.encryptionAlgorithm = (AlgorithmID)toClone.encryptionAlgorithm.clone();
    this.encrypted = toClone.encrypted;
    this.signed = toClone.signed;
    this.keyLength = toClone.keyLength;
  }
  
  /**
   * Whether the <code>OutputStream</code> or <code>InputStream</code> 
   * returned using this <code>PemOptions</code> should be Base64
   * encoded.
   * @return <code>true</code> iff Base64 encoding of the returned streams
   * is indicated.  This option has no effect on signing and/or encryption
   * operation, it simply controls whether an additional Base64 conversion
   * is applied to the returned <code>OutputStream</code> or 
   * <code>InputStream</code>.
   */
  public boolean isBase64Encoded() {
    return this.base64Encoded;
  }
  
  /**
   * Whether the <code>OutputStream</code> or <code>InputStream</code> 
   * returned using the methods of this <code>PemOptions</code> 
   * object should be compressed using zlib.
   * @return <code>true</code> iff compression of the resulting streams is
   * indicated.  This compression will occur before any specified encryption
   * and/or signing.
   */
  public boolean isCompressed() {
    return this.compressed;
  }
  
  /**
   * Whether the <code>OutputStream</code> or <code>InputStream</code> 
   * returned using the methods of this <code>PemOptions</code> 
   * object should be encrypted.
   * @return <code>true</code> iff encryption of the returned streams is
   * indicated.
   */
  public boolean isEncrypted() {
    return this.encrypted;
  }
  
  /**
   * Whether the <code>OutputStream</code> or <code>InputStream</code> 
   * returned using the methods of this <code>PemOptions</code> 
   * object should generate or verify, respectively, a signature.
   * @return <code>true</code> iff signature generation or verification of
   * the returned streams is indicated.
   */
  public boolean isSigned() {
    return this.signed;
  }
  
  /**
   * The encryption algorithm that the <code>OutputStream</code> or 
   * <code>InputStream</code> returned using the methods of this 
   * <code>PemOptions</code> object should use to encrypt
   * or decrypt, respectively, data.  Note that this setting is only valid
   * in the case where {@link #isEncrypted()} returns <code>true</code>.
   * @return an AlgorithmID object, representing a valid Entrust Archive
   * encryption algorithm.
   */
  public AlgorithmID getEncryptionAlgorithm() {
    return encryptionAlgorithm;
  }
  
  /**
   * The key length (in bits) that will be used to encrypt an archive.
   * Defaults to 256 for AES-256, and is otherwise set by
   * {@link #setEncryptionAlgorithm(AlgorithmID, int)}.
   * @return the number of bits in a key used to encrypt the data behind
   * this <code>PemOptions</code>.
   */
  public int getKeyLength() {
    return keyLength;
  }
  
  /**
   * Set whether the returned <code>OutputStream</code> or 
   * <code>InputStream</code> should be Base64 encoded.  The default
   * value is <code>false</code>.
   * @param base64Encoded <code>true</code> iff the returned stream
   * should be Base64 encoded.
   */
  public void setBase64Encoded(boolean base64Encoded) {
    this.base64Encoded = base64Encoded;
  }
  
  /**
   * Set whether the <code>OutputStream</code> or <code>InputStream</code> 
   * returned using the methods of this <code>PemOptions</code> 
   * object should be compressed using zlib.
   * The default value is <code>false</code>.
   * @param compressed <code>true</code> iff compression should be 
   * performed as a part of the returned stream.
   */
  public void setCompressed(boolean compressed) {
    this.compressed = compressed;
  }
  
  /**
   * Set whether the <code>OutputStream</code> or <code>InputStream</code> 
   * returned using the methods of this <code>PemOptions</code> 
   * object should be encrypted.  The default value is <code>true</code>.
   * @param encrypted <code>true</code> iff encrpytion should be performed
   * as a part of the returned stream.
   */
  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
  }
  
  /**
   * Set whether the <code>OutputStream</code> or <code>InputStream</code> 
   * returned using the methods of this <code>PemOptions</code> 
   * object should generate or verify, respectively, a signature.  The
   * default value is <code>true</code>.
   * @param signed <code>true</code> iff signing should be performed as
   * a part of the returned stream.
   */
  public void setSigned(boolean signed) {
    this.signed = signed;
  }
  
  /**
   * The encryption algorithm that the <code>OutputStream</code> or 
   * <code>InputStream</code> returned using the methods of this 
   * <code>PemOptions</code> object should use to encrypt
   * or decrypt, respectively, data.  Note that this setting is only valid
   * in the case where {@link #isEncrypted()} returns <code>true</code>.
   * @param algId an AlgorithmID object, representing a valid Entrust Archive
   * encryption algorithm.
   * @param keyLength an <code>int</code> representing how many bits the
   * key is long
   * @throws ArchiveAlgorithmException if the selected algorithm represents
   * an illegal encryption algorithm or key bits combination
   */
  public void setEncryptionAlgorithm(AlgorithmID algId, int keyLength) 
    throws ArchiveAlgorithmException {

    // AES, IDEA, DES and triple DES ignore the keyLength argument and store their fixed length.
    // For example, (id_aes128_CBC, 40) stores 128.
    if(algId.equalOIDs(AlgorithmID.CipherAlgs.id_aes128_CBC)) {
      this.encryptionAlgorithm = algId;
      this.keyLength = 128;
    } else if(algId.equalOIDs(AlgorithmID.CipherAlgs.id_aes192_CBC)) {
      this.encryptionAlgorithm = algId;
      this.keyLength = 192;
    } else if(algId.equalOIDs(AlgorithmID.CipherAlgs.id_aes256_CBC)) {
      this.encryptionAlgorithm = algId;
      this.keyLength = 256;
    } else if(algId.equalOIDs(AlgorithmID.CipherAlgs.cast3CBC) &&
      ((keyLength == 40) || (keyLength == 64))) {
      this.encryptionAlgorithm = algId;
      this.keyLength = keyLength;
    } else if(algId.equalOIDs(AlgorithmID.CipherAlgs.cast5CBC) &&
      ((keyLength == 80) || (keyLength == 128))) {
      this.encryptionAlgorithm = algId;
      this.keyLength = keyLength;
    } else if(algId.equalOIDs(AlgorithmID.CipherAlgs.ideaCBC)) {
      this.encryptionAlgorithm = algId;
      this.keyLength = 128;
    } else if(algId.equalOIDs(AlgorithmID.CipherAlgs.desCBC)) {
      this.encryptionAlgorithm = algId;
      // DES is recorded as 64 bits and triple DES as 192, counting parity bits.
      this.keyLength = 64;
    } else if(algId.equalOIDs(AlgorithmID.CipherAlgs.des_EDE3_CBC)) {
      this.encryptionAlgorithm = algId;
      this.keyLength = 192;
    } else if(algId.equalOIDs(AlgorithmID.CipherAlgs.rc2CBC) &&
      ((keyLength == 40) || (keyLength == 128))) {
      this.encryptionAlgorithm = algId;
      this.keyLength = keyLength;
    } else {
      // On rejection the previous algorithm and key length stay unchanged.
      throw new ArchiveAlgorithmException("The given algorithm and key " +
        "length are not acceptable for Entrust Archive encryption");
    }
  }
}
