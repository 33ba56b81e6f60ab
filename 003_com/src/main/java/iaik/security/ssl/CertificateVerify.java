package iaik.security.ssl;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;

import javax.crypto.Cipher;

/** The CertificateVerify message: the client's signature over the handshake so far. */
class CertificateVerify extends HandshakeMessage {

  private final byte[] signature;

  CertificateVerify(HandshakeInput input) throws IOException {
    signature = input.readBytes(input.readShort());
  }

  /**
   * Checks the signature with the key of the client certificate: RSA over MD5 and SHA-1, DSA
   * over SHA-1 of the handshake messages.
   */
  boolean verify(PublicKey key, HandshakeProtocol handshake) throws IOException {
    byte[] hash = handshake.computeCertificateVerifyHash();
    try {
      if (key instanceof DSAPublicKey) {
        Signature s = Signature.getInstance("NONEwithDSA");
        s.initVerify(key);
        // The hash is 36 bytes, MD5 then SHA-1. DSA signs only the 20 SHA-1 bytes, which are
        // already hashed, hence NONEwithDSA.
        s.update(hash, 16, 20);
        return s.verify(signature);
      }
      Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      c.init(Cipher.DECRYPT_MODE, key);
      // An RSA signature decrypts to the whole hash itself.
      return MessageDigest.isEqual(hash, c.doFinal(signature));
    } catch (Exception e) {
      return false;
    }
  }

  int getType() {
    return 15;
  }

  byte[] getBody() {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    write16(out, signature);
    return out.toByteArray();
  }
}
