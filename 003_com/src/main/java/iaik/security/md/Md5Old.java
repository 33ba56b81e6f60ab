package iaik.security.md;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The MD5 message digest of the older implementation: the JDK's MD5. */
public class Md5Old extends MessageDigest {

  private final MessageDigest md5;

  public Md5Old() {
    super("MD5");
    try {
      // Needs the SUN provider; without it construction fails with an unchecked exception.
      md5 = MessageDigest.getInstance("MD5", "SUN");
    } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException ex) {
      throw new IllegalStateException("MD5 not available: " + ex.getMessage());
    }
  }

  protected void engineUpdate(byte input) {
    md5.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    md5.update(input, offset, len);
  }

  protected byte[] engineDigest() {
    return md5.digest();
  }

  protected void engineReset() {
    md5.reset();
  }

  protected int engineGetDigestLength() {
    // MD5 always yields 16 bytes, so the inner digest is not asked.
    return 16;
  }
}
