package com.solrator.toolkit.archive;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.exceptions.ArchiveAlgorithmException;
import com.solrator.toolkit.exceptions.ArchiveException;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.x509.X509CertificateWrapper;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * A convenience class for keeping track of various pieces of information
 * about a PEM header and generating the apropriate header text.  This class is
 * intended to make writing an {@link PemOutputStream} easier by providing an
 * object to collect the signing certificate, the symmetric key, etc. from.
 * After this information has been supplied to the PemHeader, it can then write
 * out a header to the OutputStream by calling the <code>write()</code>
 * method. 
 */
public class PemHeader {
  private PemOptions options;
  private Cipher cipher;
  private SecretKey secretKey;
  private X509Certificate signingCertificate;
  private X509Certificate encryptionCertificate;
  private List recipientCertificates;
  private byte[] signature;
  private boolean useOaep;
  
  /**
   * Construct a new <code>PemHeader</code>, setting the supplied
   * {@link PemOptions} object.  The supplied <code>PemOptions</code> will 
   * determine what parts of an Entrust Archive are required in the ultimate
   * header.
   * @param options the <code>PemOptions</code> object to base the header on.
   */
  PemHeader(PemOptions options) {
    this.options = options;
    // The list starts empty, so an encrypted header may carry only the originator's Key-Info.
    this.recipientCertificates = new ArrayList();
  }
  
  /**
   * Writes the PEM header to the supplied OutputStream, basing the header
   * on the options supplied to this <code>PemHeader</code>.
   * @param out the <code>OutputStream</code> to write the header to.
   * @return the number of bytes written.
   * @throws IOException if the write fails for some reason.
   * @throws ArchiveException if the encryption of the symmetric key and/or
   * the signature fails.
   */
  public int write(OutputStream out) 
    throws IOException, ArchiveException {

    // The initial capacity is 0x4000 = 16384 characters, and the buffer grows if the certificates
    // need more.
    StringBuffer header = new StringBuffer(0x4000);
    
    //add protection header
    if(options.isEncrypted()) {
      header.append("Proc-Type: 4,ENCRYPTED\r\n");
    } else {
      header.append("Proc-Type: 4,MIC-ONLY\r\n");
    }

    header.append("Content-Domain: RFC822\r\n");
    header.append("EntrustFile-Version: 2.0\r\n");
    
    
    if(options.isEncrypted()) {
      //add encryption algorithm info
      header.append(getDekInfoHeader());
      
      //add originator certificate
      header.append("Originator-Certificate:\r\n");
      // A missing encryption certificate fails inside this try, so it surfaces as an
      // ArchiveException.
      try {
        header.append(Util.toASCIIString(Util.Base64Encode(
          this.encryptionCertificate.getEncoded())));
        header.append("\r\n");
      } catch(Exception e) {
        throw new ArchiveException(
          "Could not encode originator encryption certificate for PEM header",
          e);
      }
      
      //add key info
      appendWrappedKey(header, this.encryptionCertificate, secretKey);
    }
    
    if(options.isSigned()) {
      //add originator certificate
      header.append("Originator-Certificate:\r\n");
      try {
        header.append(Util.toASCIIString(Util.Base64Encode(
          this.signingCertificate.getEncoded())));
        header.append("\r\n");
      } catch(Exception e) {
        throw new ArchiveException(
          "Could not encode originator verification certificate for PEM header",
          e);
      }
      
      //get signing algorithm info
      String sigAlg = this.signingCertificate.getPublicKey().getAlgorithm();
      
      //add signer info
      if(sigAlg.equalsIgnoreCase("RSA")) {
        header.append("MIC-Info: SHA1, RSA,\r\n");
      } else if(sigAlg.equalsIgnoreCase("DSA")) {
        header.append("MIC-Info: SHA1, DSA,\r\n");
      } else if(sigAlg.equalsIgnoreCase("ECDSA")) {
        header.append("MIC-Info: SHA1, ECDSA,\r\n");
      } else {
        // Only the key algorithm names RSA, DSA and ECDSA are accepted, and each is paired with
        // SHA-1.
        throw new ArchiveAlgorithmException("The signature algorithm used to " +
          "sign is " + sigAlg + ", but Entrust Archive format only supports "+
          "RSA with SHA-1, DSA, and ECDSA");
      }
      
      //encrypt signature if we're supposed to
      byte[] mic = null;
      if(options.isEncrypted()) {
        try {
          // Reusing the cipher's own parameters keeps the IV the same one announced in DEK-Info,
          // so the MIC is encrypted under the same key and IV as the archive data. Calling init
          // also replaces any state the caller left in this shared cipher.
          AlgorithmParameters params = cipher.getParameters();
          cipher.init(Cipher.ENCRYPT_MODE, secretKey, params);
          mic = cipher.doFinal(this.signature);
        } catch(Exception e) {
          throw new ArchiveException(
            "Could not encrypt Entrust Archive signature", e);
        }
      } else {
        // Without encryption the raw signature bytes are Base64-encoded directly, so the signature
        // must have been set.
        mic = this.signature;
      }
      
      //add signature
      header.append(Util.toASCIIString(Util.Base64Encode(mic)));
      header.append("\r\n");
    }
    
    if(options.isEncrypted()) {
      //add recipient key info
      for(int i = 0; i < recipientCertificates.size(); i++) {
        header.append("Recipient-ID-Asymmetric:\r\n");
        header.append(
          recipientId((X509Certificate)recipientCertificates.get(i)));
        header.append("\r\n");
        appendWrappedKey(
          header, (X509Certificate)recipientCertificates.get(i), secretKey);
      }
    }
    
    if(options.isCompressed()) {
      //add compression info
      header.append("Compress-Info: CM-1\r\n");
    }

    //now, write header to supplied OutputStream
    byte[] headerBytes = Util.toASCIIBytes(header.toString());
    out.write(headerBytes);

    // The count is in bytes. Because the header is ASCII, this equals the number of header
    // characters.
    return headerBytes.length;
  }

