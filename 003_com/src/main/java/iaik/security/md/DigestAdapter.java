package iaik.security.md;

import java.security.MessageDigest;

import org.bouncycastle.crypto.Digest;

/** A MessageDigest whose work a BouncyCastle digest does. */
abstract class DigestAdapter extends MessageDigest {

  /**
   * Owned by this instance alone. Its state is the running hash.
   */
  private final Digest digest;

  DigestAdapter(String name, Digest digest) {
    super(name);
    this.digest = digest;
  }

  protected void engineUpdate(byte input) {
    digest.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    digest.update(input, offset, len);
  }

  protected byte[] engineDigest() {
    // BouncyCastle's doFinal writes the hash and resets the digest, which is what engineDigest
    // must do.
    byte[] out = new byte[digest.getDigestSize()];
    digest.doFinal(out, 0);
    return out;
  }

  protected void engineReset() {
    digest.reset();
  }

  protected int engineGetDigestLength() {
    return digest.getDigestSize();
  }
}
