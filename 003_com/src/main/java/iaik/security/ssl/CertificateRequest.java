package iaik.security.ssl;

import java.io.ByteArrayOutputStream;
import java.security.Principal;

import javax.security.auth.x500.X500Principal;

/** The CertificateRequest message: the certificate types and CAs the server accepts. */
class CertificateRequest extends HandshakeMessage {

  private final byte[] certificateTypes;
  private final Principal[] certificateAuthorities;

  CertificateRequest(byte[] certificateTypes, Principal[] certificateAuthorities) {
    this.certificateTypes = certificateTypes;
    this.certificateAuthorities = certificateAuthorities;
  }

  int getType() {
    return 13;
  }

  byte[] getBody() {
    ByteArrayOutputStream names = new ByteArrayOutputStream();
    for (int i = 0; i < certificateAuthorities.length; i++) {
      Principal p = certificateAuthorities[i];
      // Other Principal types are rebuilt from their name to get a DER encoding. A name that is
      // not a valid DN makes X500Principal throw IllegalArgumentException.
      X500Principal x500 = (p instanceof X500Principal) ? (X500Principal) p : new X500Principal(p.getName());
      // Each name carries its own two-byte length inside the list.
      write16(names, x500.getEncoded());
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    write8(out, certificateTypes);
    write16(out, names.toByteArray());
    return out.toByteArray();
  }
}
