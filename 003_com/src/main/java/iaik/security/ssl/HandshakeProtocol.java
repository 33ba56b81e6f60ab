package iaik.security.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The state an SSL 3.0 / TLS 1.0 handshake of these classes works on, with the record layer,
 * the running handshake hashes and the key derivation.
 */
abstract class HandshakeProtocol {

  SSLTransport transport;
  SSLContext context;
  ClientTrustDecider trustDecider;
  HandshakeInput input;
  RecordOutput output;
  Session session;

  /** The handshake state: 1 hello, 2 key exchange, 3 done, 4 sending Finished. */
  int state = 1;
  /** Client authentication: 0 none, 2 requested, 3 certificate received, 4 accepted, 5 rejected. */
  int clientAuthState;
  boolean resumed;
  boolean sendServerKeyExchange;
  int version = SSLContext.VERSION_SSL30;

  CipherSuite cipherSuite;
  String keyExchangeAlgorithm;
  CompressionMethod compressionMethod;
  byte[] clientRandom;
  byte[] serverRandom;
  byte[] masterSecret;

  /** The running hashes of the handshake messages. */
  MessageDigest md5Hash;
  MessageDigest shaHash;

  /** Ciphers and MACs of both directions, made by generateKeys. */
  Cipher clientCipher;
  Cipher serverCipher;
  SSLMac clientMac;
  SSLMac serverMac;

  HandshakeProtocol(SSLTransport transport) {
    this.transport = transport;
    context = transport.getContext();
    trustDecider = context.getTrustDecider();
    try {
      input = new HandshakeInput(transport.rawInput());
      output = new RecordOutput(transport.rawOutput());
      md5Hash = MessageDigest.getInstance("MD5");
      shaHash = MessageDigest.getInstance("SHA-1");
    } catch (IOException | GeneralSecurityException e) {
      throw new IllegalStateException("Cannot start the handshake: " + e);
    }
  }

  /** Runs the whole handshake. */
  abstract void runHandshake() throws IOException;

  /** Starts a (new) handshake. */
  void startHandshake() throws IOException {
    // A renegotiation starts again from the hello state.
    state = 1;
    runHandshake();
  }

  /**
   * Reads the next record; the peer's change_cipher_spec turns on the protection of the
   * records after it, and the peer's Finished is expected next (state 4).
   */
  int readRecord() throws IOException {
    int type = input.readRecord();
    // Type 20 is change_cipher_spec; the client's cipher and MAC are used for reading, so
    // generateKeys must have run before it arrives.
    if (type == 20) {
      input.enableProtection(clientCipher, clientMac);
      state = 4;
    }
    return type;
  }

  /** Queues a handshake message (record type 22) and adds it to the running hashes. */
  void sendMessage(HandshakeMessage message) throws IOException {
    byte[] body = message.getBody();
    ByteArrayOutputStream m = new ByteArrayOutputStream();
    // The header is the type byte and a three-byte body length; the hashes take these exact bytes
    // in send order, as Finished needs.
    m.write(message.getType());
    HandshakeMessage.write24(m, body);
    byte[] bytes = m.toByteArray();
    md5Hash.update(bytes);
    shaHash.update(bytes);
    output.setRecordType(22);
    output.write(bytes);
  }

  /** Sends the queued data of the given record type. */
  void flush(int recordType) throws IOException {
    output.setRecordType(recordType);
    output.flush();
  }

  void setVersion(int version) {
    this.version = version;
    output.setVersion(version);
  }

  /** Derives the master secret from the pre-master secret. */
  void setPreMasterSecret(byte[] preMasterSecret) throws IOException {
    // Client random comes first here; the key expansion below puts server random first.
    byte[] seed = concat(clientRandom, serverRandom);
    masterSecret = (version == SSLContext.VERSION_SSL30) ? ssl3Expand(preMasterSecret, seed, 48)
                                      : prf(preMasterSecret, "master secret", seed, 48);
    // Kept in the session so that a resumed handshake can reuse it.
    session.masterSecret = masterSecret;
  }

