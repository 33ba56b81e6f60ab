package iaik.security.md;

/** The MD5 message digest. */
public class Md5 extends DigestAdapter {

  public Md5() {
    // Each instance gets its own BouncyCastle digest, so instances share no state.
    super("MD5", new org.bouncycastle.crypto.digests.MD5Digest());
  }
}
