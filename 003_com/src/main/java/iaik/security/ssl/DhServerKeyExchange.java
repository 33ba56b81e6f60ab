package iaik.security.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.interfaces.DHPublicKey;

/** ServerKeyExchange with a temporary Diffie-Hellman key, for DHE and DH_anon suites. */
class DhServerKeyExchange extends ServerKeyExchange {

  DhServerKeyExchange(CipherSuite cipherSuite, byte[] clientRandom, byte[] serverRandom, SSLTransport transport) {
    super(cipherSuite, clientRandom, serverRandom, transport);
  }

  void init(SSLServerContext context) throws IOException {
    KeyPair kp;
    try {
      KeyPairGenerator gen = KeyPairGenerator.getInstance("DH");
      // A fresh 2048-bit pair is made on every call, seeded from the context's random generator.
      gen.initialize(2048, context.getRandomGenerator());
      kp = gen.generateKeyPair();
    } catch (GeneralSecurityException e) {
      throw new SSLException("Cannot make a DH key: " + e.getMessage(), e);
    }
    key = kp.getPrivate();
    DHPublicKey pub = (DHPublicKey) kp.getPublic();
    // params holds p, g and the public value, each unsigned behind a two-byte length.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    write16(out, unsigned(pub.getParams().getP()));
    write16(out, unsigned(pub.getParams().getG()));
    write16(out, unsigned(pub.getY()));
    params = out.toByteArray();
    String kx = cipherSuite.getKeyExchangeAlgorithm();
    // Any other key exchange, such as DH_anon, is left unsigned.
    if (kx.startsWith("DHE_RSA")) {
      sign(context.getServerPrivateKey(1));
    } else if (kx.startsWith("DHE_DSS")) {
      sign(context.getServerPrivateKey(2));
    }
  }
}