  /** Derives the MAC secrets, keys and IVs and makes the ciphers and MACs of both directions. */
  void generateKeys() throws IOException {
    String bulk = cipherSuite.getCipherParameters();
    if (cipherSuite.isExportable()) {
      throw new SSLException("Export cipher suites are not supported: " + cipherSuite);
    }
    boolean md5 = bulk.endsWith("MD5");
    int macLen = md5 ? 16 : 20;
    // RC4 maps to the "ARCFOUR" transformation; NULL gets no cipher at all.
    String cipherAlg = bulk.startsWith("NULL") ? null : bulk.startsWith("RC4") ? "ARCFOUR"
      : bulk.startsWith("3DES") ? "DESede/CBC/NoPadding" : bulk.startsWith("DES") ? "DES/CBC/NoPadding"
      : bulk.startsWith("AES") ? "AES/CBC/NoPadding" : bulk.startsWith("IDEA") ? "IDEA/CBC/NoPadding"
      : "RC2/CBC/NoPadding";
    int keyLen = cipherSuite.getKeyLength();
    // Only the CBC ciphers take an IV: 16 bytes for AES, 8 for the others; RC4 and NULL take none.
    int ivLen = (cipherAlg == null || !cipherAlg.endsWith("NoPadding")) ? 0 : bulk.startsWith("AES") ? 16 : 8;
    byte[] seed = concat(serverRandom, clientRandom);
    // Key block layout: client MAC, server MAC, client key, server key, client IV, server IV. With
    // SHA, AES and a key length of 16: 2 * (20 + 16 + 16) = 104 bytes.
    int n = 2 * (macLen + keyLen + ivLen);
    byte[] block = (version == SSLContext.VERSION_SSL30) ? ssl3Expand(masterSecret, seed, n) : prf(masterSecret, "key expansion", seed, n);
    try {
      clientMac = mac(md5, part(block, 0, macLen));
      serverMac = mac(md5, part(block, macLen, macLen));
      if (cipherAlg != null) {
        int k = 2 * macLen;
        // This side decrypts what the client sends and encrypts what it sends itself, so it acts
        // as the server.
        clientCipher = cipher(cipherAlg, Cipher.DECRYPT_MODE, part(block, k, keyLen), part(block, k + 2 * keyLen, ivLen));
        serverCipher = cipher(cipherAlg, Cipher.ENCRYPT_MODE, part(block, k + keyLen, keyLen),
                              part(block, k + 2 * keyLen + ivLen, ivLen));
      }
    } catch (GeneralSecurityException e) {
      throw new SSLException("Cannot set up " + cipherSuite + ": " + e.getMessage(), e);
    }
  }

  private SSLMac mac(boolean md5, byte[] secret) throws GeneralSecurityException {
    if (version == SSLContext.VERSION_SSL30) {
      // SSL 3.0 pads are 48 bytes with MD5 and 40 with SHA-1.
      int padLen = md5 ? 48 : 40;
      SSLMac m = new SSLMac(MessageDigest.getInstance(md5 ? "MD5" : "SHA-1"), fill(0x36, padLen), fill(0x5c, padLen));
      m.setSecret(secret);
      return m;
    }
    String alg = md5 ? "HmacMD5" : "HmacSHA1";
    Mac m = Mac.getInstance(alg);
    m.init(new SecretKeySpec(secret, alg));
    return new SSLMac(m);
  }

  private static Cipher cipher(String alg, int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
    Cipher c = Cipher.getInstance(alg);
    // The key algorithm is the first part of the transformation: "AES/CBC/NoPadding" gives "AES".
    String keyAlg = alg.split("/")[0];
    if (iv.length == 0) {
      c.init(mode, new SecretKeySpec(key, keyAlg));
    } else {
      c.init(mode, new SecretKeySpec(key, keyAlg), new IvParameterSpec(iv));
    }
    return c;
  }

  /**
   * Computes the contents of a Finished message over the handshake so far.
   * @param sender 1 for the server's, 2 for the client's
   */
  byte[] computeFinishedHash(int sender) throws IOException {
    try {
      // Copies are finished so that the running hashes go on over later messages.
      MessageDigest md5 = (MessageDigest) md5Hash.clone();
      MessageDigest sha = (MessageDigest) shaHash.clone();
      if (version != SSLContext.VERSION_SSL30) {
        return prf(masterSecret, (sender == 1) ? "server finished" : "client finished",
                   concat(md5.digest(), sha.digest()), 12);
      }
      // The sender bytes go only into the copies.
      byte[] s = (sender == 1) ? new byte[] { 0x53, 0x52, 0x56, 0x52 } : new byte[] { 0x43, 0x4C, 0x4E, 0x54 };
      md5.update(s);
      sha.update(s);
      // 16 + 20 = 36 bytes, the SSL 3.0 Finished length.
      return concat(ssl3Hash(md5, 48), ssl3Hash(sha, 40));
    } catch (CloneNotSupportedException e) {
      throw new SSLException("Handshake hash cannot be copied.", e);
    }
  }

