package iaik.pkcs.pkcs12;

/** Derives initialization vectors from a password (PKCS#12 appendix B, ID IV). */
public class IvGenerator extends Pkcs12KeyGenerator {

  public IvGenerator() {
    // Fixes the purpose ID to IV; the derivation is inherited.
    super(IV);
  }
}