  /**
   * Wraps the symmetric key with the public key of the supplied certificate,
   * Base64-encodes the result, and appends it to the supplied
   * StringBuffer.
   * @param buf the StringBuffer to append key info to.
   * @param cert the certificate whose public key wraps the symmetric key.
   * @param sKey the symmetric key to be wrapped
   * @throws ArchiveException if the wrapping operation throws an
   * Exception.
   */
  private void appendWrappedKey(StringBuffer buf, X509Certificate cert, 
    SecretKey sKey) throws ArchiveException {
    
    byte[] wrapped = null;
    try {
      Cipher wrapper = null;
      
      // A new wrapping cipher is created for every call, so no state is shared between recipients.
      if(useOaep) {
        wrapper = Cipher.getInstance("RSA/OAEP/PKCS1Padding");
      } else {
        wrapper = Cipher.getInstance("RSA/2/PKCS1Padding");
      }
      
      // Initializing with the certificate lets the JCA reject a certificate whose critical key
      // usage forbids this operation. That rejection is reported as an ArchiveException.
      wrapper.init(Cipher.WRAP_MODE, cert);
      wrapped = wrapper.wrap(sKey);
    } catch(Exception e) {
      throw new ArchiveException(
        "Could not protect Archive symmetric encryption key", e);
    }

    // The label stays "RSA" whether OAEP or PKCS#1 padding produced the wrapped key.
    buf.append("Key-Info: RSA,\r\n");
    buf.append(Util.toASCIIString(Util.Base64Encode(wrapped)));
    buf.append("\r\n");
  }
  
