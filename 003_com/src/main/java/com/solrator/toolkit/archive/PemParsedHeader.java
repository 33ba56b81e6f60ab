package com.solrator.toolkit.archive;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.exceptions.ArchiveAlgorithmException;
import com.solrator.toolkit.exceptions.ArchiveException;

import iaik.asn1.structures.Name;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * The header of an Entrust Archive as read back: the fields a {@link PemHeader} writes, one
 * "Name: value" line each with Base64 data on the lines that follow, up to an empty line. The
 * header is read byte by byte, so the stream is left at the first byte of the archive data.
 * <p>
 * Recipients are keyed by the DER encoding of the issuer name (one ISO 8859-1 char a byte), a comma
 * and the decimal serial number; the originator's own encryption certificate is listed the same way.
 * Without recipient matching only the originator's key is kept.
 */
public class PemParsedHeader {
  private final InputStream in;
  private final int maxLines;
  private boolean recipientMatching = true;
  private boolean read;

  private final PemOptions options = new PemOptions();
  private final Map recipientKeyInfo = new LinkedHashMap();
  private AlgorithmParameters params;
  private X509Certificate verificationCertificate;
  private byte[] mic;
  private Cipher signatureCipher;

  /**
   * @param in the stream the header is read from
   * @param maxLines the most header lines accepted; 0 or less for no limit
   */
  PemParsedHeader(InputStream in, int maxLines) {
    this.in = in;
    this.maxLines = maxLines;
  }

  void setRecipientMatching(boolean recipientMatching) {
    this.recipientMatching = recipientMatching;
  }

  /**
   * Reads the header fields up to the empty line that ends them.
   * @throws ArchiveException if the header is malformed, too long or uses an unknown algorithm
   */
  void readHeader() throws ArchiveException {
    if (read)
      return;
    read = true;
    options.setEncrypted(false);
    options.setSigned(false);
    options.setCompressed(false);
    try {
      String name = null;
      StringBuffer value = new StringBuffer();
      X509Certificate lastCertificate = null;
      String recipient = null;
      int lines = 0;
      for (String line = readLine(); ; line = readLine()) {
        if (line == null)
          throw new ArchiveException("Archive header is not terminated");
        if (maxLines > 0 && ++lines > maxLines)
          throw new ArchiveException("Archive header exceeds " + maxLines + " lines");
        if (line.startsWith("-----"))
          continue;
        int colon = line.indexOf(':');
        if (line.length() == 0 || colon > 0) {
          if (name != null) {
            Object result = field(name, value.toString(), lastCertificate, recipient);
            if (result instanceof X509Certificate)
              lastCertificate = (X509Certificate) result;
            else if (result instanceof String)
              recipient = (String) result;
          }
          if (line.length() == 0)
            break;
          name = line.substring(0, colon).trim();
          value = new StringBuffer(line.substring(colon + 1).trim());
        } else {
          value.append('\n').append(line.trim());
        }
      }
    } catch (ArchiveException ae) {
      throw ae;
    } catch (Exception e) {
      throw new ArchiveException("Could not read archive header", e);
    }
  }

  /**
   * Handles one field; returns a certificate read from an Originator-Certificate field, or the
   * key of a Recipient-ID-Asymmetric field, for the Key-Info or MIC-Info field after it.
   */
  private Object field(String name, String value, X509Certificate lastCertificate,
    String recipient) throws Exception {
    String first = value.indexOf('\n') < 0 ? value : value.substring(0, value.indexOf('\n'));
    String data = value.indexOf('\n') < 0 ? "" : value.substring(value.indexOf('\n') + 1);
    if (name.equals("Proc-Type")) {
      options.setEncrypted(first.endsWith("ENCRYPTED"));
    } else if (name.equals("DEK-Info")) {
      readDekInfo(first.split(","));
    } else if (name.equals("Originator-Certificate")) {
      return new X509Certificate(Util.Base64Decode(Util.toASCIIBytes(data)));
    } else if (name.equals("Key-Info")) {
      byte[] wrapped = Util.Base64Decode(Util.toASCIIBytes(data));
      if (recipient != null) {
        if (recipientMatching)
          recipientKeyInfo.put(recipient, wrapped);
      } else if (lastCertificate != null) {
        recipientKeyInfo.put(certificateId(lastCertificate), wrapped);
      }
    } else if (name.equals("MIC-Info")) {
      verificationCertificate = lastCertificate;
      mic = Util.Base64Decode(Util.toASCIIBytes(data));
      options.setSigned(true);
    } else if (name.equals("Recipient-ID-Asymmetric")) {
      String id = data.length() > 0 ? data.replace("\n", "") : first;
      int comma = id.indexOf(',');
      return new String(Base64.getMimeDecoder().decode(id.substring(0, comma)),
        StandardCharsets.ISO_8859_1) + "," + new BigInteger(id.substring(comma + 1).trim());
    } else if (name.equals("Compress-Info")) {
      options.setCompressed(true);
    }
    return null;
  }

