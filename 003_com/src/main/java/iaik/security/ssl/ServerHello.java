package iaik.security.ssl;

import java.io.ByteArrayOutputStream;

/** The ServerHello message: version, server random, session ID, cipher suite, compression. */
class ServerHello extends HandshakeMessage {

  private final Session session;
  private final byte[] random = new byte[32];

  ServerHello(Session session, SSLContext context) {
    this.session = session;
    context.getRandomGenerator().nextBytes(random);
    // The first 4 bytes of the random are overwritten with the seconds since 1970, big-endian,
    // which leaves 28 random bytes.
    int time = (int) (System.currentTimeMillis() / 1000);
    random[0] = (byte) (time >> 24);
    random[1] = (byte) (time >> 16);
    random[2] = (byte) (time >> 8);
    random[3] = (byte) time;
  }

  /** @return the server random */
  byte[] getRandom() {
    return random;
  }

  int getType() {
    return 2;
  }

  byte[] getBody() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Two bytes, high byte first; write keeps only the low 8 bits.
    out.write(session.version >> 8);
    out.write(session.version);
    out.write(random, 0, random.length);
    // The session ID is written with a one-byte length.
    write8(out, session.sessionID().getID());
    int id = session.getCipherSuite().getID();
    out.write(id >> 8);
    out.write(id);
    out.write(session.getCompressionMethod().getID());
    return out.toByteArray();
  }
}