  /**
   * Generates an appropriate <code>DEK-Info:</code> header for the 
   * encryption algorithm stored in this <code>PemHeader</code>'s 
   * {@link PemOptions}.
   * @return the appropraite <code>DEK-Info:</code> header.  Includes the
   * final <code>CR LF</code>.
   * @throws ArchiveAlgorithmException if this <code>PemHeader</code> has
   * been set with an algorithm that it cannot build a header for.
   */
  private String getDekInfoHeader() throws ArchiveAlgorithmException {
    String dekHeader = null;
    
    // For AES the block size is written in bits. For example, a 16-byte block with a 256-bit key
    // gives "DEK-Info: AES-CBC,<hex IV>,256,128".
    if(options.getEncryptionAlgorithm().
      equalOIDs(AlgorithmID.CipherAlgs.id_aes256_CBC) || 
      options.getEncryptionAlgorithm().
      equalOIDs(AlgorithmID.CipherAlgs.id_aes192_CBC) ||
      options.getEncryptionAlgorithm().
      equalOIDs(AlgorithmID.CipherAlgs.id_aes128_CBC)) {
      
      //AES also carries key length and block size in bits
      dekHeader = "DEK-Info: AES-CBC,"+ivToHex(cipher.getIV())+","+
        options.getKeyLength()+","+
        (8*cipher.getBlockSize())+"\r\n";
    } else if(options.getEncryptionAlgorithm().
      equalOIDs(AlgorithmID.CipherAlgs.cast5CBC)) {
      
      //extra param for CAST-5
      dekHeader = "DEK-Info: CAST5-CBC,"+ivToHex(cipher.getIV())+","+
        options.getKeyLength()+"\r\n";
    } else if(options.getEncryptionAlgorithm().
      equalOIDs(AlgorithmID.CipherAlgs.cast3CBC)) {

      //extra param for CAST-3
      dekHeader = "DEK-Info: CAST3-CBC,"+ivToHex(cipher.getIV())+","+
        options.getKeyLength()+"\r\n";
    } else if(options.getEncryptionAlgorithm()
      .equalOIDs(AlgorithmID.CipherAlgs.des_EDE3_CBC)) {
      
      //triple des is very simple
      dekHeader = "DEK-Info: DES-EDE3-CBC,"+
        ivToHex(cipher.getIV())+"\r\n";
    } else if(options.getEncryptionAlgorithm().
      equalOIDs(AlgorithmID.CipherAlgs.desCBC)) {

      //single des is equally simple
      dekHeader="DEK-Info: DES-CBC,"+ivToHex(cipher.getIV())+"\r\n";
    } else if(options.getEncryptionAlgorithm().
      equalOIDs(AlgorithmID.CipherAlgs.ideaCBC)) {
      
      //extra param for IDEA
      dekHeader="DEK-Info: IDEA-CBC,"+ivToHex(cipher.getIV())+","+
        options.getKeyLength()+"\r\n";
    } else if(options.getEncryptionAlgorithm().
      equalOIDs(AlgorithmID.CipherAlgs.rc2CBC)) {
      
      //RC2 writes its encoded parameters instead of the IV
      AlgorithmParameters alg = null;
      byte[] encodedParams = null;
      // RC2 writes its Base64-encoded parameter encoding in place of a hex IV, so the cipher must
      // already be initialized for getParameters to hold them.
      alg = cipher.getParameters();
      try {
        encodedParams = alg.getEncoded();
      } catch(IOException ioe) {
        throw new ArchiveAlgorithmException(
          "Could not encode RC2 parameters for encryption", ioe);
      }
      dekHeader = "DEK-Info: RC2-CBC,"+
        Util.toASCIIString(Util.Base64Encode(encodedParams))+"\r\n";
    } else {
      // An unrecognised algorithm fails before any header text is written.
      throw new ArchiveAlgorithmException("Unknown encryption algorithm " +
        "used to encrypt archive!");
    }
    
    return dekHeader;
  }
  
  /**
   * Translates the supplied byte array into a hex string.
   * @param toHex the array of bytes to turn into a hex string.
   * @return a hex <code>String</code> representing the supplied byte array.
   */
  private String ivToHex(byte[] toHex) {
    ByteArray bytes = new ByteArray(toHex);
    return bytes.toHexString();
  }
  
  /**
   * Translates the supplied {@link X509Certificate} object into a 
   * representation for writing out to a PEM archive header.
   * @param cert the <code>X509Certificate</code> to translate.
   * @return the history name of the certificate.
   */
  private String recipientId(X509Certificate cert) {
    return new X509CertificateWrapper(cert).getHistoryName();
  }
  
  /**
   * These setters must all be called before write for whichever of signing and encryption the
   * options request.
   */
  void setCipher(Cipher cipher) {
    this.cipher = cipher;
  }
  
  void setSecretKey(SecretKey sKey) {
    this.secretKey = sKey;
  }
  
  void setSignature(byte[] signature) {
    this.signature = signature;
  }
  
  void setEncryptionCertificate(X509Certificate encryptionCert) {
    this.encryptionCertificate = encryptionCert;
  }
  
  void setSigningCertificate(X509Certificate signingCert) {
    this.signingCertificate = signingCert;
  }
  
  void addRecipientCertificate(X509Certificate recipientCert) {
    this.recipientCertificates.add(recipientCert);
  }
  
  void setUseOaep(boolean useOaep) {
    this.useOaep = useOaep;
  }
}