  /** Sets the encryption algorithm and its parameters from the DEK-Info fields. */
  private void readDekInfo(String[] f) throws Exception {
    String alg = f[0].trim();
    AlgorithmID id;
    int keyLength = f.length > 2 ? Integer.parseInt(f[2].trim()) : 0;
    if (alg.equals("AES-CBC")) {
      id = keyLength == 128 ? AlgorithmID.CipherAlgs.id_aes128_CBC
        : keyLength == 192 ? AlgorithmID.CipherAlgs.id_aes192_CBC
        : AlgorithmID.CipherAlgs.id_aes256_CBC;
    } else if (alg.equals("CAST5-CBC")) {
      id = AlgorithmID.CipherAlgs.cast5CBC;
    } else if (alg.equals("CAST3-CBC")) {
      id = AlgorithmID.CipherAlgs.cast3CBC;
    } else if (alg.equals("DES-EDE3-CBC")) {
      id = AlgorithmID.CipherAlgs.des_EDE3_CBC;
    } else if (alg.equals("DES-CBC")) {
      id = AlgorithmID.CipherAlgs.desCBC;
    } else if (alg.equals("IDEA-CBC")) {
      id = AlgorithmID.CipherAlgs.ideaCBC;
    } else if (alg.equals("RC2-CBC")) {
      id = AlgorithmID.CipherAlgs.rc2CBC;
    } else {
      throw new ArchiveAlgorithmException("Unknown archive encryption algorithm " + alg);
    }
    params = AlgorithmParameters.getInstance(id.getJCAKeyName());
    if (id == AlgorithmID.CipherAlgs.rc2CBC) {
      params.init(Util.Base64Decode(Util.toASCIIBytes(f[1].trim())));
      keyLength = params.getParameterSpec(RC2ParameterSpec.class)
        .getEffectiveKeyBits();
    } else {
      params.init(new IvParameterSpec(Util.toByteArray(f[1].trim())));
    }
    options.setEncryptionAlgorithm(id, keyLength);
  }

  /** Returns the recipient key of a certificate: issuer DER as ISO 8859-1, comma, serial number. */
  private static String certificateId(X509Certificate cert) {
    return new String(((Name) cert.getIssuerDN()).getEncoded(),
      StandardCharsets.ISO_8859_1) + "," + cert.getSerialNumber();
  }

  /** Reads a line ended by LF or CR LF, or null at the end of the stream. */
  private String readLine() throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b;
    while ((b = in.read()) != '\n') {
      if (b < 0)
        return line.size() == 0 ? null : Util.toASCIIString(line.toByteArray());
      if (b != '\r')
        line.write(b);
    }
    return Util.toASCIIString(line.toByteArray());
  }

  public PemOptions getOptions() {
    return options;
  }

  /** Returns the wrapped data keys by recipient (see the class comment for the keys). */
  public Map getRecipientKeyInfo() {
    return recipientKeyInfo;
  }

  /** Returns the parameters (IV) of the archive encryption, or null if it is not encrypted. */
  public AlgorithmParameters getParams() {
    return params;
  }

  /** Returns the certificate of the signer, or null if the archive is not signed. */
  public X509Certificate getVerificationCertificate() {
    return verificationCertificate;
  }

  /** Sets the cipher, initialized for decryption, that the signature of an encrypted archive is decrypted with. */
  void setSignatureCipher(Cipher cipher) {
    this.signatureCipher = cipher;
  }

  /**
   * Returns the signature, decrypted when the archive is encrypted.
   * @throws java.security.SignatureException if the signature cannot be decrypted
   */
  byte[] getSignature() throws java.security.SignatureException {
    if (signatureCipher == null || !options.isEncrypted())
      return mic;
    try {
      return signatureCipher.doFinal(mic);
    } catch (Exception e) {
      throw new java.security.SignatureException("Could not decrypt archive signature: " + e);
    }
  }
}
