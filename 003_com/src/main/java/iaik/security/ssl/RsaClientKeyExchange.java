package iaik.security.ssl;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/** The ClientKeyExchange message of RSA suites: the pre-master secret, encrypted. */
class RsaClientKeyExchange extends HandshakeMessage {

  private final byte[] encrypted;
  private final SecureRandom random;
  private final int version;

  /**
   * Reads the message.
   * @param random for the substitute secret of a bad message
   * @param version the negotiated version (TLS puts a length before the secret)
   */
  RsaClientKeyExchange(HandshakeInput input, SecureRandom random, int version) throws IOException {
    this.random = random;
    this.version = version;
    // TLS puts a two-byte length before the secret; SSL 3.0 takes the rest of the message.
    encrypted = (version >= SSLContext.VERSION_TLS10) ? input.readBytes(input.readShort()) : input.readBytes(input.remaining());
  }

  /**
   * Decrypts the pre-master secret. A message that does not decrypt to 48 bytes gives a random
   * secret instead, so the handshake fails at Finished and tells nothing about the padding.
   */
  byte[] decryptPreMasterSecret(PrivateKey key) throws SSLException {
    byte[] pms = null;
    try {
      Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      c.init(Cipher.DECRYPT_MODE, key);
      pms = c.doFinal(encrypted);
    } catch (Exception e) {
      pms = null;
    }
    // Anything but 48 bytes is replaced by a random secret whose first two bytes hold the version,
    // like a real one.
    if (pms == null || pms.length != 48) {
      pms = new byte[48];
      random.nextBytes(pms);
      pms[0] = (byte) (version >> 8);
      pms[1] = (byte) version;
    }
    return pms;
  }

  int getType() {
    // 16 is the ClientKeyExchange handshake type.
    return 16;
  }

  byte[] getBody() {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    // Same layout as the constructor reads: length-prefixed for TLS, bare for SSL 3.0.
    if (version >= SSLContext.VERSION_TLS10) {
      write16(out, encrypted);
    } else {
      out.write(encrypted, 0, encrypted.length);
    }
    return out.toByteArray();
  }
}
