package iaik.pkcs.pkcs12;

/** Derives keys from a password (PKCS#12 appendix B, ID KEY). */
public class SecretKeyGenerator extends Pkcs12KeyGenerator {

  /**
   * Fixes the appendix B ID to KEY rather than IV or MAC.
   */
  public SecretKeyGenerator() {
    super(KEY);
  }
}
