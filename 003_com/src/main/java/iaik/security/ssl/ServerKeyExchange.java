package iaik.security.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;

import javax.crypto.Cipher;

/**
 * The ServerKeyExchange message: temporary key exchange parameters, signed with the server's
 * certificate key over both randoms.
 */
abstract class ServerKeyExchange extends HandshakeMessage {

  final CipherSuite cipherSuite;
  final byte[] clientRandom;
  final byte[] serverRandom;
  final SSLTransport transport;

  /** The encoded parameters and their signature (null if unsigned). */
  byte[] params;
  byte[] signature;

  /** The private key of the temporary parameters. */
  Object key;

  ServerKeyExchange(CipherSuite cipherSuite, byte[] clientRandom, byte[] serverRandom, SSLTransport transport) {
    this.cipherSuite = cipherSuite;
    this.clientRandom = clientRandom;
    this.serverRandom = serverRandom;
    this.transport = transport;
  }

  /** Makes the temporary parameters from the server context and signs them. */
  abstract void init(SSLServerContext context) throws IOException;

  /** @return the private key of the temporary parameters */
  Object getKey() {
    return key;
  }

  /** Signs the parameters: RSA over MD5 and SHA-1, DSA over SHA-1, of randoms and parameters. */
  void sign(PrivateKey signingKey) throws IOException {
    try {
      // Signed data is the client random, then the server random, then the parameters; the peer
      // must hash them in the same order.
      byte[] data = HandshakeProtocol.concat(HandshakeProtocol.concat(clientRandom, serverRandom), params);
      if (signingKey instanceof DSAPrivateKey) {
        Signature s = Signature.getInstance("SHA1withDSA");
        s.initSign(signingKey);
        s.update(data);
        signature = s.sign();
      } else {
        // RSA signs the 36 bytes of MD5 (16) and SHA-1 (20) with no DigestInfo, so a raw PKCS#1
        // cipher with the private key is used instead of a Signature.
        byte[] hash = HandshakeProtocol.concat(MessageDigest.getInstance("MD5").digest(data),
                                               MessageDigest.getInstance("SHA-1").digest(data));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, signingKey);
        signature = c.doFinal(hash);
      }
    } catch (GeneralSecurityException e) {
      throw new SSLException("Cannot sign the key exchange parameters: " + e.getMessage(), e);
    }
  }

  int getType() {
    return 12;
  }

  byte[] getBody() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // params must have been set by init before the body is built.
    out.write(params, 0, params.length);
    // Unsigned parameters go without a signature; a signature gets a two-byte length.
    if (signature != null) {
      write16(out, signature);
    }
    return out.toByteArray();
  }
}
