package iaik.security.ssl;

import java.io.IOException;
import java.util.Vector;

/** The ClientHello message, in SSL 3.0 / TLS form or in SSL 2.0 form. */
class ClientHello extends HandshakeMessage {

  private int maxVersion;
  private byte[] random;
  private SessionID sessionID;
  private final CipherSuiteList cipherSuites = new CipherSuiteList();
  private final Vector compressionMethods = new Vector();

  /**
   * Reads a client hello.
   * @param input the input positioned at the message body
   * @param format 0x300 for an SSL 3.0 / TLS hello, 2 for an SSL 2.0 one
   */
  ClientHello(HandshakeInput input, int format) throws IOException {
    maxVersion = input.readShort();
    // SSL 2.0 layout: three lengths, then the cipher specs, session ID and challenge.
    if (format == 2) {
      int specLength = input.readShort();
      int idLength = input.readShort();
      int challengeLength = input.readShort();
      // Each spec is 3 bytes. Only specs with a zero first byte hold an SSL 3.0 / TLS suite ID in
      // the other two bytes.
      for (int i = 0; i < specLength / 3; i++) {
        int kind = input.readByte();
        int id = input.readShort();
        if (kind == 0) {
          // Unknown IDs give null, which add ignores.
          cipherSuites.add(CipherSuite.getByID(id));
        }
      }
      sessionID = new SessionID(input.readBytes(idLength));
      byte[] challenge = input.readBytes(challengeLength);
      random = new byte[32];
      // The challenge is right-aligned in the 32-byte random with zeros in front: a 16-byte
      // challenge fills bytes 16 to 31.
      System.arraycopy(challenge, 0, random, 32 - challenge.length, challenge.length);
      // An SSL 2.0 hello lists no compression methods, so null compression is implied.
      compressionMethods.addElement(new NullCompression());
      return;
    }
    random = input.readBytes(32);
    sessionID = new SessionID(input.readBytes(input.readByte()));
    int suitesLength = input.readShort();
    for (int i = 0; i < suitesLength / 2; i++) {
      cipherSuites.add(CipherSuite.getByID(input.readShort()));
    }
    int methods = input.readByte();
    for (int i = 0; i < methods; i++) {
      // Only method 0, no compression, is kept.
      if (input.readByte() == 0) {
        compressionMethods.addElement(new NullCompression());
      }
    }
    input.readBytes(input.remaining()); // extensions are not used
  }

  int getMaxVersion() {
    return maxVersion;
  }

  byte[] getRandom() {
    return random;
  }

  SessionID getSessionID() {
    return sessionID;
  }

  /** @return the offered suites known here, in the client's order */
  CipherSuiteList getCipherSuites() {
    return cipherSuites;
  }

  /** @return the offered compression methods known here */
  CompressionMethod[] getCompressionMethods() {
    CompressionMethod[] m = new CompressionMethod[compressionMethods.size()];
    compressionMethods.copyInto(m);
    return m;
  }

  int getType() {
    return 1;
  }

  byte[] getBody() {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    out.write(maxVersion >> 8);
    out.write(maxVersion);
    out.write(random, 0, random.length);
    write8(out, sessionID.getID());
    java.io.ByteArrayOutputStream ids = new java.io.ByteArrayOutputStream();
    for (int i = 0; i < cipherSuites.size(); i++) {
      ids.write(cipherSuites.elementAt(i).getID() >> 8);
      ids.write(cipherSuites.elementAt(i).getID());
    }
    write16(out, ids.toByteArray());
    // One compression method, 0 for none.
    out.write(1);
    out.write(0);
    return out.toByteArray();
  }
}
