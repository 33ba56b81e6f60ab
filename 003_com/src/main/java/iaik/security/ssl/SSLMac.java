package iaik.security.ssl;

import java.security.MessageDigest;

import javax.crypto.Mac;

/**
 * This class is used for calculating SSL MACs.
 *
 */
class SSLMac {

  /**
   * The secret to use for the MAC.
   */
  private byte[] secret;

  /**
   * The MessageDigest to use for the MAC.
   */
  private MessageDigest digest;

  /**
   * The Mac to use for the MAC.
   */
  private Mac mac;

  /**
   * The size of the MAC.
   */
  private int macSize;

  /**
   * The current sequence number.
   */
  private byte[] sequenceNumber;

  /**
   * The bytes hashed after the secret in the inner SSL 3.0 hash.
   */
  private byte[] clientRandom;

  /**
   * The bytes hashed after the secret in the outer SSL 3.0 hash.
   */
  private byte[] serverRandom;

  /**
   * The version of the protocol this SSLMac is used for.
   */
  private int protocolVersion = SSLContext.VERSION_SSL30;

  /**
   * The constructor for SSLMac.
   * Creates a new SSLMac object with given parameters.
   *
   * @param digest The MessageDigest used to calculate the MAC.
   * @param clientRandom The bytes for the inner hash.
   * @param serverRandom The bytes for the outer hash.
   */
  SSLMac(MessageDigest digest, byte[] clientRandom, byte[] serverRandom) {
    this.digest = digest;
    this.clientRandom = clientRandom;
    this.serverRandom = serverRandom;
    sequenceNumber = new byte[8];
    // Calling digest() on a fresh digest gives its output length, for example 16 for MD5 or 20 for
    // SHA-1, and leaves the digest reset.
    macSize = digest.digest().length;
  }




  /**
   * The constructor for SSLMac.
   * Creates a new SSLMac object with given parameters.
   *
   * @param mac The Mac used to calculate the MAC.
   */
  SSLMac(Mac mac) {
    // This constructor is only for TLS 1.0 and later, where an HMAC object replaces the SSL 3.0
    // pad construction.
    protocolVersion = SSLContext.VERSION_TLS10;
    this.mac = mac;
    sequenceNumber = new byte[8];
    macSize = mac.getMacLength();
  }




  /**
   * The constructor for SSLMac.
   * Creates a new SSLMac object with given parameters.
   *
   * @param digest The MessageDigest used to calculate the MAC.
   * @param seqNum The opening sequence number.
   */
  SSLMac(MessageDigest digest, int seqNum) {
    protocolVersion = SSLContext.VERSION_SSL20;
    this.digest = digest;
    this.clientRandom = null;
    this.serverRandom = null;
    // An SSL 2.0 sequence number is 4 bytes. Only the low byte is set, so a seqNum above 255 is
    // truncated.
    sequenceNumber = new byte[4];
    sequenceNumber[3] = (byte)seqNum;
    macSize = digest.digest().length;
  }




  /**
   * Returns the size of the MAC this SSLMac produces.
   *
   * @return The MAC size.
   */
  int getMacSize() {
    return macSize;
  }




  /**
   * Sets the secret to use for the MAC.
   *
   * @param secret The secret to use for this MAC.
   */
  void setSecret(byte[] secret) {
    this.secret = secret;
  }




  /**
   * Increment sequence number.
   */
  private void incrementSequence() {
    int i = sequenceNumber.length-1;
    // The counter is big-endian. It carries into the next byte only while a byte wraps to 0. For
    // example, 00..00FF becomes 00..0100, and all FF bytes wrap to all zeros.
    do {
      sequenceNumber[i]++;
    } while (sequenceNumber[i--] == 0 && i >= 0);
  }




  /**
   * Calculates the mac.
   *
   * @param data The data to use in calculating the mac.
   * @param offset The index of the first byte of the data to use.
   * @param len The number of bytes of the data to use.
   * @return The calculated mac.
   */
  private byte[] computeMac(byte[] data, int offset, int len)
  {
    // The header is covered by data[0..2] (type and version), then a 16-bit length, so the record
    // header must sit at the start of data.
    if (protocolVersion >= SSLContext.VERSION_TLS10) { // TLS 1.0
      mac.update(sequenceNumber);
      incrementSequence();
      // The sequence number is incremented right after it is fed in, so every MAC computed
      // advances it, even one that fails verification.
      mac.update(data, 0, 3);
      mac.update((byte) (len >> 8));
      mac.update((byte) len);
      mac.update(data, offset, len);
      return mac.doFinal();
    }

    // SSL 2.0 order: secret, data, then sequence number.
    if (protocolVersion < SSLContext.VERSION_SSL30) { // SSL 2.0
      digest.update(secret);
      digest.update(data, offset, len);
      digest.update(sequenceNumber);
      incrementSequence();
      return digest.digest();
    }

    // SSL 3.0
    digest.update(secret);
    digest.update(clientRandom);
    digest.update(sequenceNumber);
    incrementSequence();
    // SSL 3.0 covers only the content type byte, not the version.
    digest.update(data[0]);
    digest.update((byte) (len >> 8));
    digest.update((byte) len);
    digest.update(data, offset, len);
    // The outer hash covers the secret, the outer bytes, and the inner hash. The digest resets
    // after each digest() call.
    byte[] hash1 = digest.digest();
    digest.update(secret);
    digest.update(serverRandom);
    digest.update(hash1);
    return digest.digest();
  }




  /**
   * Calculate and insert a mac into the given record.
   *
   * @param data The SSL record, where the MAC is inserted.
   * @param offset The index of the first byte of the data to use.
   * @param len The number of bytes of the data to use.
   * @return The total length of the data.
   */
  int appendMac(byte[] data, int offset, int len) {
    int macOffs;

    // SSL 3.0 and later append the MAC after the data, so data needs macSize spare bytes after
    // offset+len. SSL 2.0 puts it in the macSize bytes just before offset.
    if (protocolVersion >= SSLContext.VERSION_SSL30) { // SSL 3.0 or newer
      byte[] mac = computeMac(data, offset, len);
      macOffs = offset + len;
      System.arraycopy(mac, 0, data, macOffs, macSize);
      len += macSize;
    }
    else {
      byte[] mac = computeMac(data, offset, len);
      macOffs = offset - macSize;

      System.arraycopy(mac, 0, data, macOffs, macSize);
    }

    // For SSL 2.0 the returned length does not include the MAC, since the MAC sits before offset.
    return len;
  }




  /**
   * Verifies the mac in the given record.
   *
   * @param data The record to verify.
   * @param offset The index of the first byte of the data to use.
   * @param total The number of bytes of the data to use.
   * @return The length of the record after the mac has been removed if the
   * mac is valid, or -1 otherwise.
   */
  int verifyMac(byte[] data, int offset, int total) {
    if (protocolVersion >= SSLContext.VERSION_SSL30) { // SSL 3.0 or newer
      // The total must be at least macSize, or len becomes negative.
      int len = total - macSize;
      byte[] mac = computeMac(data, offset, len);

      // On a mismatch, -1 is returned instead of a length.
      boolean result = Utils.equalsBlock(mac, 0, data, offset+len, macSize);
      if (!result) {
        len = -1;
      }
      total = len;
    }
    else { // SSL2
      byte[] mac = computeMac(data, offset, total);
      // The SSL 2.0 MAC is read from the macSize bytes before offset, and total is returned
      // unchanged when it matches.
      if (!Utils.equalsBlock(mac, 0, data, offset - macSize, macSize)) {
        total = -1;
      }
    }
    return total;
  }

}