  /**
   * Computes the hash a CertificateVerify message signs: MD5 and SHA-1 of the handshake so far
   * (in SSL 3.0 with the master secret).
   */
  byte[] computeCertificateVerifyHash() throws IOException {
    try {
      MessageDigest md5 = (MessageDigest) md5Hash.clone();
      MessageDigest sha = (MessageDigest) shaHash.clone();
      if (version != SSLContext.VERSION_SSL30) {
        // 16 + 20 = 36 bytes in both versions.
        return concat(md5.digest(), sha.digest());
      }
      return concat(ssl3Hash(md5, 48), ssl3Hash(sha, 40));
    } catch (CloneNotSupportedException e) {
      throw new SSLException("Handshake hash cannot be copied.", e);
    }
  }

  /** The SSL 3.0 hash: H(master + pad2 + H(messages + master + pad1)). */
  private byte[] ssl3Hash(MessageDigest d, int padLen) {
    d.update(masterSecret);
    d.update(fill(0x36, padLen));
    // digest resets the object, so the same one computes the outer hash.
    byte[] inner = d.digest();
    d.update(masterSecret);
    d.update(fill(0x5c, padLen));
    d.update(inner);
    return d.digest();
  }

  /** The SSL 3.0 key expansion: MD5(secret + SHA("A" + secret + seed)) + MD5(... "BB" ...) + ... */
  static byte[] ssl3Expand(byte[] secret, byte[] seed, int length) throws SSLException {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int i = 1; out.size() < length; i++) {
        // Round i prefixes the letter 'A' + i - 1 repeated i times: "A", "BB", "CCC". Each round
        // adds 16 bytes, so 48 bytes take three rounds.
        sha.update(fill('A' + i - 1, i));
        sha.update(secret);
        sha.update(seed);
        md5.update(secret);
        byte[] b = md5.digest(sha.digest());
        out.write(b, 0, b.length);
      }
      return part(out.toByteArray(), 0, length);
    } catch (GeneralSecurityException e) {
      throw new SSLException(e.getMessage(), e);
    }
  }

  /** The TLS 1.0 PRF: P_MD5(first half of secret) XOR P_SHA1(second half). */
  static byte[] prf(byte[] secret, String label, byte[] seed, int length) throws SSLException {
    byte[] labelSeed = concat(label.getBytes(java.nio.charset.StandardCharsets.US_ASCII), seed);
    // For odd lengths the halves share the middle byte: 47 bytes give halves 0..23 and 23..46.
    int half = (secret.length + 1) / 2;
    byte[] a = pHash("HmacMD5", part(secret, 0, half), labelSeed, length);
    byte[] b = pHash("HmacSHA1", part(secret, secret.length - half, half), labelSeed, length);
    for (int i = 0; i < length; i++) {
      a[i] ^= b[i];
    }
    return a;
  }

  private static byte[] pHash(String alg, byte[] secret, byte[] seed, int length) throws SSLException {
    try {
      Mac mac = Mac.getInstance(alg);
      // SecretKeySpec rejects an empty key array, so one zero byte is used when a half is empty.
      mac.init(new SecretKeySpec(secret.length == 0 ? new byte[1] : secret, alg));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] a = seed;
      while (out.size() < length) {
        // A(i) = HMAC(A(i-1)) with A(0) = seed; each round outputs HMAC(A(i) + seed), 16 bytes for
        // MD5 and 20 for SHA-1.
        a = mac.doFinal(a);
        mac.update(a);
        byte[] b = mac.doFinal(seed);
        out.write(b, 0, b.length);
      }
      // Trimmed to length: 48 bytes from SHA-1 take three rounds, 60 bytes, cut to 48.
      return part(out.toByteArray(), 0, length);
    } catch (GeneralSecurityException e) {
      throw new SSLException(e.getMessage(), e);
    }
  }

  static byte[] concat(byte[] a, byte[] b) {
    byte[] r = new byte[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  static byte[] part(byte[] b, int off, int len) {
    byte[] r = new byte[len];
    System.arraycopy(b, off, r, 0, len);
    return r;
  }

  private static byte[] fill(int value, int len) {
    byte[] r = new byte[len];
    java.util.Arrays.fill(r, (byte) value);
    return r;
  }
}
