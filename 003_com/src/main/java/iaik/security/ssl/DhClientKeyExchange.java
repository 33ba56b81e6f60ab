package iaik.security.ssl;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/** The ClientKeyExchange message of DH suites: the client's public value (empty if it is in its certificate). */
class DhClientKeyExchange extends HandshakeMessage {

  private BigInteger clientPublicValue;

  DhClientKeyExchange(HandshakeInput input) throws IOException {
    // An empty body means the value is in the client's certificate; setClientPublicValue must then
    // supply it before computePreMasterSecret.
    if (input.remaining() > 0) {
      // Read as an unsigned magnitude behind a two-byte length.
      clientPublicValue = new BigInteger(1, input.readBytes(input.readShort()));
    }
  }

  /** @param y the client's public value, from its certificate */
  void setClientPublicValue(BigInteger y) {
    clientPublicValue = y;
  }

  /** @return the agreed secret, without leading zero bytes */
  byte[] computePreMasterSecret(PrivateKey serverKey) throws IOException {
    if (clientPublicValue == null) {
      throw new SSLException("Client sent no DH public value.");
    }
    try {
      // The server key must be a DHPrivateKey; its P and G are applied to the client's value too.
      DHParameterSpec p = ((DHPrivateKey) serverKey).getParams();
      KeyAgreement ka = KeyAgreement.getInstance("DH");
      ka.init(serverKey);
      ka.doPhase(KeyFactory.getInstance("DH").generatePublic(
        new DHPublicKeySpec(clientPublicValue, p.getP(), p.getG())), true);
      return unsigned(new BigInteger(1, ka.generateSecret()));
    } catch (GeneralSecurityException e) {
      throw new SSLException("DH key agreement failed: " + e.getMessage(), e);
    }
  }

  int getType() {
    return 16;
  }

  byte[] getBody() {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    // The body stays empty when the value came from the certificate.
    if (clientPublicValue != null) {
      write16(out, unsigned(clientPublicValue));
    }
    return out.toByteArray();
  }
}
