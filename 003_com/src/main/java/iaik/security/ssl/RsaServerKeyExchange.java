package iaik.security.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

/** ServerKeyExchange with a temporary RSA key, for RSA export suites. */
class RsaServerKeyExchange extends ServerKeyExchange {

  RsaServerKeyExchange(CipherSuite cipherSuite, byte[] clientRandom, byte[] serverRandom, SSLTransport transport) {
    super(cipherSuite, clientRandom, serverRandom, transport);
  }

  void init(SSLServerContext context) throws IOException {
    // RSA_EXPORT asks for a key of at most 512 bits (type 0); other key exchanges take any length
    // (type 1).
    int keyType = cipherSuite.getKeyExchangeAlgorithm().equals("RSA_EXPORT") ? 0 : 1;
    KeyPair kp = context.getTemporaryKeyPair(transport, keyType);
    key = kp.getPrivate();
    RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Modulus, then exponent, each with a two-byte length.
    write16(out, unsigned(pub.getModulus()));
    write16(out, unsigned(pub.getPublicExponent()));
    params = out.toByteArray();
    // Signed with the type 1 (RSA signing) key; without such credentials getServerPrivateKey
    // throws a NullPointerException.
    sign(context.getServerPrivateKey(1));
  }
}
