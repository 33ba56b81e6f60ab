package iaik.security.md;

/** The MD2 message digest. */
public class Md2 extends DigestAdapter {

  public Md2() {
    // Each instance gets its own BouncyCastle digest, so instances share no state.
    super("MD2", new org.bouncycastle.crypto.digests.MD2Digest());
  }
}
