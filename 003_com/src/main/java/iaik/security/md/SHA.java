package iaik.security.md;

/** The SHA-1 message digest. */
public class SHA extends DigestAdapter {

  public SHA() {
    // "SHA-1" is the name getAlgorithm of this digest returns.
    super("SHA-1", new org.bouncycastle.crypto.digests.SHA1Digest());
  }
}
